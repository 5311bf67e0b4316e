package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Set;

/**
 * Stand-in for the JPush client SDK, which no package registry serves (the JPush artifact there is
 * the server-side SDK). Written from the app's calls: no push service is reached. A push is
 * played by broadcasting one of the actions below with EXTRA_EXTRA, the push's JSON extras.
 */
public class JPushInterface {
    private static final String TAG = "JPushInterface";

    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    /** The alias this device is registered under ("" after logout). */
    private static String alias;

    public static void setDebugMode(boolean debug) {
        Log.d(TAG, "setDebugMode " + debug);
    }

    public static void init(Context context) {
        Log.d(TAG, "init");
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        JPushInterface.alias = alias;
        Log.i(TAG, "alias " + alias);
        callback.gotResult(0, alias, tags);
    }
}
