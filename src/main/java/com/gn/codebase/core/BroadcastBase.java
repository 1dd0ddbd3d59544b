/*
 * Base class that gets the process-local LocalBroadcastManager once in its constructor, so
 * subclasses can send intents that stay inside this app.
 */
package com.gn.codebase.core;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public abstract class BroadcastBase {
    private LocalBroadcastManager broadcastManager;

    public BroadcastBase(Context context) {
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    protected void sendLocalBroadcast(Intent intent) {
        broadcastManager.sendBroadcast(intent);
    }
}
