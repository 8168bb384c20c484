/*
 * Checks the state right after the first launch. The launcher opens MainActivity on the home
 * content with the button at PLAY, the sopclient_pie asset has been copied to an executable
 * sopclient file, and the favourites are loaded and saved as an empty array. print then walks the
 * visible view tree.
 */
package com.fenrivan.movies32.v1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrivan.movies32.v1.favorite.FavoriteDataBase;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1; run alone (README) it prints what the Home screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void opensHomeWithClientAndFavourites() throws Exception {
        assertEquals(MainActivity.class.getName(), AppRun.app().getPackageManager()
                .getLaunchIntentForPackage(AppRun.app().getPackageName()).getComponent().getClassName());
        MainActivity activity = AppRun.launch(null).get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.content).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.contentFavorite).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.contentHelp).getVisibility());
        assertEquals("PLAY", ((TextView) activity.findViewById(R.id.playButton)).getText().toString());

        File client = activity.getFileStreamPath("sopclient");
        assertTrue(client.canExecute());
        InputStream pie = activity.getAssets().open("sopclient_pie");
        // The copy's length sizes the buffer; a single read from the asset must fill it and match
        // the copy byte for byte.
        byte[] expected = new byte[(int) client.length()];
        assertEquals(expected.length, pie.read(expected));
        assertArrayEquals(expected, Files.readAllBytes(client.toPath()));

        assertTrue(FavoriteDataBase.isLoaded());
        assertEquals("[]", new String(Files.readAllBytes(activity.getFileStreamPath("favorite.json").toPath())).trim());

        System.out.println("Home screen:");
        print(activity.findViewById(android.R.id.content));
    }

    private static void print(View view) {
        // A hidden view hides its whole subtree, so nothing under it is printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            // An EditText prints as its text in brackets followed by its hint, so an empty field
            // shows [] before the hint.
            if (view instanceof EditText) text = "[" + text + "] " + ((EditText) view).getHint();
            System.out.println("  " + view.getClass().getSimpleName() + ": " + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
