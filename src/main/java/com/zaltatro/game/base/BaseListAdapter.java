/*
 * Generic base for ListView-style adapters backed by an ArrayList of T, with row animation from
 * BaseAnimatedAdapter. Each instance builds its own layout inflater, image fetcher and GIF loader.
 * release tears down the loader and fetcher, so owners should call it when the list goes away.
 * Every mutator except resetItems changes the list without notifying, so callers call
 * notifyDataSetChanged after a batch.
 */
package com.zaltatro.game.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.volley.toolbox.ImageFetcher;
import com.zaltatro.game.core.GamePaths;
import com.zaltatro.game.util.AsyncGifLoader;

import java.util.ArrayList;

public abstract class BaseListAdapter<T> extends BaseAnimatedAdapter {
    protected ViewGroup container;
    protected LayoutInflater inflater;
    protected ImageFetcher requestQueue;
    /**
     * Created in the constructor and not reassigned in this class, so the null checks below matter
     * only if a subclass replaces it.
     */
    protected ArrayList<T> items;
    protected AsyncGifLoader helper;

    public BaseListAdapter(Context context, ViewGroup container) {
        super(context);
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
        this.items = new ArrayList<T>();
        // The superclass constructor has already stored the same context, so this assignment does
        // not change the value.
        this.context = context;
        this.container = container;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each adapter gets its own cached fetcher under GamePaths.IMAGE_CACHE_DIR, not the shared one.
        this.requestQueue = new ImageFetcher(context, GamePaths.IMAGE_CACHE_DIR);
        this.requestQueue.setCacheEnabled(true);
        this.helper = new AsyncGifLoader();
    }

    /**
     * Returns the live backing list, not a copy. Changes made through it skip the null checks here
     * and still need a notify.
     */
    public ArrayList<T> getItems() {
        return this.items;
    }

    /**
     * Prepends by building a merged list (new items first, old ones after) and refilling items in
     * place, so holders of the list object see the change. E.g. items [C, D] and objects [A, B]
     * give [A, B, C, D].
     */
    public void addItemsToFront(ArrayList<T> objects) {
        if ((this.items == null) || (objects == null) || (objects.size() <= 0)) {
            return;
        }

        ArrayList merged = new ArrayList();
        merged.addAll(objects);
        merged.addAll(this.items);
        this.items.clear();
        this.items.addAll(merged);
    }

    public void addItems(ArrayList<T> objects) {
        if ((this.items == null) || (objects == null) || (objects.size() <= 0)) {
            return;
        }

        this.items.addAll(objects);
    }

    public void addItem(T item) {
        if ((this.items == null) || (item == null))
            return;
        this.items.add(item);
    }

    /**
     * position must lie within 0..size, or ArrayList.add throws IndexOutOfBoundsException.
     */
    public void insertItem(int position, T item) {
        if ((this.items == null) || (item == null))
            return;
        this.items.add(position, item);
    }

    public void clearItems() {
        if (this.items != null) {
            this.items.clear();
        }
    }

    /**
     * Replaces the items without notifying, like clearItems followed by addItems.
     */
    public void setData(ArrayList<T> objects) {
        // Passing null or an empty list leaves the adapter empty.
        clearItems();
        addItems(objects);
    }

    /**
     * Same as clearItems, but it also notifies, so the list redraws empty at once.
     */
    public void resetItems() {
        if (this.items != null) {
            this.items.clear();
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }

    @Override
    public T getItem(int position) {
        // Any out-of-range position, negative ones included, yields null instead of an exception.
        if ((this.items != null) && (position >= 0) && (position < this.items.size())) {
            return this.items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Called by the list adapters right after they set a row's image; nothing more is done to the
     * view here.
     */
    protected void bindImageView(android.widget.ImageView view) {
    }

    /**
     * Clears the GIF loader, then cancels pending image requests before releasing the fetcher. The
     * items list is left untouched.
     */
    public void release() {
        if (this.helper != null) {
            this.helper.clearAll();
        }

        if (this.requestQueue != null) {
            this.requestQueue.cancelAll();
            this.requestQueue.release();
        }
    }

}
