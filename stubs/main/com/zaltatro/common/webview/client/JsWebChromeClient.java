/*
 * Stand-in for the host app's web chrome client (the host is not part of this project).
 * The host's own script injection of a Java object is off (Is_Injected_Open = false): pages then
 * reach the module through the "android" bridge the module adds itself. removeJavascriptInterface
 * takes away the interfaces the system WebView adds on its own, never the module's bridge.
 */
package com.zaltatro.common.webview.client;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class JsWebChromeClient extends WebChromeClient {
	public static boolean Is_Injected_Open = false;

	/** interfaces some system WebViews expose to every page */
	private static final String[] SYSTEM_INTERFACES = {"searchBoxJavaBridge_", "accessibility", "accessibilityTraversal"};

	public JsWebChromeClient(String name, Class interfaceClass) {
		this(name, interfaceClass, null);
	}

	public JsWebChromeClient(String name, Class interfaceClass, Object interfaceObj) {
		// the host's own injection is off (Is_Injected_Open): nothing of the interface is kept
	}

	public static void removeJavascriptInterface(WebView w) {
		if (w == null) {
			return;
		}
		for (String name : SYSTEM_INTERFACES) {
			w.removeJavascriptInterface(name);
		}
	}
}
