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
     * Taps the device's marker on the home map (the GMap stand-in hands the tap to the app's
     * listener) and waits until the panel's menu has that device's entries.
     */
    public static android.widget.GridView devicePanel(MainActivity main, String imei) throws Exception {
        com.fennovel.app.modules.device.HomeFragment home =
                (com.fennovel.app.modules.device.HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
        Field mapField = home.getClass().getDeclaredField("mMap");
        mapField.setAccessible(true);
        Object map = mapField.get(home);
        Field markersField = com.fennovel.map.GMap.class.getDeclaredField("mMarkers");
        markersField.setAccessible(true);
        Field listenerField = com.fennovel.map.GMap.class.getDeclaredField("mMarkerClickListener");
        listenerField.setAccessible(true);
        com.fennovel.map.inft.MyMarker[] marker = new com.fennovel.map.inft.MyMarker[1];
        waitFor(() -> {
            try {
                for (Object each : (java.util.List<?>) markersField.get(map)) {
                    com.fennovel.map.inft.MyMarker m = (com.fennovel.map.inft.MyMarker) each;
                    if (m.getExtraInfo() != null && imei.equals(m.getExtraInfo().getString("marker"))) {
                        marker[0] = m;
                    }
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            return marker[0] != null;
        });
        ((com.fennovel.map.listener.OnMarkerClickListener) listenerField.get(map)).onMarkerClick(marker[0]);
        android.widget.GridView grid = main.findViewById(R.id.main_home_foot_controller);
        if (!waitFor(() -> grid.isEnabled() && grid.getAdapter() != null && grid.getAdapter().getCount() > 0)) {
            throw new AssertionError("no menu for " + imei);
        }
        return grid;
    }

    /** Clicks the panel's menu entry that shows this text. */
    public static void clickMenu(android.widget.GridView grid, String text) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (text.equals(((java.util.Map<?, ?>) grid.getAdapter().getItem(i)).get("text"))) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return;
            }
        }
        throw new AssertionError("no menu entry " + text);
    }

    /** The "more" screen of the device, opened from the last entry of its panel's menu. */
    public static com.fennovel.app.modules.device.MoreOperationActivity more(MainActivity main, String imei) throws Exception {
        clickMenu(devicePanel(main, imei), LanguageUtil.getInstance().getString("main_list_more"));
        return Robolectric.buildActivity(com.fennovel.app.modules.device.MoreOperationActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
    }
}
