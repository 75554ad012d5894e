package com.renmenex.blob.Snake.cell;

import com.badlogic.gdx.graphics.g2d.f;
import com.badlogic.gdx.graphics.g2d.g;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.Snake.cell2.SkinTier;
import com.renmenex.blob.Snake.render.Settings;
import com.renmenex.blob.Snake.skins.SkinCatalog;
import com.renmenex.blob.Snake.skins.SnakeSkin;
import com.renmenex.blob.game.NameRenderer;
import com.renmenex.blob.game.SkinManager;
import com.renmenex.blob.game.TextureUtils;

import j.b.a.q.k_2;
import j.b.a.q.m_2;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Singleton for skin and name-text regions. The first request for a missing key starts one load.
 * Later callers for the same key join a pending list, and every listed cell is updated when the
 * load finishes.
 */
public class SkinCache {
    private Map pendingAtlasRequests;
    private Map pendingRegionRequests;

    private f atlas;
    private f dynamicAtlas;
    private static SkinCache instance;
    private static HashSet<String> freeSkinNames = new HashSet<>(160);

    static {
        // Collects the free skin keys under "skins/free": each entry's h() text before the first
        // "/", with ".png" removed. getSkin rejects FREE-tier names outside this set.
        j.b.a.p.a[] skinArray = j.b.a.g.c.a("skins/free/%s.png".replace("/%s.png", "")).g();
        for (j.b.a.p.a skinFile : skinArray) {
            String skinFileName = skinFile.h().split("/")[0].replace(".png", "");
            freeSkinNames.add(skinFileName);
        }
    }

    private SkinCache() {
        // Synchronized because load callbacks reach these maps as well as the callers do.
        pendingAtlasRequests = Collections.synchronizedMap(new HashMap());
        pendingRegionRequests = Collections.synchronizedMap(new HashMap());


        // Resolves to "snake/skins/prem_skins/pack.atlas".
        String atlasPath = String.format("snake/skins/prem_skins/%s.png", "pack")
                .replace(".png", ".atlas");


        j.b.a.p.a atlasPackFile = j.b.a.g.c.a(atlasPath);

        atlas = new f(atlasPackFile);
        dynamicAtlas = new f();

    }

    private void requestSkin(final String name, final SkinTier tier, final SkinCallback callback) {
        if (tier == SkinTier.YOUTUBE) {
            loadYoutubeSkin(name, callback);
            return;
        }

        j.b.a.g.a.o(new Runnable() {
            @Override
            public void run() {
                try {
                    String file = String.format(tier.getTexturePath(), name);
                    // The SYSTEM tier always loads as RGBA8888. Other tiers use the configured
                    // texture format.
                    k_2.c format = (tier == SkinTier.SYSTEM) ? k_2.c.RGBA8888 : Settings.textureFormat;
                    callback.onLoaded(new m_2(j.b.a.g.c.a(file), format, false));
                } catch (Exception e) {
                    // On failure only a line is printed, and the callback does not run.
                    System.err.println("Can't load skin: " + name);
                }
            }
        });
    }

    public static SkinCache getInstance() {
        // Built on first use. dispose() clears it, so the next call creates a new one.
        if (instance == null) {
            instance = new SkinCache();
        }
        return instance;
    }

    private void onAtlasSkinLoaded(f.b region, String atlasKey) {
        try {
            List<Cell> cells = (List)pendingAtlasRequests.get(atlasKey);
            for (Cell cell : cells) {
                cell.setIcon(region, atlasKey);
            }
            cells.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onRegionLoaded(f.b region, String text) {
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
        // Releases both atlases and drops the singleton.
        atlas.g();
        dynamicAtlas.g();
        instance = null;
    }

    public f.b getAtlasRegion(String atlasKey) {
        return atlas.t(atlasKey);
    }

    public f.b loadRegion(final Cell cell, final String key) {
        // Returns null for a null, empty or reserved key, or when name textures are turned off.
        if (key == null || key.isEmpty() || NameRenderer.isReserved(key) || !GameSettings.renderNameTextures) {
            return null;
        }

        f.b region = dynamicAtlas.t(key);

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
                TextureUtils.uploadBitmapAuto(renderer.renderText(key), GameSettings.nameTextureConfig, new SkinManager.TextureListener() {
                    @Override
                    public void onReady(m_2 _tempTexture) {
                        m_2.a filter = m_2.a.Linear;
                        _tempTexture.v(filter, filter);

                        f.b region = dynamicAtlas.s(key, new g(_tempTexture));
                        region.a(false, true);
                        onRegionLoaded(region, key);
                    }
                });
            }
        }
        // While the load is pending this passes null. The cell gets the real region later through
        // onRegionLoaded.
        cell.setHatRegion(region);
        return region;
    }

    public f.b getSkin(Cell cell, String skinName, SkinTier tier) {
        // A null name with the FREE tier returns null here, before the "def" default below.
        if (tier == SkinTier.FREE && !freeSkinNames.contains(skinName))
            return null;


        if (atlas == null)
            return null;

        if (skinName == null) {
            skinName = "def";
        }

        SnakeSkin skin = SkinCatalog.skins.get(skinName);
        if (skin == null) {
            // Unknown names fall back to "def".
            skin = SkinCatalog.skins.get("def");
        }

        cell.isHidden = skin.repeating;

        String atlasKey = skin.segmentFor(cell);
        f.b region = atlas.t(atlasKey);

        if (region == null) {
            List pendingRequests = (List)pendingAtlasRequests.get(atlasKey);
            if (pendingRequests != null) {
                pendingRequests.add(cell);
            } else {
                pendingRequests = Collections.synchronizedList(new LinkedList());
                pendingRequests.add(cell);
                pendingAtlasRequests.put(atlasKey, pendingRequests);
                requestSkin(atlasKey, tier, new SkinCallback() {
                    @Override
                    public void onLoaded(m_2 _tempTexture) {
                        m_2.a filter = m_2.a.Linear;
                        _tempTexture.v(filter, filter);

                        f.b region = atlas.s(atlasKey, new g(_tempTexture));
                        region.a(false, true);
                        onAtlasSkinLoaded(region, atlasKey);
                    }
                });
            }
        }

        // Passes null while the skin is pending. onAtlasSkinLoaded sets it later.
        cell.setIcon(region, atlasKey);
        return region;
    }

    public f.b getSystemSkin(String name) {
        f.b region = atlas.t(name);

        if (region == null) {
            System.out.println("No system skin in atlas: " + name);

            // The fallback region spans the whole texture and is not added to the atlas, so each
            // miss loads the texture again.
            String texture = String.format(SkinTier.SYSTEM.getTexturePath(), name);
            // Only "_glow_mask" loads as LuminanceAlpha.
            k_2.c format = name.equals("_glow_mask") ? k_2.c.LuminanceAlpha : k_2.c.RGBA8888;

            m_2 _texture = new m_2(j.b.a.g.c.a(texture), format, false);
            region = new f.b(_texture, 0, 0, _texture.G(), _texture.E());
        }

        return region;
    }

    public interface SkinCallback {
        void onLoaded(m_2 texture);
    }

    // YouTube skins are not loaded.
    private void loadYoutubeSkin(final String liveId, final SkinCallback callback) {
    }
}
