/*
 * Generic base for expandable-list adapters whose groups are the elements of one list of T. The
 * constructor takes the shared image request queue from GameCenterController and builds a layout
 * inflater and a GIF loader for subclass views; subclasses supply the child and view methods.
 * Group and child positions serve as their ids.
 */
package com.zaltatro.game.base;

import android.content.Context;
import android.view.LayoutInflater;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.volley.toolbox.ImageFetcher;
import com.zaltatro.game.core.GameCenterController;
import com.zaltatro.game.util.AsyncGifLoader;
import com.zaltatro.game.widgets.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseExpandableDataAdapter<T> extends BaseAnimatedExpandableAdapter {
    protected LayoutInflater inflater;
    protected ImageFetcher requestQueue;
    protected List<T> items;
    protected AsyncGifLoader gifLoader;
    protected AnimatedExpandableListView listView;

    public BaseExpandableDataAdapter(Context context, AnimatedExpandableListView lv) {
        super(context);
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
        this.listView = lv;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.requestQueue = GameCenterController.getInstance().getRequestQueue();
        this.items = new ArrayList<T>();
        this.gifLoader = new AsyncGifLoader();
    }

    /**
     * The raw ArrayList means elements are not type-checked against T. Null or empty input is
     * ignored, and no change notification is sent, so callers must call notifyDataSetChanged
     * themselves.
     */
    public void addItems(ArrayList arrayList) {
        if (arrayList != null && arrayList.size() > 0) {
            this.items.addAll(arrayList);
        }
    }

    /**
     * Unlike addItems, this notifies the list at once, so the emptied groups disappear.
     */
    public void clearGroups() {
        if (this.items != null) {
            this.items.clear();
        }

        notifyDataSetChanged();
    }

    public int getGroupCount() {
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }

    /**
     * Returns null for a position at or past the end of items.
     */
    public Object getGroup(int groupPosition) {
        if ((this.items != null) && (groupPosition < this.items.size())) {
            return this.items.get(groupPosition);
        }
        return null;
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Child ids repeat across groups: child 0 of every group has id 0.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public boolean hasStableIds() {
        return true;
    }
}
