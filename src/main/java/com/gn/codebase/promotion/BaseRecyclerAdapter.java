package com.gn.codebase.promotion;

import android.support.v7.widget.RecyclerView;

/**
 * Common base of the list adapters; each subclass makes and binds its own view holders.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
}
