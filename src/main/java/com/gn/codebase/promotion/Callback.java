/*
 * Declares a single no-argument notification, onDone, for a listener.
 */
package com.gn.codebase.promotion;

public interface Callback {
    void onDone();
}
