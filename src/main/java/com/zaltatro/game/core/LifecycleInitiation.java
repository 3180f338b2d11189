/*
 * Hooks game center setup into the application's create and low-memory callbacks, each gated on
 * the current process name, which is found by matching this process id against the running-process
 * list. On low memory the controller is released and garbage collection is requested.
 */
package com.zaltatro.game.core;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.app.lifecycle.IApplicationLifecycle;

/**
 * Runs game center setup and release only in the process named com.zaltatro.android. Other processes
 * of the app skip both.
 */
public class LifecycleInitiation implements IApplicationLifecycle {
    private static final String ForegroundName = "com.zaltatro.android";

    public void onAppCreate(Context context) {
        String processName = getCurProcessName(KGCommonApplication.getContext());
        if (ForegroundName.equals(processName)) {
            GameCenterController.getInstance().init();
        }
    }

    /**
     * Release clears the controller's initialized flag, so a later init call rebuilds its whole
     * setup.
     */
    public void onLowMemory() {
        String processName = getCurProcessName(KGCommonApplication.getContext());
        if (ForegroundName.equals(processName)) {
            //进行内存释放
            GameCenterController.getInstance().release();
            System.gc();
        }
    }

    /**
     * Returns null when no entry matches the pid, and the equals checks treat null as a process
     * other than ForegroundName.
     */
    private String getCurProcessName(Context context) {
        int pid = Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : am.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }
}
