/*
 * Robolectric tests of playing a channel. The field's text is checked and reduced to a channel id,
 * and the background task hands an intent to SopClientService, which runs the copied sopclient
 * binary against up to four servers and reports each step in stateTextView. Each test records
 * every state text from launch, starts the service by hand through AppRun and waits for a given
 * state. It then checks the whole sequence, the processes and the player intent.
 */
package com.fenrivan.movies32.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrivan.movies32.v1.services.SopClientService;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3, 4 and 5: play, stop, offline and timeout. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    private MainActivity activity;
    private EditText field;
    private Button playButton;
    /**
     * Every text of stateTextView since launch, in order and trimmed.
     */
    private List<String> states;

    @Before
    public void launch() throws Exception {
        activity = AppRun.launch(null).get();
        field = activity.findViewById(R.id.sopUrlTextEdit);
        playButton = activity.findViewById(R.id.playButton);
        states = AppRun.record(activity.findViewById(R.id.stateTextView));
    }

    private ServiceController<SopClientService> playUntil(String channel, String state) throws Exception {
        field.setText(channel);
        playButton.performClick();
        // The button shows STOP at once, before the service has started.
        assertEquals("STOP", playButton.getText().toString());
        ServiceController<SopClientService> service = AppRun.startService();
        AppRun.waitFor(() -> states.contains(state));
        return service;
    }

    @Test
    public void numericIdPlaysThroughTheClientToThePlayer() throws Exception {
        playUntil("123456", "Playing...");

        assertEquals(Arrays.asList("Checking server 1 ...", "Connecting...", "Buffering...", "Playing..."), states);
        List<String> clients = AppRun.runningClients(activity);
        assertEquals(1, clients.size());
        // The client gets the first server's link with the id appended, then two local ports. The
        // second port, 8902, is the one the player URL below reads from.
        assertTrue(clients.get(0).endsWith(
                "/files/sopclient " + GlobalVariables.SOPLINKTEMPLATE[0] + "123456 8901 8902"));
        ShadowActivity.IntentForResult player = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, player.intent.getAction());
        assertEquals("http://localhost:8902/tv.asf", player.intent.getDataString());
        assertEquals("video/mp4", player.intent.getType());
        // The player is started for a result with PLAYERINTENTID; a later test answers that
        // request with receiveResult.
        assertEquals(GlobalVariables.PLAYERINTENTID, player.requestCode);
    }

    @Test
    public void enterKeyAndSopLinkStartTheChannelId() throws Exception {
        field.setText("sop://broker.sopcast.com:3912/123456");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

        // The sop link is cut to its last path part, the channel id, before it is used.
        assertEquals("123456", field.getText().toString());
        assertEquals("STOP", playButton.getText().toString());
        AppRun.waitFor(() -> shadowOf(AppRun.app()).peekNextStartedService() != null);
        assertEquals("123456", shadowOf(AppRun.app()).getNextStartedService().getStringExtra("sopUrl"));
    }

    @Test
    public void badInputToastsAndStartsNothing() throws Exception {
        // None of these yields a channel id: an empty field, letters without a sop link, and a
        // link with nothing after it.
        for (String input : new String[]{"", "abc", "sop://"}) {
            field.setText(input);
            playButton.performClick();
            assertEquals("Bad url or channel id!", ShadowToast.getTextOfLatestToast());
            assertEquals("PLAY", playButton.getText().toString());
        }
        // Gives a background task time to start a service, so a late start would still show up in
        // the check below.
        Thread.sleep(200);
        assertNull(shadowOf(AppRun.app()).peekNextStartedService());
    }

    @Test
    public void stopEndsTheServiceAndTheClient() throws Exception {
        ServiceController<SopClientService> service = playUntil("123456", "Playing...");

        playButton.performClick();
        assertEquals("Canceled by user", ((TextView) activity.findViewById(R.id.stateTextView)).getText().toString());
        assertEquals("PLAY", playButton.getText().toString());
        assertNotNull(shadowOf(AppRun.app()).getNextStoppedService());
        // Robolectric does not destroy the service when it is stopped, so destroy runs here; only
        // after that must the client process end.
        service.destroy();
        AppRun.waitFor(() -> AppRun.runningClients(activity).isEmpty());
    }

    @Test
    public void backFromThePlayerShowsTheInterstitialAndStops() throws Exception {
        ServiceController<SopClientService> service = playUntil("123456", "Playing...");
        ShadowActivity.IntentForResult player = shadowOf(activity).getNextStartedActivityForResult();

        // Answers the player request as if the user had come back from the player.
        shadowOf(activity).receiveResult(player.intent, Activity.RESULT_OK, null);

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Channel Stopped", ((TextView) activity.findViewById(R.id.stateTextView)).getText().toString());
        assertEquals("PLAY", playButton.getText().toString());
        assertNotNull(shadowOf(AppRun.app()).getNextStoppedService());
        service.destroy();
    }

    @Test
    public void unknownChannelIsOfflineAfterTheFourthServer() throws Exception {
        // An id the servers do not know: each of the four servers is checked and connected to in
        // turn before Offline.
        playUntil("sop://broker.sopcast.com:3912/abc", "Offline");

        assertEquals(Arrays.asList("Checking server 1 ...", "Connecting...", "Checking server 2 ...", "Connecting...",
                "Checking server 3 ...", "Connecting...", "Checking server 4 ...", "Connecting...", "Offline"), states);
        assertEquals("PLAY", playButton.getText().toString());
    }

    @Test
    public void clientThatCannotBeLaunchedTriesEachServerThenIsOffline() throws Exception {
        // Without the binary no process starts, so no server reaches Connecting....
        assertTrue(activity.getFileStreamPath("sopclient").delete());
        playUntil("42", "Offline");

        assertEquals(Arrays.asList("Checking server 1 ...", "Checking server 2 ...", "Checking server 3 ...",
                "Checking server 4 ...", "Offline"), states);
        assertEquals("PLAY", playButton.getText().toString());
    }

    @Test
    public void outputEndingBeforeBufferingTimesOutToTheNextServer() throws Exception {
        File client = activity.getFileStreamPath("sopclient");
        FileWriter writer = new FileWriter(client);
        // A fake client that prints two lines and exits. It gets as far as Buffering..., then the
        // missing further output ends in Timeout, and the next server is tried.
        writer.write("#!/bin/sh\necho \"connecting to $1\"\necho \"check_peers: 1\"\n");
        writer.close();
        playUntil("42", "Offline");

        assertEquals(Arrays.asList("Checking server 1 ...", "Connecting...", "Buffering...", "Timeout",
                "Checking server 2 ..."), states.subList(0, 5));
        // One Timeout for each of the four servers.
        assertEquals(4, states.stream().filter("Timeout"::equals).count());
    }
}
