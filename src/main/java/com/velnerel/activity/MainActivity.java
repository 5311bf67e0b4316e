/*
 * Shows the logged-in hotel's home dashboard: order counts, today's turnover and subsidy, and
 * tiles that open the other screens. onCreate sends a user with no login to LoginActivity.
 * Otherwise it builds the views, warns when there is no network, starts the push and analytics
 * SDKs and, on a first create, routes a tapped push notification to its screen. Each onResume
 * fetches the home counts again, and the first successful fetch also starts the version check,
 * whose reply may show a required-update dialog. Clicks from the top bar, the tiles and the count
 * fields all arrive at onClick, which logs an analytics event and opens the matching activity.
 */
package com.velnerel.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.velnerel.R;
import com.velnerel.bean.HomeCount;
import com.velnerel.bean.UpdateData;
import com.velnerel.content.MySession;
import com.velnerel.content.PushType;
import com.velnerel.framework.base.activity.BaseActivity;
import com.velnerel.framework.base.net.ApiCallBack;
import com.velnerel.network.RequestDataApi;
import com.velnerel.network.RequestDataApiImpl;
import com.velnerel.util.SystemUtils;
import com.velnerel.util.UIUtils;
import com.velnerel.view.NormalTopBar;

import java.text.DecimalFormat;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private NormalTopBar titleBar;
    private TextView todayOrderTv;
    private TextView orderTv;
    private RelativeLayout msgView;
    private RelativeLayout hotelView;
    private RelativeLayout statView;
    private RelativeLayout phoneView;
    private RelativeLayout orderView;
    private RelativeLayout nearView;
    private TextView guestNum;

    private TextView mTvtodayOrder, mBookingOrder;
    private TextView mTodayTurnover, mTodaySubsidy;
    private ImageView nearIcon;
    private ImageView closeNearIcon;
    /**
     * Copies the session's red-light flag each time onResume runs; while it is true the
     * guest-count badge is visible.
     */
    private boolean redLight;
    /**
     * Cleared once the first home data arrives, so the version check runs at most once per
     * activity instance even though getHome runs on every resume.
     */
    private boolean isFirst = true;
    /**
     * The same page name goes to both onPageStart and onPageEnd, so the two analytics calls stay
     * paired only while both use this value.
     */
    private String activityName = "MainActivity";

    /**
     * Without a login this opens the login screen and finishes at once, so no push is routed.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!session.isLogin()) {
            jumpTo(LoginActivity.class);
            finish();
            return;
        }
        // The layout is set only after the login check, so the finish path never inflates it.
        setContentView(R.layout.n_main_activity);
        this.initView();


        // The warning is only advisory: its single button just cancels the dialog, and the rest of
        // onCreate continues either way, so SDK set-up and push routing still run offline.
        boolean isConnect = SystemUtils.isNetworkConnected(MainActivity.this);
        if (!isConnect) {
            new AlertDialog.Builder(MainActivity.this)
                    .setMessage("网络连接不可用，请检查您的网络设置")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).show();
        }
        JPushInterface.init(getApplicationContext());
        MobclickAgent.setDebugMode(false);
        MobclickAgent.updateOnlineConfig(this);
        UmengUpdateAgent.setUpdateOnlyWifi(false); // 非Wi-Fi网络下也检查更新
        UmengUpdateAgent.setUpdateCheckConfig(false);
        // Push routing runs last so that the views and SDKs are ready before another screen is
        // opened on top, and only on the first create, not when the activity is recreated.
        if (savedInstanceState == null) {
            operateJPush();
        }
    }


    /***
     * 点击推送
     */
    private void operateJPush() {
        // The JPush payload arrives as a JSON string in the launching intent's extras under
        // EXTRA_EXTRA. An intent without extras, or an extra that does not parse to an object,
        // opens nothing.
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            JSONObject extrasObject = JSON.parseObject(extras);
            if (extrasObject == null) {
                return;
            }
            // notifyType is compared with PushType constant names, and enum names are distinct, so
            // at most one branch below matches. A null, empty or unknown type opens nothing.
            String notifyType = extrasObject.getString("notifyType");

            if (notifyType != null && !"".equals(notifyType)) {
                //公告
                if (PushType.notice.name().equals(notifyType)) {
                    jumpTo(MessageCenterActivity.class);
                }
                //下单
                if (PushType.newOrder.name().equals(notifyType)) {
                    // getIntValue gives 0 when the key is absent, so a missing id is passed on as
                    // "0". For {"notifyType":"newOrder","orderId":12} the order screen gets the
                    // string "12" under "orderId".
                    int orderId = extrasObject.getIntValue("orderId");
                    Bundle args = new Bundle();
                    args.putString("orderId", orderId + "");
                    jumpTo(OrderInfoActivity.class, args);
                }


                //来店
                if (PushType.incomingOrder.name().equals(notifyType)) {
                    // An incoming order opens the same screen, with the same argument, as a new
                    // order.
                    int orderId = extrasObject.getIntValue("orderId");
                    Bundle args = new Bundle();
                    args.putString("orderId", orderId + "");
                    jumpTo(OrderInfoActivity.class, args);
                }
                //新到帐
                if (PushType.newDirectPay.name().equals(notifyType)) {
                    // The bill screen receives the payment id as a string under the key "bill",
                    // not under "directPayId".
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

    /**
     * Looks up every view the class uses and registers this activity as their click listener.
     * onResume and updateUI read these fields, so initView must run before them.
     */
    private void initView() {
        todayOrderTv = (TextView) findViewById(R.id.tv_today_order);
        orderTv = (TextView) findViewById(R.id.tv_book_order);
        toBold(todayOrderTv);
        toBold(orderTv);
        titleBar = (NormalTopBar) findViewById(R.id.main_top_bar);
        titleBar.setBackTextVisibility(false);
        titleBar.setBtBackVisibility(true);
        // The top bar's back button shows a QR icon and, through onClick's bt_back case, opens
        // ZxingQRCodeActivity instead of going back.
        titleBar.setOnBackListener(this);
        titleBar.setBackImage(R.drawable.qr_icon);
        // The title is the hotel name stored in the session, with a fixed fallback when that name
        // is null or empty.
        String title = session.getHotelName();
        if (title != null && !"".equals(title)) {
            titleBar.setTitle(title);
        } else {
            titleBar.setTitle("春暖花开农家乐");
        }


        titleBar.setBtSettingVisibility(true);
        titleBar.setOnSettingListener(this);
        mTvtodayOrder = (TextView) findViewById(R.id.tv_order_number);
        mTvtodayOrder.setOnClickListener(this);
        mBookingOrder = (TextView) findViewById(R.id.book_order_number);
        mBookingOrder.setOnClickListener(this);
        mTodayTurnover = (TextView) findViewById(R.id.tv_todayTurnover_number);
        toBold(mTodayTurnover);
        mTodayTurnover.setOnClickListener(this);
        mTodaySubsidy = (TextView) findViewById(R.id.tv_todaysubsidy_number);
        toBold(mTodaySubsidy);
        mTodaySubsidy.setOnClickListener(this);


        nearView = (RelativeLayout) findViewById(R.id.main_guest_view);
        nearView.setOnClickListener(this);


        orderView = (RelativeLayout) findViewById(R.id.main_order_view);
        orderView.setOnClickListener(this);
        hotelView = (RelativeLayout) findViewById(R.id.main_hotel_view);
        hotelView.setOnClickListener(this);
        statView = (RelativeLayout) findViewById(R.id.main_stat_view);
        statView.setOnClickListener(this);
        msgView = (RelativeLayout) findViewById(R.id.main_message_view);
        msgView.setOnClickListener(this);

        phoneView = (RelativeLayout) findViewById(R.id.main_phone_view);
        phoneView.setOnClickListener(this);

        guestNum = (TextView) findViewById(R.id.guest_num);
        nearIcon = (ImageView) findViewById(R.id.near_guest_icon);
        closeNearIcon = (ImageView) findViewById(R.id.near_close_guest_icon);
    }

    /**
     * Sets the paint's fake-bold flag, which draws the text bold without needing a bold typeface.
     */
    private void toBold(TextView tv) {
        TextPaint tp = tv.getPaint();
        tp.setFakeBoldText(true);
    }

    /**
     * Requests the home counts; the reply is a JSON object whose "data" field holds a HomeCount.
     * Request failures are ignored, so the numbers already on screen stay.
     */
    private void getHome() {
        RequestDataApi request = new RequestDataApiImpl(this);
        request.getHomeCount(new ApiCallBack() {

            public void failed(int statusCode, String msg) {

            }

            public void completed(String json) {

                JSONObject jsonObject = JSON.parseObject(json);
                String str = jsonObject.getString("data");
                HomeCount mHomeCount = JSON.parseObject(str, HomeCount.class);
                // When "data" is missing or parses to null, neither the UI nor isFirst changes, so
                // the version check is tried again after a later successful fetch.
                if (mHomeCount != null) {
                    updateUI(mHomeCount);
                    // 首次拿到首页数据后检查版本
                    if (isFirst) {
                        isFirst = false;
                        getVersionToUpdate();
                    }
                }

            }
        });

    }

    /**
     * Asks the server for version info and acts on the type in its "data" field. OPTIONAL_UPDATE
     * hands off to UmengUpdateAgent.update, MUST_UPDATE shows a dialog with the server's message,
     * and any other type does nothing. Request failures are ignored.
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
                        UmengUpdateAgent.update(MainActivity.this);
                    }
                    if ("MUST_UPDATE".equals(updateData.getType())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle("重要更新");
                        builder.setMessage(updateData.getUpdateMessage());
                        builder.setPositiveButton("更新",
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        dialog.cancel();
                                        UmengUpdateAgent.update(MainActivity.this);
                                    }
                                });
                        // Declining the required update finishes this activity, which closes the
                        // dashboard.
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

    /**
     * The new values are set inside a Runnable handed to UIUtils.runOnUiThread, not directly from
     * the network callback.
     */
    private void updateUI(final HomeCount homeCount) {
        UIUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Amounts get two decimals, and a trailing ".00" is then cut off. For example, 30
                // formats as "30.00" and shows as "30", while 12.5 shows as "12.50" unchanged.
                DecimalFormat df = new DecimalFormat("0.00");
                mTvtodayOrder.setText(String.valueOf(homeCount.getTodayOrder()));
                mBookingOrder.setText(String.valueOf(homeCount.getBookingOrder()));
                String sub = df.format(homeCount.getTodaySubsidy());
                String tur = df.format(homeCount.getTodayTurnover());
                // 整数金额去掉 ".00"
                if (sub.endsWith(".00")) {
                    String endprice = sub.substring(0, sub.length() - 3);

                    mTodaySubsidy.setText(endprice);
                } else {
                    mTodaySubsidy.setText(sub);
                }
                if (tur.endsWith(".00")) {
                    String endprice = tur.substring(0, tur.length() - 3);

                    mTodayTurnover.setText(endprice);
                } else {
                    mTodayTurnover.setText(tur);
                }
            }
        });
    }

    /**
     * Builds a dialog with a custom layout. Its window content is replaced after show(), and the
     * message and both buttons are then looked up in that window. The call button starts
     * ACTION_CALL on a fixed tel: URI and then dismisses the dialog.
     */
    private void showPhoneDialog(String msg, final String phone) {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        // 设置窗口的内容页面,a_dialog_view.xml文件中定义view内容
        window.setContentView(R.layout.a_dialog_view);
        TextView dialogMsg = (TextView) window.findViewById(R.id.dialog_msg);
        dialogMsg.setText(msg);

        TextView ok = (TextView) window.findViewById(R.id.agree_btn);
        ok.setText("呼叫");
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
                startActivity(intent);
                dlg.dismiss();
            }
        });
        TextView cancel = (TextView) window.findViewById(R.id.cancel_btn);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.cancel();
                dlg.dismiss();
            }
        });
    }


    /**
     * Runs each time the dashboard comes back to the front. It refetches the counts and redraws
     * the badge and the near-guest icons from stored session state, so changes made on other
     * screens show up here.
     */
    protected void onResume() {
        super.onResume();
        getHome();
        redLight = session.getRedLight();
        if (redLight) {
            guestNum.setVisibility(View.VISIBLE);
        } else {
            guestNum.setVisibility(View.GONE);

        }
        // Only the values "open" and "close" switch the icons; any other value, null included,
        // leaves them as they were.
        String nearStat = MySession.getInstance().getNearStat();
        if ("open".equals(nearStat)) {
            nearIcon.setVisibility(View.VISIBLE);
            closeNearIcon.setVisibility(View.GONE);
        } else if ("close".equals(nearStat)) {
            nearIcon.setVisibility(View.GONE);
            closeNearIcon.setVisibility(View.VISIBLE);
        }
        // Paired with onPageEnd in onPause, under the same activityName.
        MobclickAgent.onPageStart(activityName);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(activityName);
    }

    @Override
    public void onClick(View v) {
        // The top bar's back and setting buttons are matched by id. Every other source is matched
        // against the view references kept by initView, and both checks run for each click.
        switch (v.getId()) {
            case R.id.bt_back:
                jumpTo(ZxingQRCodeActivity.class);
                break;
            case R.id.bt_setting:
                MobclickAgent.onEvent(MainActivity.this, "bill_list_activity_click");
                jumpTo(SettingActivity.class);
            default:
                break;
        }
        if (v == msgView) {
            MobclickAgent.onEvent(MainActivity.this, "messageCenterClick");
            jumpTo(MessageCenterActivity.class);
        } else if (v == hotelView) {
            MobclickAgent.onEvent(MainActivity.this, "messageCenterClick");
            jumpTo(HotelManagerActivity.class);
        } else if (v == nearView) {
            MobclickAgent.onEvent(MainActivity.this, "messageCenterClick");
            // Opening the near-guest list clears the stored red-light flag, so the badge is hidden
            // on the next onResume.
            session.setRedLight(false);
            jumpTo(NearGuestListActivity.class);
        } else if (v == orderView) {
            MobclickAgent.onEvent(MainActivity.this, "messageCenterClick");
            jumpTo(CustomerManageActivity.class);
        } else if (v == statView) {
            MobclickAgent.onEvent(MainActivity.this, "bill_list_activity_click");
            jumpTo(StatisticsPageActivity.class);

        } else if (v == phoneView) {
			// The phone tile opens the order list and logs no event.
			jumpTo(OrderListFragmentActivity.class);
        } else if (v == mTodayTurnover) {
            MobclickAgent.onEvent(MainActivity.this, "bill_list_activity_click");
            jumpTo(TodayStatisticsActivity.class);
        } else if (v == mTodaySubsidy) {
            MobclickAgent.onEvent(MainActivity.this, "bill_list_activity_click");
            jumpTo(TodayStatisticsActivity.class);
        } else if (v == mBookingOrder) {
            MobclickAgent.onEvent(MainActivity.this, "bill_list_activity_click");
            jumpTo(BookingOrderActivity.class);
        } else if (v == mTvtodayOrder) {
            MobclickAgent.onEvent(MainActivity.this, "bill_list_activity_click");
            jumpTo(TodayOrderListFragmentActivity.class);
        }
    }


}
