/*
 * Formats epoch milliseconds with a pattern from a localized string resource, using the default
 * locale.
 */
package com.gn.codebase.util;

import android.content.Context;

import com.gn.codebase.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z",
            Locale.ENGLISH);

    public static String formatInstallTime(Context context, long time) {
        // A fresh SimpleDateFormat per call means no instance of that non-thread-safe class is
        // shared between callers.
        SimpleDateFormat df = new SimpleDateFormat(
                context.getString(R.string.time_format_install_time));
        return df.format(new Date(time));
    }
}
