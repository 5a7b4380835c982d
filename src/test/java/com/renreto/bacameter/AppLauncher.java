/*
 * Runs the app's launcher under Robolectric against a MeterServer on fixed ports 6446 and 2121,
 * with the server's data under target/server-data. It creates SplashActivity and follows the
 * activity that splash starts, which depends on whether a sync account exists. That next screen is
 * set up and made visible. Its visible texts are printed under a heading with its class name, and
 * its drawn window is saved as target/screen.png. The server is stopped in finally, whether the
 * screen steps succeed or throw.
 */
package com.renreto.bacameter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renreto.bacameter.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.MeterServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command of the README, not a test: brings up the server stand-in and the app's
 * launcher in Robolectric, its host, prints the texts of the screen it opens and saves a PNG of
 * it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // The port numbers are fixed here, not left at 0 as in AppTestSupport.
        MeterServer server = MeterServer.start(6446, 2121, new File("target/server-data"));
        try {
            SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
            // Splash makes one startActivity call and finishes in onCreate, so the next started
            // intent names the screen it chose: MainActivity or LoginActivity.
            Intent next = shadowOf(splash).getNextStartedActivity();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            // Built with the same intent, so the screen gets any extras splash passed; visible()
            // attaches the window so the decor view is laid out with a size to draw at.
            Activity activity = Robolectric.buildActivity(screen, next).setup().visible().get();
            View root = activity.getWindow().getDecorView();
            System.out.println("== " + screen.getSimpleName() + " ==");
            printTexts(root);
            // The bitmap takes the decor view's size after layout, and NATIVE graphics mode makes
            // the draw fill it with real pixels.
            Bitmap png = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(png));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                png.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to the hint, so empty input fields print their prompt.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println(shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
