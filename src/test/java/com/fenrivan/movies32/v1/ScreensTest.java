/*
 * Robolectric tests of the screens around playing. Bottom navigation shows one of three contents
 * at a time. A link passed in the externalUrl extra fills the field and plays, once at launch and
 * again for each new intent. The banner ad view holds an ad from launch until the activity is
 * destroyed.
 */
package com.fenrivan.movies32.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs 2, 8 and 9: navigation, opening from another app, ads. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void navigationShowsOneContentAtATime() throws Exception {
        MainActivity activity = AppRun.launch(null).get();
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        int[] items = {R.id.navigation_home, R.id.navigation_dashboard, R.id.navigation_notifications};
        int[] contents = {R.id.content, R.id.contentFavorite, R.id.contentHelp};
        // Goes to help, then favourites, then home, so each content is both shown and hidden,
        // ending where launch began.
        for (int shown : new int[]{2, 1, 0}) {
            navigation.setSelectedItemId(items[shown]);
            for (int i = 0; i < contents.length; i++) {
                assertEquals(i == shown ? View.VISIBLE : View.GONE, activity.findViewById(contents[i]).getVisibility());
            }
        }
        navigation.setSelectedItemId(R.id.navigation_notifications);
        TextView help = (TextView) ((ViewGroup) activity.findViewById(R.id.contentHelp)).getChildAt(0);
        assertEquals(activity.getString(R.string.help), help.getText().toString());
    }

    @Test
    public void anotherAppsLinkPlaysOnceAndAgainOnANewIntent() throws Exception {
        // The link is reduced to 777, and playing starts with no click.
        ActivityController<MainActivity> controller = AppRun.launch("sop://broker.sopcast.com:3912/777");
        EditText field = controller.get().findViewById(R.id.sopUrlTextEdit);
        assertEquals("777", field.getText().toString());
        AppRun.waitFor(() -> shadowOf(AppRun.app()).peekNextStartedService() != null);
        assertEquals("777", shadowOf(AppRun.app()).getNextStartedService().getStringExtra("sopUrl"));

        // A pause and resume alone must not replay the extra; the sleep gives any background task
        // time to start a service.
        controller.pause().resume();
        Thread.sleep(200);
        assertNull(shadowOf(AppRun.app()).peekNextStartedService());

        // The new intent brings a bare channel id, which plays too.
        controller.pause().newIntent(new Intent().putExtra("externalUrl", "888")).resume();
        assertEquals("888", field.getText().toString());
        AppRun.waitFor(() -> shadowOf(AppRun.app()).peekNextStartedService() != null);
        assertEquals("888", shadowOf(AppRun.app()).getNextStartedService().getStringExtra("sopUrl"));
    }

    @Test
    public void bannerShowsAnAdUntilTheActivityEnds() throws Exception {
        ActivityController<MainActivity> controller = AppRun.launch(null);
        ViewGroup banner = controller.get().findViewById(R.id.amazonAdView);
        // The ad loaded at launch is the banner's one child; destroying the activity must remove
        // it.
        assertEquals(1, banner.getChildCount());
        controller.pause().stop().destroy();
        assertEquals(0, banner.getChildCount());
    }
}
