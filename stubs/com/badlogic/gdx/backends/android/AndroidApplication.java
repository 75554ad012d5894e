// Stand-in for the libGDX Android backend's AndroidApplication (needs EGL): runs the ApplicationListener on the main looper with headless graphics, the app's assets and a GL20 that answers success.
package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Clipboard;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

public class AndroidApplication extends Activity implements Application {
    private static final long FRAME_MILLIS = 16;
    private static int glIds = 0;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Runnable> runnables = new ArrayList<>();
    private final List<LifecycleListener> lifecycleListeners = new ArrayList<>();
    private ApplicationListener listener;
    private MockGraphics graphics;
    private GL20 gl;
    private Files files;
    private View view;
    private int width, height;
    private boolean created, paused, destroyed;
    private int logLevel = LOG_INFO;
    private ApplicationLogger logger;

    public View initializeForView(ApplicationListener listener) {
        return initializeForView(listener, new AndroidApplicationConfiguration());
    }

    /**
     * The config is ignored here, while the libGDX Android backend uses it to set up its GL
     * surface and input.
     */
    public View initializeForView(ApplicationListener listener, AndroidApplicationConfiguration config) {
        GdxNativesLoader.load();
        this.listener = listener;
        this.view = new View(this);
        this.graphics = new MockGraphics() {
            @Override public int getWidth() { return width; }
            @Override public int getHeight() { return height; }
            @Override public int getBackBufferWidth() { return width; }
            @Override public int getBackBufferHeight() { return height; }
            @Override public GL20 getGL20() { return gl; }
        };
        gl = newGL20();
        this.files = new AssetFiles();
        measure();
        bind();
        handler.post(this::frame);
        return view;
    }

    public Context getContext() {
        return this;
    }

    public void initialize(ApplicationListener listener) {
        initialize(listener, new AndroidApplicationConfiguration());
    }

    public void initialize(ApplicationListener listener, AndroidApplicationConfiguration config) {
        setContentView(initializeForView(listener, config));
    }

    private void bind() {
        Gdx.app = this;
        Gdx.graphics = graphics;
        Gdx.files = files;
        Gdx.gl = Gdx.gl20 = gl;
        // GL30 is always null here, while the backend provides it when the config asks for GL ES 3
        // and the device supports it.
        Gdx.gl30 = null;
    }

    private boolean measure() {
        int w = view.getWidth() > 0 ? view.getWidth() : getResources().getDisplayMetrics().widthPixels;
        int h = view.getHeight() > 0 ? view.getHeight() : getResources().getDisplayMetrics().heightPixels;
        boolean changed = w != width || h != height;
        width = w;
        height = h;
        return changed;
    }

    /** One frame on the main looper: create once, resize on a size change, queued runnables, then render. */
    private void frame() {
        if (destroyed) return;
        bind();
        if (!created) {
            created = true;
            listener.create();
            measure();
            listener.resize(width, height);
        } else if (measure()) {
            listener.resize(width, height);
        }
        List<Runnable> queued;
        synchronized (runnables) {
            queued = new ArrayList<>(runnables);
            runnables.clear();
        }
        for (Runnable r : queued) r.run();
        if (!paused) {
            graphics.updateTime();
            listener.render();
            graphics.incrementFrameId();
        }
        // Frames run on the main looper every 16 ms of looper time, while the backend renders on
        // its own GL thread.
        handler.postDelayed(this::frame, FRAME_MILLIS);
    }

    @Override
    protected void onPause() {
        if (created && !paused) {
            bind();
            for (LifecycleListener l : lifecycleListeners) l.pause();
            listener.pause();
        }
        paused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (created && paused) {
            bind();
            for (LifecycleListener l : lifecycleListeners) l.resume();
            listener.resume();
        }
        paused = false;
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        if (created) {
            bind();
            for (LifecycleListener l : lifecycleListeners) l.dispose();
            listener.dispose();
        }
        super.onDestroy();
    }

