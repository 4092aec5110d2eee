package com.quadenex.autodrawone;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.a.a.b;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class TestActivity extends Activity {
    private RelativeLayout splashView;

    private AdView adView;
    private boolean needInterstitial = false;
    private boolean adInteracted = false;

    private boolean splashVisible = false;
    private Handler splashHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                if (splashVisible) {
                    splashView.setVisibility(View.VISIBLE);
                } else {
                    splashView.setVisibility(View.GONE);
                }
            }
        }
    };

    private Runnable splashUpdater = new Runnable() {
        @Override
        public void run() {
            if (splashVisible) {
                splashView.setVisibility(View.VISIBLE);
            } else {
                splashView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Starting at 0 makes the first back press always show the hint, since the current time minus
     * 0 exceeds 2000 ms.
     */
    private long lastBackPressTime = 0;

    private void setupWebView() {
        WebView webView = findViewById(R.id.webview);
        WebViewManager.getInstance().setup(this, webView);
        WebViewManager.getInstance().setLoadListener(new WebViewManager.PageProgressListener() {
            @Override
            public void onProgressComplete() {
                // WebChromeClient callbacks run on the main thread, so the view can be changed
                // here; this may run for several progress updates.
                splashView.setVisibility(View.GONE);
            }
        });
        webView.loadUrl("https://www.autodraw.com");
    }

    private void initBannerAd() {
        adView = findViewById(R.id.ad_view);
        // Marks the emulator as a test device for this request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                b.a(TestActivity.this, "admob_onAdClosed23");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                b.a(TestActivity.this, "admob_onAdFailedToLoad23");
            }

            @Override
            public void onAdLeftApplication() {
                // Leaving through the banner sets adInteracted so the onPause that follows does
                // not schedule an interstitial.
                adInteracted = true;
                needInterstitial = false;
                b.a(TestActivity.this, "admob_onAdLeftApplication23");
            }

            @Override
            public void onAdLoaded() {
                b.a(TestActivity.this, "admob_onAdLoaded23");
            }

            @Override
            public void onAdOpened() {
                adInteracted = true;
                needInterstitial = false;
                b.a(TestActivity.this, "admob_onAdOpened23");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If this finishes the activity, onCreate still continues and the rest of the setup runs.
        IntegrityChecker.verifyIntegrity(this);
        IntegrityChecker.verifyInBackground(this);

        setContentView(R.layout.test_main);
        splashView = findViewById(R.id.splash);
        // Fallback that hides the splash after 4 s even if page progress never passes 90.
        splashView.postDelayed(new Runnable() {
            @Override
            public void run() {
                splashView.setVisibility(View.GONE);
            }
        }, 4000);
        setupWebView();
        // adView stays null for these 10 s, which is why onPause, onResume and onDestroy check it.
        splashView.postDelayed(new Runnable() {
            @Override
            public void run() {
                MobileAds.initialize(TestActivity.this, "ca-app-pub-0000000000000000~0000000000");
                initBannerAd();
            }
        }, 10000);

        // Gives the shared InterstitialManager this activity as its context, replacing any earlier
        // context and ad.
        InterstitialManager.getInstance().init(TestActivity.this);
        needInterstitial = false;
        adInteracted = false;
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // A second press 1500 ms after the first finishes the activity; one 2500 ms later
            // shows the hint again and restarts the window.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(getApplicationContext(), "Press it again to return to exit", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                b.a(TestActivity.this, "back_key_double_click_exit");
                finish();
            }
            // Returning true consumes the key, so the default back handling does not run.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
        b.a(TestActivity.this);
        // Without a banner event since the last resume, the next onResume will try to show an
        // interstitial.
        if (!adInteracted) {
            needInterstitial = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionHelper.handlePermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
        b.b(TestActivity.this);
        // Both flags are cleared below after every resume, so each pause and resume pair is
        // considered once.
        if (needInterstitial) {
            InterstitialManager.getInstance().showIfLoaded(0);
        }
        adInteracted = false;
        needInterstitial = false;
    }
}
