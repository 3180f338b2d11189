/*
 * An ExpandableListView paired with an adapter base whose child view and child count methods are
 * final and forward to getActualChildView and getActualChildrenCount. Subclasses implement the
 * Actual methods. The list itself adds nothing beyond the standard constructors.
 */
package com.zaltatro.game.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 可展开列表，子项由 ExpandableAdapter 的 getActualChildView/getActualChildrenCount 提供
 */
public class AnimatedExpandableListView extends ExpandableListView {

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 子项交给 getActualChildView/getActualChildrenCount
     */
    public static abstract class ExpandableAdapter extends BaseExpandableListAdapter {

        public abstract View getActualChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent);

        public abstract int getActualChildrenCount(int groupPosition);

        /**
         * Both overrides are final so subclasses cannot bypass the forwarding. The list's calls
         * always reach the Actual methods with the same arguments.
         */
        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            return getActualChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getActualChildrenCount(groupPosition);
        }
    }
}
