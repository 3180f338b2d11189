/*
 * Stand-in for the host app's interface of the game module (the host is not part of this project).
 * The host loads the module's implementation by class name and calls it through this interface.
 */
package com.zaltatro.common.module.api;

import com.zaltatro.common.base.AbsFrameworkActivity;

public interface GameModule {
	/** the module's implementation, loaded by name */
	String IMPLEMENTATION = "com.zaltatro.game.core.GameMethods";

	void init();

	void setGameCenterSource(int source);

	String getReflectClassName(int type);

	boolean isGameCenterActivityAlive();

	void exit();

	void exitByBackProcess();

	/** the host's menu entry: opens the game center in the host's activity */
	void startGameHomePage(AbsFrameworkActivity activity);

	/** push and shortcut data: the jump JSON the module opens */
	void handleNavigationAds(AbsFrameworkActivity activity, String json, boolean isPushJson);
}
