/*
 * An EditText that inserts an emotion code at the cursor and re-parses the whole text, so every
 * code shows as its image.
 */
package com.zaltatro.game.widgets.emotion_input;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 显示表情图片的输入框
 */
public class EmotionEditText extends EditText {

    public EmotionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 在光标处插入表情
     */
    public void insertEmotion(EmotionEntry entry) {
        // Without a cursor the selection is -1; clamping to 0 puts the insertion at the start.
        int start = Math.max(getSelectionStart(), 0);
        int end = Math.max(getSelectionEnd(), 0);
        getText().replace(Math.min(start, end), Math.max(start, end), entry.text);
        CharSequence parsed = EmotionParser.parse(getContext(), this, getText().toString());
        // The cursor goes right after the inserted code. With selection 3..5 and the 4-character
        // code "[微笑]", the code replaces that range and the cursor lands at 3 + 4 = 7.
        int cursor = Math.min(start, end) + entry.text.length();
        setText(parsed);
        // Clamped to the text length so setSelection never points past the end.
        setSelection(Math.min(cursor, getText().length()));
    }
}
