/*
 * Shows the hotel home dashboard. initView inflates the layout and looks up the widgets; initData
 * routes their clicks to onClick and starts getData, whose callback writes today's figures into
 * the text views. Clicks open other activities, hide the information bar, swap the host's content
 * fragment for the accounting screen, or offer a call dialog. The session's red-light flag is
 * shared: onResume shows or hides the nearby-guest dot from it, and the nearby-tourist click
 * clears it.
 */
package com.velnerel.activity;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.velnerel.R;
import com.velnerel.fragment.BaseFragment;
import com.velnerel.framework.base.net.ApiCallBack;
import com.velnerel.network.RequestDataApi;
import com.velnerel.network.RequestDataApiImpl;
import com.velnerel.util.SystemUtils;

public class HomeActivityFragment extends BaseFragment {

    /**
     * 今日营业额/今日总补贴
     */
    private TextView txt_todayTurnover_value, txt_todaySubsidy_value;
    /**
     * 直接付款/预约订单
     */
    private TextView rr_directPayOrder_value, rr_bookingOrder_value;
    /**
     * 页面浏览量/空房数量
     */
    private TextView rr_pageView_value, rr_emptyRoom_value;
    /**
     * 附近游客人数提示红点
     */
    private TextView guest_num;


    /**
     * Root of the inflated layout; every widget except radioGroup is looked up inside it.
     */
    private View v;
    //页面主要按钮
    private ImageButton btn_QRCode;
    private ImageButton btn_top_information, information_cancel;
    private TextView nearby_tourist, order_manage, shop_decoration, statistical_analysis, room_price,
            customer_management;
    private TextView text_title;
    /**
     * Belongs to the host activity's layout, not this fragment's, so it is found through
     * myActivity rather than v.
     */
    private RadioGroup radioGroup;
    private LinearLayout ll_Harvest_today_top;
    private RelativeLayout rr_directPayOrder, rr_bookingOrder, rl_information, rr_emptyRoom;
    /**
     * Created on the first tap of the empty-room tile and reused afterwards, so later taps show
     * the same fragment instance.
     */
    private KeepAccountsActivityFragment accountsActivityFragment;


    @Override
    public View initView() {
        // Inflated with no parent; the returned view is the fragment's whole content.
        v = View.inflate(myActivity, R.layout.activity_home_fragment, null);
        // Searched in the activity's view tree, so this finds the group only if the activity's
        // content view is already set when initView runs.
        radioGroup = (RadioGroup) myActivity.findViewById(R.id.rgroup);
        text_title = (TextView) v.findViewById(R.id.text_title);
        btn_top_information = (ImageButton) v.findViewById(R.id.btn_top_information);
        btn_QRCode = (ImageButton) v.findViewById(R.id.btn_QRCode);
        information_cancel = (ImageButton) v.findViewById(R.id.information_cancel);
        nearby_tourist = (TextView) v.findViewById(R.id.nearby_tourist);
        order_manage = (TextView) v.findViewById(R.id.order_manage);
        shop_decoration = (TextView) v.findViewById(R.id.shop_decoration);
        statistical_analysis = (TextView) v.findViewById(R.id.statistical_analysis);
        room_price = (TextView) v.findViewById(R.id.room_price);
        customer_management = (TextView) v.findViewById(R.id.customer_management);
        ll_Harvest_today_top = (LinearLayout) v.findViewById(R.id.ll_Harvest_today_top);
        rr_directPayOrder = (RelativeLayout) v.findViewById(R.id.rr_directPayOrder);
        rr_bookingOrder = (RelativeLayout) v.findViewById(R.id.rr_bookingOrder);
        rl_information = (RelativeLayout) v.findViewById(R.id.rl_information);
        rr_emptyRoom = (RelativeLayout) v.findViewById(R.id.rr_emptyRoom);
        guest_num = (TextView) v.findViewById(R.id.guest_num);
        txt_todayTurnover_value = (TextView) v.findViewById(R.id.txt_todayTurnover_value);
        txt_todaySubsidy_value = (TextView) v.findViewById(R.id.txt_todaySubsidy_value);
        rr_directPayOrder_value = (TextView) v.findViewById(R.id.rr_directPayOrder_value);
        rr_bookingOrder_value = (TextView) v.findViewById(R.id.rr_bookingOrder_value);
        rr_pageView_value = (TextView) v.findViewById(R.id.rr_pageView_value);
        rr_emptyRoom_value = (TextView) v.findViewById(R.id.rr_emptyRoom_value);
        return v;
    }

    @Override
    public void initData() {

        // Every listener is this fragment, so all taps go to onClick below, which branches on the
        // view id. These fields are null unless initView has already run.
        btn_top_information.setOnClickListener(this);
        btn_QRCode.setOnClickListener(this);
        nearby_tourist.setOnClickListener(this);
        order_manage.setOnClickListener(this);
        shop_decoration.setOnClickListener(this);
        statistical_analysis.setOnClickListener(this);
        room_price.setOnClickListener(this);
        customer_management.setOnClickListener(this);
        ll_Harvest_today_top.setOnClickListener(this);
        rr_directPayOrder.setOnClickListener(this);
        rr_bookingOrder.setOnClickListener(this);
        rr_emptyRoom.setOnClickListener(this);
        information_cancel.setOnClickListener(this);
        // The figures are requested here only, so returning to the fragment through onResume does
        // not refresh them.
        getData();

    }

