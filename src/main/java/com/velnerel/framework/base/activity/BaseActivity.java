package com.velnerel.framework.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.velnerel.activity.LoginActivity;
import com.velnerel.content.MySession;

/**
 * Base for the app's screens. It sets up the session and offers the page jumps; it sets no
 * content view, so subclasses may request window features before calling super.onCreate.
 */
public class BaseActivity extends Activity {
    public MySession session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (session == null) {
            session = MySession.getInstance();
            session.initialize(PreferenceManager.getDefaultSharedPreferences(this));
        }
    }

    /**
     * 跳转页面
     *
     * @param targetActivity 跳转的窗口
     */
    protected void jumpTo(Class<?> targetActivity) {
        // Only builds the intent and starts it, so it may be called from a Timer thread.
        Intent jumpIntent = new Intent(this, targetActivity);
        jumpIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(jumpIntent);
    }

    /**
     * 跳转页面带参
     *
     * @param targetActivity 跳转的窗口
     * @param pBundle        传递的参数
     */
    protected void jumpTo(Class<?> targetActivity, Bundle pBundle) {
        Intent intent = new Intent(this, targetActivity);
        if (pBundle != null) {
            intent.putExtras(pBundle);
        }
        startActivity(intent);
    }

    /**
     * 跳转到登录页面，清空之前的页面
     */
    protected void jumpToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
