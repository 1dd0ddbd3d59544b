/*
 * Supplies the section headers for a list of scanned APKs, splitting them into installed (section
 * 0) and not installed (section 1). Header holders are inflated by createSectionViewHolder and
 * labelled in bindSectionView. createSectionView returns null.
 */
package com.gn.codebase.appmanager.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gn.codebase.appmanager.R;
import com.gn.codebase.appmanager.scanner.ApkScanner.ApkInfo;
import com.gn.codebase.customview.section.SectionAdapter;

import java.util.List;

public class AppHeaderAdapter implements SectionAdapter {

    private Activity context;
    private List<ApkInfo> items;

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerText = itemView.findViewById(R.id.list_header);
        }
    }

    public AppHeaderAdapter(Activity context, List<ApkInfo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public long getSectionId(int position) {
        // Installed items map to 0 and the rest to 1; bindSectionView picks its label by the same
        // isInstalled test.
        return items.get(position).isInstalled() ? 0 : 1;
    }

    @Override
    public View createSectionView(ViewGroup viewGroup) {
        return null;
    }

    /**
     * The holder is cast to HeaderViewHolder, so it must be one made by createSectionViewHolder.
     */
    @Override
    public void bindSectionView(RecyclerView.ViewHolder viewHolder, int position) {
        ((HeaderViewHolder) viewHolder).headerText.setText(items.get(position).isInstalled() ? context.getString(R.string.list_apk_installed) : context.getString(R.string.list_apk_not_installed));
    }

    @Override
    public RecyclerView.ViewHolder createSectionViewHolder(ViewGroup viewGroup) {
        return new HeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.recycled_view_header, viewGroup, false));
    }
}
