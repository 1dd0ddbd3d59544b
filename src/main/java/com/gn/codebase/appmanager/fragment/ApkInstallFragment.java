/*
 * Lists the APK files found on external storage, sorts them by label or size, optionally groups
 * them by install state, and keeps each entry's installed flag current as packages are installed
 * or removed. onCreate registers a local broadcast receiver, and onActivityCreated either starts
 * the ApkScanner scan or first asks for storage read permission. The scan result builds the
 * adapter and invalidates the options menu, so the sort and group menu appears only once APKs
 * exist. Menu choices and broadcasts both go through refreshList, which re-sorts the adapter's
 * list and swaps the list decoration. onDestroy cancels the scan and unregisters the receiver.
 */
package com.gn.codebase.appmanager.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.gn.codebase.promotion.animator.AnimatorSwitcher;
import com.gn.codebase.promotion.animator.FadeItemAnimator;
import com.gn.codebase.appmanager.R;
import com.gn.codebase.appmanager.adapter.AppHeaderAdapter;
import com.gn.codebase.appmanager.adapter.AppListAdapter;
import com.gn.codebase.appmanager.scanner.ApkScanner;
import com.gn.codebase.appmanager.scanner.ApkScanner.ApkInfo;
import com.gn.codebase.appmanager.sort.SortComparators;
import com.gn.codebase.core.AdManager;
import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.customview.ProgressWheel;
import android.support.v7.widget.DividerItemDecoration;
import com.gn.codebase.customview.decoration.ItemDecorationHeader;
import com.gn.codebase.customview.header.DecorationPosition;
import com.gn.codebase.customview.header.ItemDecorationHelper;
import com.gn.codebase.util.PermissionHelper;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ApkInstallFragment extends Fragment {

	public static ApkInstallFragment newInstance() {
		return new ApkInstallFragment();
	}
	
	private RecyclerView recyclerView;
	private ProgressWheel progressWheel;
	private AppListAdapter adapter;
	private AdView adView;
	/**
	 * Chooses the comparator in refreshList: 0 sorts by label and 1 by size. It starts at 0, so
	 * name order is the default.
	 */
	private int sortMode;
	/**
	 * When true, both comparators place not-installed APKs ahead of installed ones, and
	 * refreshList draws section headers instead of plain dividers.
	 */
	private boolean grouped = true;
	/**
	 * Kept so onDestroy can dismiss the rationale dialog if it is still showing.
	 */
	private AlertDialog permissionDialog;
	private RecyclerView.ItemDecoration itemDecoration;

	/**
	 * Handles the install and remove actions registered in onCreate by re-checking the install
	 * state of the package named in the intent extra.
	 */
	private BroadcastReceiver installReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		    // Only the first event replaces the FadeItemAnimator set in onCreateView; later events
		    // find an AnimatorSwitcher already in place and leave it alone.
		    if(recyclerView.getItemAnimator() instanceof FadeItemAnimator) {
				recyclerView.setItemAnimator(new AnimatorSwitcher());
			}
		    String packageName = intent.getStringExtra("com.gn.apkmanager.package");
		    // No adapter exists until a scan delivers a non-empty list, so events that arrive
		    // earlier are ignored.
		    if(adapter != null) {
		    	// A selected entry whose package just changed install state is deselected before
		    	// the list is rebuilt.
		    	if(packageName.equals(adapter.getSelectedPackage())) {
		    		adapter.clearSelectedPackage();
				}
			    updateInstallState(packageName);
		    }
		}
	};

	/**
	 * Re-queries the package manager for every list entry that has the given package name, since
	 * several APK files can share one package, and then re-sorts so grouping reflects the new
	 * state.
	 */
	private void updateInstallState(String packageName) {
		
		for(ApkInfo info : adapter.getApps()) {
			if (packageName.equals(info.getPackageName())) {
				try {
					PackageInfo pi = getActivity().getPackageManager()
							.getPackageInfo(packageName, 0);
					// An entry counts as installed only when the installed versionCode equals the
					// archive's versionCode; for example, an archive at 12 with 11 on the device
					// stays not installed.
					info.setInstalled(pi.versionCode == info.getVersionCode());
				} catch (PackageManager.NameNotFoundException e) {
					info.setInstalled(false);
				}
			}
		}
		// Sorting and redrawing need the fragment's activity and views, so a broadcast that
		// arrives while the fragment is detached only updates the flags.
		if(isAdded()) {
		    refreshList();
		}
	}
	
	/**
	 * Shows the progress wheel until the scanner calls back on the main thread.
	 */
	private void loadApks() {
		progressWheel.setVisibility(View.VISIBLE);
		ApkScanner.getInstance(getActivity().getApplicationContext())
				.scan(new ApkScanner.Listener() {
					@Override
					public void onScanComplete(ArrayList<ApkInfo> list) {
						// A null list means the scan was cancelled. The isAdded check avoids
						// touching views after the fragment has left its activity.
						if (list != null && isAdded()) {
							progressWheel.setVisibility(View.GONE);
							// With no APKs found, the adapter stays null, so the options menu
							// stays empty and broadcasts are ignored.
							if(list.size() == 0) {
								Snackbar.make(recyclerView,
										R.string.list_apk_no_apk,
										Snackbar.LENGTH_LONG).setAction(null, null)
										.show();
							} else {
								// Rebuilds the menu so onCreateOptionsMenu, now seeing a non-empty
								// adapter, inflates the sort and group items.
								getActivity().invalidateOptionsMenu();
								adapter = new AppListAdapter(ApkInstallFragment.this, list);
								recyclerView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
								refreshList();
							}
							// The banner is requested after every delivered scan, whether or not
							// any APKs were found.
							loadAd();
						}
					}
				});
	}
	
	private void loadAd() {
		// When the stored flag is false, no banner is created and adView stays null, so the
		// lifecycle hooks skip it.
		if (ServiceLocator.instance.getPreferenceStore().getBoolean("GG", true)) {
			adView = AdManager.getInstance(getActivity())
					.createBannerAd((ViewGroup) recyclerView.getParent(),
							"KEY_APP_MANAGER_B");
			// A null banner from createBannerAd finishes the host activity.
			if (adView == null) {
				getActivity().finish();
			}
		}
	}
	
	private void refreshList() {
		List<ApkInfo> apps;
		Comparator<?> comparator;
		// Any sortMode other than 0 or 1 returns before sorting, leaving the list and its
		// decoration unchanged.
		if(sortMode == 0) {
			apps = adapter.getApps();
			comparator = SortComparators.nameComparator(grouped);
		} else if(sortMode == 1) {
			apps = adapter.getApps();
			comparator = SortComparators.sizeComparator(grouped);
		} else {
			return;
		}
		
		// Sorts the list in place. With grouping on and sizes 5 MB installed, 2 MB and 8 MB not
		// installed, size order gives 8 MB, 2 MB, then 5 MB; without grouping it gives 8, 5, 2.
		Collections.sort(apps, (Comparator<? super ApkInfo>) comparator);
		
		// The old decoration is removed first, so that switching between grouped and flat views
		// does not stack headers and dividers.
		recyclerView.removeItemDecoration(itemDecoration);
		
		if(grouped) {
			// Headers are built from the freshly sorted list, so a group's header sits above its
			// first entry in the new order.
			ItemDecorationHelper helper = new ItemDecorationHelper(recyclerView,
					new AppHeaderAdapter(getActivity(), adapter.getApps()), false);
			itemDecoration = new ItemDecorationHeader(getActivity(), helper, false, DecorationPosition.UnderItems);
			((ItemDecorationHeader) itemDecoration).setAdapter(adapter);
		} else {
			itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
		}
		
		recyclerView.addItemDecoration(itemDecoration);
		
		// Rebinds every row, because sorting can move any entry.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without read access to external storage the scan cannot list the APK files, so the scan
		// waits for the permission result.
		if(PermissionHelper.hasPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
			loadApks();
		} else {
			// Request code 101 is matched in onRequestPermissionsResult.
			requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Both actions go to the same receiver, which re-checks the package either way.
		IntentFilter filter = new IntentFilter("com.gn.apkmanager.install");
		filter.addAction("com.gn.apkmanager.remove");
		LocalBroadcastManager.getInstance(getActivity())
				.registerReceiver(installReceiver, filter);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The sort menu is offered only after a scan has produced at least one APK.
		if (adapter != null && adapter.getApps() != null && adapter.getApps().size() > 0) {
			inflater.inflate(R.menu.menu_install, menu);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_app_move, container, false);
		progressWheel = view.findViewById(R.id.progress_wheel);
		recyclerView = view.findViewById(android.R.id.list);
		
		//Views Creation
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

		recyclerView.setHasFixedSize(true);
		
		//Animation
		recyclerView.setItemAnimator(new FadeItemAnimator());
		recyclerView.getItemAnimator().setAddDuration(500);
		recyclerView.getItemAnimator().setRemoveDuration(0);
		recyclerView.getItemAnimator().setMoveDuration(300);
		
		// Disabling split touches stops two rows from receiving touch events at the same time.
		recyclerView.setMotionEventSplittingEnabled(false);
		
		return view;
	}
	
	@Override
	public void onDestroy() {
		if(adView != null) {
			adView.destroy();
		}
		if(permissionDialog != null && permissionDialog.isShowing()) {
			permissionDialog.dismiss();
			permissionDialog = null;
		}
		// Cancelling clears the scanner's listener, so a scan still running cannot call back into
		// this destroyed fragment.
		ApkScanner.getInstance(getActivity().getApplicationContext()).cancel();
		LocalBroadcastManager.getInstance(getActivity())
				.unregisterReceiver(installReceiver);
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		
		// Replaces the fade animator with zero-duration add, remove and change animations before
		// the first re-sort.
		if(recyclerView.getItemAnimator() instanceof FadeItemAnimator) {
			recyclerView.setItemAnimator(new AnimatorSwitcher());
			recyclerView.getItemAnimator().setAddDuration(0);
			recyclerView.getItemAnimator().setRemoveDuration(0);
			recyclerView.getItemAnimator().setChangeDuration(0);
		}
		
		int id = menuItem.getItemId();
		
		menuItem.setChecked(true);
		if(id == R.id.sort_by_name) {
			sortMode = 0;
		} else if(id == R.id.sort_by_size) {
			sortMode = 1;
		} else if(id == R.id.menu_group) {
			// Toggling updates the item's title and icon to match the new mode before the list is
			// rebuilt.
			grouped = !grouped;
			menuItem.setTitle(grouped ? R.string.grouping_group : R.string.grouping_list);
			menuItem.setIcon(grouped ? R.drawable.ic_menu_group : R.drawable.ic_menu_list);
		} else {
			// Unhandled items return false without re-sorting, so other handlers can process them.
			return false;
		}
		
		refreshList();
		
		return super.onOptionsItemSelected(menuItem);
	}
	
	@Override
	public void onPause() {
		if(adView != null) {
			adView.pause();
		}
		super.onPause();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty result array, as when the request is interrupted, is ignored; a later
		// onActivityCreated asks again.
		if(grantResults == null || grantResults.length == 0) return;
		switch(requestCode) {
			case 101: {
				if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					loadApks();
				} else {
					// On denial, the dialog is kept so onDestroy can dismiss it. Request code 101
					// is passed so that a repeated request lands in this same case.
					permissionDialog = PermissionHelper.showRationaleDialog(this,
							Manifest.permission.READ_EXTERNAL_STORAGE,
							101,
							getString(R.string.permission_explanation_external_storage_read_apk));
				}
				break;
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(adView != null) {
			adView.resume();
		}
	}

}
