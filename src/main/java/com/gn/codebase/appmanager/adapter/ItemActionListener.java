/*
 * Callbacks that a list row fires when its item is tapped or long-pressed.
 */
package com.gn.codebase.appmanager.adapter;

public interface ItemActionListener {
    public void onItemClick(int position);
    public void onItemLongClick(int position);
}
