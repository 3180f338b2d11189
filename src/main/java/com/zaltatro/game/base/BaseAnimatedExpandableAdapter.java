/*
 * Base for expandable-list adapters that keeps the context for subclasses, along with a tag set
 * and a limit of 10 that mirror BaseAnimatedAdapter's fields.
 */
package com.zaltatro.game.base;

import android.content.Context;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.widgets.AnimatedExpandableListView;

import java.util.HashSet;

public abstract class BaseAnimatedExpandableAdapter extends AnimatedExpandableListView.ExpandableAdapter {
    protected Context context2;

    private int maxAnimatedItems2;
    private HashSet<String> animatedTags2;

    public BaseAnimatedExpandableAdapter(Context context) {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
        maxAnimatedItems2 = 10;
        animatedTags2 = new HashSet<String>();
        this.context2 = context;
    }

}
