package com.gn.codebase.customview.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gn.codebase.customview.header.DecorationPosition;
import com.gn.codebase.customview.header.ItemDecorationHelper;

/**
 * Leaves room above the first row of each section and draws that section's header there, under
 * the rows. A sticky decoration also keeps the header of the topmost section at the top edge.
 */
public class ItemDecorationHeader extends RecyclerView.ItemDecoration {

    private final ItemDecorationHelper helper;
    private final boolean sticky;
    private RecyclerView.Adapter adapter;

    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            helper.clearHeaders();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            helper.clearHeaders();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            helper.clearHeaders();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            helper.clearHeaders();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            helper.clearHeaders();
        }
    };

    public ItemDecorationHeader(Context context, ItemDecorationHelper helper, boolean sticky, DecorationPosition position) {
        this.helper = helper;
        this.sticky = sticky;
    }

    /**
     * Cached headers are dropped whenever this adapter's data changes, so they are bound anew.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        helper.clearHeaders();
    }

    /**
     * The header shown above the row at this position, or null when the row does not start a
     * section.
     */
    public View getHeaderView(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return null;
        }
        if (position > 0 && helper.getSectionId(position) == helper.getSectionId(position - 1)) {
            return null;
        }
        return helper.getHeaderView(position);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        View header = getHeaderView(parent.getChildAdapterPosition(view));
        outRect.set(0, header == null ? 0 : header.getHeight(), 0, 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            View header = getHeaderView(position);
            if (header == null && sticky && i == 0 && position != RecyclerView.NO_POSITION) {
                header = helper.getHeaderView(position);
            }
            if (header == null) {
                continue;
            }
            int top = child.getTop() - header.getHeight();
            if (sticky && i == 0) {
                top = Math.max(top, 0);
            }
            canvas.save();
            canvas.translate(parent.getPaddingLeft(), top);
            header.draw(canvas);
            canvas.restore();
        }
    }
}
