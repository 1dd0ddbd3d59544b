package com.gn.codebase.appmanager.adapter;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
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
import com.gn.codebase.promotion.BaseRecyclerAdapter;
import com.gn.codebase.util.FileSizeFormatter;

import java.util.ArrayList;

/**
 * MoveListAdapter class is an adapter listing the apps that can move,
 * each with a button that opens the application's settings page.
 */
public class MoveListAdapter extends BaseRecyclerAdapter implements ItemActionListener {

    private Fragment fragment;

    /** The inflater for retrieving list item layout files */
    private LayoutInflater inflater;
    /** List of installed applications */
    private ArrayList<AppInfo> apps;

    /**
     * Constructor for setup the application list adapter
     *
     * @param fr    fragment for getting references
     * @param items default items to be added in
     */
    public MoveListAdapter(Fragment fr, ArrayList<AppInfo> items) {

        fragment = fr;
        // The inflater is taken from the fragment's activity, so the fragment must already be
        // attached when the adapter is built.
        inflater = LayoutInflater.from(fragment.getActivity());
        apps = items;
        // Stable ids come from the AppInfo hash code in getItemId, so two entries with equal hash
        // codes break this promise.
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
     * Remove a specific object. It will update the listview subsequently
     *
     * @param index index to be removed
     */
    public void removeItem(int index) {

        if (apps == null)
            return;

        // Throws IndexOutOfBoundsException when the index is out of range; the list is not checked
        // for it here.
        apps.remove(index);
        notifyItemRemoved(index);
    }

    /**
     * Add an AppInfo object at the end of the list unless an entry for the same
     * package is already present, and show it.
     *
     * @param app AppInfo to be added in
     */
    public void addApp(AppInfo app) {

        if (apps == null)
            apps = new ArrayList<AppInfo>();

        // Entries are matched by package; a duplicate is dropped silently and no notify call is
        // made.
        for (int i = 0; i < apps.size(); i++) {
            if (apps.get(i).getPackageName().equals(app.getPackageName())) {
                return;
            }
        }

        apps.add(app);
        notifyItemInserted(apps.size() - 1);
    }

    /**
     * Find and delete an application entry from the arraylist.
     */
    public void removeAppByPackage(String packageName) {

        if (apps == null)
            return;

        // Only the first matching entry is removed, then removeItem shifts and animates the rows
        // below it.
        for (int i = 0; i < apps.size(); i++) {
            if (apps.get(i).getPackageName().equals(packageName)) {
                removeItem(i);
                return;
            }
        }
    }

    /**
     * Replaces the AppInfo objects in the list.
     *
     * @param appList list of new install applications
     */
    public void setApps(ArrayList<AppInfo> appList) {

        // The given list is kept by reference, not copied, and no notify call is made, so the
        // caller must refresh the view.
        apps = appList;
    }

    /**
     * Update the application size result onto respective entry of the AppInfo
     * UI
     * @param packageName package of the entry to update
     * @param appSize the calculated size
     * @return true if a matching entry was found
     */
    public boolean updateAppSize(String packageName, long appSize) {

        if (apps == null)
            return false;

        for (int i = 0; i < apps.size(); i++) {

            AppInfo info = apps.get(i);

            if (info.getPackageName().equals(packageName)) {
                info.setAppSize(appSize);
                // onBindViewHolder shows the formatted size as the secondary text once the size
                // is known.
                info.setFormattedSize(FileSizeFormatter.formatSize(info.getAppSize()));

                // A full refresh, not a per-item one, so every visible row is bound again.
                notifyDataSetChanged();
                return true;
            }
        }

        return false;
    }

    @Override
    public void onItemClick(int position) {

        final int sdk_level = Build.VERSION.SDK_INT;
        // From API 9 onward the public application details action takes a "package:" uri; on API 8
        // the settings activity is opened directly with a "pkg" extra; below that the click does
        // nothing.
        if (sdk_level > Build.VERSION_CODES.FROYO) {
            Uri uri = Uri.parse("package:" + apps.get(position).getPackageName());
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
            fragment.startActivity(intent);
        } else if (sdk_level == Build.VERSION_CODES.FROYO) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
            intent.putExtra("pkg", apps.get(position).getPackageName());
            fragment.startActivity(intent);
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
        // The hash code of the AppInfo object is the row id, so replacing an entry with a new
        // object for the same package changes its id.
        return apps.get(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type; onBindViewHolder still checks the holder class before binding.
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof AppViewHolder) {

            AppViewHolder vh = (AppViewHolder) holder;

            vh.primaryText.setText(apps.get(position).getAppName());

            // A negative size means it is not yet known: the row shows a placeholder and asks the
            // loader, which later reports through updateAppSize. Binding again before that answer
            // requests the size again.
            if (apps.get(position).getAppSize() < 0) {
                vh.secondaryText.setText(R.string.list_calculating_size);

                /* Processing the request of size */
                AppSizeLoader.getInstance(fragment.getActivity())
                        .requestSize(apps.get(position).getPackageName());

            } else {
                vh.secondaryText.setText(apps.get(position).getFormattedSize());
            }

            // Install location 1 offers moving to SD card; any other offers moving to phone storage.
            vh.button.setText((apps.get(position).getInstallLocation() == 1) ?
                    fragment.getString(R.string.list_move_to_sd) :
                    fragment.getString(R.string.list_move_to_phone));

            String packageName = apps.get(position).getPackageName();
            ImageLoader.getInstance(fragment.getActivity()
                    .getApplicationContext())
                    .displayImage(packageName, vh.icon);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(
                inflater.inflate(R.layout.layout_list_item_app, parent, false), this);
    }

    /**
     * AppViewHolder is a viewholder that holds the layout for application list item
     */
    static class AppViewHolder extends RecyclerView.ViewHolder {

        private ItemActionListener listener;
        ImageView icon;
        TextView primaryText;
        TextView secondaryText;
        Button button;

        public AppViewHolder(View v, MoveListAdapter adapter) {
            super(v);

            listener = adapter;

            icon = v.findViewById(R.id.list_item_icon_app);
            primaryText = v.findViewById(R.id.list_item_primary_app);
            secondaryText = v.findViewById(R.id.list_item_secondary_app);
            button = v.findViewById(R.id.list_item_app_btn);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION means the holder is no longer bound to an adapter row, such as
                    // during a removal animation, and must not be used as an index.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;

                    listener.onItemClick(getAdapterPosition());
                }
            });
        }
    }
}
