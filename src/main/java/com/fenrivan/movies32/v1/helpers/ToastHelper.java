/*
 * Shows a toast centred on screen instead of at its default position.
 */
package com.fenrivan.movies32.v1.helpers;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastHelper {

    public static void ShowToastNotification(Context context, CharSequence text, int duration) {
        final Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

}
