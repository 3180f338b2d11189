/*
 * Stand-in for the LayaBox engine plug-in SDK's plug-in interface (the engine is not part of this
 * project): what the downloaded engine (com.minovan.instance.GameEngine) implements and PluginHost calls.
 */
package com.minovan.ilayaplugin;

import android.content.res.Configuration;
import android.view.View;

public interface IPlugin {
	void game_plugin_set_runtime_proxy(IPluginRuntimeProxy proxy);

	void game_plugin_set_option(String key, String value);

	void game_plugin_init();

	View game_plugin_get_view();

	void game_plugin_onPause();

	void game_plugin_onResume();

	void game_plugin_onStop();

	void game_plugin_configonChanged(Configuration config);
}
