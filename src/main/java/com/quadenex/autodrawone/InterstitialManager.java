package com.quadenex.autodrawone;

import android.content.Context;

import com.a.a.b;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialManager {
    private InterstitialAd interstitialAd;
    public static InterstitialManager sharedInstance = null;
    private int closeActionId = -1;

    private Context context;

    public static InterstitialManager getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new InterstitialManager();
        }
        return sharedInstance;
    }
    public interface OnCloseListener {
        void onClosed(int actionId);
    }

    private OnCloseListener closeListener;

    /**
     * Before init has created the ad, this calls init with the stored context, which creates it
     * and calls back here; otherwise it builds a request that marks the emulator as a test device.
     */
    private void requestAd() {
        if(interstitialAd == null) {
            init(context);
        } else {
            AdRequest ar = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
            interstitialAd.loadAd(ar);
        }
    }

    /**
     * Does nothing while no ad has finished loading.
     */
    public void showIfLoaded(int actionId) {
        if(interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Every call replaces the ad object, so a second init discards any loaded ad and starts a new
     * load.
     */
    public void init(Context context) {
        this.context = context;
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.setAdListener(adListener);
        requestAd();
    }


    /**
     * A final field initialized at construction, so it is set before init can attach it.
     */
    private final AdListener adListener = new AdListener() {
        @Override
        public void onAdClosed() {
            b.a(InterstitialManager.this.context, "admob_onAdClosed");
            // The next ad is requested at once so one can be ready for the next showIfLoaded; the
            // close listener is then notified if set.
            requestAd();
            if (closeListener != null) {
                closeListener.onClosed(closeActionId);
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            b.a(InterstitialManager.this.context, "admob_onAdFailedToLoad");
        }

        @Override
        public void onAdLeftApplication() {
            b.a(InterstitialManager.this.context, "admob_onAdLeftApplication");
        }

        @Override
        public void onAdLoaded() {
            b.a(InterstitialManager.this.context, "admob_onAdLoaded");
        }

        @Override
        public void onAdOpened() {
            b.a(InterstitialManager.this.context, "admob_onAdOpened");
        }
    };
}
