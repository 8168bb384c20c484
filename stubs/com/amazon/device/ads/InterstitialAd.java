// Stand-in for the Amazon mobile ads SDK, which cannot be had here: a loaded interstitial is a
// plain "Ad" dialog, shown once, with no network.
package com.amazon.device.ads;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

public class InterstitialAd {

    private final Context context;
    private boolean ready = false;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public boolean loadAd() {
        // Ready at once in this stub; in the Amazon SDK, readiness follows an asynchronous load
        // reported to a listener.
        ready = true;
        return true;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean showAd() {
        if (!ready) {
            return false;
        }
        ready = false;
        TextView placeholder = new TextView(context);
        placeholder.setText("Ad");
        placeholder.setPadding(48, 48, 48, 48);
        Dialog dialog = new Dialog(context);
        dialog.setContentView(placeholder);
        dialog.show();
        return true;
    }
}
