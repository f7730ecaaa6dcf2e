package com.cyleto.spintowinslots.http;

import android.content.Context;

import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.model.initialize.Game;
import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.cyleto.spintowinslots.util.IOUtils;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Callback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipInputStream;

/**
 * The app's HTTP access: one okhttp client with an HTTP cache in the cache dir, the content URL
 * scheme (images are {@code <contentEndpoint>/<name>.png}, game zips
 * {@code <contentEndpoint>/games2016/<id>/<id>.zip}) and the downloaded game zips.
 */
public final class Client {

    private static final String TAG = "Client";
    private static final long HTTP_CACHE_BYTES = 10 * 1024 * 1024;
    /** Frames of a game's animated lobby icon, named games2016/<id>/<id>_anim-1..N. */
    private static final int GAME_ICON_FRAMES = 4;
    /** Frames of the token holder background, named <base>-1..16 like the other animations. */
    private static final int TOKENS_BACKGROUND_FRAMES = 16;

    private static OkHttpClient sClient;

    private Client() {
    }

    /**
     * Each caller gets its own copy of the shared client (same connection pool and cache), so a
     * timeout set on it stays with that call. flushCache gives a copy that bypasses the cache.
     */
    public static synchronized OkHttpClient get(boolean flushCache) {
        if (sClient == null) {
            sClient = new OkHttpClient();
            sClient.setConnectTimeout(15, TimeUnit.SECONDS);
            sClient.setReadTimeout(30, TimeUnit.SECONDS);
            try {
                sClient.setCache(new Cache(new File(SpinToWinSlots.APP.getCacheDir(), "http"), HTTP_CACHE_BYTES));
            } catch (IOException e) {
                IOUtils.log(TAG, "No HTTP cache", e);
            }
        }
        OkHttpClient client = sClient.clone();
        if (flushCache) {
            client.setCache(null);
        }
        return client;
    }

    /** Writes what the HTTP cache holds in memory out to its files. */
    public static synchronized void flushCaches() {
        if (sClient != null && sClient.getCache() != null) {
            try {
                sClient.getCache().flush();
            } catch (IOException e) {
                IOUtils.log(TAG, "Flushing the HTTP cache failed", e);
            }
        }
    }

    //--------------------------------------------------------------------------
    //  Images
    //--------------------------------------------------------------------------

    /**
     * A missing (null) name's URL: a file that is not there, so its load fails and calls back as
     * any image that cannot be had does (Picasso starts no load, and calls nothing, for null).
     */
    private static final String NO_IMAGE = "file:///no-image.png";

    /** The URL of a content image; absolute URLs come back unchanged, null gives NO_IMAGE. */
    public static String getImageURL(String baseUrl, String imageName) {
        if (imageName == null) {
            return NO_IMAGE;
        }
        if (isAbsolute(imageName)) {
            return imageName;
        }
        return baseUrl + "/" + imageName + ".png";
    }

    /** The same, under the content endpoint of the initialize answer. */
    public static String getImageURL(String imageName) {
        if (isAbsolute(imageName)) {
            return imageName;
        }
        return getImageURL(Initialize.get(true).getData().getContentEndpoint(), imageName);
    }

    private static boolean isAbsolute(String imageName) {
        return imageName != null && (imageName.startsWith("http://") || imageName.startsWith("https://")
                || imageName.startsWith("file:"));
    }

    /**
     * Names the images of a game and queues each for preloading. The animated icon list starts
     * with two entries that are not frames (the icon and the loading image); the lobby skips them.
     */
    public static Game.ImageUrls preloadGameImage(String endpoint, String gameId, Initialize initialize,
                                                  Context context, Callback callback) {
        String base = "games2016/" + gameId + "/" + gameId;
        Game.ImageUrls imageUrls = new Game.ImageUrls();
        imageUrls.setMainIcon(base + "_icon");
        imageUrls.setLoadingImage(base + "_loading");
        imageUrls.setWallImage1(base + "_wall1");
        imageUrls.setWallImage2(base + "_wall2");
        ArrayList<String> names = imageUrls.getAnimatedIconImages();
        names.add(imageUrls.getMainIcon());
        names.add(imageUrls.getLoadingImage());
        for (String name : new String[] {imageUrls.getMainIcon(), imageUrls.getLoadingImage(),
                imageUrls.getWallImage1(), imageUrls.getWallImage2()}) {
            Initialize.preloadFetch(context, endpoint, name, callback);
        }
        for (int i = 1; i <= GAME_ICON_FRAMES; i++) {
            names.add(base + "_anim-" + i);
            Initialize.preloadFetch(context, endpoint, base + "_anim-" + i, callback);
        }
        return imageUrls;
    }

    /** The frame names baseName-1..16 of the token holder background, each queued for preloading. */
    public static List<String> preloadTokensBackground(String endpoint, String baseName, Context context, Callback callback) {
        List<String> frames = new ArrayList<String>();
        for (int i = 1; i <= TOKENS_BACKGROUND_FRAMES; i++) {
            frames.add(baseName + "-" + i);
            Initialize.preloadFetch(context, endpoint, baseName + "-" + i, callback);
        }
        return frames;
    }

    //--------------------------------------------------------------------------
    //  Game zips
    //--------------------------------------------------------------------------

    public static String getGameLoadUrl(String contentEndpoint, String gameId) {
        return contentEndpoint + "/games2016/" + gameId + "/" + gameId + ".zip";
    }

    /**
     * Blocking: downloads the zip into the cache dir. Returns the key for getCachedGame (the URL
     * itself), or null when it could not be fetched and no earlier copy is stored.
     */
    public static String preloadGame(String zipUrl) {
        if (zipUrl == null) {
            return null;
        }
        File file = gameFile(zipUrl);
        File part = new File(file.getPath() + ".part");
        Response response = null;
        try {
            response = get(true).newCall(new Request.Builder().get().url(zipUrl).build()).execute();
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + zipUrl);
            }
            OutputStream out = new FileOutputStream(part);
            try {
                IOUtils.copy(response.body().byteStream(), out);
            } finally {
                IOUtils.close(out);
            }
            if (!part.renameTo(file)) {
                throw new IOException("Could not store " + file);
            }
        } catch (IOException e) {
            IOUtils.log(TAG, "Game download failed", e);
            part.delete();
        } finally {
            if (response != null) {
                IOUtils.close(response.body());
            }
        }
        return file.exists() ? zipUrl : null;
    }

    /** The stored zip of a key from preloadGame, or null when there is none. */
    public static ZipInputStream getCachedGame(String key) {
        if (key == null || !gameFile(key).exists()) {
            return null;
        }
        try {
            return new ZipInputStream(new BufferedInputStream(new FileInputStream(gameFile(key))));
        } catch (IOException e) {
            IOUtils.log(TAG, "Cached game unreadable", e);
            return null;
        }
    }

    private static File gameFile(String zipUrl) {
        File dir = new File(SpinToWinSlots.APP.getCacheDir(), "games");
        dir.mkdirs();
        return new File(dir, Integer.toHexString(zipUrl.hashCode()) + ".zip");
    }
}
