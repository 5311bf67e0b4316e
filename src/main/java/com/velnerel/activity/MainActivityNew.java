/*
 * Hosts the tabbed main screen, where a radio group chooses which of three fragments fills the
 * fl_content container. onCreate sends a user with no login to LoginActivity. Otherwise it shows
 * the home fragment, starts the push and analytics SDKs, routes a tapped push notification on a
 * first create, and runs the version check on every create. Tab clicks reach onClick, which swaps
 * the fragment in the container. Version and push handling follow the same rules as in
 * MainActivity.
 */
package com.velnerel.activity;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.velnerel.R;
import com.velnerel.bean.UpdateData;
import com.velnerel.content.PushType;
import com.velnerel.framework.base.activity.BaseActivity;
import com.velnerel.framework.base.net.ApiCallBack;
import com.velnerel.network.RequestDataApi;
import com.velnerel.network.RequestDataApiImpl;

import java.util.List;

public class MainActivityNew extends BaseActivity implements View.OnClickListener {
    private RadioGroup radioGroup;


    /**
     * Fragments are created on first use and kept in these fields, so going back to a tab reuses
     * the same instance.
     */
    private HomeActivityFragment home;

    private MeActivityFragment meActivityFragment;
    private FrameLayout fl_content;
    private List<View> list;
    public KeepAccountsActivityFragment accountsActivityFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike MainActivity, the layout is inflated before the login check and onCreate does not
        // return early; the else branch is what keeps the rest from running for a logged-out user.
        setContentView(R.layout.activity_main_new);
        if (!session.isLogin()) {
            jumpTo(LoginActivity.class);
            finish();
        } else {
            initView();
            initData();
            JPushInterface.init(getApplicationContext());
            MobclickAgent.setDebugMode(false);
            MobclickAgent.updateOnlineConfig(this);
            UmengUpdateAgent.setUpdateOnlyWifi(false); // 非Wi-Fi网络下也检查更新
            UmengUpdateAgent.setUpdateCheckConfig(false);
            if (savedInstanceState == null) {
                operateJPush();
            }
            // Runs on every create, not once after the first home data as in MainActivity.
            getVersionToUpdate();
        }

    }

    private void initView() {
        radioGroup = (RadioGroup) findViewById(R.id.rgroup);
    }

    /**
     * Checks the hotel tab and shows the home fragment, so the selected button and the visible
     * fragment match at start.
     */
    private void initData() {
        radioGroup.check(R.id.radio_button_hotel);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (home == null) {
            home = new HomeActivityFragment();
        }
        // replace removes whatever fragment the container held, including one the system restored
        // after a recreate.
        transaction.replace(R.id.fl_content, home, "home");
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        // Each click uses one transaction: the matching case replaces the container's fragment,
        // and an id outside the three cases commits an empty transaction.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        switch (v.getId()) {

            case R.id.radio_button_hotel:
                if (home == null) {
                    home = new HomeActivityFragment();
                }
                // The tags "home", "accounting" and "me" name the fragment in the manager. Each
                // replace removes the previous fragment from the container, while its instance
                // lives on in its field.
                transaction.replace(R.id.fl_content, home, "home");
                break;


            case R.id.radio_button_accounting:
                if (accountsActivityFragment == null) {
                    accountsActivityFragment = new KeepAccountsActivityFragment();
                }
                transaction.replace(R.id.fl_content, accountsActivityFragment, "accounting");

                break;

            case R.id.radio_button_me:
                if (meActivityFragment == null) {
                    meActivityFragment = new MeActivityFragment();
                }
                transaction.replace(R.id.fl_content, meActivityFragment, "me");
                break;
        }
        transaction.commit();
    }

    /**
     * Same request and handling as MainActivity.getVersionToUpdate. OPTIONAL_UPDATE defers to
     * UmengUpdateAgent.update, MUST_UPDATE shows a dialog, and failures and other types are
     * ignored.
     */
    private void getVersionToUpdate() {
        RequestDataApi requestDataApi = new RequestDataApiImpl(this);
        requestDataApi.getVersion(new ApiCallBack() {
            public void failed(int statusCode, String msg) {

            }

            public void completed(String json) {
                JSONObject jsonObj = JSON.parseObject(json);
                String mData = jsonObj.getString("data");
                UpdateData updateData = JSON.parseObject(mData, UpdateData.class);
                if (updateData != null) {
                    if ("OPTIONAL_UPDATE".equals(updateData.getType())) {
                        UmengUpdateAgent.update(MainActivityNew.this);
                    }
                    if ("MUST_UPDATE".equals(updateData.getType())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityNew.this);
                        builder.setTitle("重要更新");
                        builder.setMessage(updateData.getUpdateMessage());
                        builder.setPositiveButton("更新",
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        dialog.cancel();
                                        UmengUpdateAgent.update(MainActivityNew.this);
                                    }
                                });
                        // Cancelling the required update finishes this tab host, closing the whole
                        // main screen.
                        builder.setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        finish();
                                    }

                                });
                        builder.create().show();
                    }
                }
            }
        });
    }

    /***
     * 点击推送
     */
    private void operateJPush() {
        // Maps the JPush extra's notifyType to a screen exactly as MainActivity.operateJPush does:
        // order types forward orderId, newDirectPay forwards its id under "bill", and an
        // unparseable payload or unknown type opens nothing.
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            JSONObject extrasObject = JSON.parseObject(extras);
            if (extrasObject == null) {
                return;
            }
            String notifyType = extrasObject.getString("notifyType");

            if (notifyType != null && !"".equals(notifyType)) {
                //公告
                if (PushType.notice.name().equals(notifyType)) {
                    jumpTo(MessageCenterActivity.class);
                }
                //下单
                if (PushType.newOrder.name().equals(notifyType)) {
                    // getIntValue gives 0 for a missing key, so the screen receives "0" in that
                    // case; an orderId of 12 arrives as "12".
                    int orderId = extrasObject.getIntValue("orderId");
                    Bundle args = new Bundle();
                    args.putString("orderId", orderId + "");
                    jumpTo(OrderInfoActivity.class, args);
                }


                //来店
                if (PushType.incomingOrder.name().equals(notifyType)) {
                    int orderId = extrasObject.getIntValue("orderId");
                    Bundle args = new Bundle();
                    args.putString("orderId", orderId + "");
                    jumpTo(OrderInfoActivity.class, args);
                }
                //新到帐
                if (PushType.newDirectPay.name().equals(notifyType)) {
                    // The payment id is put under "bill", the key the bill screen reads, not under
                    // "directPayId".
                    int directPayId = extrasObject.getIntValue("directPayId");
                    Bundle args = new Bundle();
                    args.putString("bill", directPayId + "");
                    jumpTo(BillDescActivity.class, args);
                }
                //结算
                if (PushType.remittance.name().equals(notifyType)) {
                    jumpTo(BillStatisticsActivity.class);
                }
                //意向单
                if (PushType.newBookIntention.name().equals(notifyType)) {
                    // These two types check the login again and fall back to jumpToLogin when the
                    // session has none.
                    if (session.isLogin()) {
                        jumpTo(NearGuestListActivity.class);
                    } else {
                        jumpToLogin();
                    }
                }

                if (PushType.temporaryBookingOrder.name().equals(notifyType)) {
                    if (session.isLogin()) {
                        // intentionId is forwarded as its decimal string; for example, 7 becomes
                        // "7".
                        int intentionId = extrasObject.getIntValue("intentionId");
                        Bundle args = new Bundle();
                        args.putString("intentionId", String.valueOf(intentionId));
                        jumpTo(NearGuestSerActivity.class, args);
                    } else {
                        jumpToLogin();
                    }
                }
            }
        }
    }
}
