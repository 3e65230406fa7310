/*
 * Measures a file or a whole directory tree in bytes by recursion, and formats a byte count with
 * units from KB to TB.
 */
package com.fennovel.app.common;

import java.io.File;
import java.math.BigDecimal;

/**
 * 文件大小
 */
public class FileSizeUtil {

    /** 目录（含子目录）或文件的字节数，不存在时为 0 */
    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles returns null on an I/O error or when access is denied; that subtree then
        // counts as 0.
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /** 字节数转成文字，保留两位小数，如 "0.00KB"、"12.35MB" */
    public static String getFormatSize(double size) {
        String[] units = {"KB", "MB", "GB", "TB"};
        // Scaling starts at KB, so 512 bytes gives "0.50KB". 1,572,864 bytes is 1536 KB, which
        // becomes 1.5 and "1.50MB". The loop stops at TB even for larger values.
        double value = size / 1024;
        int i = 0;
        while (value >= 1024 && i < units.length - 1) {
            value /= 1024;
            i++;
        }
        // new BigDecimal(double) keeps the exact binary value of the double, and the rounding to
        // two places is done on that value.
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[i];
    }
}
