/*
 * Lets the signed-in user set a new password after confirming an SMS code sent to the phone number
 * stored in the session. The get-code button checks that the shown number has 11 characters, asks
 * the server for a code, and on success starts a 60-second MyCount countdown that relabels and
 * locks the button. The change button validates the new password, its repeat and a 4-character
 * code, then sends an MD5 digest of the password. When the server reports success, the session is
 * logged out, the login screen opens and this activity finishes; onDestroy cancels any running
 * countdown.
 */
package com.velnerel.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.velnerel.R;
import com.velnerel.framework.base.activity.BaseActivity;
import com.velnerel.framework.base.net.ApiCallBack;
import com.velnerel.network.RequestDataApi;
import com.velnerel.network.RequestDataApiImpl;
import com.velnerel.util.CheckUtil;
import com.velnerel.util.Md5Util;
import com.velnerel.view.NormalTopBar;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

    private NormalTopBar titleBar;
    private TextView phoneNum;
    private EditText code;
    private EditText pwd;
    private EditText pwdAgain;
    private Button getCodeBtn;
    private Button changeBtn;
    /**
     * Holds this activity so the anonymous API callbacks can use it as the Toast context and call
     * finish on it.
     */
    private ChangePasswordActivity mContext;
    private String userPhone = "";
    /**
     * Page name passed to both onPageStart and onPageEnd so the analytics calls pair up.
     */
    private String activityName = "ChangePasswordActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password_activity);
        mContext = this;
        userPhone = session.getUserName();
         // initView runs after setContentView because findViewById searches the inflated layout,
         // and after userPhone is set because it shows that value.
         initView();
    }

    private void initView(){
        titleBar = (NormalTopBar) findViewById(R.id.change_pwd_top_bar);
        titleBar.setTitle("修改密码");
        titleBar.setBackTextVisibility(false);
        titleBar.setBtSettingVisibility(false);
        // Back clicks reach onClick, where they are matched by the R.id.bt_back id.
        titleBar.setOnBackListener(this);
        phoneNum = (TextView) findViewById(R.id.change_phone_num);
        if(userPhone!=null&&!"".equals(userPhone)){
            phoneNum.setText(userPhone);
        }
        code = (EditText) findViewById(R.id.change_pwd_code);
        pwd = (EditText) findViewById(R.id.change_pwd);
        pwdAgain = (EditText) findViewById(R.id.change_pwd_again);
        getCodeBtn = (Button) findViewById(R.id.change_pwd_get_code);
        getCodeBtn.setOnClickListener(this);
        changeBtn = (Button) findViewById(R.id.change_btn);
        changeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // There is no return after finish; the checks below still run but match neither button for
        // the back view.
        if(v.getId() == R.id.bt_back){
            finish();
        }
        if(v == getCodeBtn){
            MobclickAgent.onEvent(this,"get_login_code");
            String phone = phoneNum.getText().toString();
            // Only the length is checked, e.g. an empty label (no session name) has length 0 and
            // shows the toast instead of sending a request.
            if(phone.length()!=11){
                Toast.makeText(this,"您预留的手机号不正确",Toast.LENGTH_SHORT).show();
            }else {
                getCode(userPhone);
                // Disabled at once so repeated taps cannot send overlapping requests; the getCode
                // callbacks or the countdown enable it again.
                getCodeBtn.setEnabled(false);
            }
        }else if(v== changeBtn){
            String pwdStr = pwd.getText().toString();
            String pwdAgainStr = pwdAgain.getText().toString();
            String codeStr = code.getText().toString();
            String phone = phoneNum.getText().toString();
            // Checks run in order (format, match, code length); the first failure shows its toast
            // and the request is sent only when all three pass.
            if(!CheckUtil.isPassword(pwdStr)){
                Toast.makeText(this,"请输入正确的6-16位密码",Toast.LENGTH_SHORT).show();
            }else if(!pwdStr.equals(pwdAgainStr)){
                Toast.makeText(this,"两次密码不一致",Toast.LENGTH_SHORT).show();
            }else if(codeStr.length()!=4){
                Toast.makeText(this,"请输入4位验证码",Toast.LENGTH_SHORT).show();
            }else {
                // The server receives the MD5 digest rather than the typed text.
                String md5Pwd = Md5Util.string2MD5(pwdStr);
                changePwd(phone,md5Pwd, codeStr);
            }

        }
    }

    private void changePwd(String phone,String password,String code){
        RequestDataApi requestDataApi = new RequestDataApiImpl(this);
        requestDataApi.setPwd(phone,password,code,new ApiCallBack() {
            @Override
            public void completed(String result) {
                JSONObject jsonObject = JSON.parseObject(result.toString());
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                // Any status other than "success", including a missing one, shows the server's
                // message and leaves the user on this screen.
                if(!"success".equals(status)){
                    Toast.makeText(mContext,message,Toast.LENGTH_SHORT).show();
                }else{
                    // The session is logged out before the jump so the login screen starts with no
                    // user, and finish drops this screen from the back stack.
                    session.logout();
                    jumpToLogin();
                    mContext.finish();
                }
            }

            @Override
            public void failed(int code, String message) {

            }
        });
    }

    //获取验证码
    private void getCode(String phone){

        RequestDataApi requestDataApi = new RequestDataApiImpl(this);
        requestDataApi.getCode(phone,new ApiCallBack() {
            @Override
            public void completed(String result) {
                JSONObject jsonObject = JSON.parseObject(result.toString());
                String status = jsonObject.getString("status");
                if(!"success".equals(status)){
                    Toast.makeText(mContext,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                }else{
                    // 60000 ms in 1000 ms steps gives about 60 ticks; kept in a field so onDestroy
                    // can cancel it.
                    countDown = new MyCount(60000, 1000);
                    countDown.start();
                }
                // Runs on both branches; after success the countdown's first onTick disables the
                // button again.
                getCodeBtn.setEnabled(true);
            }
            @Override
            public void failed(int code, String message) {
                getCodeBtn.setEnabled(true);
            }
        });
    }

    private MyCount countDown;

    class MyCount extends CountDownTimer {

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getCodeBtn.setText("验证");
            getCodeBtn.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, truncated by integer division, e.g. 45300 ms gives "45"
            // followed by the mark.
            getCodeBtn.setText(millisUntilFinished / 1000 + "“");
            getCodeBtn.setEnabled(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        // countDown stays null until a code request succeeds; cancelling stops ticks from updating
        // the button after the activity is gone.
        if (countDown != null) {
            countDown.cancel();
        }
    }
}
