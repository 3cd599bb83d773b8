/*
 * Waits on the server's record of answered paths rather than on views. The loop stops once check,
 * config, notice and rec have all been answered or 20 s have passed, then idles about a second
 * more so late answers reach the screen. The decor view is drawn onto a bitmap, which needs NATIVE
 * graphics mode to hold real pixels. The server is stopped in finally even if drawing or writing
 * fails.
 */
package com.dralezo.flobber;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.dralezo.flobber.module.main.MainActivity;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import stubserver.ApiServer;

/**
 * The start: does the host's part of launching the app, as Android would. Starts the stand-in API server, launches the
 * manifest's App and then MainActivity through the normal lifecycle, runs the main looper until the start-up requests
 * are answered, prints the texts on the screen and writes target/screen.png. Run by ./start, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Started directly, not through Env.server, so if port 18733 is already taken start throws
        // and the run fails.
        ApiServer server = ApiServer.start(18733);
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            long end = System.currentTimeMillis() + 20_000;
            while (System.currentTimeMillis() < end
                    && !server.hasAnswered("api/check", "api/config", "api/notice", "api/rec")) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // 20 idles of at least 50 ms each, about a second, for main-thread work that follows
            // the last answers.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            View root = activity.getWindow().getDecorView();
            printTexts(root);
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and FileOutputStream does not create
            // the target folder.
            try (OutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen written to target/screen.png");
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextView subclasses such as buttons print too; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[text] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
