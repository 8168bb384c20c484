/*
 * Runs an executable from internal storage against a channel, trying each server prefix in
 * GlobalVariables.SOPLINKTEMPLATE in turn and reporting to the ResultReceiver from the start
 * intent. Each attempt stops the previous process, launches the executable with the channel url
 * and two port numbers, and hands its stdout to a background task. That task forwards every line
 * and reads the client's progress from it. A failed attempt moves to the next prefix, and running
 * out of prefixes sends 300. Codes sent are 0 for a raw line, 100 for the server being tried, 200
 * for first output, 400 for peers found, 500 for ready, 600 when output ends before ready, and 700
 * when the task is cancelled.
 */
package com.fenrivan.movies32.v1.services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
import android.util.Log;

import com.fenrivan.movies32.v1.GlobalVariables;
import com.fenrivan.movies32.v1.helpers.KillProcessHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SopClientService extends Service {

    private Process process = null;
    private String myExec = "";
    /**
     * Replaced by each start command; every SendMessage goes to the most recent receiver.
     */
    private ResultReceiver resultReceiver = null;
    private String channelId = "";
    /**
     * Index of the next template to try, reset to 0 on each start command so a new channel begins
     * with the first server.
     */
    private int indexTemplate = 0;

    private RetriveStreamMessageTask retriveStreamMessageTask;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Get result receiver
        resultReceiver = intent.getParcelableExtra("receiver");
        final Bundle bundle = intent.getExtras();
        if (bundle == null) {
            Log.d("developer", "null");
        } else {
            // Setup new check
            indexTemplate = 0;
            SetSopClientPath();
            // The extra holds only the part appended to each template, not a full url.
            channelId = (String) bundle.get("sopUrl");
            Log.d("developer", "SopClientService started");
            StartSopClient();
        }

        // START_NOT_STICKY means the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the running task here leads to a 700 through onCancelled.
        StopSopProcess();
        Log.d("developer", "SopClientService destroyed");
    }

    private void SetSopClientPath() {
        final File file = this.getFileStreamPath("sopclient");
        // The same path is the executable that gets launched and the name handed to
        // KillProcessHelper.
        myExec = file.getPath();
    }

    /**
     * Tries the current template, then advances. A failed attempt calls back in, from
     * onPostExecute or at once when the client cannot be launched, so four failures end with 300.
     */
    public void StartSopClient() {
        if (indexTemplate == GlobalVariables.SOPLINKTEMPLATE.length) {
            // All servers tried, report the channel as offline
            SendMessage(300);
            StopSopProcess();
            return;
        }
        final String port_1 = "8901";
        final String port_2 = "8902";
        // Generate channelId url
        final String sopUrl = GlobalVariables.SOPLINKTEMPLATE[indexTemplate] + channelId;
        // Incremented before the attempt, so the message shows a 1-based number, e.g. "Checking
        // server 1 ..." for template 0, and any retry uses the following template.
        indexTemplate++;
        // Report which server is being checked
        SendMessage(100, "Checking server " + indexTemplate + " ...");

        // Stop all old process
        StopSopProcess();

        // Arguments are the executable, the channel url, then the two port numbers.
        String[] commandString = new String[]{myExec, sopUrl, port_1, port_2};
        try {
            process = Runtime.getRuntime().exec(commandString);

            retriveStreamMessageTask = new RetriveStreamMessageTask();
            retriveStreamMessageTask.execute(process.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
            StartSopClient();
        }
    }

    private void StopSopProcess() {
        if (retriveStreamMessageTask != null) {
            // A task cancelled before finishing gets onCancelled instead of onPostExecute, so
            // stopping an old attempt never triggers a second retry.
            if (!retriveStreamMessageTask.isCancelled())
                retriveStreamMessageTask.cancel(true);
            retriveStreamMessageTask = null;
        }

        // Also kills the pid found through ps by this name, on top of destroying the tracked
        // handle below.
        KillProcessHelper.KillProcess(myExec);

        if (process != null) {
            process.destroy();
            process = null;
        }
    }

    /**
     * Called from both the main thread and the background task; the text goes under the key
     * "Message".
     */
    private void SendMessage(int resultCode, String message) {
        final Bundle bundle = new Bundle();
        bundle.putString("Message", message);
        resultReceiver.send(resultCode, bundle);
    }

    private void SendMessage(int resultCode) {
        resultReceiver.send(resultCode, null);
    }

    class RetriveStreamMessageTask extends AsyncTask<InputStream, Void, Boolean> {

        @Override
        protected Boolean doInBackground(InputStream... inputStream) {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream[0]));
                String line;
                // The flags advance in order: the first line sends 200, then lines are scanned for
                // "check_peers:" (400) or "SO_QUIT" (offline), then for "exchange
                // peerAddr:npeers=" (500).
                boolean CHECKING_SOP = true;
                boolean CONNECTING_SOP = true;
                boolean BUFFERING_SOP = true;
                boolean SOP_OFFLINE = false;
                while ((line = reader.readLine()) != null) {
                    // Forward each output line to the receiver
                    SendMessage(0, line);
                    // Do checking
                    if (CHECKING_SOP) {
                        SendMessage(200);
                        CHECKING_SOP = false;
                    } else if (CONNECTING_SOP) {
                        if (line.contains("SO_QUIT")) {
                            SOP_OFFLINE = true;
                            break;
                        } else if (line.contains("check_peers:")) {
                            CONNECTING_SOP = false;
                            SendMessage(400);
                        }
                    } else if (BUFFERING_SOP) {
                        if (line.contains("exchange peerAddr:npeers=")) {
                            BUFFERING_SOP = false;
                            SendMessage(500);
                            // Reading stops once ready; the client process keeps running until
                            // StopSopProcess.
                            break;
                        }
                    }
                }
                reader.close();
                // false makes onPostExecute try the next template. SO_QUIT skips 600, but output
                // ending anywhere before 500, even with no lines at all, sends 600.
                if (SOP_OFFLINE) return false;
                else if (BUFFERING_SOP) {
                    SendMessage(600);
                    return false;
                }
            } catch (IOException ex) {
                // An IOException falls through to true, so no further template is tried.
                ex.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isMoviesAlive) {
            // Runs on the main thread after a finished, uncancelled task; only false starts
            // another attempt.
            if (!isMoviesAlive)
                StartSopClient();
        }

        @Override
        protected void onCancelled() {
            // Runs on the main thread in place of onPostExecute when the task was cancelled before
            // finishing.
            SendMessage(700);
            super.onCancelled();
        }
    }
}
