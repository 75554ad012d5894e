/*
 * AppController with a reset at the start of each test, done through static state. onCreate puts
 * back the skin registry as it was when this class was loaded and drops the skin bitmap cache
 * before the normal start. beforeTest sets the pause state and clears EventBus's default instance.
 * The reset helper sets private static fields to null by reflection.
 */
package com.renmenex.blob;

import com.badlogic.gdx.utils.IntMap;
import com.renmenex.blob.Models.ShopItem;
import com.renmenex.blob.Other.SkinBitmapCache;
import com.renmenex.blob.Other.SkinConfig;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The application of every test (robolectric.properties): AppController itself, but each test begins as a new
 * process does. AppController's pause state is static, and each earlier test's idle timer still runs on it: a screen
 * paused in an earlier test must not count as in the background now. A new process also has a new event bus: no
 * screen of an earlier test is subscribed, and no sticky event is left. Nor has it a skin cache yet, and the skin
 * registry holds only SkinConfig's own skins until the application starts.
 */
public class TestAppController extends AppController implements TestLifecycleApplication {
    /**
     * Copied when this class is initialised, before any onCreate has added skins, so it holds only
     * SkinConfig's own entries.
     */
    private static final IntMap<ShopItem> NEW_PROCESS_SKINS = new IntMap<>(SkinConfig.skinRegistry);

    @Override
    public void onCreate() {
        SkinConfig.skinRegistry.clear();
        SkinConfig.skinRegistry.putAll(NEW_PROCESS_SKINS);
        // Cleared before super.onCreate, so the application start finds no cache left from an
        // earlier test.
        reset(SkinBitmapCache.class, "instance");
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
        AppController.setPaused(true, null);
        AppController.consumePausedTime(true);
        // With the static default set to null, the next EventBus.getDefault() call builds a new
        // bus.
        reset(EventBus.class, "defaultInstance");
    }

    /**
     * Any reflection failure becomes an IllegalStateException, so the test stops at its start
     * instead of running with state left from an earlier test.
     */
    private static void reset(Class<?> owner, String staticField) {
        try {
            Field field = owner.getDeclaredField(staticField);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
    }
}
