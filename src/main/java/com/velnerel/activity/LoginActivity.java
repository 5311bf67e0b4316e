/*
 * Runs the merchant login screen, which offers two modes, an SMS code or a password, switched by
 * two tab buttons that flip the loginByCode flag and swap the visible panels. onClick checks the
 * fields of the active mode and then calls loginByCode, loginByPwd or getCode, each of which sends
 * an asynchronous request through RequestDataApiImpl and parses a JSON reply with status, message
 * and data fields. A successful login stores the Trader in the session, registers the hotel id as
 * a push alias through mHandler and mTagsCallback, then opens MainActivityNew and finishes. The
 * two phone fields share phoneNum, and a MyCount timer locks the code button between requests.
 */
package com.velnerel.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.velnerel.R;
import com.velnerel.bean.Trader;
import com.velnerel.framework.base.activity.BaseActivity;
import com.velnerel.framework.base.net.ApiCallBack;
import com.velnerel.network.RequestDataApi;
import com.velnerel.network.RequestDataApiImpl;
import com.velnerel.util.CheckUtil;
import com.velnerel.util.Md5Util;
import com.velnerel.util.SystemUtils;
import com.velnerel.view.NormalTopBar;

import java.util.Set;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in onCreate before initView; the callbacks use it for toasts and for finish().
     */
    private LoginActivity mContext;
    private NormalTopBar titleBar;
    private EditText phoneLoginEdit, codeEdit, phoneNameEdit, pwdEdit;
    private Button getCodeBtn, loginBtn;
    /**
     * True while the code panel is shown; onClick reads it to decide which fields to check and
     * which request to send, and only the two tab buttons change it.
     */
    private boolean loginByCode = true;
    private String activityName = "LoginActivity";
    private RelativeLayout pwdLoginView, codeLoginView, loginByPwdBtn, loginByCodeBtn;
    private ImageView loginByPwdBtnLine, loginByCodeBtnLine, forgetBtn;
    /**
     * Holds the last text typed into either phone field, so a tab switch can copy the number into
     * both panels; starts empty.
     */
    private String phoneNum = "";

    /**
     * Message what-code whose obj is the alias string to register with the push SDK.
     */
    private static final int MSG_SET_ALIAS = 1002;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() does not return from onCreate, so the layout is still set and the views
        // initialised before the activity closes.
        if (session.isLogin()) {
            jumpTo(MainActivityNew.class);
            LoginActivity.this.finish();
        }
        setContentView(R.layout.login_activity);
        mContext = LoginActivity.this;
        initView();
    }

    /**
     * Starts in code mode, with the code panel visible and the code tab underlined in blue, to
     * match loginByCode being true; changing that default means changing these colours and
     * visibilities too.
     */
    public void initView() {
        titleBar = (NormalTopBar) findViewById(R.id.login_top_bar);
        titleBar.setBackgroundColor(getResources().getColor(R.color.blue_51babb));
        titleBar.setBtBackVisibility(false);
        titleBar.setBackTextVisibility(false);
        titleBar.setTitle("登录");
        titleBar.setBtSettingVisibility(false);


        pwdLoginView = (RelativeLayout) findViewById(R.id.login_by_password);
        pwdLoginView.setVisibility(View.GONE);
        codeLoginView = (RelativeLayout) findViewById(R.id.login_by_phone);
        codeLoginView.setVisibility(View.VISIBLE);


        phoneLoginEdit = (EditText) findViewById(R.id.login_phone_num);
        codeEdit = (EditText) findViewById(R.id.login_code);
        getCodeBtn = (Button) findViewById(R.id.get_code);
        getCodeBtn.setOnClickListener(this);
        loginBtn = (Button) findViewById(R.id.login_btn);
        loginBtn.setOnClickListener(this);


        loginByPwdBtn = (RelativeLayout) findViewById(R.id.login_by_pwd_btn);
        loginByPwdBtn.setOnClickListener(this);
        loginByPwdBtnLine = (ImageView) findViewById(R.id.login_by_pwd_btn_line);
        loginByPwdBtnLine.setBackgroundColor(getResources().getColor(R.color.grey_eeeeee));

        loginByCodeBtn = (RelativeLayout) findViewById(R.id.login_by_code_btn);
        loginByCodeBtn.setOnClickListener(this);
        loginByCodeBtnLine = (ImageView) findViewById(R.id.login_by_code_btn_line);
        loginByCodeBtnLine.setBackgroundColor(getResources().getColor(R.color.blue_51babb));

        phoneNameEdit = (EditText) findViewById(R.id.login_phone_name);
        pwdEdit = (EditText) findViewById(R.id.login_phone_pwd);

        forgetBtn = (ImageView) findViewById(R.id.login_forget_img);
        forgetBtn.setOnClickListener(this);


        // Both watchers write the same phoneNum, so the field edited last wins; the setText calls
        // on a tab switch fire them again with the same value.
        phoneLoginEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                phoneNum = phoneLoginEdit.getText().toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        phoneNameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                phoneNum = phoneNameEdit.getText().toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * An empty alias only shows a toast; any other value is posted to mHandler, so the push call
     * runs on the handler's thread rather than inside the network callback.
     */
    private void setAlias(String alias) {
        if (TextUtils.isEmpty(alias)) {
            Toast.makeText(this, "tag不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
    }


    private MyCount count;

    /**
     * Code 0 is ignored, the shown retry code reschedules, and any other code only builds a log
     * string.
     */
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    break;

                case 6002:
                    // retry setting the alias after a minute while the network is up
                    if (SystemUtils.isNetworkConnected(getApplicationContext())) {
                        // 1000 * 60 = 60000 ms; with no network nothing is rescheduled and the
                        // alias stays unset.
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    }
                    break;

                default:
                    String logs = "Failed with errorCode = " + code;
                    break;
            }

        }

    };


    /**
     * Both setAlias and the retry in mTagsCallback feed into this handler, so every alias call
     * uses the same callback.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_SET_ALIAS:
                    // Passes null for tags, so only the alias is set.
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mTagsCallback);
                    break;
            }
        }
    };


    /**
     * The reply must carry status "success" to go on; its data field is parsed into a Trader whose
     * hotel id, user name, hotel name and token go into session.login before the jump, so the next
     * screen already sees a logged-in session.
     */
    private void loginByCode(final String mobile, String code) {

        final RequestDataApi requestDataApi = new RequestDataApiImpl(LoginActivity.this);
        requestDataApi.byCodeLogin(mobile, code, new ApiCallBack() {
            @Override
            public void completed(String responseString) {
                JSONObject json = JSON.parseObject(responseString.toString());
                String status = json.getString("status");
                String message = json.getString("message");

                // The literal goes first, so a missing status counts as failure and its message is
                // shown.
                if (!"success".equals(status)) {
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                } else {
                    String mTraderStr = json.getString("data");
                    Trader mTrader = JSON.parseObject(mTraderStr, Trader.class);
                    // With no Trader the user stays on this screen and a long toast is shown.
                    if (mTrader != null) {
                        session.login(mTrader.getHotelId(), mTrader.getUserName(), mTrader.getHotelName(), mTrader.getToken());
                        setAlias(mTrader.getHotelId());
                        jumpTo(MainActivityNew.class);
                        mContext.finish();
                    } else {
                        Toast.makeText(mContext, "没用相应的商家", Toast.LENGTH_LONG).show();
                    }

                }
            }

            // A failed request shows nothing and leaves the screen as it is.
            @Override
            public void failed(int statusCode, String failureMessage) {
            }
        });
    }

    /**
     * onClick disables the code button right after calling this; both callbacks turn it back on,
     * and on success the timer disables it again from its first tick.
     */
    private void getCode(String phone) {

        RequestDataApi requestDataApi = new RequestDataApiImpl(LoginActivity.this);
        requestDataApi.getCode(phone, new ApiCallBack() {
            @Override
            public void completed(String responseString) {
                JSONObject json = JSON.parseObject(responseString.toString());
                String status = json.getString("status");
                if (!"success".equals(status)) {
                    Toast.makeText(mContext, json.getString("message"), Toast.LENGTH_SHORT).show();
                } else {
                    // 60000 ms in 1000 ms steps gives about one tick per second for a minute.
                    count = new MyCount(60000, 1000);
                    count.start();
                }
                getCodeBtn.setEnabled(true);
            }

            @Override
            public void failed(int statusCode, String failureMessage) {
                getCodeBtn.setEnabled(true);
            }
        });
    }

    /**
     * Works the same way as loginByCode, but takes the value that onClick builds from the typed
     * password, and its failure toast is long rather than short.
     */
    public void loginByPwd(final String phone, String pass) {

        RequestDataApi requestDataApi = new RequestDataApiImpl(LoginActivity.this);
        requestDataApi.byPwdLogin(phone, pass, new ApiCallBack() {
            @Override
            public void completed(String responseString) {
                JSONObject json = JSON.parseObject(responseString.toString());
                String status = json.getString("status");
                String message = json.getString("message");
                if (!"success".equals(status)) {
                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                } else {
                    String mTraderStr = json.getString("data");
                    Trader mTrader = JSON.parseObject(mTraderStr, Trader.class);
                    if (mTrader != null) {
                        session.login(mTrader.getHotelId(), mTrader.getUserName(), mTrader.getHotelName(), mTrader.getToken());
                        setAlias(mTrader.getHotelId());
                        jumpTo(MainActivityNew.class);
                        mContext.finish();
                    } else {
                        Toast.makeText(mContext, "没用相应的商家", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void failed(int statusCode, String failureMessage) {
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by view identity against the fields set in initView.
        if (v == loginBtn) {
            if (loginByCode) {
                MobclickAgent.onEvent(LoginActivity.this, "login_click_btn");
                String code = codeEdit.getText().toString();
                String mobile = phoneLoginEdit.getText().toString();
                // Only the length is checked: any 11 characters pass, and the code must be exactly
                // 4 characters long.
                if (mobile.length() != 11) {
                    Toast.makeText(LoginActivity.this, "请输入11位手机号", Toast.LENGTH_SHORT).show();
                } else if (code.length() != 4) {
                    Toast.makeText(LoginActivity.this, "请输入4位数字验证码", Toast.LENGTH_SHORT).show();
                } else {
                    loginByCode(mobile, code);
                }
            } else {
                MobclickAgent.onEvent(LoginActivity.this, "login_by_pwd_click_btn");
                String name = phoneNameEdit.getText().toString();
                String pwd = pwdEdit.getText().toString();
                if (name.length() != 11) {
                    Toast.makeText(LoginActivity.this, "请输入11位手机号", Toast.LENGTH_SHORT).show();
                } else if (!CheckUtil.isPassword(pwd)) {
                    Toast.makeText(LoginActivity.this, "请输入正确的6-16位密码", Toast.LENGTH_SHORT).show();
                } else {
                    // The server gets the result of Md5Util.encryption, never the typed text.
                    String Md5Pwd = Md5Util.encryption(pwd);
                    loginByPwd(name, Md5Pwd);
                }
            }
        } else if (v == getCodeBtn) {
            MobclickAgent.onEvent(LoginActivity.this, "get_login_code");
            String phone = phoneLoginEdit.getText().toString();
            // The code request is only sent for an 11-character phone number.
            if (phone.length() != 11) {
                Toast.makeText(LoginActivity.this, "请输入11位手机号", Toast.LENGTH_SHORT).show();
            } else {
                getCode(phone);
                getCodeBtn.setEnabled(false);
            }
        } else if (v == loginByCodeBtn) {
            // Clicking the tab that is already active does nothing, so the fields are not reset.
            if (!loginByCode) {
                loginByCode = true;
                pwdLoginView.setVisibility(View.GONE);
                codeLoginView.setVisibility(View.VISIBLE);
                loginByCodeBtnLine.setBackgroundColor(getResources().getColor(R.color.blue_51babb));
                loginByPwdBtnLine.setBackgroundColor(getResources().getColor(R.color.grey_eeeeee));
                // Both panels get the shared number, so a number typed in one mode is still there
                // after switching.
                phoneLoginEdit.setText(phoneNum);
                phoneNameEdit.setText(phoneNum);
            }
        } else if (v == loginByPwdBtn) {
            if (loginByCode) {
                loginByCode = false;
                pwdLoginView.setVisibility(View.VISIBLE);
                codeLoginView.setVisibility(View.GONE);
                loginByCodeBtnLine.setBackgroundColor(getResources().getColor(R.color.grey_eeeeee));
                loginByPwdBtnLine.setBackgroundColor(getResources().getColor(R.color.blue_51babb));
                phoneLoginEdit.setText(phoneNum);
                phoneNameEdit.setText(phoneNum);
            }
        } else if (v == forgetBtn) {
            jumpTo(ForgetPasswordActivity.class);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause ends the same page name, so every start has a matching end.
        MobclickAgent.onPageStart(activityName);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(activityName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // count stays null until a code request succeeds; cancelling stops ticks from touching the
        // button after the activity is gone.
        if (count != null) {
            count.cancel();
        }
    }

    /**
     * An inner class, so its callbacks can reach getCodeBtn directly.
     */
    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Turns the button back on after the minute runs out.
            getCodeBtn.setText("验证");
            getCodeBtn.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left: 59999 ms shows as 59 and 999 ms as 0, followed by a quote
            // mark.
            getCodeBtn.setText((millisUntilFinished / 1000) + "“");
            // Disabled on every tick, which covers the re-enable done by the getCode callback.
            getCodeBtn.setEnabled(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Only the first press of back is taken; repeats from a held key go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            disposeExitFlag();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    private void disposeExitFlag() {
        // Above API 7 it sends the user to the home screen in a new task and then ends the
        // process; older versions call restartPackage instead.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            System.exit(0);
        } else {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            am.restartPackage(getPackageName());
        }
    }
}
