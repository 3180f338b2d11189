/*
 * Connects a loaded IPlugin to its hosting screen. It forwards lifecycle calls (pause, resume,
 * stop, configuration change) only while a plugin is attached. Options set before attachment are
 * held and handed over during attachPlugin. It also serves the plugin's runtime-proxy queries.
 * After stop the plugin reference is cleared, so later lifecycle calls do nothing. Most proxy
 * methods return fixed values; only laya_get_value resolves directory paths, and
 * laya_stop_game_engine routes back into stop.
 */
package com.minovan;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.ValueCallback;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.minovan.ilayaplugin.IPlugin;
import com.minovan.ilayaplugin.IPluginRuntimeProxy;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PluginHost extends Handler implements IPluginRuntimeProxy {

    /**
     * Receives loading progress and results from PluginLoader, and the plugin's view from
     * attachPlugin.
     */
    public interface Listener {
        public void onLoadStart();
        public void onProgress(int percent);
        public void onPluginLoaded(IPlugin plugin);
        public void onLoadFailed();
        public void onShowPluginView(View pluginView);
    }

    private Context context;
    private IPlugin plugin;
    private Listener listener;
    /**
     * Created on first use. It holds options until attachPlugin passes them on and empties it.
     */
    private HashMap<String, String> options;

    public PluginHost(Context context, Listener listener) {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
        this.context = context;
        this.listener = listener;
    }

    public void onPause() {
        if (plugin != null) {
            plugin.game_plugin_onPause();
        }
    }

    public void onResume() {
        if (plugin != null) {
            plugin.game_plugin_onResume();
        }
    }

    /**
     * An exception from the plugin's stop hook is printed, and the reference is cleared either
     * way.
     */
    public void stop() {
        try {
        	if (plugin != null) {
        		plugin.game_plugin_onStop();
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
        plugin = null;
    }

    public void onConfigChanged(Configuration config) {
        if (plugin != null) {
            plugin.game_plugin_configonChanged(config);
        }
    }

    /**
     * A later value for the same key replaces the earlier one. Options set after attachPlugin wait
     * for the next attachPlugin.
     */
    public void setOption(String key, String value) {
        if (options == null) {
            options = new HashMap<String, String>();
        }

        options.put(key, value);
    }

    /**
     * Order matters: the proxy is set first so the plugin can query paths while it takes options
     * and initializes, and only then is its view passed to the listener. Passing null just
     * detaches. An exception at any step skips the remaining steps, so the view may never reach
     * the listener.
     */
    public void attachPlugin(IPlugin actPlugin) {
        this.plugin = actPlugin;
        if (this.plugin != null) {
            try {
                this.plugin.game_plugin_set_runtime_proxy(this);
                if (options != null) {
                    Iterator<Map.Entry<String, String>> entries = options.entrySet().iterator();
                    while (entries.hasNext()) {
                        Map.Entry<String, String> entry = entries.next();
                        this.plugin.game_plugin_set_option(entry.getKey(), entry.getValue());
                    }
                    // Cleared so a later attachPlugin does not resend these options.
                    options.clear();
                }
                this.plugin.game_plugin_init();
                listener.onShowPluginView(plugin.game_plugin_get_view());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The URL and set-value methods below do nothing and return fixed results: 0, false or null.
     */
    @Override
    public int laya_get_url(String url) {
		return 0;
    }

    @Override
    public int laya_get_url_notify(String url, ValueCallback action) {
        return 0;
    }

    @Override
    public int laya_post_url(String url, int sdFlag, String method, boolean isBase64Encode) {
        return 0;
    }


    @Override
    public int laya_post_url_notify(String url, int sdFlag, String method, boolean isBase64Encode, ValueCallback action) {
        return 0;
    }

    @Override
    public boolean laya_set_value(String key, Object value) {
        return false;
    }

    /**
     * Keys match ignoring case. Example: "libdir" returns the plugin directory, "CacheDirInSdcard"
     * returns SDCARD_DIR + "laya" + separator, and an unknown key returns an empty string rather
     * than null.
     */
    @Override
    public Object laya_get_value(String key) {
        if (key.equalsIgnoreCase("SoPath") || key.equalsIgnoreCase("LibDir")) {
            return PluginPaths.getPluginDir(context);
        } else if(key.equalsIgnoreCase("CacheDirInSdcard")) {           // 获取sd下laya文件夹路径
        	return (PluginPaths.SDCARD_DIR + "laya" + File.separator);
        } else if (key.equalsIgnoreCase("CacheDir")) {
            return context.getCacheDir().getAbsolutePath();
        }
        return "";
    }

    @Override
    public Object laya_invoke_Method(String method, Bundle args) {
        return null;
    }

    /**
     * Lets the plugin stop itself through the same path the host uses, which also drops the
     * reference.
     */
    @Override
    public void laya_stop_game_engine() {
        stop();
    }
}
