/*
 * Lists installed apps for backup, each with a checkbox, name, size and version, and tracks which
 * ones are checked. Checked state lives in checkedItems, keyed by position with the package name
 * as value. Toggles, select-all, removals and remapCheckedItems keep it in step with items.
 * selectionListener.onDone is called after single toggles and after removals that drop a checked
 * entry. Packages in excludedPackages show an archived label, cannot be checked, and are left out
 * of select-all and the all-checked count. Sizes not yet known are requested from AppSizeLoader
 * and filled in through updateItemSize.
 */
package com.gn.codebase.appmanager.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gn.clean.codebase.database.AppInfo;
import com.gn.clean.codebase.image.AppSizeLoader;
import com.gn.clean.codebase.image.ImageLoader;
import com.gn.codebase.appmanager.R;
import com.gn.codebase.promotion.BaseRecyclerAdapter;
import com.gn.codebase.promotion.Callback;
import com.gn.codebase.util.FileSizeFormatter;

import java.util.ArrayList;

public class BackupListAdapter extends BaseRecyclerAdapter implements ItemToggleListener {

    private ArrayList<AppInfo> items;
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Null until setExcludedPackages is first called; each use tests for null first.
     */
    private ArrayList<String> excludedPackages;
    /**
     * Keys are positions; when rows go or are re-sorted, remapCheckedItems moves each key to the
     * row where its checked app now stands.
     */
    private SparseArray checkedItems; // key: item position, value: getPackageName() of the item
    /**
     * May be null; it is only called when set.
     */
    private Callback selectionListener;

    private class BackupViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView primaryText;
        TextView secondaryText;
        TextView archivedLabel;
        CheckBox checkBox;
        RelativeLayout controller;

        private ItemToggleListener toggleListener;

