/*
 * Base for list adapters that play a one-time entrance animation on row views, keyed by each
 * view's tag. A row animates only the first time its tag is seen. After each new tag is recorded,
 * the set's size is compared with maxAnimatedItems (10). Subclasses call animateItem or
 * animateItemWithDelay from their own row binding.
 */
package com.zaltatro.game.base;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

import java.util.HashSet;

public abstract class BaseAnimatedAdapter extends BaseAdapter {
    protected Context context;
    private int maxAnimatedItems;
    private HashSet<String> animatedTags;

    public BaseAnimatedAdapter(Context context) {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
        maxAnimatedItems = 10;
        animatedTags = new HashSet<String>();
        this.context = context;
    }

    protected void animateItem(View view) {
        animateItemWithDelay(view, 300);
    }

    /**
     * The view's tag must be a String or null, or the cast throws. A tag already in the set skips
     * the animation, so rebinding the same row does not replay it. The delay becomes the start
     * offset, so animateItem waits 300 ms and then runs for 600 ms.
     */
    protected void animateItemWithDelay(View view, long delay) {
        final String str = (String) view.getTag();
        if (!animatedTags.contains(str)) {
            animatedTags.add(str);
            Animation animation = AnimationUtils.loadAnimation(context, 2130968652);

            animation.setDuration(600);
            animation.setStartOffset(delay);
            animation.setInterpolator(new DecelerateInterpolator());
            view.startAnimation(animation);
            if (exceedsLimit()) {
                animatedTags.remove(0);
            }
        }
    }

    /**
     * True once more than maxAnimatedItems tags are held, e.g. on the eleventh distinct tag with
     * the limit of 10.
     */
    private boolean exceedsLimit() {
        return animatedTags.size() > maxAnimatedItems;
    }

}