    /** GL20 that answers success to compile/link and framebuffer checks, fresh ids to creates, and nothing else. */
    private static GL20 newGL20() {
        // Calls reach no real GL, unlike the backend's GL20, so nothing is drawn and unlisted
        // calls return zero, false, an empty string or null.
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class}, (proxy, method, args) -> {
            String name = method.getName();
            if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) && args[2] instanceof IntBuffer) {
                int pname = (Integer) args[1];
                ((IntBuffer) args[2]).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
                return null;
            }
            if (name.equals("glCheckFramebufferStatus")) return GL20.GL_FRAMEBUFFER_COMPLETE;
            if (name.equals("glCreateShader") || name.equals("glCreateProgram") || (name.startsWith("glGen") && method.getReturnType() == int.class)) {
                synchronized (AndroidApplication.class) {
                    return ++glIds;
                }
            }
            Class<?> type = method.getReturnType();
            if (type == String.class) return "";
            if (type == boolean.class) return false;
            if (type == int.class) return 0;
            if (type == float.class) return 0f;
            if (type == long.class) return 0L;
            return null;
        });
    }

    /** Internal files are the app's assets. */
    private class AssetFiles implements Files {
        @Override public FileHandle getFileHandle(String path, FileType type) { return type == FileType.Internal ? internal(path) : new FileHandle(new java.io.File(path), type) { }; }
        @Override public FileHandle classpath(String path) { return getFileHandle(path, FileType.Classpath); }
        @Override public FileHandle internal(String path) { return new AssetFileHandle(path); }
        @Override public FileHandle external(String path) { return getFileHandle(path, FileType.External); }
        @Override public FileHandle absolute(String path) { return getFileHandle(path, FileType.Absolute); }
        /**
         * local() gives an Absolute handle under getFilesDir, where the backend gives a handle of
         * type Local.
         */
        @Override public FileHandle local(String path) { return getFileHandle(getFilesDir() + "/" + path, FileType.Absolute); }
        @Override public String getExternalStoragePath() { return getExternalFilesDir(null) + "/"; }
        /**
         * Always true, where the backend checks the external storage state.
         */
        @Override public boolean isExternalStorageAvailable() { return true; }
        @Override public String getLocalStoragePath() { return getFilesDir() + "/"; }
        @Override public boolean isLocalStorageAvailable() { return true; }
    }

    private class AssetFileHandle extends FileHandle {
        AssetFileHandle(String path) {
            super(path.replace('\\', '/'), Files.FileType.Internal);
        }

        private String assetPath() {
            return file.getPath().replace('\\', '/');
        }

        @Override public FileHandle child(String name) { return new AssetFileHandle(assetPath().isEmpty() ? name : assetPath() + "/" + name); }
        @Override public FileHandle sibling(String name) { return new AssetFileHandle(new java.io.File(file.getParent() == null ? "" : file.getParent(), name).getPath()); }
        @Override public FileHandle parent() { return new AssetFileHandle(file.getParent() == null ? "" : file.getParent()); }

        @Override
        public InputStream read() {
            try {
                return getAssets().open(assetPath());
            } catch (IOException e) {
                throw new GdxRuntimeException("Error reading file: " + file + " (Internal)", e);
            }
        }

        @Override
        public FileHandle[] list() {
            try {
                String[] names = getAssets().list(assetPath());
                FileHandle[] handles = new FileHandle[names.length];
                for (int i = 0; i < names.length; i++) handles[i] = child(names[i]);
                return handles;
            } catch (IOException e) {
                throw new GdxRuntimeException("Error listing children: " + file + " (Internal)", e);
            }
        }

        @Override
        public boolean isDirectory() {
            try {
                String[] names = getAssets().list(assetPath());
                return names != null && names.length > 0;
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        public boolean exists() {
            try (InputStream in = getAssets().open(assetPath())) {
                return true;
            } catch (IOException e) {
                return isDirectory();
            }
        }

        @Override
        public long length() {
            try (InputStream in = getAssets().open(assetPath())) {
                long n = 0;
                byte[] buf = new byte[8192];
                for (int r; (r = in.read(buf)) > 0; ) n += r;
                return n;
            } catch (IOException e) {
                return 0;
            }
        }
    }

    @Override public ApplicationListener getApplicationListener() { return listener; }
    @Override public Graphics getGraphics() { return graphics; }
    /**
     * Null, where the backend returns its Android audio.
     */
    @Override public Audio getAudio() { return null; }
    /**
     * Returns Gdx.input, which this class never sets, where the backend returns its own input.
     */
    @Override public Input getInput() { return Gdx.input; }
    @Override public Files getFiles() { return files; }
    /**
     * Null, where the backend returns its Android net.
     */
    @Override public Net getNet() { return null; }
    @Override public void log(String tag, String message) { if (logLevel >= LOG_INFO) System.out.println(tag + ": " + message); }
    @Override public void log(String tag, String message, Throwable exception) { log(tag, message); exception.printStackTrace(); }
    @Override public void error(String tag, String message) { if (logLevel >= LOG_ERROR) System.err.println(tag + ": " + message); }
    @Override public void error(String tag, String message, Throwable exception) { error(tag, message); exception.printStackTrace(); }
    @Override public void debug(String tag, String message) { if (logLevel >= LOG_DEBUG) System.out.println(tag + ": " + message); }
    @Override public void debug(String tag, String message, Throwable exception) { debug(tag, message); exception.printStackTrace(); }
    @Override public void setLogLevel(int logLevel) { this.logLevel = logLevel; }
    @Override public int getLogLevel() { return logLevel; }
    @Override public void setApplicationLogger(ApplicationLogger applicationLogger) { logger = applicationLogger; }
    @Override public ApplicationLogger getApplicationLogger() { return logger; }
    @Override public ApplicationType getType() { return ApplicationType.Android; }
    @Override public int getVersion() { return android.os.Build.VERSION.SDK_INT; }
    @Override public long getJavaHeap() { return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory(); }
    /**
     * Always 0, where the backend reports the native heap in use.
     */
    @Override public long getNativeHeap() { return 0; }
    /**
     * Null for every name, where the backend returns preferences backed by SharedPreferences.
     */
    @Override public Preferences getPreferences(String name) { return null; }
    /**
     * Null, where the backend returns its Android clipboard.
     */
    @Override public Clipboard getClipboard() { return null; }
    @Override public void postRunnable(Runnable runnable) { synchronized (runnables) { runnables.add(runnable); } }
    @Override public void exit() { handler.post(this::finish); }
    @Override public void addLifecycleListener(LifecycleListener l) { lifecycleListeners.add(l); }
    @Override public void removeLifecycleListener(LifecycleListener l) { lifecycleListeners.remove(l); }
}
