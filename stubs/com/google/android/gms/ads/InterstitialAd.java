// Stand-in for the ad SDK's interstitial (no ad server here): a load gives a blank test ad (TestAd);
// show() of a loaded one has nothing to display, so it opens and closes.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private final TestAd ad = new TestAd();

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        ad.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        ad.load();
    }

    public boolean isLoaded() {
        return ad.loaded;
    }

    public void show() {
        if (ad.loaded) {
            ad.loaded = false;
            if (ad.adListener != null) {
                ad.adListener.onAdOpened();
                ad.adListener.onAdClosed();
            }
        }
    }
}
