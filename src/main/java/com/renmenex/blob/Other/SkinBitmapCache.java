/*
 * Loads skin images as circular bitmaps and keeps them in two size-bounded LRU caches, one for
 * free skins and one for premium skins. A single instance is built on the first getInstance call.
 * It lists the bundled asset folders and adds the free, seasonal and size skins to
 * SkinConfig.skinRegistry. getBitmap returns names found in the free asset folder at once, reading
 * the asset on a cache miss; for any other name it returns null and later passes a scaled, cropped
 * bitmap to the callback. The unlock methods keep a per-name flag in shared preferences for names
 * in SkinConfig.lockedSkins.
 */
package com.renmenex.blob.Other;

import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.view.View;

import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.ShopItem;
import com.renmenex.blob.Models.RewardType;
import com.renmenex.blob.Models.ItemInfo;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Class for loading bitmaps
 */

public class SkinBitmapCache {

    /**
     * Set inside the constructor and again in getInstance. The cache methods reach their caches
     * and helpers through this field rather than through this.
     */
    private static SkinBitmapCache instance = null;

    public interface BitmapCallback {
        void onLoaded(Bitmap bitmap);
    }

    public List<String> freeSkinFiles = null;
    private String[] premSkinFiles = null;

    /**
     * Holds the free asset names without their .png suffix. getBitmap uses it to choose between
     * the synchronous asset read and the asynchronous loader.
     */
    private HashSet<String> freeSkinSet = new HashSet<>();

    //Simple detection memory and cache size
    final int maxCacheKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
    /**
     * Both caches get this budget in kilobytes, so together they can hold a quarter of the maximum
     * heap. With a 256 MB heap, maxCacheKb is 262144 and cacheSize is 32768. That fits 32 bitmaps
     * of 512x512 ARGB_8888 at 1024 KB each; integer division in sizeOf counts a bitmap under 1 KB
     * as 0.
     */
    public final int cacheSize = maxCacheKb / 8;

