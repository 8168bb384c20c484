// Stand-in for the Amazon mobile ads SDK, which cannot be had here: takes the app key and
// registers nothing anywhere.
package com.amazon.device.ads;

public final class AdRegistration {

    public static void setAppKey(String key) {
    }
}
