/*
 * Robolectric tests of the favourites feature: a channel id typed on the home screen is named in a
 * dialog, stored in favorite.json and shown in the favourites list, where a tap plays it. Each
 * test starts from a fresh launch. Helpers fill the field and the dialog, read the saved file and
 * switch the bottom navigation, idling the main looper after each switch.
 */
package com.fenrivan.movies32.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.design.widget.BottomNavigationView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6 and 7: add a favourite, and the favourites list. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    private MainActivity activity;

    @Before
    public void launch() throws Exception {
        activity = AppRun.launch(null).get();
    }

    /**
     * Returns the latest dialog shown in this test, or null when the button opened none, as for an
     * empty field.
     */
    private Dialog askName(String channelId) {
        ((EditText) activity.findViewById(R.id.sopUrlTextEdit)).setText(channelId);
        activity.findViewById(R.id.favoriteButton).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private Dialog addWithAdd(String channelId, String name) {
        Dialog dialog = askName(channelId);
        ((EditText) dialog.findViewById(R.id.channelNameEditText)).setText(name);
        dialog.findViewById(R.id.addButton).performClick();
        return dialog;
    }

    private String saved() throws Exception {
        return new String(Files.readAllBytes(activity.getFileStreamPath("favorite.json").toPath())).trim();
    }

    private ListView showFavourites() throws Exception {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_dashboard);
        // A condition that is already true just idles the main looper once, so work queued by the
        // navigation change runs.
        AppRun.waitFor(() -> true);
        return activity.findViewById(R.id.listViewFavorite);
    }

    private String row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row for that position.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(android.R.id.text1)).getText() + " / "
                + ((TextView) row.findViewById(android.R.id.text2)).getText();
    }

    @Test
    public void emptyFieldToastsNoChannel() {
        assertEquals(null, askName(""));
        assertEquals(activity.getString(R.string.noChannel), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addSavesTheFavouriteAndListsIt() throws Exception {
        // Opens the favourites screen first, so the list already exists before the add and must be
        // updated by it.
        showFavourites();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_home);
        AppRun.waitFor(() -> true);
        assertFalse(addWithAdd("123456", "Sport").isShowing());
        assertEquals("Sport " + activity.getString(R.string.addedInList), ShadowToast.getTextOfLatestToast());
        // The file holds a JSON array with a Name and a ChannelId for each favourite.
        assertEquals("[{\"Name\":\"Sport\",\"ChannelId\":\"123456\"}]", saved());
        ListView list = showFavourites();
        assertEquals(1, list.getCount());
        assertEquals("Sport / 123456", row(list, 0));
    }

    @Test
    public void enterWithAnEmptyNameTakesTheChannelIdAndCancelSavesNothing() throws Exception {
        askName("777").findViewById(R.id.cancelButton).performClick();
        // Cancel leaves the empty array that was there after launch.
        assertEquals("[]", saved());

        EditText name = askName("777").findViewById(R.id.channelNameEditText);
        // Enter in the name field adds the favourite just as the Add button does. With the name
        // left empty, the channel id becomes the name, so 777 is stored as both.
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("777 " + activity.getString(R.string.addedInList), ShadowToast.getTextOfLatestToast());
        assertEquals("[{\"Name\":\"777\",\"ChannelId\":\"777\"}]", saved());
    }

    @Test
    public void aStoredChannelIsNotAddedAgain() throws Exception {
        addWithAdd("555", "News");
        // Same id with another name: the second add is refused, and the toast names the stored
        // entry, News.
        addWithAdd("555", "Other");

        assertEquals(activity.getString(R.string.isOnList) + " News", ShadowToast.getTextOfLatestToast());
        assertEquals(1, showFavourites().getCount());
    }

    @Test
    public void favouritesOutliveARestartAndATapPlaysOne() throws Exception {
        addWithAdd("123456", "Sport");
        // A relaunch empties the in-memory database, so the row checked below can only come from
        // favorite.json.
        activity = AppRun.launch(null).get();
        ListView list = showFavourites();
        assertEquals("Sport / 123456", row(list, 0));
        // The tap returns to home, fills the field, switches the button to STOP and starts the
        // service with the id.
        shadowOf(list).performItemClick(0);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.content).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.contentFavorite).getVisibility());
        assertEquals("123456", ((EditText) activity.findViewById(R.id.sopUrlTextEdit)).getText().toString());
        assertEquals("STOP", ((TextView) activity.findViewById(R.id.playButton)).getText().toString());
        AppRun.waitFor(() -> shadowOf(AppRun.app()).peekNextStartedService() != null);
        assertEquals("123456", shadowOf(AppRun.app()).getNextStartedService().getStringExtra("sopUrl"));
    }
}
