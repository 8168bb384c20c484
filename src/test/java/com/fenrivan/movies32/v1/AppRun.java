/*
 * Test helpers that drive the app the way the system would. launch resets the favourites singleton
 * and starts MainActivity from the launcher intent, waitFor runs the main looper until a condition
 * holds, and startService takes the service start the activity asked for and runs it by hand.
 * record and runningClients let tests observe the state texts and the sopclient processes the
 * service spawned.
 */
package com.fenrivan.movies32.v1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fenrivan.movies32.v1.favorite.FavoriteDataBase;
import com.fenrivan.movies32.v1.services.SopClientService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** Runs the app as Android does, and does the system's part that Robolectric leaves to a test. */
final class AppRun {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new process (nothing in memory), then MainActivity from the launcher intent. */
    static ActivityController<MainActivity> launch(String externalUrl) throws Exception {
        // The singleton outlives one test in the same JVM, so its loaded flag and list are reset
        // by reflection. favorite.json on disk is left alone, which lets a relaunch read back
        // saved favourites.
        Field instance = FavoriteDataBase.class.getDeclaredField("ourInstance");
        instance.setAccessible(true);
        Object dataBase = instance.get(null);
        Field loaded = FavoriteDataBase.class.getDeclaredField("isLoaded");
        loaded.setAccessible(true);
        loaded.set(dataBase, false);
        Field items = FavoriteDataBase.class.getDeclaredField("favoriteItems");
        items.setAccessible(true);
        items.set(dataBase, new ArrayList<>());

        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        if (externalUrl != null) intent.putExtra("externalUrl", externalUrl);
        // setup runs create, start, post-create and resume, and makes the activity visible.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Idling runs tasks posted to the main thread, such as results of background work,
            // which Robolectric otherwise holds back; the final idle also runs whatever the met
            // condition queued.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts SopClientService with the intent that MainActivity's background task handed on. */
    static ServiceController<SopClientService> startService() throws InterruptedException {
        // Robolectric records startService calls without running the service, so the recorded
        // intent is removed here and delivered as onCreate, then onStartCommand with start id 1.
        waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
        Intent intent = shadowOf(app()).getNextStartedService();
        return Robolectric.buildService(SopClientService.class, intent).create().startCommand(0, 1);
    }

    /** Every text the view shows from now on. */
    static List<String> record(TextView view) {
        List<String> texts = new ArrayList<>();
        view.addTextChangedListener(new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(android.text.Editable s) { texts.add(s.toString().trim()); }
        });
        return texts;
    }

    /** Command lines of the running sopclient processes started from this test's files. */
    static List<String> runningClients(Context context) {
        String client = context.getFileStreamPath("sopclient").getPath();
        // Only live direct children of the test JVM are seen, matched by the client's full path. A
        // process whose command line cannot be read counts as empty and is dropped.
        return ProcessHandle.current().children().filter(ProcessHandle::isAlive)
                .map(p -> p.info().commandLine().orElse(""))
                .filter(c -> c.contains(client)).collect(Collectors.toList());
    }
}
