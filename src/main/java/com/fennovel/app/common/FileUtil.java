/*
 * Groups file helpers around the app's external files directory, which falls back to the internal
 * one. They cover creating, copying, deleting and hashing files, naming cached media files, and
 * turning files into Uris for other apps. They depend on MainApplication.context being set,
 * because the directory lookup and the FileProvider call both read it.
 */
package com.fennovel.app.common;

import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.fennovel.app.MainApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 文件工具
 */
public class FileUtil {

    /** 应用的 FileProvider（清单里 authority 为 包名 + ".fileprovider"） */
    private static final String PROVIDER_SUFFIX = ".fileprovider";

    /** 应用在外部存储上的文件目录，没有外部存储时为内部文件目录 */
    public static String getExternalAppFilesPath() {
        // getExternalFilesDir returns null when shared storage is unavailable, hence the fallback.
        File dir = MainApplication.context.getExternalFilesDir(null);
        if (dir == null) {
            dir = MainApplication.context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /** 目录不存在时创建 */
    public static void initDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /** 复制文件，目标目录不存在时先创建 */
    public static void copyFile(File from, File to) throws IOException {
        File parent = to.getParentFile();
        // Fails early with an IOException that names the directory, rather than leaving the output
        // stream to throw FileNotFoundException.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        // FileOutputStream truncates an existing target. Both streams are closed even when the
        // copy fails.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        }
    }

    /** 删除文件；目录连同其中内容一起删除 */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children are removed first because File.delete cannot remove a directory that still has
        // entries.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        // The result of delete is not reported to the caller.
        file.delete();
    }

    public static boolean isExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** 文件内容的 MD5（32 位小写十六进制），读不到时返回 null */
    public static String getFileMD5(String path) {
        // A null or empty path also gives null, through isExist.
        if (!isExist(path)) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                digest.update(buf, 0, n);
            }
            return Md5Encrypt.toHex(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 媒体文件在本地的文件名：创建时间 "yyyy-MM-dd HH:mm:ss" 转成 "yyyy_MM_dd_HH_mm_ss" 加扩展名
     * （与本地列表解析文件名的格式一致）；时间不能解析时用网址的 MD5；两者都没有时返回 ""。
     */
    public static String getCacheFileName(String createAt, String url, String ext) {
        // parse reads from the start of the trimmed text and ignores anything after a full match.
        // Text that does not match the pattern throws ParseException and falls through to the
        // URL-based name.
        if (!TextUtils.isEmpty(createAt)) {
            try {
                SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                SimpleDateFormat out = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
                return out.format(in.parse(createAt.trim())) + ext;
            } catch (ParseException e) {
                // 用网址
            }
        }
        // The URL-based name is used when the creation time is missing or cannot be parsed.
        if (!TextUtils.isEmpty(url)) {
            return Md5Encrypt.md5(url) + ext;
        }
        return "";
    }

    /** 分享图片用的 Uri */
    public static Uri getUriForPhotoFile(File file) {
        return getUriForFile(file);
    }

    /**
     * 给其他应用用的文件 Uri：通过应用的 FileProvider；清单里没有声明 FileProvider 时退回 file:// Uri。
     */
    public static Uri getUriForFile(File file) {
        try {
            // The authority must match a provider declared in the manifest.
            // FileProvider.getUriForFile throws IllegalArgumentException when no provider has that
            // authority or when the file lies outside its configured paths.
            return FileProvider.getUriForFile(MainApplication.context,
                    MainApplication.context.getPackageName() + PROVIDER_SUFFIX, file);
        } catch (IllegalArgumentException e) {
            // The fallback Uri carries the raw file path and needs no provider.
            return Uri.fromFile(file);
        }
    }
}
