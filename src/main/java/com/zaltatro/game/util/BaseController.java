/*
 * Wraps a Context and a weakly linked Handler, so subclasses receive messages in onMessage on the
 * thread that constructed the controller.
 */
package com.zaltatro.game.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class BaseController {
    Context context;
    protected WeakMessageHandler handler;
    public BaseController(Context context){
        handler = new WeakMessageHandler(this);
        this.context = context;
    }

    protected void onMessage(Message msg){}

    /**
     * Created without a Looper, so it binds to the constructing thread's Looper, which must exist.
     * The weak reference lets the controller be collected while messages are still queued; after
     * that they are ignored.
     */
    private static class WeakMessageHandler extends Handler {
        private final WeakReference<BaseController> controllerRef;

        public WeakMessageHandler(BaseController controller) {
            controllerRef = new WeakReference<BaseController>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(controllerRef.get() != null){
                controllerRef.get().onMessage(msg);
            }
        }
    }

    protected void sendEmptyMessage(int msgWhat){
        handler.sendEmptyMessage(msgWhat);
    }

    protected Message obtainMessage(){
        return handler.obtainMessage();
    }
}
