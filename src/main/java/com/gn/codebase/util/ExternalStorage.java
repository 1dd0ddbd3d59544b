/*
 * Application-wide singleton for external storage: it finds the primary storage root and a
 * removable SD card, keeps an SD tree URI the app may write to, scans both volumes for .apk files,
 * and reports partition sizes. The constructor resolves both paths eagerly. On Lollipop and later
 * it keeps the saved "SD_URI" only if it matches a persisted write permission, and clears it
 * otherwise. findDocumentFile turns an SD file path into a DocumentFile by walking that tree.
 * ServiceLocator.init must have run before the first getInstance.
 */
package com.gn.codebase.util;

import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.EnvironmentCompat;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.fragment.PermissionDialog;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class ExternalStorage {
    private static ExternalStorage instance;
    /**
     * Directory names compared case-insensitively and skipped at the top level of a scan only;
     * deeper levels ignore this list.
     */
    private static final String[] mediaDirNames = new String[] {
            "android",
            "music",
            "dcim",
            "alarms",
            "albums",
            "pictures",
            "movies",
            "playlists",
            "notifications",
            "podcasts",
            "videos",
            "lost.dir",
            "tencent"
    };
    /**
     * Absolute mount points probed in order before KitKat; the first existing one becomes the SD
     * path.
     */
    private String sdCardMountPaths[] = new String[] {
            "/mnt/sdcard-ext",
            "/mnt/emmc",
            "/mnt/extSdCard",
            "/emmc",
            "/mnt/sdcard2",
            "/mnt/external",
            "/mnt/external1",
            "/mnt/usb_storage",
            "/Removable/MicroSD",
            "/mnt/external_sd",
            "/storage/sdcard1",
            "/storage/extSdCard"
    };
    /**
     * Suffixes appended to the storage root and probed after all fixed mount points, for example
     * root "/mnt/sdcard" gives "/mnt/sdcard/sd".
     */
    private String sdCardSuffixes[] = new String[] {
            "/_ExternalSD",
            "/sd",
            "/sdcard2",
            "/external_sd",
            "/ext_sd",
            "/removable_sdcard"
    };

    /**
     * Checked during recursion so cancelScan from another thread stops a running scan early;
     * volatile, so the scanning thread sees the cancel.
     */
    private volatile boolean scanCancelled;
    private Context context;

    private String storageRoot;
    private String sdCardPath;
    /**
     * Set once from the first non-null sdCardPath; it stays null when no card is found.
     */
    public File sdCardFile;
    /**
     * Non-null only after the constructor confirms a persisted write permission for the saved URI,
     * or after restoreSdUri reads a non-empty value.
     */
    private Uri sdTreeUri;
    private String savedSdUri;

    private ExternalStorage(Context context) {
        this.context = context;

        getStorageRoot();
        getSdCardPath();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            savedSdUri = ServiceLocator.instance.getPreferenceStore().getString("SD_URI", null);
            if (!TextUtils.isEmpty(savedSdUri)) {
                boolean validUri = false;
                for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
                    // Only a write permission whose URI string matches exactly validates the saved
                    // value.
                    if (permission.isWritePermission() && permission.getUri().toString().equals(savedSdUri)) {
                        sdTreeUri = Uri.parse(savedSdUri);
                        validUri = true;
                        break;
                    }
                }
                // Writing null removes the "SD_URI" key, so a stale URI is not retried on the next
                // start.
                if (!validUri) {
                    savedSdUri = null;
                    ServiceLocator.instance.getPreferenceStore().putString("SD_URI",
                            savedSdUri);
                }
            }
        }
    }

    public static synchronized ExternalStorage getInstance(Context context) {
        if (instance == null)
            instance = new ExternalStorage(context.getApplicationContext());

        return instance;
    }

    /**
     * Scans the top level of the tree. The filter collects matching files itself and returns true
     * only for subdirectories that are neither hidden nor media folders, so listFiles yields just
     * the directories to descend into. For example, "a.APK", "DCIM/", ".cache/" and "Download/"
     * give "a.APK" added and only "Download" returned. Names are lowercased before matching, so
     * formats must be lowercase.
     */
    private void collectFiles(final List<String> fileList, File dir, final String... formats) {
        File[] listFiles = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (scanCancelled) {
                    return false;
                }

                String name = pathname.getName();
                if (pathname.isDirectory()) {
                    return !name.startsWith(".") && !isMediaFolder(name);
                } else {
                    for (String format : formats) {
                        if (name.toLowerCase().endsWith(format)) {
                            fileList.add(pathname.getAbsolutePath());
                        }
                    }

                    return false;
                }
            }
        });

        // listFiles returns null for an unreadable path or a non-directory, which ends this
        // branch.
        if (listFiles != null) {
            for (File file : listFiles) {
                if (scanCancelled) {
                    return;
                }

                // Lower levels use collectFilesDeep, which skips hidden folders but not media
                // names.
                collectFilesDeep(fileList, file, formats);
            }
        }
    }

    /**
     * Returns the first child directory whose name matches exactly, including case; null if the
     * parent is null, missing, or has no such child.
     */
    private DocumentFile findDocumentDirectory(DocumentFile file, String name) {
        if (file == null || !file.exists()) {
            return null;
        }

        for (DocumentFile childFile : file.listFiles()) {
            if (childFile.isDirectory() && childFile.getName().equals(name)) {
                return childFile;
            }
        }

        return null;
    }

    /**
     * Builds the candidate list with fixed mount points first, then root-plus-suffix paths, and
     * returns the first path that exists. Returns null if none exists.
     */
    private String findExistingSdPath(String storageRoot) {
        ArrayList<String> paths = new ArrayList<>();

        for (int i = 0; i < sdCardMountPaths.length; ++i) {
            paths.add(sdCardMountPaths[i]);
        }

        for (int i = 0; i < sdCardSuffixes.length; ++i) {
            paths.add(storageRoot + sdCardSuffixes[i]);
        }

        for (String path : paths) {
            if (new File(path).exists()) {
                return path;
            }
        }

        return null;
    }

    /**
     * Same matching as collectFiles without the media-folder exclusion. It recurses once per
     * directory level and checks the cancel flag in the filter and between subdirectories.
     */
    private void collectFilesDeep(final List<String> fileList, File dir, final String... formats) {
        File[] listFiles = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (scanCancelled) {
                    return false;
                }

                if (pathname.isDirectory()) {
                    return !pathname.getName().startsWith(".");
                } else {
                    for (String format : formats) {
                        if (pathname.getName().toLowerCase().endsWith(format)) {
                            fileList.add(pathname.getAbsolutePath());
                        }
                    }

                    return false;
                }
            }
        });

        if (listFiles != null) {
            for (File file : listFiles) {
                if (scanCancelled) {
                    return;
                }

                collectFilesDeep(fileList, file, formats);
            }
        }
    }

    private boolean isMediaFolder(String name) {
        for (String mName : mediaDirNames) {
            if (mName.equalsIgnoreCase(name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Total equals block count times block size. Before JELLY_BEAN_MR2 the int getters are widened
     * before multiplying: 4,000,000 blocks × 4096 = 16,384,000,000 would overflow int. StatFs
     * rejects an invalid path with IllegalArgumentException, which yields 0.
     */
    private long getTotalBytes(String path) {
        try {
            StatFs statFs = new StatFs(path);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return (long) statFs.getBlockCount() * statFs.getBlockSize();
            } else {
                return statFs.getBlockCountLong() * statFs.getBlockSizeLong();
            }
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /**
     * Used space is (total − free blocks) × block size; the cast widens the int difference before
     * the multiply.
     */
    private long getUsedBytes(String path) {
        try {
            StatFs statFs = new StatFs(path);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return (long) (statFs.getBlockCount() - statFs.getFreeBlocks()) * statFs.getBlockSize();
            } else {
                return (statFs.getBlockCountLong() - statFs.getFreeBlocksLong()) * statFs.getBlockSizeLong();
            }
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /**
     * getFreeBlocks includes blocks reserved for the system, so this can exceed what an app can
     * actually write.
     */
    private long getFreeBytes(String path) {
        try {
            StatFs statFs = new StatFs(path);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return (long) statFs.getFreeBlocks() * statFs.getBlockSize();
            } else {
                return statFs.getFreeBlocksLong() * statFs.getBlockSizeLong();
            }
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /**
     * Relies on the constructor having filled storageRoot.
     */
    private File getStorageRootFile() {
        return new File(storageRoot);
    }

    /**
     * May return null; listApkFiles treats null as an empty result.
     */
    private File getSdCardFile() {
        return sdCardFile;
    }

    // sd card
    public DocumentFile findDocumentFile(Context context, String fullPath) {
        File file = new File(fullPath);
        if (!file.exists() || file.isDirectory())
            return null;

        DocumentFile documentFile = DocumentFile.fromTreeUri(context, sdTreeUri);
        // The +1 drops the slash after the SD root, so fullPath must begin with sdCardPath
        // followed by a separator.
        String relPath = fullPath.substring(sdCardPath.length() + 1, fullPath.length());
        String[] dirNames = relPath.split("/");
        for (int i = 0; i < dirNames.length; ++i) {
            String name = dirNames[i];
            if (i == dirNames.length - 1)  {
                documentFile = findDocumentFileChild(documentFile, name);
            } else {
                documentFile = findDocumentDirectory(documentFile, name);
            }

            if (documentFile == null || !documentFile.exists())
                return null;
        }

        return documentFile;
    }

    /**
     * Returns the first child that is a file and whose name matches exactly; null for a null
     * parent or no match.
     */
    public DocumentFile findDocumentFileChild(DocumentFile parent, String name) {
        if (parent == null)
            return null;

        DocumentFile[] files = parent.listFiles();
        if (files != null && files.length > 0) {
            for (DocumentFile file : files) {
                if (file.getName().equals(name) && file.isFile()) {
                    return file;
                }
            }
        }

        return null;
    }

    public ArrayList<String> listApkFiles(File dir) {
        // Clearing the flag here discards any cancel issued before the scan began.
        scanCancelled = false;
        ArrayList<String> list = new ArrayList<>();
        if (dir != null) {
            collectFiles(list, dir, ".apk");
        }

        return list;
    }

    public void cancelScan() {
        // Running scans stop at their next check and return the paths found so far.
        scanCancelled = true;
    }

    public void showPermissionDialog(AppCompatActivity activity) {
        // Does nothing when no SD card was found, because the dialog needs the card path.
        if (sdCardFile == null) return;
        PermissionDialog dlg = PermissionDialog.newInstance(sdCardPath);
        dlg.show(activity.getSupportFragmentManager(), "permission_dialog");
    }

    public boolean isOnSdCard(String path) {
        // A substring test rather than a prefix test, so the SD path anywhere in the given path
        // counts.
        return !TextUtils.isEmpty(sdCardPath) && !TextUtils.isEmpty(path) && path.contains(sdCardPath);
    }

    public String getStorageRoot() {
        if (TextUtils.isEmpty(storageRoot)) {
            storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        return storageRoot;
    }

    public String getSdCardPath() {
        // Empty or null values are resolved again on each call, so a card that was absent earlier
        // can still be found later.
        if (TextUtils.isEmpty(sdCardPath)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                sdCardPath = findExistingSdPath(getStorageRoot());
            } else {
                // Index 0 is the primary volume and index 1 the first secondary one; an entry is
                // null when that volume is unavailable. Trimming at "/Android/data" turns
                // "/storage/ABCD-1234/Android/data/pkg/files" into "/storage/ABCD-1234".
                File[] paths = ContextCompat.getExternalFilesDirs(context, null);
                if (paths.length == 1) {
                    return null;
                } else {
                    if (paths[1] == null) {
                        return null;
                    } else {
                        sdCardPath = paths[1].getAbsolutePath().split("/Android/data")[0];
                    }
                }
            }
        }

        if (sdCardFile == null) {
            sdCardFile = sdCardPath != null ? new File(sdCardPath) : null;
        }

        return sdCardPath;
    }

    public boolean hasSdCardFile() {
        // Requires Lollipop as well, matching the API level at which the constructor restores the
        // tree URI.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && sdCardFile != null;
    }

    public boolean restoreSdUri() {
        // Unlike the constructor, this does not check persisted permissions; any non-empty saved
        // value counts as restored.
        savedSdUri = ServiceLocator.instance.getPreferenceStore().getString(
                "SD_URI", null);
        sdTreeUri = TextUtils.isEmpty(savedSdUri) ? null : Uri.parse(savedSdUri);

        return sdTreeUri != null;
    }

    public ArrayList<String> listAllApkFiles() {
        scanCancelled = false;
        // Internal storage results come first, then the SD card's, which a cancel meanwhile skips.
        ArrayList<String> rootList = listApkFiles(getStorageRootFile());
        ArrayList<String> sdList = scanCancelled ? new ArrayList<String>() : listApkFiles(getSdCardFile());
        if (sdList.size() != 0) {
            rootList.addAll(sdList);
        }

        return rootList;
    }

    public long getRootTotalBytes() {
        return getTotalBytes(Environment.getRootDirectory().getAbsolutePath());
    }

    public long getDataTotalBytes() {
        return getTotalBytes(Environment.getDataDirectory().getAbsolutePath());
    }

    public long getDataUsedBytes() {
        return getUsedBytes(Environment.getDataDirectory().getAbsolutePath());
    }

    public long getDataFreeBytes() {
        return getFreeBytes(Environment.getDataDirectory().getAbsolutePath());
    }

    public boolean isSdCardMounted() {
        String path = getSdCardPath();
        if (path != null) {
            File file = new File(path);
            // From KitKat only MEDIA_MOUNTED counts. Older versions also accept MEDIA_UNKNOWN,
            // which EnvironmentCompat reports when it cannot determine the state of the path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (EnvironmentCompat.getStorageState(file).equals(Environment.MEDIA_MOUNTED)) {
                    return true;
                }
            } else {
                if (EnvironmentCompat.getStorageState(file).equals(Environment.MEDIA_MOUNTED) ||
                        EnvironmentCompat.getStorageState(file).equals(Environment.MEDIA_UNKNOWN)) {
                    return true;
                }
            }
        }

        return false;
    }
}
