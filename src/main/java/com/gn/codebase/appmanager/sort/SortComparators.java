/*
 * Supplies raw Comparators for two list types: scanned APK entries, and app records from the app
 * database. Each comparator first splits the items into two tiers and then orders within a tier by
 * name, size or time. The APK comparators apply their install-state tier only when built with
 * groupFirst, whereas the app-record comparators always apply theirs. Every compare casts its
 * arguments, so the list must hold only the matching type.
 */
package com.gn.codebase.appmanager.sort;

import com.gn.clean.codebase.database.AppInfo;
import com.gn.codebase.appmanager.scanner.ApkScanner;

import java.util.Comparator;

public class SortComparators {
	
	public static ApkNameComparator nameComparator(boolean groupFirst) {
		return new ApkNameComparator(groupFirst);
	}
	
	public static ItemNameComparator itemNameComparator() {
		return new ItemNameComparator();
	}
	
	public static ApkSizeComparator sizeComparator(boolean groupFirst) {
		return new ApkSizeComparator(groupFirst);
	}
	
	public static ItemSizeComparator itemSizeComparator() {
		return new ItemSizeComparator();
	}
	
	public static ItemInstallTimeComparator itemInstallTimeComparator() {
		return new ItemInstallTimeComparator();
	}
	
	public static ItemUpdateTimeComparator itemUpdateTimeComparator() {
		return new ItemUpdateTimeComparator();
	}
	
	public static GroupComparator groupComparator() {
		return new GroupComparator();
	}
	
	/**
	 * The fragment sorts with this when sortMode is 0.
	 */
	public static class ApkNameComparator implements Comparator {
	
		private boolean groupFirst = false;
		
		ApkNameComparator(boolean groupFirst) {
			this.groupFirst = groupFirst;
		}
		
		public int compareItems(ApkScanner.ApkInfo o1, ApkScanner.ApkInfo o2) {
			// Not-installed APKs come before installed ones, the opposite of what the names
			// "return 1" and "return -1" might suggest at a glance: o1 installed returns 1,
			// placing it after o2.
			if (groupFirst) {
				if(o1.isInstalled() && !o2.isInstalled()) {
					return 1;
				} else if(!o1.isInstalled() && o2.isInstalled()) {
					return -1;
				}
			}
			// Labels are compared ignoring case, so "alpha" and "Alpha" compare equal and keep no
			// guaranteed order between them.
			return o1.getLabel().compareToIgnoreCase(o2.getLabel());
		}
		
		@Override
		public int compare(Object object1, Object object2) {
			return compareItems((ApkScanner.ApkInfo) object1,
					(ApkScanner.ApkInfo) object2);
		}
	}
	
	/**
	 * Orders app database records rather than scanned APK entries.
	 */
	public static class ItemNameComparator implements Comparator {
		
		ItemNameComparator() {
		
		}
		
		/**
		 * User apps (app type 0) always sort before all others, then by app name ignoring
		 * case.
		 */
		public int compareItems(AppInfo o1, AppInfo o2) {
			if (o1.getAppType() == 0 && o2.getAppType() != 0) {
				return -1;
			} else if (o1.getAppType() != 0 && o2.getAppType() == 0) {
				return 1;
			}
			return o1.getAppName().compareToIgnoreCase(o2.getAppName());
		}
		
		@Override
		public int compare(Object object1, Object object2) {
			return compareItems((AppInfo) object1, (AppInfo) object2);
		}
	}
	
	/**
	 * Used when sortMode is 1. It applies the same install-state tier as the name comparator, then
	 * puts larger files first.
	 */
	public static class ApkSizeComparator implements Comparator {
	
		private boolean groupFirst = false;
		
		ApkSizeComparator(boolean groupFirst) {
			this.groupFirst = groupFirst;
		}
		
		public int compareItems(ApkScanner.ApkInfo o1, ApkScanner.ApkInfo o2) {
			if (groupFirst) {
				if (o1.isInstalled() && !o2.isInstalled()) {
					return 1;
				} else if (!o1.isInstalled() && o2.isInstalled()) {
					return -1;
				}
			}
			// Sizes are compared directly rather than by subtraction, so differences beyond the
			// int range cannot overflow the result. Equal sizes return 0, and their relative order
			// is set by the sort.
			if (o1.getSize() > o2.getSize()) {
				return -1;
			} else if (o1.getSize() < o2.getSize()) {
				return 1;
			}
			return 0;
		}
		
