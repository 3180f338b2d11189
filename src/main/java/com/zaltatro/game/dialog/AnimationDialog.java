/*
 * Shows a dialog that plays a frame animation above a tip text and then closes itself. show()
 * loads the drawable resource, starts it and posts message 0 with a 2000 ms delay. DialogHandler
 * passes that message back through a weak reference to onMessage, which dismisses the dialog. With
 * a resource ID of 0, nothing is animated and the dialog stays open until it is dismissed some
 * other way.
 */
package com.zaltatro.game.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.game.R;

import java.lang.ref.WeakReference;

/**
 * 动画对话框，通过传入图片资源ID来动态播放帧动画
 * 
 */
public class AnimationDialog extends Dialog {

    /**
     * Bound to the Looper of the thread that constructs the dialog. It holds the dialog only
     * weakly, so a pending delayed message does not keep a released dialog reachable.
     */
    protected DialogHandler handler;

    /**
     * 动画图片资源ID值
     */
    int animResId;

    /**
     * 动画显示视图
     */
    ImageView animView;

    /**
     * 提示文本显示视图
     */
    TextView tipView;

    public AnimationDialog(Context context, int res, String text) {
        super(context, 2131427471);
        handler = new DialogHandler(this);

        setContentView(R.layout.game_dialog_animate);
        animResId = res;
        animView = (ImageView) findViewById(R.id.game_iv_animate);
        tipView = (TextView) findViewById(R.id.game_tv_tips);

        // A null text keeps whatever tip text the layout defines.
        if (text != null) {
            tipView.setText(text);
        }
    }

    public void onMessage(Message msg) {
        switch (msg.what) {
            case 0:
                dismiss();
                break;
        }
    }

    @Override
    public void show() {
        super.show();
        if (animResId != 0) {
            animView.setImageResource(animResId);
            AnimationDrawable frameAnim = (AnimationDrawable) animView.getDrawable();
            frameAnim.start();
            handler.sendEmptyMessageDelayed(0, 2000);
        }
    }

    private static class DialogHandler extends Handler {
        private final WeakReference<AnimationDialog> dialogRef;

        public DialogHandler(AnimationDialog dialog) {
            dialogRef = new WeakReference<AnimationDialog>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (dialogRef.get() != null) {
                dialogRef.get().onMessage(msg);
            }
        }
    }
}
