package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Replaces xUtils' BitmapUtils (outside code that cannot be had): shows an image from an http(s)
 * URL or a file path in a view (an ImageView's image, any other view's background). A hit in the
 * memory cache shows at once; otherwise the configured loading image shows while a worker thread
 * reads the image (http: from the disk cache while younger than the cache expiry, else downloaded
 * into it), then the image, or the configured failed image, is shown on the main looper, unless
 * the view was given another URI meanwhile. Instances with the same disk cache directory (default:
 * the app's cache dir/xBitmapCache) share one memory cache, sized by the first one's percentage of
 * the JVM's maximum memory.
 */
public class BitmapUtils {

    private static final Map<String, LruCache<String, Bitmap>> MEMORY_CACHES = new HashMap<String, LruCache<String, Bitmap>>();
    private static final Map<View, String> PENDING = new WeakHashMap<View, String>();
    private static final ExecutorService LOADERS = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "BitmapUtils");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Context context;
    private final File diskCacheDir;
    private final LruCache<String, Bitmap> memoryCache;
    private int loadingImage;
    private int loadFailedImage;
    private long cacheExpiry = 30L * 24 * 60 * 60 * 1000;

    public BitmapUtils(Context context) {
        this(context, null, 0.25f);
    }

    /** diskCachePath null: the default directory; memoryCacheSizePercent: share of the JVM's maximum memory. */
    public BitmapUtils(Context context, String diskCachePath, float memoryCacheSizePercent) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.diskCacheDir = diskCachePath != null ? new File(diskCachePath) : new File(context.getCacheDir(), "xBitmapCache");
        synchronized (MEMORY_CACHES) {
            LruCache<String, Bitmap> cache = MEMORY_CACHES.get(diskCacheDir.getAbsolutePath());
            if (cache == null) {
                cache = new LruCache<String, Bitmap>(Math.max(1, (int) (Runtime.getRuntime().maxMemory() * memoryCacheSizePercent))) {
                    @Override
                    protected int sizeOf(String key, Bitmap value) {
                        return value.getByteCount();
                    }
                };
                MEMORY_CACHES.put(diskCacheDir.getAbsolutePath(), cache);
            }
            memoryCache = cache;
        }
    }

    public void configDefaultLoadingImage(int resId) {
        loadingImage = resId;
    }

    public void configDefaultLoadFailedImage(int resId) {
        loadFailedImage = resId;
    }

    /** How long (ms) a downloaded image is read from the disk cache before it is fetched again. */
    public void configDefaultCacheExpiry(long expiry) {
        cacheExpiry = expiry;
    }

    /** Call on the main thread. */
    public <T extends View> void display(final T container, final String uri) {
        if (uri == null || uri.length() == 0) {
            PENDING.remove(container);
            showResource(container, loadFailedImage);
            return;
        }
        Bitmap cached = memoryCache.get(uri);
        if (cached != null) {
            PENDING.remove(container);
            showBitmap(container, cached);
            return;
        }
        showResource(container, loadingImage);
        PENDING.put(container, uri);
        final Handler main = new Handler(Looper.getMainLooper());
        final long expiry = cacheExpiry;
        LOADERS.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(uri, expiry);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) memoryCache.put(uri, bitmap);
                        if (!uri.equals(PENDING.get(container))) return;
                        PENDING.remove(container);
                        if (bitmap != null) {
                            showBitmap(container, bitmap);
                        } else {
                            showResource(container, loadFailedImage);
                        }
                    }
                });
            }
        });
    }

    /** Forgets the memory and disk copies of every image. */
    public void clearCache() {
        clearMemoryCache();
        clearDiskCache();
    }

    /** Forgets the memory and disk copies of one image, so that it is read again. */
    public void clearCache(String uri) {
        memoryCache.remove(uri);
        diskFile(uri).delete();
    }

    public void clearDiskCache() {
        File[] files = diskCacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public void clearMemoryCache() {
        memoryCache.evictAll();
    }

    private Bitmap load(String uri, long expiry) {
        if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
            return decode(uri);
        }
        File file = diskFile(uri);
        if (!file.isFile() || System.currentTimeMillis() - file.lastModified() > expiry) {
            if (!download(uri, file)) return null;
        }
        return decode(file.getPath());
    }

    // Read through a stream: under Robolectric's native graphics on Java 17, BitmapFactory.decodeFile throws
    private static Bitmap decode(String path) {
        try {
            InputStream in = new FileInputStream(path);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private boolean download(String uri, File file) {
        HttpURLConnection connection = null;
        File temp = new File(file.getPath() + ".tmp");
        try {
            diskCacheDir.mkdirs();
            connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setConnectTimeout(15 * 1000);
            connection.setReadTimeout(15 * 1000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return temp.renameTo(file);
        } catch (IOException e) {
            temp.delete();
            return false;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private File diskFile(String uri) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(uri.getBytes("UTF-8"));
            return new File(diskCacheDir, String.format("%032x", new BigInteger(1, digest)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void showBitmap(View view, Bitmap bitmap) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else {
            view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
        }
    }

    private static void showResource(View view, int resId) {
        if (resId == 0) return;
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        } else {
            view.setBackgroundResource(resId);
        }
    }
}
