package com.gn.codebase.customview.section;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Splits a list into sections: rows with the same section id share one header, made by
 * createSectionViewHolder and filled by bindSectionView for the first row of the section.
 */
public interface SectionAdapter {

    long getSectionId(int position);

    View createSectionView(ViewGroup parent);

    void bindSectionView(RecyclerView.ViewHolder holder, int position);

    RecyclerView.ViewHolder createSectionViewHolder(ViewGroup parent);
}
