/*
 * Drives a plugin load. loadGamePlugin starts a background thread that creates a PluginDownloader
 * for "laya" and asks whether an update is needed. This class is that downloader's Callback, so
 * download, progress reporting and class loading all run on that thread, and the listener is
 * called off the main thread. Once the files are in place, onComplete loads LayaBoxPlayer.jar from
 * the plugin directory through a DexClassLoader, constructs com.minovan.instance.GameEngine and
 * passes it to the listener. Class loaders are cached per jar path in a static map shared by all
 * instances.
 */
package com.minovan;

import android.content.Context;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.minovan.ilayaplugin.IPlugin;

import dalvik.system.DexClassLoader;

import java.util.HashMap;
import java.util.Map;

public class PluginLoader implements PluginDownloader.Callback {
    private Context context;
    private PluginHost.Listener listener;

    private PluginDownloader downloader;
    private int downloadedBytes;
    private boolean loading;
    /**
     * Static, so a jar path reuses its loader across PluginLoader instances. A path's entry is
     * removed when loading from it fails, so the next attempt builds a new loader.
     */
    private static Map<String, DexClassLoader> loaders = new HashMap<String, DexClassLoader>();

    public PluginLoader(Context context, PluginHost.Listener listener) {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
        this.context = context;
        this.listener = listener;
    }

    /**
     * Ignored while loading is set; onComplete and onError clear it.
     */
    public void loadGamePlugin(final String version, final String url) {
        if (!loading) {
            Thread loaderThread = new Thread(new Runnable() {
                {
                    if (DebugConfig.enabled) {
                        System.out.println(Hack.class);
                    }
                }

                @Override
                public void run() {
                    loading = true;
                    // Reset so the percentage counts only this download.
                    downloadedBytes = 0;
                    downloader = new PluginDownloader(context, "laya", version, url);
                    downloader.checkUpdate(PluginLoader.this);
                }
            }, "PluginLoader_loadGamePlugin");
            loaderThread.start();
        }
    }

    /**
     * The jar is the dex path, the plugin directory holds optimized output, no native library path
     * is given, and this class's loader is the parent.
     */
    private DexClassLoader createLoader(Context context, String encodedDexName) {
        DexClassLoader loader = loaders.get(encodedDexName);
        if (loader == null) {
            loader = new DexClassLoader(encodedDexName, PluginPaths.getPluginDir(this.context), null, getClass().getClassLoader());
            if (loader != null) {
                loaders.put(encodedDexName, loader);
            }
        }

        return loader;
    }

    /**
     * Returns null on any failure, such as a missing class, no Context constructor, or a class
     * that is not an IPlugin. onComplete treats null as a failed load.
     */
    public IPlugin loadPlugin(String encodedDexName) {
        IPlugin plugin = null;

        try {
            DexClassLoader loader = createLoader(context, encodedDexName);

            Class<?> pluginClass = loader.loadClass("com.minovan.instance.GameEngine");
            plugin = (IPlugin)pluginClass.getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return plugin;
    }

    @Override
    public void onDownloadNeeded() {
        if (listener != null) {
            listener.onLoadStart();
        }

        // load runs on the loader thread and ends through this object's onComplete or onError.
        downloader.load(this);
    }

    /**
     * Example: total 200000 bytes and ten 4096-byte chunks give 40960 * 100 / 200000 = 20.48,
     * reported as 20. A zero total gives infinity, which the cap turns into 100.
     */
    @Override
    public void onProgress(int newDownloaded) {
        downloadedBytes += newDownloaded;
        float percent = downloadedBytes * 100.0f / downloader.getTotalBytes();
        if (percent > 100) {
            percent = 100;
        }

        if (listener != null) {
            listener.onProgress((int) percent);
        }
    }

    @Override
    public void onComplete() {
        // Also reached straight from checkUpdate when no update is needed, so existing files are
        // loaded without a download.
        loading = false;
        final String jarfile = PluginPaths.getPluginDir(context) + "LayaBoxPlayer.jar";
        IPlugin plugin = loadPlugin(jarfile);
        if (plugin != null) {
            listener.onPluginLoaded(plugin);
        } else {
            // Dropping the cached loader makes a retry build a new one instead of reusing one
            // whose load failed.
            loaders.remove(jarfile);
            listener.onLoadFailed();
        }
    }

    @Override
    public void onError() {
        loading = false;
        listener.onLoadFailed();
    }
}
