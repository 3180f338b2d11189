/*
 * Stand-in for the host app's module lifecycle hook: the host's Application calls it for each module.
 */
package com.zaltatro.common.app.lifecycle;

import android.content.Context;

public interface IApplicationLifecycle {
	void onAppCreate(Context context);

	void onLowMemory();
}
