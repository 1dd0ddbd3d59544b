/*
 * Callback reporting the row position whose active state was switched.
 */
package com.gn.codebase.appmanager.adapter;

public interface ItemToggleListener {
    public void onItemToggled(int position, boolean isActive);
}
