/*
 * Loads app icons into ImageViews on background threads, backed by a process-wide LRU cache of
 * drawables. displayImage loads an installed package's icon by package name, and displayApkIcon
 * loads an APK file's icon under a key the caller picks. Both tag the view with the key and show
 * the cached icon, or clear it on a miss, before starting an AsyncTask on the shared thread pool.
 * The task checks again, before loading and before showing, that the view's tag still equals its
 * key, so a reused list row never gets another item's icon. Icons wider than
 * list_item_app_icon_size are shrunk to a square of that size before caching.
 */
package com.gn.clean.codebase.image;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.gn.clean.codebase.R;

import java.lang.ref.WeakReference;
import java.util.concurrent.RejectedExecutionException;

public class ImageLoader {

    /**
     * Static, so one cache is shared by every user of the singleton; created once by initCache.
     */
    private static LruCache<String, Drawable> cache;
    private static ImageLoader instance;

    private Context context;
    private PackageManager packageManager;

    private ImageLoader(Context context) {

        this.context = context;
        this.packageManager = context.getPackageManager();

        initCache();
    }

    /**
     * Synchronized so concurrent first calls build one instance; only the first caller's context
     * is kept.
     */
    public static synchronized ImageLoader getInstance(Context context) {

        if (instance == null) {

            instance = new ImageLoader(context);
        }

        return instance;
    }

    /**
     * Returns null on a miss or after eviction.
     */
    public Drawable getCachedDrawable(String key) {

        return cache.get(key);
    }

    protected void initCache() {

        if (cache == null) {

            // Counted in the units sizeOf returns, intrinsic width times height, so 2,097,152
            // pixels, e.g. 512 icons of 64x64 (4096 each).
            final int maxSize = 2 * 1024 * 1024;

            cache = new LruCache<String, Drawable>(maxSize) {

                protected int drawableSize(String key, Drawable drawable) {

                    return drawable.getIntrinsicHeight() * drawable.getIntrinsicWidth();
                }

                @Override
                protected int sizeOf(String key, Drawable drawable) {

                    return drawableSize(key, drawable);
                }
            };
        }
    }

    public void displayImage(String key, ImageView imageView) {

        imageView.setTag(key);

        Drawable cachedIcon = cache.get(key);

        // On a miss this sets null, clearing any icon left from the view's earlier use while the
        // load runs.
        imageView.setImageDrawable(cachedIcon);

        if (cachedIcon == null) {

            PackageIconTask task = new PackageIconTask(key, imageView);

            try {
                // If the pool rejects the task or memory runs out, no icon is loaded and the view
                // stays blank until the next call.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } catch (OutOfMemoryError e) {

            } catch (RejectedExecutionException e) {

            }
        }
    }

    public void displayApkIcon(String apkPath, String key, ImageView imageView) {

        imageView.setTag(key);

        Drawable cachedIcon = cache.get(key);

        imageView.setImageDrawable(cachedIcon);

        if (cachedIcon == null) {

            ApkIconTask task = new ApkIconTask(apkPath, key, imageView);

            try {

                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } catch (OutOfMemoryError e) {

            } catch (RejectedExecutionException e) {

            }
        }
    }

    /**
     * Clears the shared cache for every user of the loader.
     */
    public void clearCache() {

        cache.evictAll();
    }

    private class PackageIconTask extends AsyncTask<Void, Void, Drawable> {

        private final WeakReference<ImageView> imageViewReference;
        private final String packageName;

        public PackageIconTask(String packageName, ImageView imageView) {

            this.imageViewReference = new WeakReference<ImageView>(imageView);
            this.packageName = packageName;
        }

        /**
         * Only BitmapDrawables are scaled, and only width is compared; e.g. a 192-pixel icon with
         * a 48-pixel dimension becomes 48x48 without filtering. Other drawables are returned
         * unchanged.
         */
        private Drawable scaleIcon(Context context, Drawable icon) {

            if (icon instanceof BitmapDrawable) {

                Bitmap src = ((BitmapDrawable) icon).getBitmap();

                int size = src.getWidth();

                int maxSize = context.getResources().getDimensionPixelSize(
                        R.dimen.list_item_app_icon_size);

                if (size > maxSize) {

                    Bitmap ret = Bitmap.createScaledBitmap(src, maxSize, maxSize, false);

                    return new BitmapDrawable(context.getResources(), ret);
                }
            }

            return icon;
        }

