/*
 * Checks TestActivity's seven jobs under Robolectric: the start-up splash, in-app versus outside
 * links, saving a drawing, opening it, banner and interstitial ads, and exit by a double back
 * press. Before each test, start() builds a freshly set-up activity and keeps its WebView, that
 * view's shadow and the application shadow. After each test, closeDialog() dismisses the
 * EndDialog. Timed behaviour is driven by idling the main looper for simulated seconds, and app
 * events are read back from the log entries that b writes under its tag.
 */
package com.quadenex.autodrawone;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.a.a.b;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
    private static final String HOME = "https://www.autodraw.com";

    private ActivityController<TestActivity> controller;
    private TestActivity activity;
    private WebView webView;
    private ShadowWebView web;
    private ShadowApplication app;

    /**
     * setup() runs create, start and resume, so the page load, listeners and timers are in place
     * before each test; the shadows expose what the WebView loaded and which intents the app
     * started or broadcast.
     */
    @Before
    public void start() {
        controller = Robolectric.buildActivity(TestActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webview);
        web = shadowOf(webView);
        app = shadowOf(RuntimeEnvironment.getApplication());
    }

    /**
     * EndDialog is reached through a static getInstance(), so it can outlive one test; dismissing
     * it leaves no dialog open once each test ends.
     */
    @After
    public void closeDialog() {
        EndDialog.getInstance().dismiss();
    }

    /**
     * Collects the message of every log entry under b's tag, in order; b logs each event as "event
     * " plus its name, and pauses and resumes as "pause" and "resume", so the contains() checks
     * need the exact full string.
     */
    private static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(b.TAG)) {
            events.add(item.msg);
        }
        return events;
    }

    /**
     * Calls the JavaScript interface registered as "android" directly, as the download script's
     * window.android.canvasToImage call would, passing the bytes as Base64 text; for example {1,
     * 2, 3, 4} becomes "AQIDBA==" plus a newline under Base64.DEFAULT.
     */
    private void drawingSent(byte[] picture) {
        ((WebViewManager.JsBridge) web.getJavascriptInterface("android"))
                .canvasToImage(Base64.encodeToString(picture, Base64.DEFAULT));
    }

    /**
     * Folder that saved drawings are expected in, directly under external storage.
     */
    private static File pictures() {
        return new File(Environment.getExternalStorageDirectory(), "gego_googlee_one");
    }

    // Job 1: start

    @Test
    public void startLoadsHomePageUnderSplashThatGoesAfterFourSeconds() {
        assertEquals(HOME, web.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        View splash = activity.findViewById(R.id.splash);
        assertEquals(View.VISIBLE, splash.getVisibility());
        // The splash is still up at 3 simulated seconds and gone one second later, so its timer
        // fires at 4 seconds and not before.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, splash.getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, splash.getVisibility());
    }

    @Test
    public void splashGoesOnlyWhenProgressPassesNinety() {
        View splash = activity.findViewById(R.id.splash);
        // Progress 90 leaves the splash visible and 91 hides it, so the cut-off is strictly above
        // 90.
        web.getWebChromeClient().onProgressChanged(webView, 90);
        assertEquals(View.VISIBLE, splash.getVisibility());
        web.getWebChromeClient().onProgressChanged(webView, 91);
        assertEquals(View.GONE, splash.getVisibility());
    }

    // Job 2: browse

    @Test
    public void linkOnHomeHostStaysAndLinkToOtherHostOpensOutside() {
        WebViewClient client = web.getWebViewClient();
        // Reports the home page as started first, as a real load would before a link is tapped, so
        // the client has a current page when it judges the next URL.
        client.onPageStarted(webView, HOME, null);
        assertTrue(client.shouldOverrideUrlLoading(webView, HOME + "/help"));
        assertEquals(HOME + "/help", web.getLastLoadedUrl());
        assertNull(app.getNextStartedActivity());

        // Returning true while the WebView's last URL is still /help shows that the outside link
        // went to an ACTION_VIEW intent and not into the page.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.com/page"));
        Intent intent = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/page"), intent.getData());
        assertEquals(HOME + "/help", web.getLastLoadedUrl());
    }

    @Test
    public void linkWithNoAppForItIsCaught() {
        // With activity checking on, starting an intent that no app can handle throws
        // ActivityNotFoundException. The test still expects true, nothing started and the page
        // unchanged, so the activity must catch it.
        app.checkActivities(true);
        WebViewClient client = web.getWebViewClient();
        client.onPageStarted(webView, HOME, null);
        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=x"));
        assertNull(app.getNextStartedActivity());
        assertEquals(HOME, web.getLastLoadedUrl());
    }

    @Test
    public void sslErrorCancelsTheLoad() {
        // A one-slot array, because the anonymous handler can only write through an effectively
        // final variable; the SslError argument is null since only the cancel matters.
        final boolean[] cancelled = {false};
        web.getWebViewClient().onReceivedSslError(webView, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
    }

    // Job 3: save a drawing

    @Test
    public void downloadedDrawingIsSavedScannedLoggedAndOffered() throws Exception {
        app.grantPermissions(WRITE_EXTERNAL_STORAGE);
        // The listener is expected to run page script that fetches the blob URL with XHR and
        // passes the result to canvasToImage; the test checks that script, then makes that call
        // itself.
        web.getDownloadListener().onDownloadStart("blob:" + HOME + "/1", "", "", "image/png", 0);
        String script = web.getLastEvaluatedJavascript();
        assertTrue(script.contains("xhr.open('GET', 'blob:" + HOME + "/1')"));
        assertTrue(script.contains("window.android.canvasToImage("));

        byte[] picture = {1, 2, 3, 4};
        drawingSent(picture);
        File[] saved = pictures().listFiles();
        assertEquals(1, saved.length);
        // The file is named by digits with a .jpg ending even though the download's type is
        // image/png, and it holds exactly the decoded bytes.
        assertTrue(saved[0].getName().matches("\\d+\\.jpg"));
        assertArrayEquals(picture, Files.readAllBytes(saved[0].toPath()));
        Intent scan = app.getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(saved[0].getAbsolutePath(), scan.getData().getPath());
        assertEquals("file", scan.getData().getScheme());
        assertTrue(events().contains("event download_picture"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void saveWithoutPermissionWritesNothingAndAsksForIt() {
        // Without the storage grant, nothing is written and no dialog appears; instead the
        // permission is requested with code 1.
        drawingSent(new byte[]{1});
        assertFalse(pictures().exists());
        assertNull(ShadowDialog.getLatestDialog());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        // A denial of that request should leave exactly one entry under the CheckPermissionsUtils
        // log tag.
        activity.onRequestPermissionsResult(1, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(1, ShadowLog.getLogsForTag("CheckPermissionsUtils").size());
    }

    // Job 4: open the saved picture

    @Test
    public void openButtonViewsSavedPictureThroughFileProvider() {
        app.grantPermissions(WRITE_EXTERNAL_STORAGE);
        drawingSent(new byte[]{1, 2});
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Clicking the dialog's open button closes it and views the picture through a content URI
        // from the app's FileProvider, with a read grant so the viewing app can open it.
        dialog.findViewById(R.id.open).performClick();
        assertFalse(dialog.isShowing());
        Intent intent = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("content", intent.getData().getScheme());
        assertEquals("com.quadenex.autodrawone.fileprovider", intent.getData().getAuthority());
        assertEquals("image/jpeg", intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void folderOpensAsFolderAndNoPathOpensNothing() {
        // A null path starts nothing, and a directory is opened by its file URI with the folder
        // type rather than as an image.
        EndDialog.getInstance().openFile(activity, null);
        assertNull(app.getNextStartedActivity());
        File folder = Environment.getExternalStorageDirectory();
        EndDialog.getInstance().openFile(activity, folder.getPath());
        Intent intent = app.getNextStartedActivity();
        assertEquals(Uri.fromFile(folder), intent.getData());
        assertEquals("resource/folder", intent.getType());
    }

    // Job 5: banner ad

    @Test
    public void bannerLoadsAfterTenSecondsAndATapOnItIsAnAdInteraction() {
        // At 9 seconds the banner has not reported a load and at 10 it has; its load callback runs
        // from a main-looper post, so it only counts once the looper is idled past the request.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertFalse(events().contains("event admob_onAdLoaded23"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(events().contains("event admob_onAdLoaded23"));

        // A click on the loaded banner reports both opened and left-application, with the 23
        // suffix that marks banner events.
        activity.findViewById(R.id.ad_view).performClick();
        assertTrue(events().contains("event admob_onAdOpened23"));
        assertTrue(events().contains("event admob_onAdLeftApplication23"));
        // Coming back after leaving through the banner must not produce the unsuffixed opened
        // event that the interstitial uses.
        controller.pause().resume();
        assertFalse(events().contains("event admob_onAdOpened"));
    }

    // Job 6: interstitial ad on return

    @Test
    public void returnAfterPauseShowsTheLoadedInterstitialWhichLoadsAgain() {
        // idle() runs the posted load of the interstitial requested at start, giving exactly one
        // unsuffixed loaded event.
        shadowOf(getMainLooper()).idle();
        assertEquals(1, Collections.frequency(events(), "event admob_onAdLoaded"));
        controller.pause().resume();
        List<String> events = events();
        // The tail from the last pause must be pause, resume, then the interstitial opening and
        // closing, since show() of a loaded ad fires both callbacks in one call.
        assertEquals(Arrays.asList("pause", "resume", "event admob_onAdOpened", "event admob_onAdClosed"),
                events.subList(events.lastIndexOf("pause"), events.size()));
        // Idling again runs the load requested after the close, bringing the loaded count to 2.
        shadowOf(getMainLooper()).idle();
        assertEquals(2, Collections.frequency(events(), "event admob_onAdLoaded"));
    }

    // Job 7: back to exit

    @Test
    public void secondBackWithinTwoSecondsExits() {
        // The first back press is consumed with a toast and leaves the activity running; a second
        // press with no simulated time passing, so well inside two seconds, finishes it and logs
        // the exit event.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("Press it again to return to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
        assertTrue(events().contains("event back_key_double_click_exit"));
    }
}
