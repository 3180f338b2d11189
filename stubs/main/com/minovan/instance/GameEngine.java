/*
 * Stand-in for the LayaBox engine (com.minovan.instance.GameEngine of the engine's LayaBoxPlayer.jar,
 * not part of this project). PluginLoader loads it by this name; as a plain stand-in it shows the
 * game's page (the "url" option) in a WebView and follows the host's lifecycle calls.
 */
package com.minovan.instance;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.webkit.WebView;

import com.minovan.ilayaplugin.IPlugin;
import com.minovan.ilayaplugin.IPluginRuntimeProxy;

import java.util.HashMap;
import java.util.Map;

public class GameEngine implements IPlugin {
	private final Context context;
	private final Map<String, String> options = new HashMap<String, String>();
	private WebView view;

	public GameEngine(Context context) {
		this.context = context;
	}

	@Override
	public void game_plugin_set_runtime_proxy(IPluginRuntimeProxy proxy) {
		// the stand-in asks nothing of its host
	}

	@Override
	public void game_plugin_set_option(String key, String value) {
		options.put(key, value);
	}

	@Override
	public void game_plugin_init() {
		view = new WebView(context);
		view.getSettings().setJavaScriptEnabled(true);
		String url = options.get("url");
		if (url != null) {
			view.loadUrl(url);
		}
	}

	@Override
	public View game_plugin_get_view() {
		return view;
	}

	@Override
	public void game_plugin_onPause() {
		if (view != null) {
			view.onPause();
		}
	}

	@Override
	public void game_plugin_onResume() {
		if (view != null) {
			view.onResume();
		}
	}

	@Override
	public void game_plugin_onStop() {
		if (view != null) {
			view.destroy();
			view = null;
		}
	}

	@Override
	public void game_plugin_configonChanged(Configuration config) {
		// the page lays itself out again
	}
}