        public BackupViewHolder(View itemView, BackupListAdapter adapter) {
            super(itemView);

            toggleListener = adapter;

            iconView = itemView.findViewById(R.id.list_item_icon_app);
            primaryText = itemView.findViewById(R.id.list_item_primary_app);
            secondaryText = itemView.findViewById(R.id.list_item_secondary_app);
            controller = itemView.findViewById(R.id.list_item_controller);
            checkBox = itemView.findViewById(R.id.list_item_check);
            archivedLabel = itemView.findViewById(R.id.list_item_archived);

            // Tapping the row clicks the checkbox, which then reports through its own listener.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.performClick();
                }
            });

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (BackupViewHolder.this.getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    // isChecked is read after the click has flipped the box, so it is the new
                    // state.
                    toggleListener.onItemToggled(BackupViewHolder.this.getAdapterPosition(), ((CheckBox) view).isChecked());
                }
            });
        }
    }

    public BackupListAdapter(Activity activity, ArrayList<AppInfo> items, Callback selectionListener) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(this.activity);
        this.items = items;
        this.checkedItems = new SparseArray();
        this.selectionListener = selectionListener;
        this.setHasStableIds(true);
    }

    /**
     * Rebuilds the checked set from scratch. With checked true, every non-excluded item is keyed
     * by its index; otherwise the set is left empty. Returns the new count, e.g. 10 items with 2
     * excluded gives 8. Does not call selectionListener.
     */
    public int selectAllItems(boolean checked) {
        checkedItems.clear();
        if (checked) {
            for (int i = 0; i < items.size(); i++) {
                String packageName = items.get(i).getPackageName();

                // skip excluded packages
                if (excludedPackages != null && excludedPackages.contains(packageName)) {
                    continue;
                }

                checkedItems.put(i, packageName);
            }
        }
        notifyDataSetChanged();
        return checkedItems.size();
    }

    public ArrayList<AppInfo> getItems() {
        return items;
    }

    @Override
    public void onItemToggled(int index, boolean checked) {
        // skip excluded apps
        if (excludedPackages != null && excludedPackages.contains(items.get(index).getPackageName())) {
            return;
        }

        if (checked) {
            checkedItems.put(index, items.get(index).getPackageName());
        } else {
            // delete on a missing key does nothing, so unchecking an unchecked row leaves the map
            // unchanged.
            checkedItems.delete(index);
        }

        if (selectionListener != null) {
            selectionListener.onDone();
        }

        // Full rebind so every checkbox reflects checkedItems again.
        notifyDataSetChanged();
    }

    /**
     * Removes the first item with the given package name, if any. The checked key is looked up at
     * the old index i before remapping, and onDone fires only if that item was checked.
     */
    public void removeItem(String packageName) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getPackageName().equals(packageName)) {
                items.remove(i);
                if (checkedItems.get(i) != null) {
                    checkedItems.remove(i);
                    if (selectionListener != null) {
                        selectionListener.onDone();
                    }
                }
                // After the removal every later item has shifted up by one, so keys are rebuilt by
                // package name. For example, checked keys 2 and 5 with item 3 removed become 2 and
                // 4.
                remapCheckedItems();
                notifyItemRemoved(i);
                break;
            }
        }
    }

    /**
     * Keys each checked app again by the position it has now in items.
     */
    public void remapCheckedItems() {
        // Collects the package names of all checked apps before the map is cleared.
        ArrayList<Object> checkedApps = new ArrayList<>();
        for (int i = 0; i < checkedItems.size(); i++) {
            checkedApps.add(checkedItems.valueAt(i));
        }
        checkedItems.clear();
        for (int i = 0; i < items.size(); i++) {
            // contains uses String.equals, so a package matches wherever it now sits. Checked
            // packages no longer in items are dropped, and if two items share a package name, both
            // become checked.
            if (checkedApps.contains(items.get(i).getPackageName())) {
                checkedItems.put(i, items.get(i).getPackageName());
            }
        }
    }

    /**
     * The first call keeps the caller's list itself; later calls append to that same list.
     */
    public void setExcludedPackages(ArrayList<String> packageNames) {
        if (excludedPackages == null) {
            excludedPackages = packageNames;
        } else {
            excludedPackages.addAll(packageNames);
        }
        notifyDataSetChanged();
    }

    /**
     * Sets the size and its formatted text on the first item with the package name, then rebinds.
     * Returns false if no item matches.
     */
    public boolean updateItemSize(String packageName, long size) {
        for (int i = 0; i < items.size(); i++) {
            AppInfo appInfo = items.get(i);
            if (appInfo.getPackageName().equals(packageName)) {
                appInfo.setAppSize(size);
                // onBindViewHolder shows the formatted size as the secondary text.
                appInfo.setFormattedSize(FileSizeFormatter.formatSize(appInfo.getAppSize()));
                notifyDataSetChanged();
                return true;
            }
        }

        return false;
    }

    public int getCheckedCount() {
        return checkedItems.size();
    }

    /**
     * Returns the adapter's own map, so changes made by the caller affect the checked state.
     */
    public SparseArray getCheckedItems() {
        return checkedItems;
    }

    /**
     * Counts the non-excluded items and compares that with the checked count; e.g. 10 items, 3
     * excluded and 7 checked gives true. With no items and nothing checked it also returns true.
     */
    public boolean isAllChecked() {
        int total = items.size();
        if (excludedPackages != null) {
            for (AppInfo app : items) {
                if (excludedPackages.contains(app.getPackageName())) total--;
            }
        }

        return checkedItems.size() == total;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // A null list gives id 0; otherwise the id is the item's hashCode.
        return items == null ? 0 : items.get(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BackupViewHolder) {
            String packageName = items.get(position).getPackageName();
            BackupViewHolder viewHolder = (BackupViewHolder) holder;
            viewHolder.primaryText.setText(items.get(position).getAppName());
            // A negative size means it has not been measured yet. The row shows a placeholder and
            // asks AppSizeLoader for it, and this repeats on every bind until updateItemSize
            // stores a size.
            if (items.get(position).getAppSize() < 0) {
                viewHolder.secondaryText.setText(R.string.list_calculating_size);
                AppSizeLoader.getInstance(activity.getApplicationContext()).requestSize(items.get(position).getPackageName());
            } else {
                String versionName = items.get(position).getVersionName();
                // For version name 2.1 the text is the formatted size followed by " | 2.1". With
                // no version name only the size shows.
                viewHolder.secondaryText.setText(items.get(position).getFormattedSize() + (versionName != null ? " | " + versionName : ""));
            }

            // exclude archived apps
            if (excludedPackages != null && excludedPackages.contains(packageName)) {
                viewHolder.archivedLabel.setVisibility(View.VISIBLE);
                viewHolder.checkBox.setVisibility(View.GONE);
                // setClickable(false) stops a tap on the row from reaching the hidden checkbox.
                viewHolder.itemView.setClickable(false);
            } else {
                viewHolder.archivedLabel.setVisibility(View.GONE);
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                // Each bind sets visibility, check state and clickability both ways, because
                // recycled holders keep the settings of the row they showed before.
                viewHolder.checkBox.setChecked(checkedItems.get(position) != null);
                viewHolder.itemView.setClickable(true);
            }
            ImageLoader.getInstance(activity.getApplicationContext()).displayImage(packageName, viewHolder.iconView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BackupViewHolder(inflater.inflate(R.layout.layout_list_item_backup, parent, false), this);
    }
}
