/*
 * Shows a set of emotion icons in an adapter-backed list or grid. The constructor hands the
 * entries to BaseListAdapter, and getView inflates an item view once, or reuses a recycled one,
 * then shows the entry's index as a drawable resource in its single ImageView. Each image gets a
 * click handler that reports the tap to the OnEmotionClickListener given at construction. Callers
 * identify the tapped entry by its position.
 */
package com.zaltatro.game.widgets.emotion_input;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseListAdapter;

import java.util.ArrayList;

public class EmotionAdapter extends BaseListAdapter<EmotionEntry> {

    private LayoutInflater inflater2;
    private OnEmotionClickListener listener;

    public interface OnEmotionClickListener {
        public void onEmotionClick(View v, int position);
    }

    public EmotionAdapter(Context context, ViewGroup container, ArrayList<EmotionEntry> items, OnEmotionClickListener listener) {
        super(context, container);
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
        addItems(items);
        this.inflater2 = LayoutInflater.from(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        EmotionViewHolder holder;
        // A new view stores its holder in the tag, so findViewById runs only once per inflated
        // view. A reused convertView is expected to carry an EmotionViewHolder tag set here.
        if (convertView == null) {
            holder = new EmotionViewHolder();
            convertView = inflater2.inflate(R.layout.game_emotion_item, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.game_iv_emoticon_img);
            convertView.setTag(holder);
        } else {
            holder = (EmotionViewHolder) convertView.getTag();
        }

        final EmotionEntry emotionEntry = getItem(position);
        holder.imageView.setImageResource(emotionEntry.index);
        // The handler is replaced on every bind, so a reused view always reports its current
        // position. The parent view, not the image, is passed as the view argument.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            {
                if (DebugConfig.enabled) {
                    System.out.println(Hack.class);
                }
            }

            @Override
            public void onClick(View v) {
                listener.onEmotionClick(parent, position);
            }
        });

        return convertView;
    }


    private class EmotionViewHolder {
        ImageView imageView;

        private EmotionViewHolder() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }
    }

}
