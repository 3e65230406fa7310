package com.fennovel.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fennovel.app.modules.user.LoginActivity;
import com.fennovel.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * Starts the program as its user does (not a test; run it with `mvn -q test -Dtest=StartApp`):
 * the application, then SplashActivity, then each screen that the last one starts. Prints what
 * each screen shows and saves a picture of the last one in target/start.png.
 * The stand-in server (stubs/server) answers as the back-end, chosen as the "node" that Splash reads.
 * On a first run Splash opens the guide; "Start" on the guide leads to the sign-in screen, where the
 * runner signs in as the stand-in's demo user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = AppHost.server();
        AppHost.bindService();
        try {
            Activity screen = show(Robolectric.buildActivity(SplashActivity.class).setup().get());
            screen = follow(screen);
            if (screen instanceof GuideActivity) {
                System.out.println("> tap Start");
                screen.findViewById(R.id.guide_start).performClick();
                screen = follow(screen);
            }
            if (screen instanceof LoginActivity) {
                System.out.println("> sign in as demo@example.com");
                ((EditText) screen.findViewById(R.id.login_account_edit)).setText("demo@example.com");
                ((EditText) screen.findViewById(R.id.login_pwd_edit)).setText("demo1234");
                screen.findViewById(R.id.login_btn).performClick();
                waitForReply();
                System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
                screen = follow(screen);
            }
            save(screen, "target/start.png");
        } finally {
            server.stop();
        }
    }

    /** Lets the request go to the server and its reply come back to the main thread. */
    static void waitForReply() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Builds and shows the screen that the given one started, if any. */
    static Activity follow(Activity from) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return from;
        }
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return show(Robolectric.buildActivity(type, next).setup().get());
        } catch (ClassNotFoundException e) {
            System.out.println("== " + next.getComponent().getClassName() + " (not in the build yet)");
            return from;
        }
    }

    static Activity show(Activity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        return screen;
    }

    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            if (!shown.equals("[null]")) {
                System.out.println("   " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    static void save(Activity screen, String path) throws Exception {
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture of " + screen.getClass().getSimpleName() + ": " + path);
    }
}
