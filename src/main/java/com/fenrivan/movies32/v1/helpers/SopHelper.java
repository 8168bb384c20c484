package com.fenrivan.movies32.v1.helpers;

import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.URLUtil;

import java.net.MalformedURLException;
import java.net.URL;

public class SopHelper {

    public static boolean ValidateUrl(String url) {
        if (TextUtils.isEmpty(url) || !url.startsWith("sop://"))
            return false;

        String httpUrl = url.replaceFirst("sop", "http");
        try {
            // Bad syntax throws MalformedURLException, which is returned as false.
            new URL(httpUrl);
            if (URLUtil.isValidUrl(httpUrl) && Patterns.WEB_URL.matcher(httpUrl).matches())
                return true;
        } catch (MalformedURLException e) {
            return false;
        }
        return false;
    }

}
