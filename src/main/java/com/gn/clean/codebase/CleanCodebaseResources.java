package com.gn.clean.codebase;

/**
 * Resource ids under the names the code asks for; each field is the generated R value of the
 * same name.
 */
public final class CleanCodebaseResources {

    public static final class Strings {
        public static final int dialog_usage_access_button = R.string.dialog_usage_access_button;
        public static final int permission_usage_access_title = R.string.permission_usage_access_title;
    }
}
