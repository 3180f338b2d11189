/*
 * Controls a title bar found in the host's layout: title text, back button, shadow, an optional
 * menu button with a popup, and a background colored from the skin unless a caller sets it.
 * initTitleBar must run before the view setters can work; until then they do nothing. Menu button
 * visibility is the one exception, because it is remembered and applied at init. Taps on the bar
 * feed a counter that a weakly held handler checks after a delay, which reports quick repeated
 * taps to a listener. release drops queued messages and listeners when the host is destroyed.
 */
package com.zaltatro.game.delegate;

import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.msgcenter.session.MsgCenterSession;
import com.zaltatro.common.msgcenter.MsgCenterHelper;
import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.utils.ActivityHelper;
import com.zaltatro.common.widget.ActionItem;
import com.zaltatro.common.widget.KGTransImageButton;
import com.zaltatro.common.widget.TitleQuickActionWindow;
import com.zaltatro.game.R;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.widgets.PlayModeMenuWindow;

import java.lang.ref.WeakReference;

public class TitleBarDelegate extends HostDelegate implements  View.OnClickListener {

    private TextView titleText;
    private ImageButton backButton;
    private View titleBar,titleShadow;

    private KGTransImageButton menuButton;
    private PlayModeMenuWindow quickActionWindow;
    private Menu menu;
    /**
     * Public and stopped in release; it is not assigned anywhere in this class.
     */
    public MsgCenterSession msgCenter;
    private boolean useSkinTheme = false;
    /**
     * Remembered so that a visibility chosen before initTitleBar still applies when the button is
     * found.
     */
    private boolean menuButtonVisible = false;

    public void setLongPressListener(LongPressListener longPressListener) {
        this.longPressListener = longPressListener;
    }

    public void setBackClickListener(BackClickListener backClickListener) {
        this.backClickListener = backClickListener;
    }

    private LongPressListener longPressListener;
    private BackClickListener backClickListener;
    private MenuListener menuListener;
    /**
     * colorOverridden is set by the explicit background setters and stops applySkinColor from
     * replacing their choice.
     */
    private boolean colorOverridden = false, hasPendingState = false;

    public TitleBarDelegate(AbsFrameworkFragment fragment ){
        super(fragment);
    }

    public TitleBarDelegate(DelegateActivity activity) {
        super(activity);
    }

