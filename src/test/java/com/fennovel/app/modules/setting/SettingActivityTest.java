package com.fennovel.app.modules.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.SplashActivity;
import com.fennovel.app.common.C;
import com.fennovel.app.common.FileUtil;
import com.fennovel.app.common.SPUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.modules.device.DisturbWindow;
import com.fennovel.app.modules.device.PrivacyPolicyActivity;
import com.fennovel.app.modules.user.LoginActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.server.StandInServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Rule
    public final StandInServer server = StandInServer.rule();
    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        main = AppHost.demo(server);
    }

    /** The Me tab's settings row, and the screen it starts. */
    private SettingActivity openSettings() {
        main.findViewById(R.id.main_rb_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.mine_setting_layout).performClick();
        return Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static Intent choose(Activity screen, int row, int item) {
        screen.findViewById(row).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void aUnitIsStoredForTheUserAndShownOnReopening() {
        SettingActivity settings = openSettings();
        choose(settings, R.id.setting_unit_node, 1);
        assertTrue(SharedPre.getInstance(settings).getMiUnit());
        assertEquals("mi,mph", ((TextView) openSettings().findViewById(R.id.unit_tv)).getText().toString());
    }

    @Test
    public void aNodeIsStoredAndLeadsToSignIn() {
        Intent next = choose(openSettings(), R.id.setting_sever_node, 2);
        assertEquals("https://eu.node.example/", new SPUtil(main).getString("node", ""));
        assertEquals("https://eu.node.example/", Constant.API_HOST);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("EU", ((TextView) openSettings().findViewById(R.id.node_tv)).getText().toString());
    }

    private MessageSettingActivity openMessages() throws InterruptedException {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.setting_about_msg_layout).performClick();
        MessageSettingActivity messages = Robolectric.buildActivity(MessageSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ListView rows = messages.findViewById(R.id.common_listview);
        assertTrue(AppHost.waitFor(() -> rows.getAdapter().getCount() > 0
                && ((TextView) messages.findViewById(R.id.common_msg_disturb)).length() > 0));
        return messages;
    }

    private static CheckBox alarmSwitch(MessageSettingActivity messages, int row) {
        ListView rows = messages.findViewById(R.id.common_listview);
        return rows.getAdapter().getView(row, null, rows).findViewById(R.id.alarm_receive_item_cb);
    }

    @Test
    public void anAlarmSwitchIsSavedAndReadsBack() throws Exception {
        MessageSettingActivity messages = openMessages();
        assertTrue(alarmSwitch(messages, 0).isChecked());
        alarmSwitch(messages, 0).performClick();
        assertTrue(AppHost.waitFor(() -> !alarmSwitch(messages, 0).isChecked()));
        assertFalse(alarmSwitch(openMessages(), 0).isChecked());
        assertTrue(alarmSwitch(messages, 1).isChecked());

        // a list the server can't give shows the no-data state on the screen's visible loading view
        server.data.remove("appSets");
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.setting_about_msg_layout).performClick();
        MessageSettingActivity failed = Robolectric.buildActivity(MessageSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        View loading = failed.findViewById(R.id.common_loadingview);
        assertTrue(AppHost.waitFor(() -> AppHost.texts(loading).contains(LanguageUtil.getInstance().getString("common_not_result"))));
    }

    /** Taps the last view (below the title bar) that shows this language key's text. */
    private static void clickText(Activity screen, String key) {
        ArrayList<View> views = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(views, LanguageUtil.getInstance().getString(key), View.FIND_VIEWS_WITH_TEXT);
        views.get(views.size() - 1).performClick();
    }

    @Test
    public void quietHoursAreSavedAndShownOnReturn() throws Exception {
        MessageSettingActivity messages = openMessages();
        String closed = LanguageUtil.getInstance().getString("set_close");
        assertEquals(closed, ((TextView) messages.findViewById(R.id.common_msg_disturb)).getText().toString());
        messages.findViewById(R.id.common_msg_disturb_layout).performClick();
        Intent open = shadowOf(messages).getNextStartedActivity();
        DisturbWindow window = Robolectric.buildActivity(DisturbWindow.class, open).setup().get();
        clickText(window, "common_distub_text");
        clickText(window, "common_save_text");
        assertTrue(AppHost.waitFor(window::isFinishing));
        shadowOf(messages).receiveResult(open, Activity.RESULT_OK, shadowOf(window).getResultIntent());
        String shown = LanguageUtil.getInstance().getString("set_open") + " 22-7";
        assertEquals(shown, ((TextView) messages.findViewById(R.id.common_msg_disturb)).getText().toString());
        assertEquals(shown, ((TextView) openMessages().findViewById(R.id.common_msg_disturb)).getText().toString());
    }

    @Test
    public void theAlarmMessageSwitchShowsTheSettingAndIsSavedWithTheQuietHours() throws Exception {
        MessageSettingActivity messages = openMessages();
        CheckBox alarm = messages.findViewById(R.id.common_msg_alarm_cb);
        assertTrue(alarm.isChecked());
        alarm.performClick();
        messages.findViewById(R.id.common_msg_disturb_layout).performClick();
        DisturbWindow window = Robolectric.buildActivity(DisturbWindow.class, shadowOf(messages).getNextStartedActivity()).setup().get();
        clickText(window, "common_save_text");
        assertTrue(AppHost.waitFor(window::isFinishing));
        assertFalse(((CheckBox) openMessages().findViewById(R.id.common_msg_alarm_cb)).isChecked());
    }

    @Test
    public void quietHoursCannotBeOpenedBeforeTheSettingsArrive() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.setting_about_msg_layout).performClick();
        MessageSettingActivity messages = Robolectric.buildActivity(MessageSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).create().get();
        messages.findViewById(R.id.common_msg_disturb_layout).performClick();
        DisturbWindow window = Robolectric.buildActivity(DisturbWindow.class, shadowOf(messages).getNextStartedActivity()).create().get();
        assertTrue(window.isFinishing());
        assertEquals(LanguageUtil.getInstance().getString("protocol_data_load_fail"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLanguageIsStoredSentAndTheAppRestartsInIt() throws Exception {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.setting_multilingual).performClick();
        MultilingualAvtivity languages = Robolectric.buildActivity(MultilingualAvtivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        languages.findViewById(R.id.xiboyu).performClick();
        assertEquals("iw", new SPUtil(main).getString("FLAG", ""));
        assertTrue(AppHost.waitFor(() -> SplashActivity.class.getName().equals(nextInApp())));
        assertEquals("iw", server.data.getAsJsonArray("users").get(0).getAsJsonObject().get("language").getAsString());
        // no Hebrew pack ships: the English one is loaded, and the mirrored layout lays out right to left
        assertEquals("Save", LanguageUtil.getInstance().getString("common_save_text"));
        MultilingualAvtivity again = Robolectric.buildActivity(MultilingualAvtivity.class).setup().get();
        assertEquals(Gravity.RIGHT, ((TextView) again.findViewById(R.id.ar_language)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(View.LAYOUT_DIRECTION_RTL, again.findViewById(R.id.English).getLayoutDirection());
    }

    /** The last screen that the application itself started (a restart goes through it). */
    private static String nextInApp() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void aMapChoiceIsStoredAndTheAppRestarts() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.setting_map_layout).performClick();
        ChooseMapActivity maps = Robolectric.buildActivity(ChooseMapActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        maps.findViewById(R.id.baidu_map_layout).performClick();
        maps.getNavigation().getRightButton().performClick();
        assertEquals(2, SharedPre.getInstance(maps).getMapoption());
        assertEquals(SplashActivity.class.getName(), nextInApp());
    }

    @Test
    public void aGoogleKeyIsTakenOnlyAtItsFullLength() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.setting_map_layout).performClick();
        ChooseMapActivity maps = Robolectric.buildActivity(ChooseMapActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        maps.findViewById(R.id.edit_key).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText key = dialog.findViewById(R.id.message);
        key.setText("AIzaSyA-short-key");
        dialog.findViewById(R.id.negativeButton).performClick();
        assertTrue(dialog.isShowing());
        assertEquals("", SharedPre.getInstance(maps).getGoogleKey());
        key.setText("AIzaSyA-0123456789abcdefghijklmnopqrstu");
        dialog.findViewById(R.id.negativeButton).performClick();
        assertEquals("AIzaSyA-0123456789abcdefghijklmnopqrstu", SharedPre.getInstance(maps).getGoogleKey());
        assertEquals("(AIzaS***qrstu)", ((TextView) maps.findViewById(R.id.edit_key)).getText().toString());
    }

    @Test
    public void theCacheIsMeasuredAndCleared() throws Exception {
        File image = new File(FileUtil.getExternalAppFilesPath() + C.CACHE_PATH, "cached.jpg");
        image.getParentFile().mkdirs();
        Files.write(image.toPath(), new byte[2048]);
        SettingActivity settings = openSettings();
        TextView size = settings.findViewById(R.id.clear_cache_tv);
        assertEquals("2.00KB", size.getText().toString());
        settings.findViewById(R.id.setting_about_clear_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_clean_confirm).performClick();
        assertEquals("0.00KB", size.getText().toString());
        assertFalse(image.exists());
    }

    @Test
    public void aboutShowsTheVersionAndTheTermsOpen() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.setting_about_about_layout).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        ArrayList<View> shown = new ArrayList<>();
        about.getWindow().getDecorView().findViewsWithText(shown, "2.2.9", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
        clickText(about, "login_register_agree_privacy_polic");
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class,
                shadowOf(about).getNextStartedActivity()).setup().get();
        assertEquals(LanguageUtil.getInstance().getString("privacy_policy_text"),
                ((TextView) policy.findViewById(R.id.privacy_policy_text)).getText().toString());
    }

    @Test
    public void theAppIsSharedThroughTheSystemChooser() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.setting_about_share_layout).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Constant.SHARE_URL, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aNewerVersionIsOfferedAndOpensItsDownload() throws Exception {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.setting_about_layout).performClick();
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(settings).getNextStartedActivity();
        while (download != null && !Intent.ACTION_VIEW.equals(download.getAction())) {
            download = shadowOf(settings).getNextStartedActivity(); // the storage permission asked on opening
        }
        assertEquals(server.url() + "files/app-2.3.0.apk", download.getDataString());
    }

    @Test
    public void theMainScreensStartChecksTheVersionOnceStorageIsAllowed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHost.demo(server);
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)));
    }

    @Test
    public void theSameVersionIsUpToDate() throws Exception {
        server.data.getAsJsonObject("appVersions").getAsJsonObject("solid").addProperty("versionCode", 229);
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.setting_about_layout).performClick();
        assertTrue(AppHost.waitFor(() -> ShadowToast.getLatestToast() != null));
        assertEquals(LanguageUtil.getInstance().getString("version_is_latest"), ShadowToast.getTextOfLatestToast());
    }

    private static CheckBox typeSwitch(AlarmReceiveSettingActivity types, int row) {
        ListView rows = types.findViewById(R.id.alarm_receive_setting_activity_listview);
        return rows.getAdapter().getView(row, null, rows).findViewById(R.id.alarm_receive_item_cb);
    }

    /** Nothing starts this screen (the message settings never wire its row): started as it is. */
    @Test
    public void anAlarmTypeIsSwitchedOffAndReadsBack() throws Exception {
        AlarmReceiveSettingActivity types = Robolectric.buildActivity(AlarmReceiveSettingActivity.class).setup().get();
        ListView rows = types.findViewById(R.id.alarm_receive_setting_activity_listview);
        assertTrue(AppHost.waitFor(() -> rows.getAdapter().getCount() == 4));
        assertTrue(typeSwitch(types, 2).isChecked());
        typeSwitch(types, 2).performClick();
        assertTrue(AppHost.waitFor(() -> !typeSwitch(types, 2).isChecked()));
        AlarmReceiveSettingActivity again = Robolectric.buildActivity(AlarmReceiveSettingActivity.class).setup().get();
        ListView reread = again.findViewById(R.id.alarm_receive_setting_activity_listview);
        assertTrue(AppHost.waitFor(() -> reread.getAdapter().getCount() == 4));
        assertFalse(typeSwitch(again, 2).isChecked());
        assertTrue(typeSwitch(again, 1).isChecked());
    }
}
