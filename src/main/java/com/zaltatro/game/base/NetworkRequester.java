/*
 * Base for classes that send protocol requests through the shared NetworkManager, after a network
 * check.
 */
package com.zaltatro.game.base;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.RequestPackage;
import com.zaltatro.common.network.protocol.ResponsePackage;
import com.zaltatro.game.util.GameUtils;

public class NetworkRequester {
	public NetworkRequester() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	protected void sendRequest(RequestPackage request, ResponsePackage<?> response) throws Exception {
		// When the check fails, the request is skipped: nothing is thrown to the caller and
		// response is left untouched.
		if (!GameUtils.checkNetworkAndToast())
			return;
		NetworkManager.getInstance().request(request, response);
	}
}
