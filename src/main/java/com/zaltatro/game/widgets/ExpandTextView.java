/*
 * A TextView that shows at most a given number of lines and reveals the rest through a separate
 * button. setupCollapse waits until the text is laid out, then either shows the button and limits
 * the height to maxLines, or hides it and fits every line. Clicking the button animates the height
 * up to the full text and hides the button.
 */
package com.zaltatro.game.widgets;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.game.util.GameUtils;

/**
 * 可以收回的textview
 */

public class ExpandTextView extends TextView{

    private View expandButton;

    public ExpandTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }

    public void setupCollapse(final int maxLines, View button){
        if(button == null){
            return;
        }
        // Only the first button passed in is kept and wired; later calls reuse it and ignore the
        // new one.
        if(expandButton == null) {
            this.expandButton = button;
            this.expandButton.setOnClickListener(clickListener);
        }
        // The line count is read after a 50 ms delay, retried until the text has been laid out.
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With no layout yet, the line count is unknown, so the check is posted again in
                // 50 ms.
                if(ExpandTextView.this.getLayout() == null) {
                    ExpandTextView.this.postDelayed(this, 50);
                    return;
                }
                int lineCount = ExpandTextView.this.getLineCount();
                if(lineCount > maxLines) {
                    // 显示展开button
                    ExpandTextView.this.expandButton.setVisibility(View.VISIBLE);
                    ExpandTextView.this.setHeightByLineCount(maxLines);
                } else {
                    ExpandTextView.this.expandButton.setVisibility(View.GONE);
                    ExpandTextView.this.setHeightByLineCount(lineCount);
                }
            }
        }, 50);
    }

    OnClickListener clickListener = new OnClickListener() {
        public void onClick(View view) {
            ExpandTextView.this.animateExpand(ExpandTextView.this);
            ExpandTextView.this.expandButton.setVisibility(View.GONE);
        }
    };

    @TargetApi(11)
    private void animateExpand(TextView textView) {
        // Pins the current height, lifts the line limit, and re-measures at the same exact width
        // with an unspecified height to get the full height; the animator then drives setHeight
        // from the old value to the new one over 250 ms.
        int beforeHeight = textView.getMeasuredHeight();
        textView.setHeight(beforeHeight);
        textView.setMaxLines(Integer.MAX_VALUE);
        textView.measure(MeasureSpec.makeMeasureSpec(textView.getMeasuredWidth(), MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(-2, MeasureSpec.UNSPECIFIED));
        int afterHeight = textView.getMeasuredHeight();
        ObjectAnimator transition = ObjectAnimator.ofInt(textView, "height", new int[]{beforeHeight, afterHeight});
        transition.setDuration(250);
        transition.start();
    }

    private void setHeightByLineCount(int lineCount) {
        // Height is the line count times the line height plus 2 dp; for example, 3 lines of 40 px
        // at density 2 give 120 + 4 = 124 px.
        int condition = getLineHeight() * lineCount;
        int condition2 = GameUtils.dpToPx(getContext(), 2.0F);
        int height = condition + condition2;
        setHeight(height);
    }

}
