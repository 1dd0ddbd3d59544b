/*
 * Supplies section headers that split a list of AppInfo entries into user apps (app type 0) and
 * system apps (any other type). getSectionId picks each row's section, createSectionViewHolder
 * inflates the header layout, and bindSectionView titles it with the group name and a count over
 * the whole list.
 */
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

public class SystemHeaderAdapter implements SectionAdapter {

    private Activity activity = null;
    /**
     * Held by reference, so later changes to the caller's list show up in section ids and counts;
     * every position passed in indexes this list.
     */
    private List<AppInfo> items = null;

    public SystemHeaderAdapter(Activity activity, List<AppInfo> items) {

        this.activity = activity;
        this.items = items;
    }

    @Override
    public long getSectionId(int position) {

        // App type 0 goes in section 0, counted as user apps; any other value goes in section 1,
        // counted as system apps.
        if (items.get(position).getAppType() == 0)
            return 0;
        else
            return 1;
    }

    @Override
    public View createSectionView(ViewGroup parent) {
        // No view is built here; the header layout is inflated in createSectionViewHolder instead.
        return null;
    }

    @Override
    public void bindSectionView(RecyclerView.ViewHolder holder, int position) {

        int userApps = 0;
        int systemApps = 0;

        SystemHeaderViewHolder vh = (SystemHeaderViewHolder) holder;

        // The counts are worked out over the whole list on each bind; with 3 entries where 2 have
        // app type 0, the headers read "(2)" and "(1)".
        for (AppInfo item : items) {
            if (item.getAppType() == 0) {
                userApps += 1;
            } else {
                systemApps += 1;
            }
        }

        // The entry at position picks the label and count, so with the 3-entry example a header
        // bound at a row of type 5 reads the system title followed by "(1)".
        vh.titleView.setText((items.get(position).getAppType() == 0) ?
                activity.getString(R.string.list_header_user_apps) + " " + "(" + userApps + ")" :
                activity.getString(R.string.list_header_system_apps) + " " + "(" + systemApps + ")");
    }

    @Override
    public RecyclerView.ViewHolder createSectionViewHolder(ViewGroup parent) {
        return new SystemHeaderViewHolder(LayoutInflater.from(activity)
                .inflate(R.layout.recycled_view_header, parent, false));
    }

    static class SystemHeaderViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        public SystemHeaderViewHolder(View itemView) {
            super(itemView);

            // Uses the same header layout and list_header view as StorageHeaderAdapter.
            titleView = itemView.findViewById(R.id.list_header);
        }
    }
}
