/*
 * Shared app-wide constants: a log tag, broker link templates, the local stream address, the
 * client binary names, the favorites file name and the player request code.
 */
package com.fenrivan.movies32.v1;

public final class GlobalVariables {
    public static final String TAGDEVELOPER= "developer";
    public static final String[]SOPLINKTEMPLATE =
            {"sop://broker.sopcast.com:3912/",
            "sop://broker2.sopcast.com:3912/",
            "sop://124.232.150.188:3912/",
            "sop://124.232.150.188:3920/"};

    /**
     * Address that MainActivity opens in a video player once the service reports playback.
     */
    public static final String LOCALSTREAMURL ="http://localhost:8902/tv.asf";
    /**
     * Both a bundled asset name and the fixed name that either build is copied to.
     */
    public static final String SOPCLIENT = "sopclient";
    public static final String SOPCLIENTPIE = "sopclient_pie";

    public static final String FAVORITEDATABASENAME ="favorite.json";
    public static final int PLAYERINTENTID=1;
}
