package com.velnerel.util;

import android.content.Context;
import android.os.Handler;

import com.velnerel.application.MyApplication;

/**
 * Access to the application context and the main thread kept by MyApplication.
 */
public class UIUtils {

    public static Context getContext() {
        return MyApplication.getContext();
    }

    public static int getColor(int resId) {
        return getContext().getResources().getColor(resId);
    }

    /**
     * Runs the task at once when already on the main thread, otherwise posts it there.
     */
    public static void runOnUiThread(Runnable task) {
        if (android.os.Process.myTid() == MyApplication.getMainThreadId()) {
            task.run();
        } else {
            new Handler(MyApplication.getMainThreadLooper()).post(task);
        }
    }
}
