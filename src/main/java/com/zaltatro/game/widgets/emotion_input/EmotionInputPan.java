/*
 * Combines a comment text field, an emotion checkbox, a send button and a paged emotion picker
 * with page dots into one input bar. The checkbox switches between the soft keyboard and the
 * emotion panel, and touching the text field opens the panel area. Paging moves the indicator, and
 * the back key closes an open panel instead of passing on. The panel view is registered with the
 * AutoHeightLayout base class, whose openAutoView and closeAutoView this class calls. Clicking
 * send hands the text to a SendListener.
 */
package com.zaltatro.game.widgets.emotion_input;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.zaltatro.common.skinpro.widget.SkinButtonCornerView;
import com.zaltatro.fanxing.util.KeyboardUtils;
import com.zaltatro.game.R;

/**
 * 该控件封装了评论输入框，表情选择器，表情指示器，点击表情选择图标时显示表情选择器。
 */
public class EmotionInputPan extends AutoHeightLayout implements
        android.view.View.OnClickListener {

    /** The enter layout. */
    private LinearLayout enterLayout;

    /** The comment edit text. */
    private EmotionEditText commentEditText;

    /** The emotion check box. */
    private CheckBox emotionCheckBox;

    /** The send button. */
    private SkinButtonCornerView sendButton;

    /** The emotion pager. */
    private ViewPager emotionPager;

    /** The emotion indicator. */
    private EmotionIndicator emotionIndicator;

    /** The emotion adapter. */
    private EmotionViewPageAdapter emotionAdapter;

    /** The emotion panel layout. */
    private LinearLayout emotionPanelLayout;

    /** The input callback. */
    private SendListener inputCallback;

    /**
     * Callback invoked with the entered text when the send button is clicked.
     */
    public interface SendListener {
        void onSend(String text);
    }

    /**
     * Instantiates a new emotion input pan.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     */
    public EmotionInputPan(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated into this view first, because initViews looks up its children by
        // id.
        inflater.inflate(R.layout.game_emotion_comment_pan, this);
        initViews();
        initListeners();
    }

    /**
     * Inits the views.
     */
    private void initViews() {

        enterLayout = (LinearLayout) findViewById(R.id.game_layout_enter);
        emotionPanelLayout = (LinearLayout) findViewById(R.id.game_layout_emotion_page);

        commentEditText = (EmotionEditText) findViewById(R.id.game_et_comment);

        emotionCheckBox = (CheckBox) findViewById(R.id.game_ckb_emotion);
        sendButton = (SkinButtonCornerView) findViewById(R.id.game_btn_send_comment);

        emotionPager = (ViewPager) findViewById(R.id.game_vp_emotion);
        emotionIndicator = (EmotionIndicator) findViewById(R.id.game_emotion_indicator);

        // The adapter is given the text field; the indicator below gets one dot per page the
        // adapter reports.
        emotionAdapter = new EmotionViewPageAdapter(context, commentEditText);

        emotionPager.setAdapter(emotionAdapter);
        // The pager stays invisible, while still taking its space, until the checkbox is checked.
        emotionPager.setVisibility(View.INVISIBLE);

        emotionIndicator.createIndicators(emotionAdapter.getCount());

        // Registers the panel with the base class so its open and close calls act on it.
        setAutoHeightLayoutView(emotionPanelLayout);

    }

    /**
     * Inits the listeners.
     */
    private void initListeners() {
        emotionCheckBox.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Makes the field focusable again, since hiding the panel turns its focus off.
                setEditableState(true);
                // The checkbox is already toggled when the click arrives. Checked means switching
                // from keyboard to emotion panel; unchecked means going back to the keyboard.
                if (emotionCheckBox.isChecked()) {
                    openAutoView();
                    KeyboardUtils.hideSoftInput(context);
                } else {
                    KeyboardUtils.showSoftInput(context, commentEditText);
                }
            }
        });

        emotionCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        // Pager visibility follows the checked state however it changes, including
                        // the setChecked calls on back press and in hideEmotionPanel.
                        emotionPager.setVisibility(isChecked ? View.VISIBLE
                                : View.INVISIBLE);
                    }
                });

        sendButton.setOnClickListener(this);
        commentEditText.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setEditableState(true);
                openAutoView();
                // Returning false lets the text field still handle the touch itself.
                return false;
            }
        });

        emotionPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeps the highlighted dot in step with the visible page.
                emotionIndicator.selectIndicator(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * With false the field can no longer take focus, so it won't pull the keyboard up until it is
     * made editable again.
     */
    private void setEditableState(boolean b) {
        commentEditText.setFocusable(b);
        commentEditText.setFocusableInTouchMode(b);
        if (b) {
            commentEditText.requestFocus();
            // 处于可编辑状态
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back only closes the panel while the panel is on screen; otherwise the event goes on as
        // usual.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (emotionPanelLayout != null && emotionPanelLayout.isShown()) {
                // The closing steps are posted so they run after the current key dispatch
                // finishes; returning true consumes the event.
                post(new Runnable() {
                    @Override
                    public void run() {
                        emotionCheckBox.setChecked(false);
                        KeyboardUtils.hideSoftInput(context);
                        closeAutoView();
                        setEditableState(false);
                        emotionPager.setVisibility(View.INVISIBLE);

                    }
                });
                return true;
            }

        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.game_btn_send_comment) {
            if (inputCallback != null) {
                // Sends the current text as is; the field is not cleared here, which
                // clearCommentInput does.
                inputCallback.onSend(commentEditText.getText().toString());
            }
        }
    }

    /* (non-Javadoc)
     * @see android.view.View#setVisibility(int)
     */
    @Override
    public void setVisibility(int visibility) {
        // Only the input bar row changes visibility; this view itself keeps its own.
        enterLayout.setVisibility(visibility);
    }

    /**
     * Show emotion panel.
     */
    public void showEmotionPanel() {
        setEditableState(true);
        openAutoView();
        // The keyboard is shown 200 ms later, after the panel area has been opened and the field
        // focused.
        postDelayed(new Runnable() {

            @Override
            public void run() {
                KeyboardUtils.showSoftInput(context, commentEditText);

            }
        }, 200);
    }

    /**
     * Hide emotion panel.
     */
    public void hideEmotionPanel() {
        // Unchecking first also hides the pager through the checked-change listener.
        emotionCheckBox.setChecked(false);
        closeAutoView();
        setEditableState(false);

        // The keyboard is hidden 100 ms later, after the panel has been closed.
        postDelayed(new Runnable() {

            @Override
            public void run() {
                KeyboardUtils.hideSoftInput(context);
            }
        }, 100);
        emotionPager.setVisibility(View.INVISIBLE);
    }

    /**
     * Disable send button.
     */
    public void disableSendButton() {
        sendButton.setText("");
        sendButton.setEnabled(false);
    }

    /**
     * Enable send button.
     */
    public void enableSendButton() {
        sendButton.setText("");
        sendButton.setEnabled(true);
    }

    /**
     * Clear comment input.
     */
    public void clearCommentInput() {
        commentEditText.setText("");
        commentEditText.clearFocus();
    }

    /**
     * Sets the hint.
     * 
     * @param string
     *            the new hint
     */
    public void setHint(String string) {
        commentEditText.setHint(string);
    }

    @Override
    protected boolean isEmotionChecked() {
        // Reports false while the checkbox has not been found.
        return emotionCheckBox != null ? emotionCheckBox.isChecked() : false;
    }

    @Override
    protected void setEmotionChecked(boolean b) {
        if (emotionCheckBox != null) {
            emotionCheckBox.setChecked(b);
        }
    }

    public void setInputPanCallback(SendListener inputCallback) {
        this.inputCallback = inputCallback;
    }
}
