package com.fennovel.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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
 * runner tries an empty password and a wrong one, then registers a new user with the code that the
 * stand-in "mailed", and is signed in on the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = AppHost.server();
        // The service is bound before Splash starts, so the screens' requests have it to go
        // through.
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
                // Both failing sign-ins leave the runner on the sign-in screen; only the toast is
                // printed.
                signIn(screen, "demo@example.com", "");
                signIn(screen, "demo@example.com", "not-the-password");
                System.out.println("> tap Register");
                screen.findViewById(R.id.login_register).performClick();
                screen = follow(screen);
                String account = "driver" + System.currentTimeMillis() % 100000 + "@example.com";
                System.out.println("> enter " + account + ", tap the code button");
                ((EditText) screen.findViewById(R.id.user_enter_account)).setText(account);
                screen.findViewById(R.id.user_get_code).performClick();
                AppHost.waitFor(() -> server.sentCode(account) != null);
                System.out.println("> type the code " + server.sentCode(account) + ", a password twice, agree, tap Submit");
                ((EditText) screen.findViewById(R.id.user_psw_number)).setText(server.sentCode(account));
                ((EditText) screen.findViewById(R.id.user_password)).setText("drive2024");
                ((EditText) screen.findViewById(R.id.user_confirm_password)).setText("drive2024");
                ((CheckBox) screen.findViewById(R.id.user_protocol)).setChecked(true);
                screen.findViewById(R.id.bt_next).performClick();
                // The first wait follows the reply to Submit, the second the screen started after
                // the automatic sign-in.
                screen = waitAndFollow(screen);
                System.out.println("> wait for the automatic sign-in");
                screen = waitAndFollow(screen);
            }
            save(screen, "target/start.png");
        } finally {
            // The server stops even when a step throws.
            server.stop();
        }
    }

    static void signIn(Activity login, String account, String password) throws Exception {
        System.out.println("> sign in as " + account + " with password \"" + password + "\"");
        ((EditText) login.findViewById(R.id.login_account_edit)).setText(account);
        ((EditText) login.findViewById(R.id.login_pwd_edit)).setText(password);
        // Clearing old toasts lets the wait below see only this attempt's toast.
        ShadowToast.reset();
        login.findViewById(R.id.login_btn).performClick();
        // Ends on a toast or on a started screen; peek leaves the intent for follow to take.
        AppHost.waitFor(() -> ShadowToast.getLatestToast() != null || shadowOf(login).peekNextStartedActivity() != null);
        System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** Waits for the screen to start the next one (a reply from the server), then shows it. */
    static Activity waitAndFollow(Activity from) throws Exception {
        AppHost.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return follow(from);
    }

    /** Builds and shows the screen that the given one started, if any. */
    static Activity follow(Activity from) {
        // Runs posted work first, so a start queued by a click is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return from;
        }
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return show(Robolectric.buildActivity(type, next).setup().get());
        } catch (ClassNotFoundException e) {
            // A started screen whose class is missing is reported, and the runner stays on the
            // current one.
            System.out.println("== " + next.getComponent().getClassName() + " (not in the build)");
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
        // A hidden view's children are skipped with it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text prints the hint in brackets; a null hint gives "[null]", which is left
            // out, as is a text that reads exactly "[null]".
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
        // createBitmap throws on a zero width or height, so the window must already be laid out;
        // the configured qualifiers give 720 × 1280 pixels at xhdpi's 2× density.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture of " + screen.getClass().getSimpleName() + ": " + path);
    }
}
