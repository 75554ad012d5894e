/*
 * Supplies texture regions for snake segments and for rendered name labels. A lazily created
 * singleton holds a prebuilt atlas loaded from the premium pack and a dynamic atlas for text. On a
 * miss, getSkin and loadRegion add the cell to a per-key pending list, and only the first
 * requester starts a load. When the texture arrives it is added to the matching atlas and handed
 * to every waiting cell; until then the cell gets a null region. A static set of free skin names,
 * filled when the class loads, filters FREE-tier requests.
 */
package com.renmenex.blob.Snake.cell;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.Snake.cell2.SkinTier;
import com.renmenex.blob.Snake.render.Settings;
import com.renmenex.blob.Snake.skins.SkinCatalog;
import com.renmenex.blob.Snake.skins.SnakeSkin;
import com.renmenex.blob.game.NameRenderer;
import com.renmenex.blob.game.SkinManager;
import com.renmenex.blob.game.TextureUtils;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SkinCache {
    /**
     * Map from key to a synchronized list of the cells waiting on it. After a load the list is
     * emptied but stays in the map, except that a failed skin load removes its atlas entry.
     */
    private Map pendingAtlasRequests;
    private Map pendingRegionRequests;

    private TextureAtlas atlas;
    /**
     * Holds the name textures rendered by loadRegion, keyed by their text.
     */
    private TextureAtlas dynamicAtlas;
    private static SkinCache instance;
    private static HashSet<String> freeSkinNames = new HashSet<>(160);

    static {
        // Collects the free skin keys under "skins/free": each entry's name() text before the first
        // "/", with ".png" removed. getSkin rejects FREE-tier names outside this set.
        com.badlogic.gdx.files.FileHandle[] skinArray = com.badlogic.gdx.Gdx.files.internal("skins/free/%s.png".replace("/%s.png", "")).list();
        for (com.badlogic.gdx.files.FileHandle skinFile : skinArray) {
            // For example, "abc.png" becomes the key "abc".
            String skinFileName = skinFile.name().split("/")[0].replace(".png", "");
            freeSkinNames.add(skinFileName);
        }
    }

    private SkinCache() {
        pendingAtlasRequests = Collections.synchronizedMap(new HashMap());
        pendingRegionRequests = Collections.synchronizedMap(new HashMap());


        // The path resolves to "snake/skins/prem_skins/pack.atlas".
        String atlasPath = String.format("snake/skins/prem_skins/%s.png", "pack")
                .replace(".png", ".atlas");


        com.badlogic.gdx.files.FileHandle atlasPackFile = com.badlogic.gdx.Gdx.files.internal(atlasPath);

        atlas = new TextureAtlas(atlasPackFile);
        dynamicAtlas = new TextureAtlas();

    }

    private void requestSkin(final String name, final SkinTier tier, final SkinCallback callback) {
        if (tier == SkinTier.YOUTUBE) {
            loadYoutubeSkin(name, callback);
            return;
        }

        // libGDX runs this runnable on the render thread, where the GL context exists, so the
        // texture upload and the callback both happen there.
        com.badlogic.gdx.Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    String file = String.format(tier.getTexturePath(), name);
                    // SYSTEM skins are always RGBA8888; every other tier uses the configured
                    // texture format.
                    Pixmap.Format format = (tier == SkinTier.SYSTEM) ? Pixmap.Format.RGBA8888 : Settings.textureFormat;
                    callback.onLoaded(new Texture(com.badlogic.gdx.Gdx.files.internal(file), format, false));
                } catch (Exception e) {
                    // On failure a line is printed and the callback does not run; the key leaves
                    // the pending list, so a later request for it loads again.
                    System.err.println("Can't load skin: " + name);
                    pendingAtlasRequests.remove(name);
                }
            }
        });
    }

    /**
     * This is not synchronized, and the first call loads the atlas textures, so it must run where
     * a GL context exists. dispose() clears the instance, so the next call builds a fresh cache.
     */
    public static SkinCache getInstance() {
        if (instance == null) {
            instance = new SkinCache();
        }
        return instance;
    }

    private void onAtlasSkinLoaded(TextureAtlas.AtlasRegion region, String atlasKey) {
        try {
            // Any failure, such as a missing list, is printed and the waiting cells keep their
            // null icon.
            List<Cell> cells = (List)pendingAtlasRequests.get(atlasKey);
            for (Cell cell : cells) {
                cell.setIcon(region, atlasKey);
            }
            cells.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onRegionLoaded(TextureAtlas.AtlasRegion region, String text) {
        try {
            List<Cell> cells = (List) pendingRegionRequests.get(text);
            for (Cell cell : cells) {
                cell.setHatRegion(region);
            }
            cells.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dispose() {
        atlas.dispose();
        dynamicAtlas.dispose();
        // Clearing the instance makes the next getInstance reload both atlases.
        instance = null;
    }

    public TextureAtlas.AtlasRegion getAtlasRegion(String atlasKey) {
        return atlas.findRegion(atlasKey);
    }

    public TextureAtlas.AtlasRegion loadRegion(final Cell cell, final String key) {
        // Returns null without touching the cell when the key is null, empty or reserved, or when
        // name rendering is off.
        if (key == null || key.isEmpty() || NameRenderer.isReserved(key) || !GameSettings.renderNames) {
            return null;
        }

        TextureAtlas.AtlasRegion region = dynamicAtlas.findRegion(key);

        // On a miss the cell is given null now and receives the real region later through
        // onRegionLoaded. A second request for a pending key only joins the queue.
        if (region == null) {
            // render the text once and notify every cell waiting for it
            List pendingRequests = (List)pendingRegionRequests.get(key);
            if (pendingRequests != null) {
                pendingRequests.add(cell);
            } else {
                pendingRequests = Collections.synchronizedList(new LinkedList());
                pendingRequests.add(cell);
                pendingRegionRequests.put(key, pendingRequests);
                NameRenderer renderer = NameRenderer.getInstance();
                TextureUtils.uploadBitmapAuto(renderer.renderText(key), GameSettings.ChallengeTextArbitraryFormat, new SkinManager.TextureListener() {
                    @Override
                    public void onReady(Texture texture) {
                        Texture.TextureFilter filter = Texture.TextureFilter.Linear;
                        texture.setFilter(filter, filter);

                        TextureAtlas.AtlasRegion region = dynamicAtlas.addRegion(key, new TextureRegion(texture));
                        // Each loaded texture is flipped vertically before any waiting cell
                        // receives it.
                        region.flip(false, true);
                        onRegionLoaded(region, key);
                    }
                });
            }
        }
        cell.setHatRegion(region);
        return region;
    }

    public TextureAtlas.AtlasRegion getSkin(Cell cell, String skinName, SkinTier tier) {
        // This check runs before the null fallback. A null name with FREE tier fails contains and
        // returns null, so "def" only replaces null names of other tiers.
        if (tier == SkinTier.FREE && !freeSkinNames.contains(skinName))
            return null;


        if (atlas == null)
            return null;

        if (skinName == null) {
            skinName = "def";
        }

        // Unknown names fall back to "def", which must exist in the catalog or the next line
        // throws.
        SnakeSkin skin = SkinCatalog.skins.get(skinName);
        if (skin == null) {
            skin = SkinCatalog.skins.get("def");
        }

        cell.isHidden = skin.repeating;

        // The atlas key depends on both the skin and the cell, so different cells of one skin can
        // need different regions.
        String atlasKey = skin.segmentFor(cell);
        TextureAtlas.AtlasRegion region = atlas.findRegion(atlasKey);

        if (region == null) {
            List pendingRequests = (List)pendingAtlasRequests.get(atlasKey);
            if (pendingRequests != null) {
                pendingRequests.add(cell);
            } else {
                pendingRequests = Collections.synchronizedList(new LinkedList());
                pendingRequests.add(cell);
                pendingAtlasRequests.put(atlasKey, pendingRequests);
                // Only the first requester's tier decides the texture path and format for this
                // key.
                requestSkin(atlasKey, tier, new SkinCallback() {
                    @Override
                    public void onLoaded(Texture texture) {
                        Texture.TextureFilter filter = Texture.TextureFilter.Linear;
                        texture.setFilter(filter, filter);

                        TextureAtlas.AtlasRegion region = atlas.addRegion(atlasKey, new TextureRegion(texture));
                        region.flip(false, true);
                        onAtlasSkinLoaded(region, atlasKey);
                    }
                });
            }
        }

        // On a miss the icon is set to null here and replaced when onAtlasSkinLoaded runs.
        cell.setIcon(region, atlasKey);
        return region;
    }

    public TextureAtlas.AtlasRegion getSystemSkin(String name) {
        // This load is synchronous, and the texture is not added to the atlas, so each call that
        // misses loads a new texture.
        TextureAtlas.AtlasRegion region = atlas.findRegion(name);

        if (region == null) {
            System.out.println("No system skin in atlas: " + name);

            String path = String.format(SkinTier.SYSTEM.getTexturePath(), name);
            // "_glow_mask" loads as LuminanceAlpha; every other name loads as RGBA8888.
            Pixmap.Format format = name.equals("_glow_mask") ? Pixmap.Format.LuminanceAlpha : Pixmap.Format.RGBA8888;

            Texture texture = new Texture(com.badlogic.gdx.Gdx.files.internal(path), format, false);
            region = new TextureAtlas.AtlasRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
        }

        return region;
    }

    /**
     * Receives the loaded texture on the render thread. It is not called when loading fails.
     */
    public interface SkinCallback {
        void onLoaded(Texture texture);
    }

    // YouTube skins are not loaded.
    private void loadYoutubeSkin(final String liveId, final SkinCallback callback) {
    }
}
