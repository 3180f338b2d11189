/*
 * Shows screenshot thumbnails in a list-based view, with an optional fixed cell size. Each cell
 * tags its image view with its ScreenshotInfo before an asynchronous bitmap load starts. The load
 * callbacks check that tag so that a recycled cell ignores results meant for an earlier item.
 * Video items open a player when touched, and image items open an enlarged dialog over the whole
 * list.
 */
package com.zaltatro.game.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.dialog.BigScreenShotDialog;
import com.zaltatro.game.entity.ScreenshotInfo;
import com.zaltatro.game.player.GameVideoActivity;
import com.zaltatro.game.widgets.ReLoadImageView;

public class ScreenshotAdapter extends BaseListAdapter {

    /**
     * A zero in either value keeps the inflated layout size instead of forcing a cell size.
     */
    private int itemWidth, itemHeight;
    @Override
    public Object getItem(int position) {
        return getScreenshot(position);
    }

    public ScreenshotAdapter(Context context, ViewGroup rootView) {
        super(context, rootView);
        // Assigns the inherited context field that the inflater, dialogs and image loads use.
        this.context = context;
    }

    @Override
    public int getCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.dm, null);
        }
        final ScreenshotInfo screenshot = dataList.get(position);
        final ReLoadImageView imageView = (ReLoadImageView) convertView.findViewById(R.id.sx);
        LinearLayout playContainer = (LinearLayout) convertView.findViewById(R.id.sy);
        if (itemWidth != 0 && itemHeight != 0) {
            convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
        }

        imageView.setAdjustViewBounds(false);
        String imgUrl = dataList.get(position).getImageUrl();
        imageView.setOnTouch(true);
        imageView.setData(imgUrl);
        // The identity tag marks which item this recycled view now shows, and the load callbacks
        // compare it by reference.
        imageView.setTag(R.id.f, screenshot);

        // Type 1 marks a video. Any other type is treated as an image.
        if (screenshot.getType() == 1) { // video
            playContainer.setVisibility(View.VISIBLE);
            playContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            GameVideoActivity.launch((Activity) context, screenshot.getVideoUrl(), "游戏视频");
                            break;
                    }
                    // Returning true consumes every touch on the play overlay, so only ACTION_UP
                    // starts the player and nothing reaches the image underneath.
                    return true;
                }
            });

        } else {
            playContainer.setVisibility(View.GONE);
            imageView.setOnClickWithoutReloadListener(new ReLoadImageView.OnClickWithoutReloadListener() {
                @Override
                public void onClickWithoutReload(View v) {
                    // The dialog gets the whole list and the captured position, so it opens on the
                    // tapped screenshot.
                    new BigScreenShotDialog((Activity) context, dataList, position).show();
                }
            });
        }

        imageView.setBackgroundResource(R.drawable.bw);
        // The target receives a Bitmap on success or an Exception on failure, and either may
        // arrive after this view has been rebound.
        com.bumptech.glide.g.b(context).a(imgUrl)
                .j().a(new com.bumptech.glide.f.b.g<Bitmap>() {

                           @Override
                           public void a(Bitmap resource, com.bumptech.glide.f.a.c<? super Bitmap> arg1) {
                               // If the view now holds another screenshot, this result is dropped
                               // so it cannot overwrite the newer image.
                               if (imageView.getTag(R.id.f) != screenshot) {
                                   return;
                               }
                               com.bumptech.glide.load.resource.bitmap.n d =
                                       new com.bumptech.glide.load.resource.bitmap.n(context.getResources(), resource);
                               imageView.setImageDrawable(d);
                           }

                           @Override
                           public void a(Exception arg0, Drawable arg1) {
                               if (imageView.getTag(R.id.f) != screenshot) {
                                   return;
                               }
                               // Failure is recorded on the view only if it still shows the same
                               // item.
                               imageView.setIsOhterLoadFailed(true);
                           }
                       }
                );

        return convertView;
    }

    public void setItemSize(int width, int height) {
        this.itemWidth = width;
        this.itemHeight = height;
    }

    public ScreenshotInfo getScreenshot(int position) {
        return dataList.get(position);
    }

    /**
     * Ids are positions, so they are not stable when the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

}
