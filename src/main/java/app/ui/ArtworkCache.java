/*
 * Loads remote artwork bitmaps through three layers: an in-memory BitmapCache, a disk directory
 * under the app cache named by a hash of the URL, and an HTTP download. Callers normalize a URL
 * first. load then runs at most one fetch per URL on a chosen pool, sharing a CompletableFuture
 * through inFlight. fetchBitmap does the actual work and fills both caches, and every 24th disk
 * write calls trimDiskCache to keep the newest files under a size cap.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Comparator;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

public final class ArtworkCache {
    public final Handler handler;
    public final File cacheDir;
    public final ExecutorService largeExecutor = Executors.newFixedThreadPool(2);
    public final ExecutorService smallExecutor = Executors.newFixedThreadPool(2);
    public final ExecutorService defaultExecutor = Executors.newFixedThreadPool(6);
    /**
     * Maps a normalized URL to the future of the fetch producing it; load depends on putIfAbsent
     * here so only one fetch runs per URL.
     */
    public final ConcurrentHashMap<String, CompletableFuture<Bitmap>> inFlight = new ConcurrentHashMap<>();
    public final AtomicInteger writeCounter = new AtomicInteger();
    public final BitmapCache memoryCache = new BitmapCache(32 * 1024 * 1024);

    public ArtworkCache(Context context, Handler handler) {
        this.handler = handler;
        cacheDir = new File(context.getCacheDir(), "artwork");
        cacheDir.mkdirs();
        // The task is only queued, so construction returns without waiting for it.
        defaultExecutor.execute(new DelegatingRunnable(this, 0));
    }

    /**
     * Returns an absolute https URL or "". Null, empty, "null" and non-https input give "", and a
     * leading slash is resolved against the streambox.host setting. TMDB image URLs get a size picked
     * from width: e.g. 400 rewrites /t/p/original/ to /t/p/w342/, 300 gives w300, 200 gives w185
     * and 800 gives w780.
     */
    public static String normalizeUrl(int width, String rawUrl) {
        String url = rawUrl == null || rawUrl.isEmpty() || "null".equals(rawUrl) ? "" : 
                (rawUrl.startsWith("/") ? System.getProperty("streambox.host", "https://api.catalog.example") + rawUrl : rawUrl);
        if (!url.startsWith("https://")) {
            return "";
        }
        if (url.startsWith("https://image.tmdb.org/t/p/")) {
            String tmdbSize = width >= 1200 ? "w1280" : width >= 600 ? "w780" :
                    width == 300 ? "w300" : width > 300 ? "w342" : "w185";
            return url.replaceFirst("/t/p/(?:w[0-9]+|original)/", "/t/p/" + tmdbSize + "/");
        }
        return url;
    }

    /**
     * Reads only the bounds first, then doubles inSampleSize until the image fits within 2×width
     * by 3×width. E.g. width 300 and a 2000×3000 file try 1, 2 and 4, then decode at 500×750.
     * Returns null when the file is not a decodable image.
     */
    public static Bitmap decodeSampled(File file, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = 1;
        int maxHeight = width * 3;
        int maxWidth = width * 2;
        while (options.outWidth / options.inSampleSize > maxWidth || options.outHeight / options.inSampleSize > maxHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    /**
     * While an entry exists for url, later calls only attach their callback, and only the caller
     * whose future won putIfAbsent submits work. A null callback, as prefetch passes, just warms
     * the caches.
     */
    public void load(String url, int width, ExecutorService executor, Consumer<Bitmap> callback) {
        CompletableFuture<Bitmap> future = new CompletableFuture<>();
        CompletableFuture<Bitmap> inFlightFuture = inFlight.putIfAbsent(url, future);
        CompletableFuture<Bitmap> request = inFlightFuture != null ? inFlightFuture : future;
        if (callback != null) {
            request.thenAccept(new BitmapDeliveryConsumer(this, callback, 0));
        }
        if (inFlightFuture != null) {
            return;
        }
        executor.execute(new ActionRunnable(this, future, url, width, 0));
    }

    /**
     * Blocks the calling thread. Any exception, undecodable data or an oversized download yields
     * null, and a null result is never stored.
     */
    public Bitmap fetchBitmap(int width, String url) {
        Bitmap cached = memoryCache.get(url);
        if (cached != null) {
            return cached;
        }
        File diskFile = null;
        File tempFile = null;
        HttpURLConnection connection = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // Disk file name: URL-safe, unwrapped Base64 of the URL's SHA-256
            String fileName = Base64.encodeToString(digest.digest(url.getBytes(StandardCharsets.UTF_8)), Base64.URL_SAFE | Base64.NO_WRAP);
            diskFile = new File(cacheDir, fileName);
            Bitmap bitmap = diskFile.isFile() ? ArtworkCache.decodeSampled(diskFile, width) : null;
            if (bitmap != null) {
                // A disk hit refreshes the modification time, so trimDiskCache's newest-first
                // order keeps recently used art.
                diskFile.setLastModified(System.currentTimeMillis());
            }
            if (bitmap == null) {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(4500);
                connection.setReadTimeout(6500);
                // Downloads go to a .tmp file in the same directory, so a partial file never sits
                // under the final name.
                tempFile = File.createTempFile("art-", ".tmp", cacheDir);
                try (InputStream input = connection.getInputStream();
                     OutputStream output = new FileOutputStream(tempFile)) {
                    byte[] buffer = new byte[8192];
                    int readTotal = 0;
                    int bytesRead;
                    while ((bytesRead = input.read(buffer)) != -1) {
                        readTotal += bytesRead;
                        // Give up on images larger than 5 MiB
                        if (readTotal > 5 * 1024 * 1024) {
                            return null;
                        }
                        output.write(buffer, 0, bytesRead);
                    }
                }
                bitmap = ArtworkCache.decodeSampled(tempFile, width);
                // The temp file is decoded before it is renamed into place, so only decodable
                // images enter the disk cache. A failed rename still returns the bitmap but skips
                // the write count.
                if (bitmap != null && tempFile.renameTo(diskFile) && writeCounter.incrementAndGet() % 24 == 0) {
                    trimDiskCache();
                }
            }
            if (bitmap != null) {
                memoryCache.put(url, bitmap);
            }
            return bitmap;
        } catch (Exception ignored) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // After a successful rename nothing is left at the temp path. Otherwise this removes
            // partial, oversized or undecodable downloads, including after the early return.
            if (tempFile != null) {
                tempFile.delete();
            }
        }
    }

    /**
     * Checker is consulted last, so it is skipped when the URL is empty or already in memory.
     */
    public void prefetch(String url, int width, BooleanSupplier checker) {
        String normalized = ArtworkCache.normalizeUrl(width, url);
        boolean shouldPrefetch = !normalized.isEmpty()
                && memoryCache.get(normalized) == null
                && checker.getAsBoolean();
        if (!shouldPrefetch) {
            return;
        }
        // E.g. width 300 uses smallExecutor, 640 or more uses largeExecutor, and 200 or 400 use
        // defaultExecutor.
        ExecutorService executor = width == 300 ? smallExecutor : width >= 640 ? largeExecutor : defaultExecutor;
        load(normalized, width, executor, null);
    }

    public void trimDiskCache() {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        // Newest first; everything past 128 MiB is deleted
        java.util.Arrays.sort(files, Comparator.comparingLong(new FileModifiedTimeFunction()).reversed());
        long totalSize = 0;
        for (File file : files) {
            // Skipping .tmp names keeps in-progress downloads out of both the total and the
            // deletions.
            if (!file.getName().endsWith(".tmp")) {
                totalSize += file.length();
                // Deleted files still count toward the running total, so every older file after
                // the cap is deleted too. E.g. sizes 100, 20 and 10 MiB reach 100, 120 and 130,
                // and only the third is deleted.
                if (totalSize > 128 * 1024 * 1024) {
                    file.delete();
                }
            }
        }
    }
}
