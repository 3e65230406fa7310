// Stand-in for the maker's update library com.fennovel.version.update (a sibling module, not served): asks the check url with OkHttp on a background thread; when the reply names a newer version it shows a dialog (texts from mStringMap) whose "update now" opens the download address (or the store page); mode 1 (manual check) also tells "version_is_latest" / "version_operation_failed" and calls ICloseDialoger.closeDialog().
package com.fennovel.version.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UpdateManager {

    /** called when the back key is pressed on the update dialog (the caller decides whether to leave) */
    public interface ICallBack {
        void callBack(Dialog dialog);
    }

    /** mode of checkUpdate: 0 automatic at start-up (silent unless newer, honours "ignore"), 1 manual */
    private static final int MODE_MANUAL = 1;
    private static final String PREFS = "version_update";
    private static final String KEY_IGNORED = "ignored_version";

    /** dialog and toast texts, by key (versionUpdateTitle, versionUpdateNow, version_is_latest, ...) */
    public HashMap<String, String> mStringMap = new HashMap<>();

    private final Context mContext;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private ICallBack mCallBack;
    private ICloseDialoger mCloseDialoger;

    public UpdateManager(Context context) {
        mContext = context;
    }

    public UpdateManager(Context context, ICloseDialoger closeDialoger) {
        mContext = context;
        mCloseDialoger = closeDialoger;
    }

    public void setCallBack(ICallBack callBack) {
        mCallBack = callBack;
    }

    public void setStopDialog(ICloseDialoger closeDialoger) {
        mCloseDialoger = closeDialoger;
    }

    public void checkUpdate(final String url, final int mode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                VersionInfo info = null;
                try {
                    info = fetch(url);
                } catch (IOException | JSONException | RuntimeException e) {
                    e.printStackTrace();
                }
                final VersionInfo result = info;
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        onChecked(result, mode);
                    }
                });
            }
        }).start();
    }

    private VersionInfo fetch(String url) throws IOException, JSONException {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code());
            }
            return VersionInfo.parse(response.body().string());
        }
    }

    private void onChecked(VersionInfo info, int mode) {
        boolean manual = mode == MODE_MANUAL;
        if (manual && mCloseDialoger != null) {
            mCloseDialoger.closeDialog();
        }
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        if (info == null) {
            if (manual) {
                toast("version_operation_failed");
            }
            return;
        }
        if (!isNewer(info)) {
            if (manual) {
                toast("version_is_latest");
            }
            return;
        }
        if (!manual && !info.force && info.name.equals(prefs().getString(KEY_IGNORED, null))) {
            return;
        }
        if (mContext instanceof Activity) {
            showDialog(info, manual);
        }
    }

    private boolean isNewer(VersionInfo info) {
        try {
            PackageInfo pkg = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            if (info.code > 0) {
                return info.code > pkg.versionCode;
            }
            return compareVersions(info.name, pkg.versionName) > 0;
        } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
            return false;
        }
    }

    /** "2.3.1" vs "2.2.9" by numeric parts */
    static int compareVersions(String a, String b) {
        String[] pa = (a == null ? "" : a).replaceAll("[^0-9.]", "").split("\\.");
        String[] pb = (b == null ? "" : b).replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length && !pa[i].isEmpty() ? Integer.parseInt(pa[i]) : 0;
            int y = i < pb.length && !pb[i].isEmpty() ? Integer.parseInt(pb[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private void showDialog(final VersionInfo info, boolean manual) {
        StringBuilder message = new StringBuilder();
        message.append(text("app_version")).append(' ').append(info.name);
        if (!TextUtils.isEmpty(info.description)) {
            message.append("\n\n").append(info.description);
        }
        if (isMobileNetwork()) {
            message.append("\n\n").append(text("versionGprsCondition"));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(text("versionUpdateTitle"))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(text("versionUpdateNow"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openDownload(info.url);
                    }
                });
        if (!info.force) {
            builder.setNegativeButton(text("versionNotNow"), null);
            if (!manual) {
                builder.setNeutralButton(text("versionIgnore"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs().edit().putString(KEY_IGNORED, info.name).apply();
                    }
                });
            }
        }
        final AlertDialog dialog = builder.create();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
                    return false;
                }
                if (mCallBack != null) {
                    mCallBack.callBack(dialog);
                } else if (!info.force) {
                    dialog.dismiss();
                }
                return true;
            }
        });
        dialog.show();
    }

    /** the download address from the reply, else the app's store page */
    private void openDownload(String url) {
        Uri uri = !TextUtils.isEmpty(url) ? Uri.parse(url)
                : Uri.parse("market://details?id=" + mContext.getPackageName());
        try {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            toast("version_operation_failed");
        }
    }

    private boolean isMobileNetwork() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        return network != null && network.isConnected() && network.getType() != ConnectivityManager.TYPE_WIFI;
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private String text(String key) {
        String value = mStringMap == null ? null : mStringMap.get(key);
        return value == null ? "" : value;
    }

    private void toast(String key) {
        String value = text(key);
        if (!value.isEmpty()) {
            Toast.makeText(mContext, value, Toast.LENGTH_SHORT).show();
        }
    }

    /** The newest version as the server tells it. */
    static final class VersionInfo {
        int code;
        String name = "";
        String url;
        String description;
        boolean force;

        /**
         * Reads {"code":0,"data":{...}} (or the version object itself). The version object's
         * field names are not documented in the app, so the usual ones are accepted.
         */
        static VersionInfo parse(String body) throws JSONException {
            JSONObject root = new JSONObject(body);
            if (root.has("code") && root.optInt("code", 0) != 0) {
                throw new JSONException("server code " + root.optInt("code"));
            }
            JSONObject data = root.optJSONObject("data");
            if (data == null) {
                data = root;
            }
            VersionInfo info = new VersionInfo();
            info.code = data.optInt("versionCode", data.optInt("version_code", 0));
            info.name = first(data, "versionName", "version", "appVersion", "version_name");
            info.url = first(data, "url", "downloadUrl", "apkUrl", "download_url");
            info.description = first(data, "content", "description", "updateContent", "remark");
            String force = first(data, "forceUpdate", "force", "isForce");
            info.force = "1".equals(force) || "true".equalsIgnoreCase(force);
            if (info.code <= 0 && info.name.isEmpty()) {
                throw new JSONException("no version in reply");
            }
            return info;
        }

        private static String first(JSONObject o, String... keys) {
            for (String key : keys) {
                String value = o.optString(key, "");
                if (!value.isEmpty() && !"null".equals(value)) {
                    return value;
                }
            }
            return "";
        }
    }
}
