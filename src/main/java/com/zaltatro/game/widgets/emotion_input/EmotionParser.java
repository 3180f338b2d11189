/*
 * Turns emotion codes in a string into ImageSpans using the static EMOTIONS table, which also
 * feeds the picker pages. parse scans the text once per table entry and covers every occurrence of
 * each code with that entry's drawable, sized to the text view's font size.
 */
package com.zaltatro.game.widgets.emotion_input;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.zaltatro.game.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 把文字中的表情代码替换为表情图片
 */
public class EmotionParser {

    /**
     * 表情表：表情代码与图片资源
     */
    public static final ArrayList<EmotionEntry> EMOTIONS = new ArrayList<EmotionEntry>(Arrays.asList(
            new EmotionEntry(R.drawable.game_emotion_1, "[微笑]"),
            new EmotionEntry(R.drawable.game_emotion_2, "[大笑]"),
            new EmotionEntry(R.drawable.game_emotion_3, "[流泪]"),
            new EmotionEntry(R.drawable.game_emotion_4, "[生气]"),
            new EmotionEntry(R.drawable.game_emotion_5, "[惊讶]"),
            new EmotionEntry(R.drawable.game_emotion_6, "[害羞]"),
            new EmotionEntry(R.drawable.game_emotion_7, "[点赞]")));

    /**
     * 返回把表情代码替换为与 textView 文字同高的图片后的文字
     */
    public static CharSequence parse(Context context, TextView textView, String text) {
        // Null or empty text returns a plain empty string, not a Spannable.
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Without a context no drawables can be loaded, so the text comes back as an unstyled
        // builder.
        if (EMOTIONS.isEmpty() || context == null) {
            return builder;
        }
        // The font size in px is used as both width and height of each image; without a view the
        // size is 0 and the intrinsic size is used instead.
        int size = textView != null ? (int) textView.getTextSize() : 0;
        for (EmotionEntry entry : EMOTIONS) {
            if (TextUtils.isEmpty(entry.text)) {
                continue;
            }
            // The search runs on the original string; positions match the builder because spans
            // never change its characters.
            int start = text.indexOf(entry.text);
            while (start >= 0) {
                Drawable drawable = context.getResources().getDrawable(entry.index);
                int width = size > 0 ? size : drawable.getIntrinsicWidth();
                int height = size > 0 ? size : drawable.getIntrinsicHeight();
                drawable.setBounds(0, 0, width, height);
                builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), start,
                        start + entry.text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The next search starts past the end of this match, so matches never overlap: in
                // "[微笑][微笑]" the hits are at 0 and 4.
                start = text.indexOf(entry.text, start + entry.text.length());
            }
        }
        return builder;
    }
}
