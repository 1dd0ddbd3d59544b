/*
 * Extends BroadcastBase with a protected PackageManager field; the constructor leaves it null, so
 * subclasses assign it before use.
 */
package com.gn.codebase.core;

import android.content.Context;
import android.content.pm.PackageManager;

public abstract class PackageContextBase extends BroadcastBase {
    protected PackageManager packageManager;

    public PackageContextBase(Context context) {
        super(context);
    }
}
