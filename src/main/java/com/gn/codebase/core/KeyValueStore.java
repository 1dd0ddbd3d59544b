/*
 * In-memory string map that is not persisted: put overwrites an existing key, and get returns null
 * for an absent key.
 */
package com.gn.codebase.core;

import java.util.HashMap;

public class KeyValueStore {
    private HashMap<String, String> entries = new HashMap<>();

    public String getString(String key) {
        return entries.get(key);
    }

    public void putValue(String key, String value) {
        entries.put(key, value);
    }
}
