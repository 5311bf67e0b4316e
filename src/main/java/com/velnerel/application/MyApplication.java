/*
 * On process start, initializes the MySession singleton from the default shared preferences and
 * starts JPush with debug logging off. It then stores the application context, the main thread,
 * its id, a main-thread Handler and its Looper in static fields so any code can reach them through
 * the static getters. Those getters return null, or 0 for the id, until onCreate has run.
 */
package com.velnerel.application;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.velnerel.content.MySession;

public class MyApplication extends Application {
    private MySession session;
    private static final String TAG = "JPush";
    private static Context mContext;
    private static Thread mMainThread;
    private static long mMainThreadId;
    private static Handler mMainThreadHandler;
    private static Looper mMainThreadLooper;


    @Override
    public void onCreate() {
        Log.d(TAG, "[MyApplication] onCreate");
        super.onCreate();
        // The guard keeps initialize from running twice on the same instance.
        if (session == null) {
            session = MySession.getInstance();
            session.initialize(PreferenceManager.getDefaultSharedPreferences(this));
        }
        JPushInterface.setDebugMode(false);   //是否打开Debug(Log)
        JPushInterface.init(this);

        mContext = this;
        mMainThread = Thread.currentThread();
        // myTid is the kernel thread id, which is a different number from Thread.getId().
        mMainThreadId = android.os.Process.myTid();
        // The no-argument Handler binds to the current thread's looper, which here is the main
        // looper because onCreate runs on the main thread.
        mMainThreadHandler = new Handler();
        mMainThreadLooper = getMainLooper();
    }

    // 获取ApplicationContext
    public static Context getContext() {
        return mContext;
    }

    // 获取主线程
    public static Thread getMainThread() {
        return mMainThread;
    }

    // 获取主线程ID
    public static long getMainThreadId() {
        return mMainThreadId;
    }

    // 获取主线程的handler
    public static Handler getMainHandler() {
        return mMainThreadHandler;
    }

    // 获取主线程的looper
    public static Looper getMainThreadLooper() {
        return mMainThreadLooper;
    }

}
