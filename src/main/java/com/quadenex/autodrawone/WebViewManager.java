package com.quadenex.autodrawone;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.a.a.b;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class WebViewManager {
    private static WebViewManager instance;
    private PageProgressListener loadListener;

    private Context context;

    final String initScript = "var canvas = document.getElementById(\"main-canvas\");" +
            " var dataUrl = canvas.toDataURL();" +
            "window.android.canvasToImage(dataUrl.replace(\"data:image/png;base64,\", \"\"));";

    /**
     * Absolute path of the last successful save; null before any save and after a failed one.
     * EndDialog reads it.
     */
    private String downloadedPath;

    /**
     * Set once from the first page start and never reset, so it stays fixed for the life of the
     * singleton.
     */
    private String homeHost;

    public static WebViewManager getInstance() {
        if (instance == null) {
            instance = new WebViewManager();
        }
        return instance;
    }

    private boolean hasError = false;

    /**
     * The context must be an Activity because saveImage casts it.
     */
    public void setup(Context context, final WebView webView) {
        this.context = context;
        webView.setWebViewClient(viewClient);
        webView.setWebChromeClient(chromeClient);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Only methods annotated with JavascriptInterface, here canvasToImage, are callable from
        // page scripts.
        webView.addJavascriptInterface(new JsBridge(), "android");
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // No HTTP download happens here; the page fetches the URL itself, so blob URLs
                // that exist only inside the page can still be read.
                String js = BlobScriptBuilder.buildDownloadScript(url);
                webView.evaluateJavascript(js, null);
            }
        });
    }

    private final WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public View getVideoLoadingProgressView() {
            return null;
        }

        @Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
                                            long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the size the page estimated, e.g. an estimate of 5 MB gives a 10 MB
            // quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Fires for each update above 90, so the listener can run more than once per page
            // load, e.g. at 91 and at 100.
            if (newProgress > 90) {
                if (loadListener != null) {
                    loadListener.onProgressComplete();
                }
            }
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (!TextUtils.isEmpty(title) && title.toLowerCase().contains("error")) {
                hasError = true;
            }
        }

        @Override
        public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
            super.onReceivedTouchIconUrl(view, url, precomposed);
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
        }

        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning false shows no file chooser for file inputs on the page.
            return false;
        }
    };

    public WebViewManager() {
    }

    private final WebViewClient viewClient = new WebViewClient() {
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap icon) {
            // Only the first non-null URL sets homeHost; until then isHomeUrl treats every URL as
            // home.
            if (homeHost == null && url != null) {
                homeHost = Uri.parse(url).getHost();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Pages with SSL certificate errors are not loaded.
            handler.cancel();
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true for every URL means the WebView never navigates by itself; home URLs
            // are loaded explicitly, others go to an external app, and if no app can handle one
            // the error is printed and nothing happens.
            if (isHomeUrl(url)) {
                view.loadUrl(url);
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        // Requires scheme http or https and a host equal to homeHost ignoring case; a subdomain of
        // the home host does not match.
        private boolean isHomeUrl(String url) {
            if (homeHost == null) {
                return true;
            }
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            return ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))
                    && host != null && host.equalsIgnoreCase(homeHost);
        }
    };

    public void saveImage(Bitmap bitmap, String data) {

        // When the permission is not yet held, this returns without saving and the data from this
        // call is not kept.
        if (PermissionHelper.requestStoragePermission((Activity) context)) {
            File dir = new File(Environment.getExternalStorageDirectory(), "gego_googlee_one");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Named by the current time in milliseconds, e.g. 12345.jpg; the bytes are a JPEG from
            // bitmap or the decoded data as given.
            String fileName = System.currentTimeMillis() + ".jpg"; //$NON-NLS-1$
            File f = new File(dir, fileName);
            try (FileOutputStream out = new FileOutputStream(f)) {
                if (bitmap != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } else {
                    // Malformed base64 makes Base64.decode throw IllegalArgumentException, which
                    // the catch clauses below do not handle.
                    byte[] bytes = Base64.decode(data, Base64.DEFAULT);
                    out.write(bytes);
                }
                out.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // The partial file is removed so the existence check below reports a failed save.
                f.delete();
            }

            if (!f.exists()) {
                downloadedPath = null;
            } else {
                downloadedPath = f.getAbsolutePath();
                // Asks the media scanner to index the new file.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        b.a(context, "download_picture");
                        EndDialog.getInstance().show(context);
                    }
                });
            }
        }
    }


    /**
     * An inner class so canvasToImage can call saveImage on the enclosing manager.
     */
    public class JsBridge {
        @JavascriptInterface
        public void canvasToImage(String base64) {
            saveImage(null, base64);
        }
    }

    /**
     * Only one listener is kept; a later call replaces the previous one.
     */
    public void setLoadListener(PageProgressListener loadListener) {
        this.loadListener = loadListener;
    }

    public String getDownloadedPath() {
        return downloadedPath;
    }

    public interface PageProgressListener {
        void onProgressComplete();
    }
}
