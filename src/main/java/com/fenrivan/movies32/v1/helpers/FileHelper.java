/*
 * Helpers over the app's private files directory. One tests whether a named file is there; the
 * other streams an asset into it, replacing any earlier content, and can mark the result
 * executable.
 */
package com.fenrivan.movies32.v1.helpers;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHelper {

    public static boolean checkIfFileExist(Context context, String fileName) {
        return context.getFileStreamPath(fileName).exists();
    }

    /**
     * Copies the asset assetName to fileName in the app's files, runnable by the app when
     * executable is set. Errors are only printed.
     */
    public static void copyFile(Context context, String assetName, String fileName, boolean executable) {
        try {
            InputStream is = context.getAssets().open(assetName);
            OutputStream os = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            byte[] buffer = new byte[8192];
            int read;
            // Writes only the bytes read each time, since the last chunk is usually shorter than
            // the 8192-byte buffer; read gives -1 at the end.
            while ((read = is.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
            os.close();
            is.close();
            if (executable) {
                context.getFileStreamPath(fileName).setExecutable(true);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