		@Override
		public int compare(Object object1, Object object2) {
			return compareItems((ApkScanner.ApkInfo) object1,
					(ApkScanner.ApkInfo) object2);
		}
	}
	
	public static class ItemSizeComparator implements Comparator {
		
		ItemSizeComparator() {
		
		}
		
		/**
		 * Ranks by app size descending after placing user apps first.
		 */
		public int compareItems(AppInfo o1, AppInfo o2) {
			if (o1.getAppType() == 0 && o2.getAppType() != 0) {
				return -1;
			} else if (o1.getAppType() != 0 && o2.getAppType() == 0) {
				return 1;
			}
			// For example, user apps of 40 MB and 10 MB and a non-user app of 90 MB sort as 40,
			// 10, then 90, because the type tier comes first.
			if (o1.getAppSize() > o2.getAppSize()) {
				return -1;
			} else if (o1.getAppSize() < o2.getAppSize()) {
				return 1;
			}
			return 0;
		}
		
		@Override
		public int compare(Object object1, Object object2) {
			return compareItems((AppInfo) object1, (AppInfo) object2);
		}
	}
	
	public static class ItemInstallTimeComparator implements Comparator {
		
		ItemInstallTimeComparator() {
		
		}
		
		/**
		 * Ranks by install time, newest first, after placing user apps first.
		 */
		public int compareItems(AppInfo o1, AppInfo o2) {
			if (o1.getAppType() == 0 && o2.getAppType() != 0) {
				return -1;
			} else if (o1.getAppType() != 0 && o2.getAppType() == 0) {
				return 1;
			}
			// Install times are compared as numbers with larger values first, so the latest
			// install leads within each tier.
			if (o1.getInstallTime() > o2.getInstallTime()) {
				return -1;
			} else if (o1.getInstallTime() < o2.getInstallTime()) {
				return 1;
			}
			return 0;
		}
		
		@Override
		public int compare(Object object1, Object object2) {
			return compareItems((AppInfo) object1, (AppInfo) object2);
		}
	}
	
	public static class ItemUpdateTimeComparator implements Comparator {
		
		ItemUpdateTimeComparator() {
		
		}
		
		/**
		 * Ranks by lastUpdateTime, most recent first, after placing user apps first.
		 */
		public int compareItems(AppInfo o1, AppInfo o2) {
			if (o1.getAppType() == 0 && o2.getAppType() != 0) {
				return -1;
			} else if (o1.getAppType() != 0 && o2.getAppType() == 0) {
				return 1;
			}
			// Reads the lastUpdateTime field directly; equal times return 0.
			if (o1.lastUpdateTime > o2.lastUpdateTime) {
				return -1;
			} else if (o1.lastUpdateTime < o2.lastUpdateTime) {
				return 1;
			}
			return 0;
		}
		
		@Override
		public int compare(Object object1, Object object2) {
			return compareItems((AppInfo) object1, (AppInfo) object2);
		}
	}
	
	/**
	 * Unlike the other app-record comparators, this tiers by install location instead of app type.
	 */
	public static class GroupComparator implements Comparator {
		
		GroupComparator() {
		
		}
		
		/**
		 * Puts apps in phone storage (install location 1) ahead of all others, then larger app size
		 * first.
		 */
		public int compareItems(AppInfo o1, AppInfo o2) {
			if (o1.getInstallLocation() == 1 && o2
					.getInstallLocation() != 1) {
				return -1;
			} else if (o1.getInstallLocation() != 1
					&& o2.getInstallLocation() == 1) {
				return 1;
			}
			// Within each location tier, larger apps come first, and equal sizes compare as 0.
			if (o1.getAppSize() > o2.getAppSize()) {
				return -1;
			} else if (o1.getAppSize() < o2.getAppSize()) {
				return 1;
			}
			return 0;
		}
		
		@Override
		public int compare(Object object1, Object object2) {
			return compareItems((AppInfo) object1, (AppInfo) object2);
		}
	}
	
}
