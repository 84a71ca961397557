/*
 * Drives a launch under Robolectric with a virtual clock: the splash's delayed start is reached by
 * advancing the main looper, not by waiting. The intent the splash records is rebuilt into a real
 * activity, and settle() lets its server requests finish before the view tree is read and drawn.
 * Output goes to standard output and a PNG under the working directory's target folder.
 */
package com.obrevia.futboleros;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrevia.futboleros.Activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: does the phone's part. It starts the league server stand-in, launches
 * SplashActivity, lets its 5-second splash run, opens the screen it asks for, prints that screen's
 * texts and writes its picture to target/start/screen.png. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer.start();
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // idleFor moves the main looper's virtual clock 5 seconds, so posts delayed up to 5
            // seconds run at once; if the splash waits longer, next is null and the next line
            // fails.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Intent next = shadowOf(splash).getNextStartedActivity();
            // A started activity is only recorded, not launched, so its class is loaded from the
            // component name and built with the same intent, which keeps any extras.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(type, next).setup().get();
            // Idles until no ProgressDialog has shown for three rounds, so texts filled in by
            // server answers are present.
            StubServer.settle();
            System.out.println("Screen: " + type.getSimpleName());
            View root = screen.getWindow().getDecorView();
            print(root);
            // The decor view has a size only after setup() laid it out; NATIVE graphics mode makes
            // draw paint real pixels.
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            File file = new File("target/start/screen.png");
            // The path is relative, so the folder lands under the current working directory.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + file.getAbsolutePath());
        } finally {
            // Runs even when a step throws, so the server process is killed and the
            // standins.settings property cleared.
            StubServer.stop();
        }
    }

    /**
     * Walks the tree depth-first; a view that is not VISIBLE is skipped along with all its
     * children, even visible ones.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint in brackets, as "  [Email]"; with no hint it prints
            // "[null]".
            System.out.println("  " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
