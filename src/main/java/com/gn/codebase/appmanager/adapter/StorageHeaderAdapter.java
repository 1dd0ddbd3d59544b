package com.gn.codebase.appmanager.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gn.clean.codebase.database.AppInfo;
import com.gn.codebase.appmanager.R;
import com.gn.codebase.customview.section.SectionAdapter;

import java.util.List;

public class StorageHeaderAdapter implements SectionAdapter {

    private Activity activity = null;
    private List<AppInfo> items = null;

    public StorageHeaderAdapter(Activity activity, List<AppInfo> items) {

        this.activity = activity;
        this.items = items;
    }

    @Override
    public long getSectionId(int position) {

        // Install location 1 (phone) goes in section 0 and all others in section 1; the list must
        // be ordered by location for each section to be contiguous.
        if (items.get(position).getInstallLocation() == 1)
            return 0;
        else
            return 1;
    }

    @Override
    public View createSectionView(ViewGroup parent) {
        // Returns no plain view; headers are built through createSectionViewHolder instead.
        return null;
    }

    @Override
    public void bindSectionView(RecyclerView.ViewHolder holder, int position) {
        HeaderViewHolder vh = (HeaderViewHolder) holder;
        // The header text follows the same location 1 rule as getSectionId, so both must change
        // together.
        vh.titleView.setText(items.get(position).getInstallLocation() == 1 ?
                activity.getString(R.string.list_header_phone_storage):
                activity.getString(R.string.list_header_sd_storage));
    }

    @Override
    public RecyclerView.ViewHolder createSectionViewHolder(ViewGroup parent) {
        return new HeaderViewHolder(LayoutInflater.from(activity)
                .inflate(R.layout.recycled_view_header, parent, false));
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.list_header);
        }
    }
}
