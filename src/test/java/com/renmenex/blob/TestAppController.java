package com.renmenex.blob;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The application of every test (robolectric.properties): AppController itself, but each test begins as a new
 * process does. AppController's pause state is static, and each earlier test's idle timer still runs on it: a screen
 * paused in an earlier test must not count as in the background now. A new process also has a new event bus: no
 * screen of an earlier test is subscribed, and no sticky event is left.
 */
public class TestAppController extends AppController implements TestLifecycleApplication {
    @Override
    public void beforeTest(Method method) {
        AppController.setPaused(true, null);
        AppController.consumePausedTime(true);
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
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
