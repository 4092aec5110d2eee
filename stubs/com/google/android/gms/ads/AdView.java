// Stand-in for the ad SDK's banner (no ad server here): a load gives a blank test ad (TestAd);
// a click on a loaded ad opens it and leaves the app, as a real banner does.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private final TestAd ad = new TestAd();

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ad.loaded && ad.adListener != null) {
                    ad.adListener.onAdOpened();
                    ad.adListener.onAdLeftApplication();
                }
            }
        });
    }

    public void loadAd(AdRequest request) {
        ad.load();
    }

    public void setAdListener(AdListener adListener) {
        ad.adListener = adListener;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