    /**
     * Fetches the dashboard figures asynchronously; nothing is shown until completed runs, and the
     * views keep their previous text otherwise.
     */
    private void getData() {
        RequestDataApi request = new RequestDataApiImpl(myActivity);
        request.getHomeData(
                new ApiCallBack() {

                    @Override
                    public void completed(String result) {
                        // The "data" field is itself a JSON object; Gson maps its keys onto
                        // HomeData fields by name.
                        String mData = JSON.parseObject(result).getString("data");
                        // The title comes from the session, not from the response.
                        text_title.setText(session.getHotelName());
                        Gson gson = new Gson();
                        // Keys missing from the data object leave the matching HomeData fields at
                        // zero.
                        HomeData homeData = gson.fromJson(mData, HomeData.class);
                        // A yuan sign is prefixed and a trailing ".0" dropped: 120.0 gives
                        // "¥120.0", then "¥120"; 12.5 stays "¥12.5".
                        String todayTurnover = "¥" + String.valueOf(homeData.todayTurnover);
                        if (todayTurnover.endsWith(".0")) {
                            todayTurnover = todayTurnover.substring(0, todayTurnover.length() - 2);
                        }
                        SpannableString spanString1 = new SpannableString(todayTurnover);
                        AbsoluteSizeSpan span = new AbsoluteSizeSpan(SystemUtils.dip2px(myActivity, 14));
                        // Covers only index 0 to 1, the "¥" sign, which is drawn at 14 dp
                        // converted to pixels by SystemUtils.dip2px while the digits keep the
                        // view's own size.
                        spanString1.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        String todaySubsidy = "¥" + String.valueOf(homeData.todaySubsidy);
                        if (todaySubsidy.endsWith(".0")) {
                            todaySubsidy = todaySubsidy.substring(0, todaySubsidy.length() - 2);
                        }
                        SpannableString spanString2 = new SpannableString(todaySubsidy);
                        AbsoluteSizeSpan span2 = new AbsoluteSizeSpan(SystemUtils.dip2px(myActivity, 14));
                        spanString2.setSpan(span2, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        txt_todayTurnover_value.setText(spanString1);
                        txt_todaySubsidy_value.setText(spanString2);
                        // The four counts are plain integers, shown with no prefix or formatting.
                        rr_directPayOrder_value.setText(String.valueOf(homeData.directPayOrder));
                        rr_bookingOrder_value.setText(String.valueOf(homeData.bookingOrder));
                        rr_pageView_value.setText(String.valueOf(homeData.pageView));
                        rr_emptyRoom_value.setText(String.valueOf(homeData.emptyRoom));
                    }

                    @Override
                    public void failed(int code, String message) {

                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Read on every resume, so clearing the flag in another screen hides the dot when the user
        // comes back.
        if (session.getRedLight()){
            guest_num.setVisibility(View.VISIBLE);
        }else{
            guest_num.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each case is keyed by a view id registered in initData; ids without a case are ignored.
        switch (v.getId()) {
            case R.id.btn_QRCode:
                jumpTo(ZxingQRCodeActivity.class);
                break;
            case R.id.btn_top_information:
                jumpTo(MessageCenterActivity.class);
                break;
            case R.id.information_cancel:
                // The bar is only hidden; nothing in this class shows it again.
                rl_information.setVisibility(View.GONE);
                break;
            //今日综合数据统计
            case R.id.ll_Harvest_today_top:
                jumpTo(TodayStatisticsActivity.class);
                break;
            //直接数量
            case R.id.rr_directPayOrder:
                // Opens the order list without a pageIndex extra, unlike the booking tile below,
                // which passes 1.
                jumpTo(TodayOrderListFragmentActivity.class);
                break;
            //预约数量
            case R.id.rr_bookingOrder:
                Intent i = new Intent();
                i.setClass(myActivity, TodayOrderListFragmentActivity.class);
                // Same activity as the direct-pay tile, but with pageIndex 1 in the intent.
                i.putExtra("pageIndex", 1);
                startActivity(i);
                break;
            //空房数量
            case R.id.rr_emptyRoom:
                FragmentManager fm = getFragmentManager();
                // 开启Fragment事务
                FragmentTransaction transaction = fm.beginTransaction();
                if (accountsActivityFragment == null) {
                    accountsActivityFragment = new KeepAccountsActivityFragment();
                }
                // Replaces whatever is in the host's fl_content container and tags the fragment
                // "accounting".
                transaction.replace(R.id.fl_content, accountsActivityFragment, "accounting");
                transaction.commit();
                // Checks the matching bottom tab so the radio group agrees with the content just
                // swapped in.
                radioGroup.check(R.id.radio_button_accounting);
                break;
            case R.id.nearby_tourist:
                //现在是附近游客功能按钮
                session.setRedLight(false);
                guest_num.setVisibility(View.GONE);
                jumpTo(NearGuestListActivity.class);
                break;
            //订单管理
            case R.id.order_manage:
                jumpTo(OrderListFragmentActivity.class);
                break;
            //酒店管理
            case R.id.shop_decoration:
                jumpTo(HotelManagerActivity.class);
                break;
            //统计分析
            case R.id.statistical_analysis:
                jumpTo(StatisticsPageActivity.class);
                break;
            //客户管理
            case R.id.customer_management:
                jumpTo(CustomerManageActivity.class);
                break;
            //客服电话
            case R.id.room_price:
                // Asks for confirmation; only the positive button places the call.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("是否拨打客服电话?");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        // ACTION_CALL dials at once rather than opening the dialer, which Android
                        // allows only with the CALL_PHONE permission.
                        Intent callIntent = new Intent(Intent.ACTION_CALL,
                                Uri.parse("tel:4000000000"));
                        myActivity.startActivity(callIntent);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
                break;
        }
    }

    /**
     * Gson fills these fields by matching their names to the keys of the response's "data" object,
     * so renaming a field breaks the mapping.
     */
    class HomeData {
        float todayTurnover;
        float todaySubsidy;
        int directPayOrder;
        int bookingOrder;
        int pageView;
        int emptyRoom;
    }
}
