/*
 * Boots TestActivity under Robolectric with native graphics, so drawing yields real pixels. It
 * advances the paused main looper by 11 simulated seconds and prints the URL the WebView last
 * loaded and whether the splash still shows. Then it renders the window's decor view into an ARGB
 * bitmap and saves it as a lossless PNG.
 */
package com.quadenex.autodrawone;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/** Starts the app as its host would: mvn -q test -Dtest=StartApp (the screen goes to target/screen.png). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        // Eleven seconds is past both the four-second splash timer and the ten-second banner load
        // that TestActivityTest checks, so the picture shows the settled screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(11));
        WebView webView = activity.findViewById(R.id.webview);
        System.out.println("WebView loaded: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("splash showing: " + (activity.findViewById(R.id.splash).getVisibility() == View.VISIBLE));

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream throws if target/ does not exist, so this is run from the project root
        // once the build has made that folder.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
