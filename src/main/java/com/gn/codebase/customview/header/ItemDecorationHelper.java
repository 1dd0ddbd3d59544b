package com.gn.codebase.customview.header;

import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.gn.codebase.customview.section.SectionAdapter;

/**
 * Makes, binds and caches one header view per section id, measured to the list's width.
 */
public class ItemDecorationHelper {

    private final RecyclerView recyclerView;
    private final SectionAdapter sectionAdapter;
    /**
     * With rebindCached a cached header is bound again each time it is asked for.
     */
    private final boolean rebindCached;
    private final LongSparseArray<RecyclerView.ViewHolder> headers = new LongSparseArray<>();

    public ItemDecorationHelper(RecyclerView recyclerView, SectionAdapter sectionAdapter, boolean rebindCached) {
        this.recyclerView = recyclerView;
        this.sectionAdapter = sectionAdapter;
        this.rebindCached = rebindCached;
    }

    public long getSectionId(int position) {
        return sectionAdapter.getSectionId(position);
    }

    public View getHeaderView(int position) {
        long sectionId = sectionAdapter.getSectionId(position);
        RecyclerView.ViewHolder holder = headers.get(sectionId);
        if (holder == null || rebindCached) {
            if (holder == null) {
                holder = sectionAdapter.createSectionViewHolder(recyclerView);
                headers.put(sectionId, holder);
            }
            sectionAdapter.bindSectionView(holder, position);
            measure(holder.itemView);
        }
        return holder.itemView;
    }

    public void clearHeaders() {
        headers.clear();
    }

    private void measure(View header) {
        int width = recyclerView.getWidth() - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight();
        ViewGroup.LayoutParams params = header.getLayoutParams();
        int heightSpec = params != null && params.height > 0
                ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        header.measure(View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), View.MeasureSpec.EXACTLY), heightSpec);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }
}
