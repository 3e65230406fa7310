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
        // Drops the proxy that an earlier test left in the static mInstance.
        Field proxy = ServiceProcessProxy.class.getDeclaredField("mInstance");
        proxy.setAccessible(true);
        proxy.set(null, null);
        // screens of earlier tests are never destroyed: their timers (the map's refresh) stop, as
        // they would with their process, and a new bus drops their subscriptions
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        Object old = bus.get(null);
        if (old != null) {
            // The keys of typesBySubscriber are the objects registered on the old bus, which are
            // the earlier screens.
            Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
            subscribers.setAccessible(true);
            stopTimers(((java.util.Map<?, ?>) subscribers.get(old)).keySet().toArray());
        }
        // With the static cleared, the next EventBus.getDefault() makes a new, empty bus.
        bus.set(null, null);
    }

    /**
     * Points SharedPre at this test's application. Set, never left null: the watchdog thread of an
     * AssistProcessService made by an earlier test (in Android it runs in its own process) would
     * otherwise fill it from that test's context.
     */
    public static void freshPreferences() {
        // This is a new preferences object from the current application, even when one is already
        // set.
        SharedPre.share = RuntimeEnvironment.getApplication()
                .getSharedPreferences(SharedPre.PET_SHERED_FILE, Context.MODE_PRIVATE);
    }

    /** Starts the stand-in server and stores it as the node that SplashActivity reads. */
    public static StandInServer server() throws Exception {
        StandInServer server = StandInServer.start();
        // Stored under "node", the key SplashActivity reads.
        new SPUtil(RuntimeEnvironment.getApplication()).putString("node", server.url());
        return server;
    }

    /** Creates AssistProcessService and hands its binder to whoever binds it. */
    public static void bindService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(ServiceProcessProxy.ACTION).setPackage(app.getPackageName())
                .putExtra("assistprocess_bindcode", 0);
        // The service is created with the same intent a bind would carry, and its binder is
        // registered, so a later bindService from the app connects to it.
        AssistProcessService service = Robolectric.buildService(AssistProcessService.class, intent).create().get();
        IBinder binder = service.onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AssistProcessService.class), binder);
    }

    /**
     * Cancels the screens' own countdown timers, which outlive their screen as they would in
     * Android, and drops what their handlers have queued, so that they post no frame into the
     * next test before its setup.
     */
    public static void stopTimers(Object... screens) throws IllegalAccessException {
        for (Object screen : screens) {
            // Only fields declared by the screen's own class are searched, not those of its
            // parents.
            for (Field field : screen.getClass().getDeclaredFields()) {
                if (field.getType() == Timer.class) {
                    field.setAccessible(true);
                    Timer timer = (Timer) field.get(screen);
                    if (timer != null) {
                        timer.cancel();
                    }
                } else if (android.os.Handler.class.isAssignableFrom(field.getType())) {
                    // and the messages their timers queued, which would run on a cancelled timer
                    field.setAccessible(true);
                    android.os.Handler handler = (android.os.Handler) field.get(screen);
                    if (handler != null) {
                        // A null token removes every queued callback and message of the handler.
                        handler.removeCallbacksAndMessages(null);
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
        LoginActivity login = login(server, account, password);
        // Peeking leaves the intent in place; getNextStartedActivity below takes it.
        if (!waitFor(() -> shadowOf(login).peekNextStartedActivity() != null)) {
            throw new AssertionError("sign-in as " + account + " opened no screen");
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();
        // Runs the work that setup posted before the screen is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The demo user of stubs/server/data.json, signed in on the main screen. */
    public static MainActivity demo(StandInServer server) throws Exception {
        return signIn(server, "demo@example.com", "demo1234").get();
    }

    /** Runs the main thread's work until the condition holds (requests go to the server meanwhile), 30 s at most. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // 300 rounds of 100 ms give 30 s at most. The real sleep gives the server's thread time to
        // answer. The condition is checked only after an idle, so even one that already holds
        // costs one pass.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /** A private field of an object or of its class's parents. */
    public static Object field(Object owner, String name) throws Exception {
        // The walk goes from the object's class up to Object. A field in the subclass hides a
        // same-named one further up.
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
        // The cached databases are dropped so they open again for this test's application.
        Field dbs = com.lidroid.xutils.DbUtils.class.getDeclaredField("INSTANCES");
        dbs.setAccessible(true);
        ((java.util.Map<?, ?>) dbs.get(null)).clear();
        com.fennovel.app.remote.MediaCenterActivity.flag = "1";
        // The resets must come before sign-in, so the screens opened by it start from them.
        MainActivity main = demo(server);
        devicePanel(main, DASHCAM);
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
        // An active Wi-Fi network that is connected and available.
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
    }

    /** Hands the result that a screen set back to the screen that started it for a result. */
    public static void answer(android.app.Activity caller, Intent started, android.app.Activity screen) {
        // The started intent must be the one the caller used, so the result reaches the matching
        // request.
        shadowOf(caller).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view under root whose text is the given one. */
    public static android.view.View withText(android.view.View root, String text) {
        // Matches the whole text exactly. The search is depth-first, with a view before its
        // children.
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                android.view.View found = withText(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The map of the home tab (the GMap stand-in). */
    public static com.fennovel.map.GMap homeMap(MainActivity main) throws Exception {
        Field map = com.fennovel.app.modules.device.HomeFragment.class.getDeclaredField("mMap");
        map.setAccessible(true);
        return (com.fennovel.map.GMap) map.get(main.getSupportFragmentManager().getFragments().get(0));
    }

    /**
     * Waits for the device's marker on the home map and taps it as a finger does (on its icon),
     * then waits for the info panel's function grid of that device.
     */
    public static android.widget.GridView devicePanel(MainActivity main, String imei) throws Exception {
        com.fennovel.map.GMap map = homeMap(main);
        Field markers = com.fennovel.map.GMap.class.getDeclaredField("mMarkers");
        markers.setAccessible(true);
        Field view = com.fennovel.map.GMap.class.getDeclaredField("mView");
        view.setAccessible(true);
        com.fennovel.map.inft.MyMarker[] found = new com.fennovel.map.inft.MyMarker[1];
        if (!waitFor(() -> {
            try {
                // Iterates over a copy, so a change to the marker list during the scan does not
                // break the loop. When several markers match, the last one wins.
                for (Object marker : new java.util.ArrayList<>((java.util.List<?>) markers.get(map))) {
                    com.fennovel.map.inft.MyMarker m = (com.fennovel.map.inft.MyMarker) marker;
                    if (m.getExtraInfo() != null && imei.equals(m.getExtraInfo().getString("marker"))) {
                        found[0] = m;
                    }
                }
                return found[0] != null;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        })) {
            throw new AssertionError("no marker of " + imei);
        }
        android.view.View surface = (android.view.View) view.get(map);
        android.graphics.Point at = map.getProjection().toScreenLocation(found[0].getPosition());
        // The tap lands half the icon's height above the marker's screen point, which is on the
        // icon as a finger would touch it.
        float y = at.y - found[0].getIcon().getBitmap().getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, at.x, y, 0));
        // A DOWN and an UP 50 ms apart at one point make a tap. The 500 ms idle lets work the tap
        // delayed run before the panel is checked.
        surface.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, at.x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        android.widget.GridView grid = main.findViewById(R.id.main_home_foot_controller);
        android.widget.TextView imeiText = main.findViewById(R.id.device_imei);
        // The panel counts as open only when its grid has items and the IMEI shown is this
        // device's.
        if (!waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0
                && imeiText.getText().toString().contains(imei))) {
            throw new AssertionError("the panel of " + imei + " did not open");
        }
        return grid;
    }

    /** Clicks the panel's function of this label (a language key) and returns the intent it started. */
    public static Intent panelFunction(MainActivity main, android.widget.GridView grid, String key) {
        // Items are matched by the translated text, so the language pack must already be loaded.
        String label = LanguageUtil.getInstance().getString(key);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof java.util.Map && label.equals(((java.util.Map<?, ?>) item).get("text"))) {
                // A new item view is made for the click, so the item need not be on screen.
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return shadowOf(main).getNextStartedActivity();
            }
        }
        throw new AssertionError("no function " + label + " in the panel");
    }

    /** The push service's part: JPush's broadcast of a custom message, a pushed alarm of this device, to the app. */
    public static void pushAlarm(String imei, String devName, String message) {
        Application app = RuntimeEnvironment.getApplication();
        // The category is the app's package name. The message travels in EXTRA_MESSAGE, and the
        // device is identified in EXTRA_EXTRA.
        app.sendBroadcast(new Intent(cn.jpush.android.api.JPushInterface.ACTION_MESSAGE_RECEIVED)
                .addCategory(app.getPackageName())
                .putExtra(cn.jpush.android.api.JPushInterface.EXTRA_MESSAGE, message)
                .putExtra(cn.jpush.android.api.JPushInterface.EXTRA_EXTRA,
                        "{\"imei\": \"" + imei + "\", \"devName\": \"" + devName + "\"}"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The "more" screen of the device, opened from the last entry of its panel's menu. */
    public static com.fennovel.app.modules.device.MoreOperationActivity more(MainActivity main, String imei) throws Exception {
        return Robolectric.buildActivity(com.fennovel.app.modules.device.MoreOperationActivity.class,
                panelFunction(main, devicePanel(main, imei), "main_list_more")).setup().get();
    }

    /** The "me" tab of the main screen, chosen as the user does. */
    public static void meTab(MainActivity main) {
        main.findViewById(R.id.main_rb_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view under root that shows this text (a dialog's button, a row). */
    public static void clickText(android.view.View root, String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        // This matches every view whose text contains the given text, ignoring case, and clicks
        // the first one. A longer text that contains it can be picked.
        root.findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        if (found.isEmpty()) {
            throw new AssertionError("nothing shows " + text);
        }
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * What the program's start does before its first screen: a fresh app bound to its service,
     * pointed at the stand-in server (the "node" setting that SplashActivity reads), the language
     * pack loaded as SplashActivity does.
     */
    public static void start(StandInServer server) throws Exception {
        fresh();
        new SPUtil(RuntimeEnvironment.getApplication()).putString("node", server.url());
        // The server is set both as the stored node and as the API host the app's requests use.
        Constant.API_HOST = server.url();
        bindService();
        // The outcome is ignored; any failure shows up later in the screens that use the texts.
        LanguageUtil.getInstance().loading(new LanguageUtil.ILoadingLanguageListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail() {
            }
        });
    }

    /**
     * The program's start (see start) and the account typed into LoginActivity and sent; the
     * screen that sign-in starts (or its toast) follows once the server answers.
     */
    public static LoginActivity login(StandInServer server, String account, String password) throws Exception {
        start(server);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each call in the condition takes one intent, so the empty loop drains the record.
        while (shadowOf(login).getNextStartedActivity() != null) {
            // started before this sign-in (the record is shared by all activities)
        }
        ((EditText) login.findViewById(R.id.login_account_edit)).setText(account);
        ((EditText) login.findViewById(R.id.login_pwd_edit)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    /** The next screen started (by any activity), past the system's permission requests, left in place. */
    public static Intent peekScreen(android.app.Activity activity) {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        // Intents with no component are taken and skipped. The first one naming a screen is left
        // for the caller.
        while (next != null && next.getComponent() == null) {
            shadowOf(activity).getNextStartedActivity();
            next = shadowOf(activity).peekNextStartedActivity();
        }
        return next;
    }

    /** The next screen started (by any activity), past the system's permission requests. */
    public static Intent nextScreen(android.app.Activity activity) {
        peekScreen(activity);
        // Returns null when no screen was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The List tab's page (0 all, 1 online, 2 offline, 3 inactive), opened as the user does and loaded. */
    public static com.fennovel.app.modules.device.ListItemFragment listTab(MainActivity main, int index) throws Exception {
        main.findViewById(R.id.main_rb_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.ViewGroup tabs = com.fennovel.app.modules.device.ListFragment.mTab;
        java.util.List<android.widget.TextView> titles = new java.util.ArrayList<>();
        collect(tabs, titles);
        // The tab is chosen by its position among all TextViews under the tab bar.
        titles.get(index).performClick();
        com.fennovel.app.modules.device.ListItemFragment page = null;
        for (androidx.fragment.app.Fragment f : main.mListFragment.getChildFragmentManager().getFragments()) {
            if (f.getClass().getSimpleName().equals(new String[] {"ListItemFragmentAll", "ListItemFragmentOnline",
                "ListItemFragmentOffline", "ListItemFragmentInactive"}[index])) {
                page = (com.fennovel.app.modules.device.ListItemFragment) f;
            }
        }
        com.fennovel.app.modules.device.ListItemFragment shown = page;
        // The page counts as loaded only when its loading view is hidden and at least one group is
        // shown.
        if (!waitFor(() -> shown.mLoadingView.getVisibility() != android.view.View.VISIBLE && shown.mAdapter.getGroupCount() > 0)) {
            throw new AssertionError("the list page " + index + " shows no groups");
        }
        return page;
    }

    /** The texts of the TextViews under a view, in order. */
    public static java.util.List<String> texts(android.view.View view) {
        java.util.List<android.widget.TextView> views = new java.util.ArrayList<>();
        collect(view, views);
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (android.widget.TextView text : views) {
            texts.add(text.getText().toString());
        }
        return texts;
    }

    private static void collect(android.view.View view, java.util.List<android.widget.TextView> found) {
        if (view instanceof android.widget.TextView) {
            found.add((android.widget.TextView) view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** The rows a list page shows: a group's name and its count, each device's name. */
    public static java.util.List<String> listRows(com.fennovel.app.modules.device.ListItemFragment page) {
        android.widget.ExpandableListView list = page.mRefreshView.getRefreshableView();
        // Measuring and laying out at 1080 × 4000 px lets the list build its rows without a
        // window. Only rows that fit in that height are read.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            Object tag = list.getChildAt(i).getTag();
            if (tag instanceof com.fennovel.app.modules.device.adapter.DeviceListAdapter.GroupHolder) {
                com.fennovel.app.modules.device.adapter.DeviceListAdapter.GroupHolder group =
                        (com.fennovel.app.modules.device.adapter.DeviceListAdapter.GroupHolder) tag;
                rows.add(group.mName.getText().toString());
                rows.add(group.mTotal.getText().toString());
            } else {
                // A device row gives its first non-empty text.
                for (String text : texts(list.getChildAt(i))) {
                    if (!text.isEmpty()) {
                        rows.add(text);
                        break;
                    }
                }
            }
        }
        return rows;
    }

    /** The views of a type under a view, in order (e.g. a form's EditTexts). */
    public static <T extends android.view.View> java.util.List<T> views(android.view.View root, Class<T> type) {
        java.util.List<T> found = new java.util.ArrayList<>();
        // The root itself is included, ahead of its descendants.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((android.view.ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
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
        // Every intent up to and including the match is taken from the record. With no match the
        // record is left empty and null is returned.
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                return i;
            }
        }
        return null;
    }
}
