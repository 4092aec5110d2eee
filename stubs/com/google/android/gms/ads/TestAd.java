// Part of the ad SDK stand-in (no ad server here): a blank test ad, whose load is reported later
// through the main looper, as the real service answers later.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

class TestAd {
    AdListener adListener;
    boolean loaded;

    void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }
}
