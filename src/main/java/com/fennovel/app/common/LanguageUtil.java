/*
 * Holds the UI strings for one language in a singleton map. loading takes the language from the
 * saved "FLAG" value or else from the system locale, and reads assets/language/<code>.json. If
 * that file cannot be opened it reads the English pack instead, then swaps the map in and reports
 * through the listener. getString returns "" for any missing key, including every key before the
 * first load.
 */
package com.fennovel.app.common;

import com.fennovel.app.MainApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * 多语言：界面文字都从语言包取。语言包是 assets/language/<语言>.json（键 -> 文字），
 * 语言取 SPUtil 的 "FLAG"，没有时取系统语言；该语言没有语言包时用英文包。
 */
public class LanguageUtil {

    static final String PACK_DIR = "language/";
    static final String DEFAULT_LANGUAGE = "en";

    private static LanguageUtil mInstance;
    /**
     * The map is replaced as a whole rather than filled in place, so a failed load keeps the
     * previous strings.
     */
    private Map<String, String> mStrings = new HashMap<>();

    public interface ILoadingLanguageListener {
        void onSuccess();

        void onFail();
    }

    public static synchronized LanguageUtil getInstance() {
        if (mInstance == null) {
            mInstance = new LanguageUtil();
        }
        return mInstance;
    }

    /** 键对应的文字；没有这个键时为 "" */
    public String getString(String key) {
        String value = mStrings.get(key);
        return value == null ? "" : value;
    }

    /** 载入所选语言的语言包，完成后通知 listener */
    public void loading(ILoadingLanguageListener listener) {
        String language = new SPUtil(MainApplication.context).getString("FLAG", "");
        if (language.isEmpty()) {
            // getLanguage gives only the language part, such as "zh" for a Taiwan locale, so no
            // regional variant is picked here.
            language = Locale.getDefault().getLanguage();
        }
        try {
            Map<String, String> strings;
            try {
                // Only an unreadable or missing file (IOException) leads to the English fallback.
                // A malformed pack throws JSONException and goes straight to onFail without trying
                // English.
                strings = read(language);
            } catch (IOException e) {
                strings = read(DEFAULT_LANGUAGE);
            }
            mStrings = strings;
            // The listener is called synchronously on the thread that called loading.
            listener.onSuccess();
        } catch (IOException | JSONException e) {
            listener.onFail();
        }
    }

    private Map<String, String> read(String language) throws IOException, JSONException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = MainApplication.context.getAssets().open(PACK_DIR + language + ".json")) {
            byte[] buffer = new byte[8192];
            int n;
            // Reading loops until read returns -1; a read of 0 bytes just continues.
            while ((n = in.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
        }
        JSONObject json = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        Map<String, String> strings = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // json.getString returns numeric and boolean values as their text.
            strings.put(key, json.getString(key));
        }
        return strings;
    }
}
