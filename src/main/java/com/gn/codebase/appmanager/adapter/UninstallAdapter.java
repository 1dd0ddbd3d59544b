package com.gn.codebase.appmanager.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gn.clean.codebase.database.AppInfo;
import com.gn.clean.codebase.image.AppSizeLoader;
import com.gn.clean.codebase.image.ImageLoader;
import com.gn.codebase.appmanager.R;
import com.gn.codebase.appmanager.activity.AppDetailActivity;
import com.gn.codebase.promotion.BaseRecyclerAdapter;
import com.gn.codebase.util.FileSizeFormatter;

import java.util.ArrayList;

/**
 * UninstallAdapter class listing installed apps, each with an uninstall button.
 */
public class UninstallAdapter extends BaseRecyclerAdapter implements ItemActionListener {

    private Activity activity;

    /** The inflater for retrieving list item layout files */
    private LayoutInflater inflater;
    /** List of installed applications */
    private ArrayList<AppInfo> apps;
    /** Current mode */
    private int mode;

    /**
     * Constructor for setup the application list adapter
     *
     * @param a     activity for getting references
     * @param items default items to be added in
     */
    public UninstallAdapter(Activity a, ArrayList<AppInfo> items) {

        activity = a;
        // Stable ids are hash codes of the AppInfo objects, as in getItemId.
        inflater = LayoutInflater.from(activity);
        apps = items;
        setHasStableIds(true);
    }

    /**
     * Return the available application list
     *
     * @return the list of AppInfo objects.
     */
    public ArrayList<AppInfo> getApps() {
        return apps;
    }

    /**
     * Set the mode of the uninstall adapter
     *
     * @param mode current mode
     */
    public void setMode (int mode) {
        this.mode = mode;
    }

    /**
     * Find and delete an application entry from the arraylist.
     */

    public void removeAppByPackage(String packageName) {

        // Unlike MoveListAdapter, there is no null check here; a null list throws.
        for (int i = 0; i < apps.size(); i++) {

            if (apps.get(i).getPackageName().equals(packageName)) {
                apps.remove(i);
                notifyItemRemoved(i);
                return;
            }
        }
    }

    /**
     * Update the application size result onto respective entry of the AppInfo
     * UI
     *
     * @param packageName package of the entry to update
     * @param appSize the calculated size
     * @return true if a matching entry was found
     */
    public boolean updateAppSize(String packageName, long appSize) {

        for (int i = 0; i < apps.size(); i++) {

            AppInfo info = apps.get(i);

            if (info.getPackageName().equals(packageName)) {
                info.setAppSize(appSize);
                // The formatted size is shown as secondary text in the default mode.
                info.setFormattedSize(FileSizeFormatter.formatSize(info.getAppSize()));

                notifyDataSetChanged();
                return true;
            }
        }

        return false;
    }

    /**
     * Get the total size of all listed applications
     */
    public long getTotalSize() {

        long size = 0;
        // Entries whose size is still unknown are negative and add nothing.
        for (AppInfo app : apps)
            size += Math.max(app.getAppSize(), 0);
        return size;
    }

    @Override
    public void onItemClick(int position) {

        try {
            Uri packageURI = Uri.parse("package:" + apps.get(position).getPackageName());
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
            // The row position is used as the request code, so the result handler can find which
            // row was asked to uninstall; the position can be stale after later removals.
            activity.startActivityForResult(uninstallIntent, position);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onItemLongClick(int position) {
    }

    /**
     * Return the element size for arrayviews. Be cautious in updating
     * the arraylist since it does not supports concurrent modifications.
     *
     * @return integer size of the element
     */
    @Override
    public int getItemCount() {
        if (apps == null) {
            return 0;
        }

        return apps.size();
    }

    @Override
    public long getItemId(int position) {

        // Zero is returned when there is no list at all.
        if (apps == null) {
            return 0;
        }

        return apps.get(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof UninstallViewHolder) {

            String packageName = apps.get(position).getPackageName();

            UninstallViewHolder vh = (UninstallViewHolder) holder;
            vh.primaryText.setText(apps.get(position).getAppName());

            // Mode 2 shows the install time, mode 3 the label, and any other mode the size,
            // loading it first if it is negative.
            if (mode == 2) {
                vh.secondaryText.setText(apps.get(position).getFormattedInstallTime());
            }else if (mode == 3) {
                vh.secondaryText.setText(apps.get(position).label);
            }else if (apps.get(position).getAppSize() < 0) {
                vh.secondaryText.setText(R.string.list_calculating_size);
                AppSizeLoader.getInstance(activity.getApplicationContext())
                        .requestSize(apps.get(position).getPackageName());
            } else {
                vh.secondaryText.setText(apps.get(position).getFormattedSize());
            }

            ImageLoader.getInstance(activity.getApplicationContext()).displayImage(packageName, vh.icon);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UninstallViewHolder(
                inflater.inflate(R.layout.layout_list_item_app, parent, false), this);
    }

    /**
     * UninstallViewHolder is a viewholder that holds the layout for application list item
     */
    private class UninstallViewHolder extends RecyclerView.ViewHolder {

        private ItemActionListener listener;
        ImageView icon;
        TextView primaryText;
        TextView secondaryText;
        Button button;

        public UninstallViewHolder(final View itemView, UninstallAdapter adapter) {
            super(itemView);

            listener = adapter;

            icon = itemView.findViewById(R.id.list_item_icon_app);
            primaryText = itemView.findViewById(R.id.list_item_primary_app);
            secondaryText = itemView.findViewById(R.id.list_item_secondary_app);
            button = itemView.findViewById(R.id.list_item_app_btn);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View b) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;

                    listener.onItemClick(getAdapterPosition());
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }

                    // The item view's context is cast to Activity, so the list must be inflated
                    // from an activity context.
                    Activity activity = (Activity) itemView.getContext();
                    Intent intent = new Intent(activity, AppDetailActivity.class);
                    intent.putExtra("EXTRA_KEY_PACKAGE_ID",
                            apps.get(getAdapterPosition()).getPackageName());

                    ActivityOptionsCompat options;
                    // Shared element transitions need API 21 or higher; older releases use slide
                    // animations.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                        options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                                activity,
                                new Pair<View, String>(icon, "app_icon"),
                                new Pair<View, String>(button, "app_uninstall"));
                    } else {
                        options = ActivityOptionsCompat.makeCustomAnimation(activity,
                                R.anim.slide_right_in, R.anim.slide_left_out);
                    }

                    // Start the Intent
                    ActivityCompat.startActivityForResult(
                            activity, intent, getAdapterPosition(), options.toBundle());
                }
            });
        }
    }
}
