// Stand-in for the Amazon mobile ads SDK, which cannot be had here: keeps the app key and
// registers nothing anywhere.
package com.amazon.device.ads;

public final class AdRegistration {

    private static String appKey;

    public static void setAppKey(String key) {
        appKey = key;
    }
}