        protected Drawable loadInstalledIcon(Void... params) {

            final ImageView imageView = imageViewReference.get();

            // The tag is set by displayImage; if the view was collected or now shows another key,
            // the task cancels itself instead of loading.
            if (imageView != null && imageView.getTag().equals(packageName)) {

                Drawable icon = null;

                try {
                    icon = packageManager.getApplicationIcon(packageName);

                    if (icon == null) {

                        return null;
                    }

                    Drawable scaledIcon = scaleIcon(context, icon);

                    // Cached from the background thread; the support LruCache synchronizes its
                    // operations.
                    cache.put(packageName, scaledIcon);

                    return scaledIcon;

                } catch (PackageManager.NameNotFoundException | IllegalArgumentException e) {

                    e.printStackTrace();

                    return null;
                }

            } else {

                // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the view
                // is left alone.
                cancel(true);

                return null;
            }
        }

        protected void showIcon(Drawable icon) {

            if (imageViewReference != null) {

                final ImageView imageView = imageViewReference.get();

                if (imageView != null && imageView.getTag().equals(packageName)) {

                    if (icon != null) {

                        imageView.setImageDrawable(icon);

                    } else {

                        // Package tasks show a generic APK drawable when no icon was loaded.
                        imageView.setImageResource(R.drawable.ic_file_apk);
                    }
                }
            }
        }

        @Override
        protected Drawable doInBackground(Void... params) {

            return loadInstalledIcon(params);
        }

        @Override
        protected void onPostExecute(Drawable icon) {

            showIcon(icon);
        }
    }

    private class ApkIconTask extends AsyncTask<Void, Void, Drawable> {

        private final WeakReference<ImageView> imageViewReference;
        private final String cacheKey;
        private final String apkPath;

        public ApkIconTask(String apkPath, String cacheKey, ImageView imageView) {

            this.imageViewReference = new WeakReference<ImageView>(imageView);
            this.cacheKey = cacheKey;
            this.apkPath = apkPath;
        }

        private Drawable scaleIcon(Context context, Drawable icon) {

            if (icon instanceof BitmapDrawable) {

                Bitmap src = ((BitmapDrawable) icon).getBitmap();

                int size = src.getWidth();

                int maxSize = context.getResources().getDimensionPixelSize(
                        R.dimen.list_item_app_icon_size);

                if (size > maxSize) {

                    Bitmap ret = Bitmap.createScaledBitmap(src, maxSize, maxSize, false);

                    return new BitmapDrawable(context.getResources(), ret);
                }
            }

            return icon;
        }

        protected Drawable loadApkIcon(Void... params) {

            final ImageView imageView = imageViewReference.get();

            if (imageView != null && imageView.getTag().equals(cacheKey)) {

                // Returns null when the file cannot be parsed as an archive; then no icon is
                // cached or shown.
                PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkPath, 0);

                if (packageInfo == null) {

                    return null;
                }

                // Point the archive's application info at the file so its icon can be loaded
                packageInfo.applicationInfo.sourceDir = apkPath;
                packageInfo.applicationInfo.publicSourceDir = apkPath;

                Drawable icon = packageInfo.applicationInfo.loadIcon(packageManager);

                if (icon == null) {

                    return null;
                }

                Drawable scaledIcon = scaleIcon(context, icon);

                cache.put(cacheKey, scaledIcon);

                return scaledIcon;

            } else {

                cancel(true);

                return null;
            }
        }

        protected void showIcon(Drawable icon) {

            // Unlike PackageIconTask, a null icon here leaves the view as it is, with no fallback
            // drawable.
            if (imageViewReference != null && icon != null) {

                final ImageView imageView = imageViewReference.get();

                if (imageView != null && imageView.getTag().equals(cacheKey)) {

                    imageView.setImageDrawable(icon);
                }
            }
        }

        @Override
        protected Drawable doInBackground(Void... params) {

            return loadApkIcon(params);
        }

        @Override
        protected void onPostExecute(Drawable icon) {

            showIcon(icon);
        }
    }

}
