/*
 * Gives subclasses a fixed sequence for building a fragment. onCreate keeps the host activity and
 * initializes the session from the default preferences, and onCreateView returns whatever initView
 * builds. onActivityCreated then calls initData, so data loading runs only after the view exists
 * and the activity has been created. Two helpers start other activities, with or without extras.
 */
package com.velnerel.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnerel.content.MySession;

public abstract class BaseFragment extends Fragment implements View.OnClickListener
{
    public Activity myActivity;
    public MySession session;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        myActivity = getActivity();
        // The session is set up once per fragment instance; a subclass that assigns session before
        // onCreate skips this setup.
        if (session == null) {
            session = MySession.getInstance();
            session.initialize(PreferenceManager.getDefaultSharedPreferences(myActivity));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return initView();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    public abstract View initView();

    public abstract void initData();

    /**
     * 跳转页面
     *
     * @param targetActivity 跳转的窗口
     */
    protected void jumpTo(Class<? extends Activity> targetActivity)
    {
        Intent jumpIntent = new Intent(myActivity, targetActivity);
        // CLEAR_TOP with SINGLE_TOP brings an existing instance of the target to the front and
        // closes the activities above it, instead of stacking a new copy.
        jumpIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(jumpIntent);
    }

    /**
     * 跳转页面带参
     *
     * @param targetActivity 跳转的窗口
     * @param pBundle        传递的参数
     */
    protected void jumpTo(Class<?> targetActivity, Bundle pBundle)
    {
        Intent intent = new Intent(myActivity, targetActivity);
        if (pBundle != null)
        {
            intent.putExtras(pBundle);
        }
        startActivity(intent);
    }
}
