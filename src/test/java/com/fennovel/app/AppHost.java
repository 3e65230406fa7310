package com.fennovel.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.SPUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.modules.user.LoginActivity;
import com.fennovel.app.service.AssistProcessService;
import com.fennovel.app.service.ServiceProcessProxy;
import com.fennovel.app.utils.Constant;
import com.fennovel.server.StandInServer;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.function.BooleanSupplier;

/**
 * What the host (Android) and the back-end do around the app in the start runner and the tests:
 * a fresh app state, the stand-in server as the chosen "node", and the binding of the app's own
 * AssistProcessService, which Robolectric does not do by itself.
 */
public class AppHost {

    /** Clears the app's process-wide state kept in statics between Robolectric tests. */
    public static void fresh() throws Exception {
        freshPreferences();
        GlobalData.logout();
        Field proxy = ServiceProcessProxy.class.getDeclaredField("mInstance");
        proxy.setAccessible(true);
        proxy.set(null, null);
        // screens of earlier tests are never destroyed: a new bus drops their subscriptions
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /**
     * Points SharedPre at this test's application. Set, never left null: the watchdog thread of an
     * AssistProcessService made by an earlier test (in Android it runs in its own process) would
     * otherwise fill it from that test's context.
     */
    public static void freshPreferences() {
        SharedPre.share = RuntimeEnvironment.getApplication()
                .getSharedPreferences(SharedPre.PET_SHERED_FILE, Context.MODE_PRIVATE);
    }

    /** Starts the stand-in server and stores it as the node that SplashActivity reads. */
    public static StandInServer server() throws Exception {
        StandInServer server = StandInServer.start();
        new SPUtil(RuntimeEnvironment.getApplication()).putString("node", server.url());
        return server;
    }

    /** Creates AssistProcessService and hands its binder to whoever binds it. */
    public static void bindService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(ServiceProcessProxy.ACTION).setPackage(app.getPackageName())
                .putExtra("assistprocess_bindcode", 0);
        AssistProcessService service = Robolectric.buildService(AssistProcessService.class, intent).create().get();
        IBinder binder = service.onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AssistProcessService.class), binder);
    }

    /**
     * Cancels the screens' own countdown timers, which outlive their screen as they would in
     * Android, so that they post no frame into the next test before its setup.
     */
    public static void stopTimers(Object... screens) throws IllegalAccessException {
        for (Object screen : screens) {
            for (Field field : screen.getClass().getDeclaredFields()) {
                if (field.getType() == Timer.class) {
                    field.setAccessible(true);
                    Timer timer = (Timer) field.get(screen);
                    if (timer != null) {
                        timer.cancel();
                    }
                }
            }
        }
    }

    /**
     * The program from its start to a signed-in main screen: a fresh app bound to its service and
     * pointed at the stand-in server, the language pack loaded as SplashActivity does, the account
     * typed into LoginActivity, and MainActivity built from the intent that sign-in started.
     */
    public static ActivityController<MainActivity> signIn(StandInServer server, String account, String password) throws Exception {
        fresh();
        new SPUtil(RuntimeEnvironment.getApplication()).putString("node", server.url());
        Constant.API_HOST = server.url();
        bindService();
        LanguageUtil.getInstance().loading(new LanguageUtil.ILoadingLanguageListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail() {
            }
        });
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_account_edit)).setText(account);
        ((EditText) login.findViewById(R.id.login_pwd_edit)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        if (!waitFor(() -> shadowOf(login).peekNextStartedActivity() != null)) {
            throw new AssertionError("sign-in as " + account + " opened no screen");
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The demo user of stubs/server/data.json, signed in on the main screen. */
    public static MainActivity demo(StandInServer server) throws Exception {
        return signIn(server, "demo@example.com", "demo1234").get();
    }

    /** Runs the main thread's work until the condition holds (requests go to the server meanwhile). */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /**
     * Taps the device's marker on the home map (the GMap stand-in calls the app back as the map
     * SDK does) and waits until its panel has the device's details.
     */
    public static void tapMarker(MainActivity main, String imei) throws Exception {
        com.fennovel.app.modules.device.HomeFragment home =
                (com.fennovel.app.modules.device.HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
        com.fennovel.map.GMap map = (com.fennovel.map.GMap) field(home, "mMap");
        if (!waitFor(() -> marker(map, imei) != null)) {
            throw new AssertionError("no marker for " + imei);
        }
        com.fennovel.map.inft.MyMarker marker = marker(map, imei);
        android.graphics.Point p = map.getProjection().toScreenLocation(marker.getPosition());
        android.view.View view = (android.view.View) field(map, "mView");
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, p.x, p.y - 2, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, p.x, p.y - 2, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        if (!waitFor(() -> GlobalData.getDevice() != null && imei.equals(GlobalData.getDevice().imei))) {
            throw new AssertionError("the tap on " + imei + " chose no device");
        }
    }

    private static com.fennovel.map.inft.MyMarker marker(com.fennovel.map.GMap map, String imei) {
        try {
            for (Object o : (java.util.List<?>) field(map, "mMarkers")) {
                com.fennovel.map.inft.MyMarker m = (com.fennovel.map.inft.MyMarker) o;
                if (m.getExtraInfo() != null && imei.equals(m.getExtraInfo().getString("marker"))) {
                    return m;
                }
            }
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A private field of an object or of its class's parents. */
    public static Object field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the parent
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** The dashcam of the demo user (stubs/server/data.json). */
    public static final String DASHCAM = "860000000000004";

    /**
     * The demo user's dashcam chosen on the home map and its media centre opened by the map's
     * camera button, built from the intent that the button started.
     */
    public static com.fennovel.app.remote.MediaCenterActivity mediaCenter(StandInServer server) throws Exception {
        // a fresh process: the download store, Wi-Fi helpers and the media centre's mode start anew
        for (Class<?> c : new Class<?>[]{com.fennovel.app.modules.misc.download.DownloadManager.class,
                com.fennovel.app.modules.misc.sync.WifiUtils.class, com.fennovel.app.modules.misc.sync.AutoSyncFile.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        Field dbs = com.lidroid.xutils.DbUtils.class.getDeclaredField("INSTANCES");
        dbs.setAccessible(true);
        ((java.util.Map<?, ?>) dbs.get(null)).clear();
        com.fennovel.app.remote.MediaCenterActivity.flag = "1";
        MainActivity main = demo(server);
        tapMarker(main, DASHCAM);
        com.fennovel.app.modules.device.HomeFragment home =
                (com.fennovel.app.modules.device.HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
        ((com.fennovel.app.views.MapControlView) field(home, "mMapControlView")).gethome_camera_parent().performClick();
        com.fennovel.app.remote.MediaCenterActivity media = Robolectric.buildActivity(
                com.fennovel.app.remote.MediaCenterActivity.class, started(main, com.fennovel.app.remote.MediaCenterActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return media;
    }

    /** Android's part: the phone is on a Wi-Fi network (NetUtil's state 1). */
    public static void onWifi() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
    }

    /** Hands the result that a screen set back to the screen that started it for a result. */
    public static void answer(android.app.Activity caller, Intent started, android.app.Activity screen) {
        shadowOf(caller).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view under root that shows the text. */
    public static android.view.View withText(android.view.View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A field as field() reads it, or null when it can't be read. */
    public static Object fieldOrNull(Object owner, String name) {
        try {
            return field(owner, name);
        } catch (Exception e) {
            return null;
        }
    }

    /** The next screen of that class that the app started, skipping others (the main screen also asks for permissions). */
    public static Intent started(android.app.Activity activity, Class<?> screen) {
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                return i;
            }
        }
        return null;
    }
}
