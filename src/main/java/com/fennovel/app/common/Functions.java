/*
 * Groups unrelated static helpers: string and account-format checks, device and locale queries,
 * file output for share icons and bitmaps, idle-time text, and UI guards. The only mutable state
 * is the static timestamp in isFastClick, which every caller shares. getIdelTiem reads
 * LanguageUtil, so its unit words are blank until a language pack is loaded. The image helpers
 * build their paths from FileUtil.getExternalAppFilesPath and C.CACHE_PATH.
 */
package com.fennovel.app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fennovel.app.GlobalData;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.utils.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class Functions {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /**
     * Allows 6 to 15 digits with an optional leading + and no spaces or dashes, so "+123456"
     * passes and "123-456" fails.
     */
    private static final Pattern PHONE = Pattern.compile("^\\+?\\d{6,15}$");

    /** 应用有语言包的语言代码（与多语言设置页一致） */
    private static final List<String> LANGUAGES = Arrays.asList("ar", "az", "bn", "de", "en", "es", "et", "fa",
            "fr", "id", "it", "iw", "ja", "my", "nl", "pl", "pt", "ro", "ru", "sk", "sv", "th", "tr", "vi", "zh");

    /** 两次点击的最短间隔（毫秒） */
    private static final long CLICK_INTERVAL = 1000;
    /**
     * This value is shared by every caller, so a click on one button can block a click on another
     * within the interval.
     */
    private static long sLastClickTime;

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, int dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, which becomes 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    /** 两个都为空时为 true */
    public static boolean isEmptys(String s1, String s2) {
        // Both null and "" count as empty.
        return isEmpty(s1) && isEmpty(s2);
    }

    public static boolean isEquals(String s1, String s2) {
        // A null s1 gives false even when s2 is also null.
        return s1 != null && s1.equals(s2);
    }

    /** 账号格式：google 版为邮箱，其他为手机号 */
    public static boolean accountMatch(String mapType, String account) {
        // mapType is compared case-sensitively here. account must not be null, because matcher
        // does not accept null.
        return ("google".equals(mapType) ? EMAIL : PHONE).matcher(account).matches();
    }

    /** 本地时区相对 UTC 的偏移，如 "8"、"-5.5" */
    public static String getTimeZone() {
        // getOffset at the current instant includes daylight saving. +480 minutes gives "8". For
        // +330 minutes, 330 % 60 is 30, so the result is 5.5 and "5.5"; -330 gives "-5.5".
        int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        return minutes % 60 == 0 ? String.valueOf(minutes / 60) : String.valueOf(minutes / 60.0);
    }

    /**
     * 系统语言对应的应用语言代码，如 "zh"、"zh_TW"、"en"；应用没有的语言用 "en"。
     */
    public static String language(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String lang = locale.getLanguage();
        if ("zh".equals(lang)) {
            String country = locale.getCountry();
            // getScript() is empty unless the locale carries a script, so a "Hant" locale without
            // a country also maps to zh_TW.
            if ("TW".equals(country) || "Hant".equals(locale.getScript())) {
                return "zh_TW";
            }
            if ("HK".equals(country) || "MO".equals(country)) {
                return "zh_HK";
            }
            return "zh";
        }
        // 旧代码：印尼语 in -> id，希伯来语 he -> iw
        if ("in".equals(lang)) {
            lang = "id";
        } else if ("he".equals(lang)) {
            lang = "iw";
        }
        return LANGUAGES.contains(lang) ? lang : "en";
    }

    /**
     * 当前网络：0 无网络，1 Wi-Fi，2 移动网络（及其他）
     */
    public static int getNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, gives 0.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Every connected type other than Wi-Fi, Ethernet included, gives 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    /** 只有上架 Google Play 的版本（google 地图版）才提示去评分 */
    public static boolean isRateApp(String packageName) {
        // packageName is only checked for being empty. The result rests on MAP_TYPE, compared
        // ignoring case.
        return !TextUtils.isEmpty(packageName) && "google".equalsIgnoreCase(Constant.MAP_TYPE);
    }

    /**
     * 分享用图标的本地路径：应用文件目录下的 fileName；没有时从 assets 复制，assets 也没有时用应用图标生成。
     * 失败返回 null。
     */
    public static String getIconPath(Context context, String fileName) {
        // A cached copy is reused only if it is non-empty, so a zero-length file left by an
        // earlier failed write is rebuilt.
        File file = new File(FileUtil.getExternalAppFilesPath(), fileName);
        if (file.exists() && file.length() > 0) {
            return file.getAbsolutePath();
        }
        // Resources open in order, so a missing asset throws before the output stream exists and
        // no empty file is created.
        try (InputStream in = context.getAssets().open(fileName); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            // assets 里没有，用应用图标
        }
        try {
            Drawable icon = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
            // Max with 1 is needed because createBitmap rejects a zero or negative size, and a
            // drawable without an intrinsic size reports -1.
            int w = Math.max(icon.getIntrinsicWidth(), 1);
            int h = Math.max(icon.getIntrinsicHeight(), 1);
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            icon.setBounds(0, 0, w, h);
            icon.draw(canvas);
            try (OutputStream out = new FileOutputStream(file)) {
                // The PNG replaces the target file. The quality value has no effect for PNG.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 静止时长（毫秒）转成文字：满一天显示天，满一小时显示小时，满一分钟显示分钟；不足一分钟或不是数字时为 ""。
     */
    public static String getIdelTiem(String ms) {
        if (ms == null) {
            return "";
        }
        long time;
        try {
            time = Long.parseLong(ms.trim());
        } catch (NumberFormatException e) {
            return "";
        }
        // Example: "5400000" is 90 minutes. It is below a day and at least an hour, so it gives
        // 5400000 / 3600000 = 1 plus the hour text. The remainder is dropped, not rounded.
        long minute = 60 * 1000L;
        long hour = 60 * minute;
        long day = 24 * hour;
        if (time >= day) {
            return time / day + LanguageUtil.getInstance().getString("command_day");
        } else if (time >= hour) {
            return time / hour + LanguageUtil.getInstance().getString("command_hour");
        } else if (time >= minute) {
            return time / minute + LanguageUtil.getInstance().getString("command_minute");
        }
        return "";
    }

    /** 是否体验账号（体验账号不能改资料和密码） */
    public static boolean isTasteAccount(Context context) {
        // If GlobalData has no user, the saved user is read. One of the two sources must hold a
        // user before the fields are read.
        UserInfo user = GlobalData.getUser();
        if (user == null) {
            user = SharedPre.getInstance(context).getUserInfo();
        }
        // Either the experience flag "1" or the fixed experience account name marks a trial
        // account.
        return "1".equals(user.isExperience) || Constant.EXPERIENCEACCOUNT.equals(user.account);
    }

    /** 收起软键盘 */
    public static void closeIMM(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** 距上次（被接受的）点击不到 1 秒时为 true */
    public static boolean isFastClick() {
        // elapsedRealtime does not move when the wall clock is changed, so changing the time does
        // not affect the guard.
        long now = SystemClock.elapsedRealtime();
        if (now - sLastClickTime < CLICK_INTERVAL) {
            // A rejected click does not move sLastClickTime. Tapping every 600 ms therefore lets
            // one click through every 1200 ms.
            return true;
        }
        sLastClickTime = now;
        return false;
    }

    /** 取视频（网络地址或本地路径）的第一帧，失败返回 null。耗时，不要在主线程调用。 */
    public static Bitmap getVideoBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Network schemes go through the overload that takes a URL and headers; any other
            // string is treated as a local path.
            if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("rtsp://")) {
                retriever.setDataSource(url, new HashMap<String, String>());
            } else {
                retriever.setDataSource(url);
            }
            return retriever.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                // Calling release in finally frees the retriever on both the success and the
                // failure path; an exception from release is only logged.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 把图片存成 JPEG，放在缓存目录（C.CACHE_PATH）下；文件名取 name 的最后一段（name 可以是网址）。
     * 返回文件路径，失败返回 null。
     */
    public static String saveBitmap(Bitmap bitmap, String name) {
        String fileName = name.substring(name.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        File dir = new File(FileUtil.getExternalAppFilesPath() + C.CACHE_PATH);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // The same name overwrites the earlier file, so one name always maps to one cache file.
        File file = new File(dir, fileName + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
