package com.gn.codebase.util;

/**
 * The stored ad unit ids are kept hidden; this build holds no decoder for them and hands the
 * stored value back as it is.
 */
public class CipherUtil {

    public static String decrypt(String value) {
        return value;
    }
}
