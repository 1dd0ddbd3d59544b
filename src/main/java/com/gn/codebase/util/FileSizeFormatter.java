/*
 * Formats byte counts in 1024-based units with the DecimalFormat pattern "#.#". That pattern gives
 * at most one decimal and drops a trailing zero. All three methods use the same bands: below 1024
 * is bytes, below 1 MiB is KB, below 1 GiB is MB, and anything larger is GB. For example, 1536
 * becomes "1.5 KB", 1048576 becomes "1 MB" and 3221225472 becomes "3 GB".
 */
package com.gn.codebase.util;

import java.text.DecimalFormat;

public class FileSizeFormatter {
    public static String formatSize(long size) {
        if (size < 1024)
        {
            // Zero prints as "0" with no unit, unlike other small values such as 512, which gives
            // "512 B".
            if (size == 0)
                return "0";
            else
                return size + " B";

        }
        DecimalFormat df=new DecimalFormat("#.#");
        if (size > 1023 && size < 1024 * 1024) {
            // Float division keeps the fraction, so 1100 / 1024 ≈ 1.07 prints as "1.1".
            return df.format(size / 1024f) + " KB";
        }
        if (size > 1024 * 1024 - 1 && size < 1024 * 1024 * 1024) {
            return df.format(size / (1024f * 1024)) + " MB";
        }
        if (size > 1024 * 1024 * 1024 - 1) {
            return df.format(size / (1024f * 1024 * 1024)) + " GB";
        }
        return "";
    }

    /**
     * With withUnit false it returns the bare number, which callers can pair with getUnit; units
     * are attached with no space, for example "1.5KB".
     */
    public static String formatSizeWithUnit(long size, boolean withUnit) {
        if (size < 1024)
        {
            if (size == 0)
                return "0";
            else
                return "" + size + (withUnit ? "B" : "");

        }
        DecimalFormat df=new DecimalFormat("#.#");
        if (size > 1023 && size < 1024 * 1024) {
            return df.format(size / 1024f) + (withUnit ? "KB" : "");
        }
        if (size > 1024 * 1024 - 1 && size < 1024 * 1024 * 1024) {
            return df.format(size / (1024f * 1024)) + (withUnit ? "MB" : "");
        }
        if (size > 1024 * 1024 * 1024 - 1) {
            return df.format(size / (1024f * 1024 * 1024)) + (withUnit ? "GB" : "");
        }
        return "";
    }

    public static String getUnit(long size) {
        // Zero maps to "B", although both formatters print zero without any unit.
        if (size == 0)
        {
            return "B";

        }
        if (size < 1024)
        {
            return "B";

        }
        if (size > 1023 && size < 1024 * 1024) {
            return "KB";
        }
        if (size > 1024 * 1024 - 1 && size < 1024 * 1024 * 1024) {
            return "MB";
        }
        if (size > 1024 * 1024 * 1024 - 1) {
            return "GB";
        }
        return "";
    }
}
