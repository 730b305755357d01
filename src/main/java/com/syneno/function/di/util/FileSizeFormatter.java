/*
 * Formats a byte count with 1024-based units: bytes and kilobytes as truncated integers, megabytes
 * and gigabytes with up to two decimals.
 */
package com.syneno.function.di.util;

import java.text.DecimalFormat;

public class FileSizeFormatter {

    public static String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("#.##");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1048576) {
            // Integer division truncates, so 1536 gives "1KB".
            return size / 1024 + "KB";
        } else if (size < 1073741824) {
            return df.format(size / 1048576.0) + "MB";
        } else {
            return df.format(size / 1073741824.0) + "GB";
        }
    }
}
