/*
 * Process-wide registry of shared services, kept in a map under fixed string keys. init must run
 * before anything reads instance, or callers hit a null reference. Each call to init replaces the
 * instance, including a new empty KeyValueStore. The registry holds an Otto Bus with
 * ThreadEnforcer.ANY, which accepts posts from any thread, plus a KeyValueStore and a
 * PreferenceStore. The typed getters cast the stored objects.
 */
package com.gn.codebase.core;

import android.content.Context;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.HashMap;

public class ServiceLocator {
    public static ServiceLocator instance;
    private HashMap<String, Object> services = new HashMap<>();

    private ServiceLocator(Context context) {
        services.put("MSG_BUS", new Bus(ThreadEnforcer.ANY));
        services.put("DB_URI", new KeyValueStore());
        services.put("SHARED_PRE", new PreferenceStore(context));
    }

    public static void init(Context context) {
        instance = new ServiceLocator(context);
    }

    public KeyValueStore getKeyValueStore() {
        return (KeyValueStore)services.get("DB_URI");
    }

    public PreferenceStore getPreferenceStore() {
        return (PreferenceStore)services.get("SHARED_PRE");
    }
}
