/*
 * Adds a home-screen shortcut for the current game when the center image of a floating toolbar
 * strip is tapped. A tap logs a statistic, hides the attached toolbar and posts message 17 to a
 * background HandlerThread. There, handleWorkerMessage fetches the game info and asks the shared
 * ImageLoader for the icon. The bitmap, or an error, is then posted to a handler on the thread
 * that built the view, where handleUiMessage adds the shortcut or shows a toast. setGameInfo has
 * to run before a tap, because the worker reads gameId and the shortcut step reads gameName and
 * sourceType.
 */
package com.zaltatro.game.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.common.volley.VolleyError;
import com.zaltatro.common.volley.toolbox.ImageLoader;
import com.zaltatro.common.volley.toolbox.ImageLoader.ImageContainer;
import com.zaltatro.common.volley.toolbox.ImageLoader.ImageListener;
import com.zaltatro.game.R;
import com.zaltatro.game.core.GameCenterController;
import com.zaltatro.game.request.GameInfoTask;
import com.zaltatro.game.request.GameInfoTask.GameInfoResult;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.util.FloatToolBar;
import com.zaltatro.game.util.ShortcutHelper;
import com.zaltatro.game.util.ToastUtil;

import java.lang.ref.WeakReference;

public class ToolBarCustomView extends LinearLayout implements View.OnClickListener {

    private ViewGroup centerLayout;
    private ImageView centerImage;
    private Context context;
    protected WorkerHandler workerHandler;
    protected Handler uiHandler;
    protected HandlerThread workerThread;
    /**
     * Set on detach so that onAttachedToWindow builds a fresh worker, because a HandlerThread
     * whose looper has quit cannot be started again.
     */
    private boolean workerStopped;
    private FloatToolBar toolBar;
    private View leftView;
    private View rightView;
    private View rightLine;
    private View leftLine;
    private String gameId;
    private int sourceType;
    private String gameName;
    /**
     * Filled from the game-info result on the worker thread and read later by the shortcut step on
     * the UI side.
     */
    private String iconPath;

    public ToolBarCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public ToolBarCustomView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        inflate(context, R.layout.game_toolbar_customview, this);
        leftView = findViewById(R.id.game_kg_view_left);
        rightView = findViewById(R.id.game_kg_view_right);
        rightLine = findViewById(R.id.game_kg_view_right_line);
        leftLine = findViewById(R.id.game_kg_view_left_line);
        centerImage = (ImageView) findViewById(R.id.game_kg_img_game_center);
        centerLayout = (ViewGroup) findViewById(R.id.game_kg_game_center_layout);
        bindClick();

        // Both handlers exist before the view can be clicked, so the sends in onClick and in the
        // worker callbacks find them set.
        startWorker();
        uiHandler = new UiHandler(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On the first attach the flag is false because initViews already started a worker, so
        // only a reattach after onDetachedFromWindow creates a new thread.
        if (workerStopped) {
            startWorker();
            workerStopped = false;
        }
    }

    /**
     * Each call replaces the thread and handler references, and the thread name carries the simple
     * class name, for example "view worker:ToolBarCustomView".
     */
    private void startWorker() {
        workerThread = new HandlerThread("view worker:" + getClass().getSimpleName());
        workerThread.start();
        workerHandler = new WorkerHandler(this, workerThread.getLooper());
    }

    @Override
    protected void onDetachedFromWindow() {
        // Quitting discards any still-queued message 17, so a tap made just before detaching may
        // never reach the fetch.
        workerThread.quit();
        workerStopped = true;
        super.onDetachedFromWindow();
    }


