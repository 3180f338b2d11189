/*
 * Implements the GameModule entry points by delegating to the GameCenterController singleton. Each
 * launch path calls init first, which does nothing after the first time, then opens
 * GameCenterFragment or navigates by JSON and stamps the last game-center time. exit releases the
 * controller, and exitByBackProcess forwards to its empty hook.
 */
package com.zaltatro.game.core;

import android.os.Bundle;

import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.module.launcher.FragmentLauncher;
import com.zaltatro.common.module.api.GameModule;
import com.zaltatro.common.settings.CommonSettings;
import com.zaltatro.game.fragment.GameCenterFragment;
import com.zaltatro.game.fragment.ProfileFragment;
import com.zaltatro.game.util.Navigator;

public class GameMethods implements GameModule {
	
	@Override
	public void init() {
		GameCenterController.getInstance().init();
	}
	
	@Override
	public void setGameCenterSource(int source) {
		try {
			// Maps the external source number onto the controller state, e.g. source 3 becomes
			// state 5; any value outside 0 to 8 falls back to state 1, the same as source 0.
			switch(source) {
				case 0:
					GameCenterController.getInstance().setState(1);
					break;
					
				case 1:
					GameCenterController.getInstance().setState(4);
					break;
					
				case 2:
					GameCenterController.getInstance().setState(2);
					break;
					
				case 3:
					GameCenterController.getInstance().setState(5);
					break;
					
				case 4:
					GameCenterController.getInstance().setState(8);
					break;
					
				case 5:
					GameCenterController.getInstance().setState(9);
					break;
					
				case 6:
					GameCenterController.getInstance().setState(10);
					break;
					
				case 7:
					GameCenterController.getInstance().setState(7);
					break;
					
				case 8:
					GameCenterController.getInstance().setState(12);
					break;
					
				default:
					GameCenterController.getInstance().setState(1);
					break;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public void startGameHomePage(AbsFrameworkActivity ctx) {
		GameCenterController.getInstance().init();
		Bundle args = new Bundle();
		args.putInt("pageIndex", 0);
		FragmentLauncher.startFragment(GameCenterFragment.class, args);
		CommonSettings.getInstance().setLastGameCenterTime(System.currentTimeMillis());
	}

	public void handleNavigationAds(AbsFrameworkActivity ctx, String json, boolean isPushJson) {
		try {
			GameCenterController.getInstance().init();
			// A null activity skips both navigation and the time stamp, though init has already
			// run.
			if(ctx != null) {
				// Push payloads hand the raw JSON to GameCenterFragment on page 0 under
				// jumpJsonData; other JSON is opened directly by Navigator.
				if(isPushJson) {
					Bundle args = new Bundle();
					args.putInt("pageIndex", 0);
					args.putString("jumpJsonData",json);
					FragmentLauncher.startFragment(GameCenterFragment.class, args);
				} else {
					Navigator.openByJson(ctx, json, 0);
				}
				CommonSettings.getInstance().setLastGameCenterTime(System.currentTimeMillis());
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getReflectClassName(int type) {
		// Only type 1 yields a class name; any other type returns the empty string.
		String className = "";
		switch(type) {
			case 1:
				className = ProfileFragment.class.getCanonicalName();
				break;
		}
		return className;
	}

	@Override
	public boolean isGameCenterActivityAlive() {
		// Alive means the fragment's active-instance counter is above zero.
		return GameCenterFragment.activeInstances > 0;
	}
	
	@Override
	public void exit() {
		GameCenterController.getInstance().release();
	}

	@Override
	public void exitByBackProcess() {
		GameCenterController.getInstance().onExitBackProcess();
	}
}