    //Caches for free and premium skins
    private final LruCache<String, Bitmap> freeBitmapCache = new LruCache<String,
            Bitmap>(cacheSize) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount() / 1024;
        }
    };

    private final LruCache<String, Bitmap> premBitmapCache = new LruCache<String, Bitmap>(cacheSize) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount() / 1024;
        }
    };

    private ImageLoader imageLoader;
    private CircleCropper bitmapProcessor;

    //List bundled skin files and register the built-in skin items
    private SkinBitmapCache() {

        if (instance == null) {

            imageLoader = ImageLoader.getInstance();
            instance = this;

            bitmapProcessor = new CircleCropper();

            //Remember all skin files to use it later
            freeSkinFiles = Arrays.asList(listSkinFiles());

            //Remove extension
            for (int i = 0; i < freeSkinFiles.size(); i++) {
                // Arrays.asList gives a fixed-size list backed by the array, so set works here
                // while add or remove would throw. replace strips every ".png" in the name, not
                // only a trailing one.
                freeSkinFiles.set(i, freeSkinFiles.get(i).replace(".png", ""));
            }

            for (int i = 0; i < premSkinFiles.length; i++) {
                premSkinFiles[i] = premSkinFiles[i].replace(".png", "");
            }

            freeSkinSet.addAll(freeSkinFiles);

            //Register first default skins
            for (int i = 1; i <= SkinConfig.freeSkinNames.size(); i++) {
                // Name i-1 gets id i-1 and DEFAULT_PRICE. These puts, like the two loops below,
                // replace any entry already under the same key.
                SkinConfig.skinRegistry.put(i - 1, new ShopItem(i - 1, RewardType.SKIN, SkinConfig.freeSkinNames.get(i - 1), "",
                        ShopItem.DEFAULT_PRICE));
            }

            //Add seasonal skins
            for (ShopItem item : SkinConfig.seasonalSkins) {
                SkinConfig.skinRegistry.put(item.id, item);
            }

            //Add sizes as unique skins
            for (Map.Entry<Integer, String> entry : SkinConfig.sizeNames.entrySet()) {
                SkinConfig.skinRegistry.put(entry.getKey(), new ShopItem(entry.getKey(), entry.getValue()));
            }


        }

    }

    private Bitmap loadAssetBitmap(String assetPath) {
        Bitmap bitmap = null;
        AssetManager manager = AppController.getAppContext().getAssets();
        InputStream stream;

        try {
            stream = manager.open(assetPath);
            bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
        } catch (IOException e) {
            System.out.println("IOException = " + e + " filePath");
        }

        // On an IOException the bitmap stays null and is still passed to cropToCircle. Both
        // callers wrap this method in try blocks that return null.
        return bitmapProcessor.cropToCircle(bitmap);

    }

    private void loadScaledAsync(final ItemInfo info, final BitmapCallback callback) {

        // The failure and cancel handlers do nothing, so the callback fires only on completion.
        // There the image is scaled to a getSize() square before cropping, the result is stored on
        // info, and any exception is swallowed.
        imageLoader.loadImage(info.getLabel2(), new ImageLoadingListener() {

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
                try {

                    loadedBitmap = Bitmap.createScaledBitmap(loadedBitmap, bitmapProcessor.getSize(),
                            bitmapProcessor.getSize(), false);
                    Bitmap bmp = bitmapProcessor.cropToCircle(loadedBitmap);
                    info.setIcon(bmp);
                    if (callback != null && bmp != null) {
                        callback.onLoaded(bmp);
                    }

                } catch (Exception ex) {

                }
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }
        });

    }

    //List free skin assets and remember the premium skin asset names
    private String[] listSkinFiles() {

        AssetManager assetManager = AppController.getAppContext().getAssets();
        String[] files = null;
        try {
            files = assetManager.list("skins/free");
            // Sets premSkinFiles as a side effect, so the constructor's loop over it must come
            // after listSkinFiles. If the first list call throws, neither array is set.
            premSkinFiles = assetManager.list("skins/prem_skins");
        } catch (IOException e) {
        }

        return files;
    }

    public static SkinBitmapCache getInstance() {
        if (instance == null) {
            instance = new SkinBitmapCache();
        }
        return instance;
    }

    //Load premium skin bitmap from cache, reading it from assets if missing
    public Bitmap getPremBitmap(String name) {
        try {
            // Android's LruCache.put throws on a null value. A failed read therefore ends in the
            // catch and returns null without caching anything, and the next call tries the asset
            // again.
            if (instance.premBitmapCache.get(name) == null) {
                instance.premBitmapCache.put(name, instance.loadAssetBitmap("skins/prem_skins/" + name + ".png"));
            }
        } catch (Exception e) {
            return null;
        }

        return instance.premBitmapCache.get(name);
    }

    public Bitmap getBitmap(String name, BitmapCallback callback) {

        //If is a free skin
        if (instance.freeSkinSet.contains(name)) {

            //If not exists in cache, load
            if (instance.freeBitmapCache.get(name) == null) {

                try {
                    instance.freeBitmapCache.put(name, instance.loadAssetBitmap("skins/free/" + name
                            + ".png"));
                } catch (Exception e) {
                    return null;
                }

            }
            // This can still be null if the bitmap alone exceeds cacheSize, since LruCache evicts
            // it as soon as it is put.
            return instance.freeBitmapCache.get(name);

        }
        //Otherwise load it through the image loader
        else {
            return loadSkinBitmap(name, callback);
        }


    }

    public Bitmap loadSkinBitmap(String filePath, final BitmapCallback callback) {

        //Look up the registered skin info
        final ItemInfo info = SkinConfig.skinsByName.get(filePath);

        //Load asynchronously; the bitmap is delivered through the callback
        if (info != null) {
            instance.loadScaledAsync(info, callback);
        }

        // Always null, even when a load was started. The bitmap arrives only through callback, and
        // a name missing from skinsByName starts nothing.
        return null;
    }

    public boolean isCharacter(String name) {
        // Exact set membership, not a prefix test: "pika" matches, "pika2" does not.
        return SkinConfig.characterPrefixes.contains(name);
    }

    public boolean isUnlocked(String name) {
        if (SkinConfig.lockedSkins.contains(name)) {
            // Names outside lockedSkins count as unlocked. For "1cat" the key is "unlock_1cat",
            // which reads false until unlock writes it.
            return AppController.getPreferences().getBoolean("unlock_" + name, false);
        }
        return true;
    }

    /**
     * Clears the flags in the prefs passed in, which isUnlocked sees only if they are the same
     * store as AppController.getPreferences(). apply writes in the background.
     */
    public void resetUnlocks(SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();

        for (String locked : SkinConfig.lockedSkins) {
            editor.remove("unlock_" + locked);
        }

        editor.apply();
    }

    public void unlock(String name) {
        if (SkinConfig.lockedSkins.contains(name)) {
            SharedPreferences.Editor editor = AppController.getPreferences().edit();
            editor.putBoolean("unlock_" + name, true);
            editor.apply();
        }
    }
}