    /**
     * Runs on the looper of the thread that constructed the view. Code 1 carries the icon bitmap
     * in obj and ends in a success or failure toast. Code 2 is the network-error toast, sent from
     * the worker's catch block or from the image error callback. Other codes are ignored.
     */
    public void handleUiMessage(Message msg) {
        switch (msg.what) {
            case 1:
                boolean success = ShortcutHelper.addGameShortcut(context, iconPath, (Bitmap) msg.obj, gameName, sourceType);
                if (success) {
                    ToastUtil.postToast("已生成，点击桌面的游戏图标即可快速进入游戏");
                } else {
                    ToastUtil.postToast("生成失败，请重试");
                }
                break;
            case 2:
                ToastUtil.postToast("网络异常，请检查网络后重试");
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the worker thread, so the blocking fetchGameInfo call stays off the view's thread. A
     * null or disabled result ends with no toast, and so does an empty icon. Any exception from
     * the fetch or the loader setup becomes message 2.
     */
    public void handleWorkerMessage(Message msg) {
        switch (msg.what) {
            case 17:
                try {
                    GameInfoResult result = new GameInfoTask().fetchGameInfo(gameId);
                    if (result != null && result.getEnabled()) {
                        iconPath = result.getGameName();
                        String icon = result.getIcon();
                        if (!TextUtils.isEmpty(icon)) {
                            ImageLoader imageLoader = GameCenterController.getInstance().getRequestQueue();
                            imageLoader.get(icon, new ImageListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    uiHandler.sendEmptyMessage(2);
                                }

                                @Override
                                public void onResponse(ImageContainer response, boolean isImmediate) {
                                    // A response without a usable bitmap sends nothing, so the
                                    // shortcut waits for a later callback that carries one, and a
                                    // recycled bitmap is never handed to the shortcut helper.
                                    if (response != null) {
                                        Bitmap cacheBitmap = response.getBitmap();
                                        if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
                                            Message msg = uiHandler.obtainMessage();
                                            msg.what = 1;
                                            msg.obj = cacheBitmap;
                                            msg.sendToTarget();
                                            return;
                                        }
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    uiHandler.sendEmptyMessage(2);
                }
                break;
        }
    }

    private void bindClick() {
        centerImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The statistic is sent for every click and uses "0" when no game id has been set. The
        // toolbar is hidden before the fetch is queued.
        GcStatisManager.sendStatistics(100,85,TextUtils.isEmpty(gameId) ? "0" : gameId);
        if (toolBar != null) {
            toolBar.setToolBarVisibility(View.GONE, true);
        }
        if (v == centerImage) {
            workerHandler.sendEmptyMessage(17);
        }
    }

    /**
     * Places the divider and content on opposite sides: true shows the left line and the right
     * view, and false shows the right line and the left view.
     */
    public void setViewStateByPlace(boolean isLeft) {
        if (isLeft) {
            leftLine.setVisibility(View.VISIBLE);
            rightLine.setVisibility(View.GONE);
            leftView.setVisibility(View.GONE);
            rightView.setVisibility(View.VISIBLE);
        } else {
            leftLine.setVisibility(View.GONE);
            rightLine.setVisibility(View.VISIBLE);
            leftView.setVisibility(View.VISIBLE);
            rightView.setVisibility(View.GONE);
        }
    }

    public FloatToolBar getToolBar() {
        return toolBar;
    }

    public void setToolBar(FloatToolBar toolBar) {
        this.toolBar = toolBar;
    }

    /**
     * Only stores the values; no fetch starts until the center image is tapped.
     */
    public void setGameInfo(String gameid, String gameName, int sType) {
        this.gameId = gameid;
        this.gameName = gameName;
        this.sourceType = sType;
    }

    /**
     * Holds the view weakly, so messages still queued on the worker looper do not keep a discarded
     * view reachable; once the view is collected, messages are ignored.
     */
    private static class WorkerHandler extends Handler {

        private final WeakReference<ToolBarCustomView> viewRef;

        public WorkerHandler(ToolBarCustomView mView, Looper looper) {
            super(looper);
            viewRef = new WeakReference<ToolBarCustomView>(mView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (viewRef.get() != null) {
                viewRef.get().handleWorkerMessage(msg);
            }
        }
    }

    /**
     * Same weak dispatch, bound to the looper of the thread that creates it in initViews.
     */
    private static class UiHandler extends Handler {

        private final WeakReference<ToolBarCustomView> viewRef;

        public UiHandler(ToolBarCustomView mView) {
            viewRef = new WeakReference<ToolBarCustomView>(mView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (viewRef.get() != null) {
                viewRef.get().handleUiMessage(msg);
            }
        }
    }

}
