/*
 * Backs a RecyclerView list of other apps to promote, each row showing an icon, name and
 * description with a button that opens the app's store page. The constructor builds the rows once
 * from four static resource-id arrays that share one index, keeping an entry only if its package
 * differs from the hosting activity's and is not installed. The four instance lists are filled
 * together, so one position refers to the same app in each, and getItemCount, getItemId and
 * onBindViewHolder all read them by position.
 */
package com.gn.codebase.promotion;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gn.codebase.R;

import java.util.ArrayList;

public class PromotionAdapter extends BaseRecyclerAdapter {

    /**
     * Entry i of this array and of the three arrays below describe the same app, so all four must
     * keep the same order and length.
     */
    private static final int[] appPackageIds = {
            R.string.app_pkg_play, R.string.app_pkg_cleaner_master, R.string.app_pkg_droid_cleaner, R.string.app_pkg_droid_files,
            R.string.app_pkg_trash_cleaner, R.string.app_pkg_app_manager, R.string.app_pkg_data_monitor,
            R.string.app_pkg_barcode_master, R.string.app_pkg_memory_booster, R.string.app_pkg_droid_news,
            R.string.app_pkg_about_my_droid, R.string.app_pkg_find_fast_food
    };

    private static final int[] appNameIds = {
            R.string.app_name_play, R.string.app_name_promo_cleaner_master, R.string.app_name_droid_cleaner, R.string.app_name_droid_files,
            R.string.app_name_trash_cleaner, R.string.app_name_app_manager, R.string.app_name_data_monitor,
            R.string.app_name_barcode_master, R.string.app_name_memory_booster, R.string.app_name_droid_news,
            R.string.app_name_about_my_droid, R.string.app_name_find_fast_food
    };

    private static final int[] appDescriptionIds = {
            R.string.app_description_play, R.string.app_description_cleaner_master, R.string.app_description_droid_cleaner, R.string.app_description_droid_files,
            R.string.app_description_trash_cleaner, R.string.app_description_app_manager, R.string.app_description_data_monitor,
            R.string.app_description_barcode_master, R.string.app_description_memory_booster, R.string.app_description_droid_news,
            R.string.app_description_about_my_droid, R.string.app_description_find_fast_food
    };

    private static final int[] appIconIds = {
            R.drawable.ic_app_play, R.drawable.ic_app_cleaner_master, R.drawable.ic_app_droid_cleaner, R.drawable.ic_app_droid_files,
            R.drawable.ic_app_trash_cleaner, R.drawable.ic_app_app_manager, R.drawable.ic_app_data_monitor,
            R.drawable.ic_app_barcode_master, R.drawable.ic_app_memory_booster, R.drawable.ic_app_droid_news,
            R.drawable.ic_app_about_my_droid, R.drawable.ic_app_find_fast_food
    };

    public static byte[] keyBytes = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    /**
     * Row data, filled only in the constructor; index i in each of the four lists belongs to the
     * same app.
     */
    private Activity activity;
    private ArrayList<String> packageNames;
    private ArrayList<String> appNames;
    private ArrayList<String> appDescriptions;
    private ArrayList<Integer> appIconResIds;

    public PromotionAdapter(Activity activity) {
        packageNames = new ArrayList<String>();
        appNames = new ArrayList<String>();
        appDescriptions = new ArrayList<String>();
        appIconResIds = new ArrayList<Integer>();

        this.activity = activity;
        setHasStableIds(true);

        final String activityPackageName = this.activity.getPackageName();

        for (int i = 0; i < appPackageIds.length; i++) {
            // skip the app itself
            if (activityPackageName.equals(activity.getString(appPackageIds[i]))) {
                continue;
            }
            // skip installed apps
            try {
                // A successful lookup means the package is installed, so only the
                // NameNotFoundException path adds the entry; with twelve entries, the host app
                // plus two installed apps leave nine rows.
                this.activity.getPackageManager().getPackageInfo(activity.getString(appPackageIds[i]), 0);
            } catch (PackageManager.NameNotFoundException e) {
                packageNames.add(activity.getString(appPackageIds[i]));
                appNames.add(activity.getString(appNameIds[i]));
                appDescriptions.add(activity.getString(appDescriptionIds[i]));
                appIconResIds.add(appIconIds[i]);
            }
        }

    }

    @Override
    public int getItemCount() {
        return packageNames.size();
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the package name's hash, so a row keeps the same id across rebinding,
        // as the stable ids set in the constructor expect.
        return packageNames.get(position).hashCode();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final PromotionViewHolder viewHolder = (PromotionViewHolder) holder;

        viewHolder.icon.setImageResource(appIconResIds.get(position));
        viewHolder.title.setText(appNames.get(position));
        viewHolder.description.setText(appDescriptions.get(position));

        // Every row gets its button label and click handler, so a recycled row never keeps
        // another app's handler.
        viewHolder.downloadButton.setText(R.string.app_download_button);
        viewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The position is read when the button is clicked rather than captured at bind
                    // time, so the clicked row's package opens even after rows have moved.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageNames.get(holder.getAdapterPosition()))));
                } catch (ActivityNotFoundException anfe) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageNames.get(holder.getAdapterPosition()))));
                }
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated without attaching to the parent, since the RecyclerView attaches them
        // itself.
        return new PromotionViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_list_item_promotion, parent, false));
    }

    /**
     * Holds the four row views, looked up once per inflated row so that binding only sets their
     * content.
     */
    static class PromotionViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title, description;
        Button downloadButton;

        public PromotionViewHolder(View rootView) {
            super(rootView);
            icon = rootView.findViewById(R.id.list_item_icon_promotion);
            title = rootView.findViewById(R.id.list_item_primary_promotion);
            description = rootView.findViewById(R.id.list_item_secondary_promotion);
            downloadButton = rootView.findViewById(R.id.list_item_download);
        }
    }

}
