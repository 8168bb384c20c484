/*
 * Treats a device as a tablet when its configured screen size class is large or bigger.
 */
package com.fenrivan.movies32.v1.helpers;

import android.content.Context;
import android.content.res.Configuration;

public class DeviceHelper {
    public static boolean isTablet(Context ctx) {
        return (ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
