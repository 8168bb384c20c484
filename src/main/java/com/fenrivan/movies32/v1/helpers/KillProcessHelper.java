/*
 * Kills a process either by a given pid or by a name looked up in shell ps output. The lookup runs
 * "ps | grep sopclient", waits for it to finish, then reads all of its output. Each row becomes a
 * mapping from its ninth field to the pid in its second field. A result of -1 means not found, and
 * nothing is killed.
 */
package com.fenrivan.movies32.v1.helpers;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

public class KillProcessHelper {

    public static void KillProcess(String procName) {
        int pId = GetSopCastPid(procName);
        if (pId != -1)
            android.os.Process.killProcess(pId);
    }

    public static void KillProcess(int pId) {
        // -1 is the not-found result of GetSopCastPid, so it is skipped here too.
        if (pId != -1)
            android.os.Process.killProcess(pId);
    }

    private static int GetSopCastPid(String procName) {
        Process process;
        try {
            process = Runtime.getRuntime().exec(new String[]{"sh", "-c", "ps | grep sopclient"});
            process.waitFor();
            StringBuffer sb = new StringBuffer();
            InputStreamReader isr = new InputStreamReader(process.getInputStream());
            char[] buf = new char[1024];
            int ch = 0;
            while ((ch = isr.read(buf)) != -1) {
                sb.append(buf, 0, ch);
            }
            isr.close();
            process.destroy();

            final HashMap<String, Integer> pMap = new HashMap<>();
            String[] processLinesAr = sb.toString().split("\n");
            for (final String line : processLinesAr) {
                String[] comps = line.split("[\\s]+");
                // Rows that split into any count of whitespace-separated fields other than nine
                // are ignored.
                if (comps.length == 9) {
                    int pid = Integer.parseInt(comps[1]);
                    String packageName = comps[8];
                    // A later row with the same name overwrites an earlier one, so the last pid
                    // listed wins.
                    pMap.put(packageName, pid);
                }
            }

            // procName must equal the ninth field exactly.
            if (pMap.containsKey(procName)) {
                return pMap.get(procName);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return -1;
    }
}
