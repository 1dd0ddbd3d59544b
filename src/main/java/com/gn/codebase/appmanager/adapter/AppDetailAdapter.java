/*
 * Shows an app's details as a list of name/value rows, where each row is a map with "name" and
 * "value" keys. Rows whose name is "header" are drawn as section headers with their value as the
 * title. Other rows show name and value, with "N/A" for an empty or null value. The caller owns
 * the row list and its order.
 */
package com.gn.codebase.appmanager.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gn.codebase.appmanager.R;
import com.gn.codebase.promotion.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class AppDetailAdapter extends BaseRecyclerAdapter {

    private LayoutInflater inflater;
    /**
     * Each map must have a non-null "name", because getItemViewType calls equals on it directly.
     */
    private ArrayList<HashMap<String, String>> rows;

    static class DetailViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView valueText;

        public DetailViewHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.list_item_primary_spec);
            valueText = itemView.findViewById(R.id.list_item_secondary_spec);
        }
    }

    static class DetailHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerText;

        public DetailHeaderViewHolder(View itemView) {
            super(itemView);
            headerText = itemView.findViewById(R.id.list_header_spec);
        }
    }

    public AppDetailAdapter(Context context, ArrayList<HashMap<String, String>> rows) {
        this.inflater = LayoutInflater.from(context);
        this.rows = rows;
        setHasStableIds(true);
    }

    /**
     * Replaces the value of the fifth row (index 4) and redraws only that row. The list must have
     * at least five rows, or get throws IndexOutOfBoundsException.
     */
    public void setPrimaryValue(String newValue) {
        rows.get(4).put("value", newValue);
        notifyItemChanged(4);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public long getItemId(int position) {
        // The rows keep their places, so a row's position is its id, also after an edit.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // View type 2 is a header and 1 is a detail row; onCreateViewHolder picks the layout by
        // these same numbers.
        if (rows.get(position).get("name").equals("header")) return 2; // header
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DetailViewHolder) {
            DetailViewHolder viewHolder = (DetailViewHolder) holder;
            viewHolder.nameText.setText(rows.get(position).get("name"));
            String value = rows.get(position).get("value");
            // TextUtils.isEmpty covers both null and "", so a missing value shows as N/A.
            viewHolder.valueText.setText(TextUtils.isEmpty(value) ? "N/A" : value);
        } else if (holder instanceof DetailHeaderViewHolder) {
            DetailHeaderViewHolder viewHolder = (DetailHeaderViewHolder) holder;
            viewHolder.headerText.setText(rows.get(position).get("value"));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Any type other than 2 falls through to the detail layout.
        if (viewType == 2) {
            viewHolder = new DetailHeaderViewHolder(inflater.inflate(R.layout.layout_list_item_detail_header, parent, false));
        } else {
            viewHolder = new DetailViewHolder(inflater.inflate(R.layout.layout_list_item_detail, parent, false));
        }

        return viewHolder;
    }
}
