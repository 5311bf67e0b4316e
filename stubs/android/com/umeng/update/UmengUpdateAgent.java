package com.umeng.update;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng's update agent, which no package registry serves. Written from the app's
 * calls: update() only logs that an update was offered; nothing is fetched or installed.
 */
public class UmengUpdateAgent {
    private static final String TAG = "UmengUpdateAgent";

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        Log.d(TAG, "setUpdateOnlyWifi " + onlyWifi);
    }

    public static void setUpdateCheckConfig(boolean checkConfig) {
        Log.d(TAG, "setUpdateCheckConfig " + checkConfig);
    }

    public static void update(Context context) {
        Log.i(TAG, "update offered");
    }
}
