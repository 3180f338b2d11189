/*
 * Stand-in for the host app's skinnable-view contract (the host is not part of this project):
 * the skin engine (SkinManager.applySkin) calls updateSkin() on each such view it finds on screen.
 */
package com.zaltatro.common.skinpro.widget;

public interface SkinnableView {
	void updateSkin();
}
