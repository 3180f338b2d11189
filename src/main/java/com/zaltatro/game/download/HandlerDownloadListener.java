/*
 * Wraps a DownloadListener so that callbacks fired on any thread are replayed on the main looper.
 * Each onStateChanged overload packs its arguments into a Message with its own what code, and
 * ListenerHandler unpacks them and calls the matching overload on the wrapped listener. register
 * and unregister put the wrapper itself into DownloadController's list, so the same wrapper must
 * be used for both.
 */
package com.zaltatro.game.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 基于Handler，反馈下载状态
 */
public class HandlerDownloadListener implements DownloadListener {

    private DownloadListener listener;

    private ListenerHandler handler;

    public HandlerDownloadListener(DownloadListener listener) {
        this.listener = listener;
        // Bound to the main looper, so the inner callbacks run on the UI thread, after the caller
        // has already returned.
        handler = new ListenerHandler(Looper.getMainLooper(), this.listener);
    }

    public void register() {
        DownloadController.addListener(this);
    }

    public void unregister() {
        DownloadController.removeListener(this);
    }

    @Override
    public void onStateChanged(GameDownloadingInfo info) {
        Message message = handler.obtainMessage();
        message.what = ListenerHandler.DOWNLOAD_STATE_CHANGED_1;
        message.obj = info;
        handler.sendMessage(message);
    }
    
    @Override
    public void onStateChanged(GameDownloadingInfo info, int fileState, int errorType) {
        Message message = handler.obtainMessage();
        message.what = ListenerHandler.DOWNLOAD_STATE_CHANGED_2;
        message.obj = info;
        message.arg1 = fileState;
        message.arg2 = errorType;
        handler.sendMessage(message);
    }

    private static class ListenerHandler extends Handler {

        /**
         * Held weakly by the handler, though the wrapper's own field keeps the listener alive
         * while the wrapper is reachable.
         */
        private final WeakReference<DownloadListener> listenerRef;

        private static final int DOWNLOAD_STATE_CHANGED_1 = 0x1000;
        
        private static final int DOWNLOAD_STATE_CHANGED_2 = 0x1001;

        public ListenerHandler(Looper looper, DownloadListener listener) {
            super(looper);
            listenerRef = new WeakReference<DownloadListener>(listener);
        }

        @Override
        public void handleMessage(Message message) {
            DownloadListener listener = listenerRef.get();
            // Messages with a null record are dropped, as are any arriving after the listener was
            // collected.
            if (listener != null && message.obj != null) {
                switch (message.what) {
                case DOWNLOAD_STATE_CHANGED_1:
                    listener.onStateChanged((GameDownloadingInfo) message.obj);
                    break;
                case DOWNLOAD_STATE_CHANGED_2:
                    listener.onStateChanged((GameDownloadingInfo) message.obj, message.arg1, message.arg2);
                    break;
                default:
                    break;
                }
            }
        }
    }
}
