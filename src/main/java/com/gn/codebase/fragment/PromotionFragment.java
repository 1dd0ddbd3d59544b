package com.gn.codebase.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gn.codebase.promotion.PromotionAdapter;

/**
 * Lists the promoted apps; a title given to newInstance is shown as the screen's title.
 */
public class PromotionFragment extends Fragment {

    public static final String EXTRA_PROMOTION = "EXTRA_PROMOTION";

    public static PromotionFragment newInstance(String title) {
        PromotionFragment fragment = new PromotionFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_PROMOTION, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String title = getArguments() == null ? null : getArguments().getString(EXTRA_PROMOTION);
        if (title != null) {
            getActivity().setTitle(title);
        }

        RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new PromotionAdapter(getActivity()));
        return recyclerView;
    }
}