    /**
     * Setting a listener also makes the menu button visible.
     */
    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
        setMenuButtonVisible(true);
    }

    public void setMenuButtonVisible(boolean visible){
        menuButtonVisible = visible;
        if(menuButton!=null) {
            menuButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Each call looks up the views again and builds a new menu and popup, so one call per layout
     * is enough.
     */
    public void initTitleBar(){
        titleBar = findView(R.id.game_common_title_bar);

        menuButton = (KGTransImageButton) findView(R.id.game_common_title_bar_btn_menu);
        if(menuButton != null) {
            menu = ActivityHelper.newMenu(getContext());
            // A chosen popup item goes to the menu listener, if any, and the popup is then
            // dismissed.
            quickActionWindow = new PlayModeMenuWindow(getContext(),new TitleQuickActionWindow.TitleMenuItemClickListener() {

                @Override
                public void onMenuItemClick(MenuItem item) {
                    if (menuListener != null) {
                        menuListener.onMenuItemClick2(item);
                    }
                    quickActionWindow.dismiss();
                }
            });
            menuButton.setVisibility(menuButtonVisible?View.VISIBLE:View.GONE);
            menuButton.setOnClickListener(this);
        }

        if(titleBar!=null) {
                if (useSkinTheme) {
                    titleBar.setBackgroundColor(SkinManager.getInstance().getColor(SkinColors.TITLE_BAR_BACKGROUND));
                } else {
                    titleBar.setBackgroundColor(SkinManager.getInstance().getColor(SkinColors.TITLE_BAR_BACKGROUND));
                }
            ActivityHelper.bindTitleBar(titleBar, getContext(), titleBar.getParent());
            // The empty click listener makes the bar clickable, so its touches are consumed and do
            // not reach the views behind it.
            titleBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            titleBar.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (longPressListener != null) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                pressCount++;
                                // The first tap queues a reset 1000 ms later. Each further tap
                                // queues a check 100 ms later that carries the count at that
                                // moment. For example, two taps give pressCount 2; 100 ms on, the
                                // check still sees 2, fires onLongPress and resets to 0. The
                                // earlier reset message then sees 0, not 1, and does nothing.
                                if (pressCount == 1) {
                                    Message msg = handler.obtainMessage(WeakHandler.MSG_RESET_TIME_PRESS);
                                    msg.what = WeakHandler.MSG_RESET_TIME_PRESS;
                                    msg.arg1 = pressCount;
                                    handler.sendMessageDelayed(msg, 1000);
                                } else if (pressCount > 1) {
                                    Message msg = handler.obtainMessage(WeakHandler.MSG_TIME_PRESS);
                                    msg.what = WeakHandler.MSG_TIME_PRESS;
                                    msg.obj = v;
                                    msg.arg1 = pressCount;
                                    handler.sendMessageDelayed(msg, 100);
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                                break;
                        }
                    }
                    return false;
                }
            });
        }
        titleText = (TextView)findView(R.id.game_common_title_bar_text);
        backButton = (ImageButton)findView(R.id.game_common_title_bar_btn_back);
        if(backButton != null) {
            // Only activity hosts get the skin back icon; fragment hosts keep the image from the
            // layout.
            if(activity!=null) {
                backButton.setImageResource(R.drawable.game_common_skin_main_back_icon);
            }
            backButton.setOnClickListener(this);
        }
        titleShadow = findView(R.id.game_common_titile_shadow);
    }

    public void setShadowVisibility(int visibility){
        if(titleShadow != null){
            titleShadow.setVisibility(visibility);
        }
    }

    public void setTitleBarBackgroundRes(int resId){
        if(titleBar != null) {
            titleBar.setBackgroundResource(resId);
        }
        // The flag is set even when the bar is not found yet, so later skin changes still leave
        // the bar alone.
        colorOverridden = true;
    }

    /**
     * The value goes straight to setBackgroundColor, so it must be a color value, not a resource
     * id.
     */
    public void setTitleBarBackgroundColor(int colorId){
        if(titleBar != null) {
            titleBar.setBackgroundColor(colorId);
        }
        colorOverridden = true;
    }

    public void setTitle(CharSequence title){
        if(titleText != null){
            titleText.setText(title);
        }
    }

    public void setBackButtonVisibility(int visibility){
        if(backButton != null){
            backButton.setVisibility(visibility);
        }
    }

    public void setBackButtonImage(int resId){
        if(backButton != null){
            backButton.setImageResource(resId);
        }
    }

    /**
     * The first call on a new delegate: finds the title bar views, then shows the back button.
     */
    public void showBackButton(){
        initTitleBar();
        setBackButtonVisibility(View.VISIBLE);
    }

    /**
     * The image of the right-hand (menu) button, which is shown.
     */
    public void setRightImage(int resId){
        if(menuButton != null){
            menuButton.setImageResource(resId);
        }
        setMenuButtonVisible(true);
    }

    public void setVisibility(int visibility){
        if(titleBar != null){
            titleBar.setVisibility(visibility);
        }
    }

    public void setSkinEnabled(boolean enable){
        useSkinTheme = enable;
    }

    /**
     * Called from DelegateActivity when the skin color changes; a background set by a caller is
     * kept.
     */
    public void applySkinColor(){
        if(!colorOverridden && titleBar != null){
            if(useSkinTheme) {
                titleBar.setBackgroundColor(SkinManager.getInstance().getColor(SkinColors.TITLE_BAR_BACKGROUND));
            }else{
                titleBar.setBackgroundColor(SkinManager.getInstance().getColor(SkinColors.TITLE_BAR_BACKGROUND));
            }
        }
    }

    // Only acts on messages whose tap count is still current: repeated taps notify the listener, a lone tap just resets the count.
    private void handleTitleMessage(Message msg) {
        // msg.arg1 is the tap count when the message was queued, so a mismatch means newer taps
        // came in.
        int count = pressCount;
        int countPressed = msg.arg1;
        switch (msg.what) {
            case WeakHandler.MSG_TIME_PRESS:
                // A stale check is dropped; only the message queued for the latest tap can fire
                // the listener.
                if( countPressed != count) return;
                if (count >=2 && longPressListener != null) {
                    longPressListener.onLongPress((View) msg.obj);
                }
                if (count >= 2) {
                    resetPressCount();
                }
                break;
            case WeakHandler.MSG_RESET_TIME_PRESS:
                // Resets only a lone tap. A burst that already fired has set the count to 0, so
                // this leaves it at 0.
                if (count == 1) {
                    resetPressCount();
                }
                break;
        }
    }


    /**
     * Holds the delegate through a weak reference so that queued delayed messages do not keep it
     * reachable.
     */
    private static class WeakHandler extends Handler{

        private final static  int MSG_TIME_PRESS = 0;
        private final static int MSG_RESET_TIME_PRESS = 2;

        private final WeakReference<TitleBarDelegate> ownerRef;

        public WeakHandler(TitleBarDelegate delegate){
            ownerRef = new WeakReference<TitleBarDelegate>(delegate);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once clear has run, or the delegate is collected, messages are dropped.
            if(ownerRef.get() != null){
                ownerRef.get().handleTitleMessage(msg);
            }
        }

        public void clear(){
            // A null token removes every pending message and callback queued on this handler.
            this.removeCallbacksAndMessages(null);
            ownerRef.clear();
        }
    }

    /**
     * Created with the delegate, so it uses the looper of the thread that builds the delegate.
     */
    protected WeakHandler handler = new WeakHandler(this);
    private int pressCount = 0;

    protected void resetPressCount() {
        pressCount = 0;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // With no back listener, the back button finishes the host.
        if (id == R.id.game_common_title_bar_btn_back) {
            if (backClickListener != null) {
                backClickListener.onBackClick(v);
            } else {
                finish();
            }

        } else if (id == R.id.game_commmon_title_bar_msg_center) {
        	// The message center opens only when a fragment hosts the bar.
        	if(getFragment()!=null) {
        		MsgCenterHelper.prepare();
        		MsgCenterHelper.open();
        		GcStatisManager.sendStatistics(80, 9);
        	}
        } else if (id == R.id.game_common_title_bar_btn_menu) {
            if (menuListener != null) {
                menuListener.onMenuButtonClick(v);
            }

            // The listener refills the menu on every click, so its items can change between
            // openings. The popup shows only when the menu has at least one item.
            if (menu != null) {
                menu.clear();
                if (menuListener != null) {
                    menuListener.onPrepareMenu(menu);
                }
                if (menu.size() > 0) {

                    final int len = menu.size();
                    // The popup's old items are cleared first so items do not pile up across
                    // clicks.
                    quickActionWindow.clearAllActionItems();
                    for (int i = 0; i < len; i++) {
                        quickActionWindow.addActionItem(new ActionItem(menu.getItem(i)));
                    }

                    quickActionWindow.showAlignRight(v);
                }
            }
        }
    }

    public interface BackClickListener {
        void onBackClick(View v);
    }

    public interface MenuListener {
        void onPrepareMenu(Menu menu);

        void onMenuItemClick2(MenuItem item);

        void onMenuButtonClick(View v);
    }

    public interface LongPressListener {
        void onLongPress(View v);
    }

    public void release() {
        // Exceptions are caught and printed; if an earlier step throws, the steps after it are
        // skipped.
        try {
            if (msgCenter != null) msgCenter.stop();
            handler.clear();
            longPressListener = null;
            backClickListener = null;
            menuListener = null;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
