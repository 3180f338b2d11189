/*
 * Stand-in for the LayaBox engine plug-in SDK's runtime interface (the engine is not part of this
 * project): what the engine asks of its host; PluginHost implements it.
 */
package com.minovan.ilayaplugin;

import android.os.Bundle;
import android.webkit.ValueCallback;

public interface IPluginRuntimeProxy {
	int laya_get_url(String url);

	int laya_get_url_notify(String url, ValueCallback action);

	int laya_post_url(String url, int sdFlag, String method, boolean isBase64Encode);

	int laya_post_url_notify(String url, int sdFlag, String method, boolean isBase64Encode, ValueCallback action);

	boolean laya_set_value(String key, Object value);

	Object laya_get_value(String key);

	Object laya_invoke_Method(String method, Bundle args);

	void laya_stop_game_engine();
}
