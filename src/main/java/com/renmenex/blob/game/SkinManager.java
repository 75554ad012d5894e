/*
 * Hands out texture regions for cell skins and for rendered name overlays, loading each name once
 * and keeping it in one of two atlases. A cell asks through requestAtlas or requestTexture. The
 * first request for a name records the cell in a pending list and starts a load, and later
 * requests for the same name only join that list. When the texture is ready it is filtered,
 * flipped, added to the atlas and passed to every waiting cell from a runnable posted with
 * Gdx.app.postRunnable. The shared instance is created lazily, and after clear the next
 * getInstance builds a new one with empty atlases.
 */
package com.renmenex.blob.game;

import android.graphics.Bitmap;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.renmenex.blob.Models.SkinCategory;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.Other.SkinConfig;
import com.renmenex.blob.Other.SkinBitmapCache;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SkinManager {
    private static SkinManager sharedInstance;
    /**
     * Free skin ids found when the class loads, without the .png suffix; requestAtlas drops a FREE
     * request whose name is not in this set.
     */
    private static HashSet<String> freeSkinIds = new HashSet<String>(160);
    /**
     * Skin and system-image regions keyed by name; a hit here lets requestAtlas answer at once
     * instead of starting a load.
     */
    private TextureAtlas atlasCache;
    /**
     * Name-overlay regions keyed by the rendered text itself.
     */
    private TextureAtlas textureCache;
    // Cells waiting for a texture that is still loading, keyed by name
    private Map<String, List<Cell>> pendingAtlasCallbacks = Collections.synchronizedMap(new HashMap<String, List<Cell>>());
    /**
     * Same scheme for name overlays, keyed by text. After a load the list is emptied but stays
     * mapped, so from then on the cache lookup decides what happens.
     */
    private Map<String, List<Cell>> pendingTextureCallbacks = Collections.synchronizedMap(new HashMap<String, List<Cell>>());

    public interface TextureListener {
        void onReady(Texture texture);
    }

    // Collects the names of the bundled free skins
    static {
        // The replace strips the file pattern, so the directory listed is skins/free; each file
        // name then loses .png to become a skin id.
        FileHandle[] files = com.badlogic.gdx.Gdx.files.internal("skins/free/%s.png".replace("/%s.png", "")).list();
        for (int i = 0; i < files.length; i++) {
            freeSkinIds.add(files[i].name().split("/")[0].replace(".png", ""));
        }
    }

    private SkinManager() {
        atlasCache = new TextureAtlas();
        textureCache = new TextureAtlas();
    }

    /**
     * YOUTUBE skins go through the bitmap cache; every other category is read from its image path.
     * On failure a message is printed and the listener is not called; the name leaves the pending
     * list, so a later request for it loads again.
     */
    private void loadSkin(final String skinName, final SkinCategory category, final TextureListener listener) {
        if (category == SkinCategory.YOUTUBE) {
            loadYoutubeSkin(skinName, listener);
            return;
        }

        com.badlogic.gdx.Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    String skinPath = String.format(category.getImagePath(), skinName);
                    // SYSTEM images keep full RGBA8888 while other categories use the configured
                    // cell format. The constructor reads the file and creates the GL texture,
                    // which is why it runs inside the posted runnable.
                    Texture texture = new Texture(com.badlogic.gdx.Gdx.files.internal(skinPath), category == SkinCategory.SYSTEM ? Pixmap.Format.RGBA8888 : GameSettings.CellTextArbitraryFormat, false);
                    listener.onReady(texture);
                } catch (Exception e) {
                    System.err.println("Can't load skin: " + skinName);
                    pendingAtlasCallbacks.remove(skinName);
                }
            }
        });
    }

    public static SkinManager getInstance() {
        // Created on first use, and again after clear has reset the field.
        if (sharedInstance == null) {
            sharedInstance = new SkinManager();
        }

        return sharedInstance;
    }

    private void loadYoutubeSkin(String skinName, final TextureListener listener) {
        SkinBitmapCache.getInstance().loadSkinBitmap(skinName, new SkinBitmapCache.BitmapCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                // The texture is allocated at 256 by 256, and the actual upload is posted to the
                // render thread by TextureUtils.
                TextureUtils.uploadBitmapSized(bitmap, 256, 256, GameSettings.CellTextArbitraryFormat, listener);
            }
        });
    }

    private void notifyAtlasListeners(TextureAtlas.AtlasRegion region, String skinName) {
        try {
            // With no list for the name, get returns null and the resulting exception is caught
            // and printed, so no cell is notified.
            List<Cell> listeners = pendingAtlasCallbacks.get(skinName);
            for (Cell listener : listeners) {
                listener.setTexture(region, skinName);
            }
            listeners.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyTextureListeners(TextureAtlas.AtlasRegion region, String text) {
        try {
            List<Cell> listeners = pendingTextureCallbacks.get(text);
            for (Cell listener : listeners) {
                listener.setOverlayTexture(region);
            }
            listeners.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clear() {
        // Disposing an atlas also disposes the textures added to it through addRegion, so every
        // cached region becomes unusable after this.
        atlasCache.dispose();
        textureCache.dispose();
        sharedInstance = null;
    }

    public TextureAtlas.AtlasRegion requestTexture(Cell listener, final String text) {
        // Null, empty or reserved names, and a disabled renderNames setting, return null without
        // touching the cell.
        if (text == null || text.isEmpty() || NameRenderer.isReserved(text)) {
            return null;
        }

        if (!GameSettings.renderNames) {
            return null;
        }

        TextureAtlas.AtlasRegion cachedRegion = textureCache.findRegion(text);
        // On a miss only the first requester starts rendering and uploading. Either way the cell
        // is handed null just below and gets the real region later from notifyTextureListeners.
        if (cachedRegion == null) {
            List<Cell> listeners = pendingTextureCallbacks.get(text);
            if (listeners != null) {
                listeners.add(listener);
            } else {
                listeners = Collections.synchronizedList(new LinkedList<Cell>());
                listeners.add(listener);
                pendingTextureCallbacks.put(text, listeners);

                // If renderText returns null, uploadBitmapAuto does nothing and the waiting cells
                // get no callback.
                TextureUtils.uploadBitmapAuto(NameRenderer.getInstance().renderText(text), GameSettings.ChallengeTextArbitraryFormat, new TextureListener() {
                    @Override
                    public void onReady(Texture texture) {
                        Texture.TextureFilter filter = Texture.TextureFilter.Linear;
                        texture.setFilter(filter, filter);
                        TextureAtlas.AtlasRegion cachedRegion = textureCache.addRegion(text, new TextureRegion(texture));
                        // Flipped vertically before caching, the same as skin regions, so both
                        // kinds are handed out in one orientation.
                        cachedRegion.flip(false, true);
                        notifyTextureListeners(cachedRegion, text);
                    }
                });
            }
        }

        listener.setOverlayTexture(cachedRegion);
        return cachedRegion;
    }

    public void requestAtlas(Cell listener, final String skinName, SkinCategory category) {
        // A FREE name that is also in SkinConfig.skinsByName is loaded as a YOUTUBE skin, which
        // goes through the bitmap cache instead of an image path.
        if (category == SkinCategory.FREE && SkinConfig.skinsByName.containsKey(skinName)) {
            category = SkinCategory.YOUTUBE;
        }

        // Unknown free names return without any callback to the cell.
        if (category == SkinCategory.FREE && !freeSkinIds.contains(skinName)) {
            return;
        }

        if (atlasCache == null) {
            return;
        }

        TextureAtlas.AtlasRegion cachedRegion = atlasCache.findRegion(skinName);
        if (cachedRegion == null) {
            List<Cell> listeners = pendingAtlasCallbacks.get(skinName);
            if (listeners != null) {
                listeners.add(listener);
            } else {
                listeners = Collections.synchronizedList(new LinkedList<Cell>());
                listeners.add(listener);
                pendingAtlasCallbacks.put(skinName, listeners);

                loadSkin(skinName, category, new TextureListener() {
                    @Override
                    public void onReady(Texture texture) {
                        Texture.TextureFilter filter = Texture.TextureFilter.Linear;
                        texture.setFilter(filter, filter);
                        TextureAtlas.AtlasRegion cachedRegion = atlasCache.addRegion(skinName, new TextureRegion(texture));
                        cachedRegion.flip(false, true);
                        notifyAtlasListeners(cachedRegion, skinName);
                    }
                });
            }
        } else {
            // A cached skin is applied at once, inside this call.
            listener.setTexture(cachedRegion, skinName);
        }
    }

    public TextureAtlas.AtlasRegion getRegion(String name) {
        // Runs synchronously, so it must be called on the thread that owns the GL context. Each
        // call creates a new texture and adds another region under the name; it does not look in
        // atlasCache first.
        String skinName = String.format(SkinCategory.SYSTEM.getImagePath(), name);

        Pixmap.Format format = Pixmap.Format.RGBA8888;
        // Only _glow_mask is loaded as LuminanceAlpha; every other system image uses RGBA8888.
        if (name.equals("_glow_mask")) {
            format = Pixmap.Format.LuminanceAlpha;
        }

        Texture atlas = new Texture(com.badlogic.gdx.Gdx.files.internal(skinName), format, false);
        // Nearest filtering when shrinking and Linear when enlarging, unlike the Linear/Linear
        // skin textures.
        atlas.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Linear);

        TextureAtlas.AtlasRegion cachedRegion = atlasCache.addRegion(name, new TextureRegion(atlas));
        cachedRegion.flip(false, true);
        return cachedRegion;
    }
}
