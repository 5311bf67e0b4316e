/*
 * Lets the user view and edit one room's base nightly price for each day of the week. onCreate
 * reads a BasePriceBean and a room id from the launching Intent and trims each day's price to its
 * whole part into the contents array, which the grid adapter renders. Tapping a cell opens a
 * dialog. A confirmed price is written into contents at once and sent to the server by
 * pushWeekPrice, whose callbacks restore the previous value if the update fails. The arrays
 * titels, weekdays and contents are indexed together, from Monday at 0 to Sunday at 6.
 */
package com.velnerel.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.velnerel.R;
import com.velnerel.bean.BasePriceBean;
import com.velnerel.framework.base.activity.BaseActivity;
import com.velnerel.framework.base.net.ApiCallBack;
import com.velnerel.network.RequestDataApi;
import com.velnerel.network.RequestDataApiImpl;
import com.velnerel.util.ShowToast;
import com.velnerel.util.UIUtils;
import com.velnerel.view.NormalTopBar;

public class WeekdayPriceActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private NormalTopBar mNormalTopBar;
    private GridView mGridView;
    private AlertDialog dialog;
    private TextView mDailogTitle;
    private EditText mEtSetPrice;
    private Button mOkButton;
    private Button mCloseButton;
    private WeekdayPriceAdapter madapter;
    /**
     * Titles shown in the grid; a grid position is an index into this array, weekdays and contents
     * alike.
     */
    private String[] titels = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期天"};
    /**
     * Day keys sent to the server by pushWeekPrice; they must keep the same Monday-first order as
     * titels.
     */
    private String[] weekdays = {"MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY", "SUNDAY"};
    /**
     * Price text currently shown for each day; written by onCreate, by the OK button and by the
     * push callbacks.
     */
    public String[] contents = new String[7];
    /**
     * Stays 0 if the Intent has no "roomid" extra.
     */
    private int mRoomid = 0;

    private String activityName= "WeekdayPriceActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weekdayprice);
        // The Intent must carry a "baseprice" extra; the getters below are called on it with no
        // null check.
        BasePriceBean mBaseprice = getIntent().getParcelableExtra("baseprice");
        // Each price is turned into text and cut at its last dot, so text such as "288.0" becomes
        // "288".
        contents[0] = subPriceString(String.valueOf(mBaseprice.getMONDAY()));
        contents[1] = subPriceString(String.valueOf(mBaseprice.getTUESDAY()));
        contents[2] = subPriceString(String.valueOf(mBaseprice.getWEDNESDAY()));
        contents[3] = subPriceString(String.valueOf(mBaseprice.getTHURSDAY()));
        contents[4] = subPriceString(String.valueOf(mBaseprice.getFRIDAY()));
        contents[5] = subPriceString(String.valueOf(mBaseprice.getSATURDAY()));
        contents[6] = subPriceString(String.valueOf(mBaseprice.getSUNDAY()));
        mRoomid = getIntent().getIntExtra("roomid", 0);
        // contents is filled before initView, because the adapter reads it as soon as the grid
        // lays out.
        initView();
    }

    private void initView() {
        mNormalTopBar = (NormalTopBar) findViewById(R.id.weekday_price_title);
        mNormalTopBar.setTitle("周末特价");
        mNormalTopBar.setBtSettingVisibility(false);
        mNormalTopBar.setBackTextVisibility(false);
        // onClick finishes the activity when the clicked view has the id bt_back.
        mNormalTopBar.setOnBackListener(this);

        mGridView = (GridView) findViewById(R.id.gv_weekday_price);
        madapter = new WeekdayPriceAdapter();
        mGridView.setAdapter(madapter);
        mGridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog is prefilled with the price currently shown for the tapped day.
        setPrice(contents[position], position);
    }

    /**
     * Builds a new dialog on each tap and overwrites the dialog and view fields, so the close
     * button and the OK listener act on the latest dialog.
     */
    private void setPrice(String currentPrice, final int position) {
        View view = View.inflate(UIUtils.getContext(), R.layout.dailog_set_price, null);
        mDailogTitle = (TextView) view.findViewById(R.id.tv_price_title);
        // The titles are three characters long, so substring(2) keeps only the last character of
        // the tapped day's title.
        mDailogTitle.setText("价格设置-周" + titels[position].substring(2));
        mEtSetPrice = (EditText) view.findViewById(R.id.et_dialog_set);
        // bt_dialog_enter is wired as the close button; onClick dismisses the dialog for that id.
        mCloseButton = (Button) view.findViewById(R.id.bt_dialog_enter);
        mOkButton = (Button) view.findViewById(R.id.bt_dialog_ok);
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mEtSetPrice.setText(currentPrice);
        mCloseButton.setOnClickListener(this);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String price = mEtSetPrice.getText().toString().trim();
                // Empty or all-blank input does nothing: the dialog stays open and no request is
                // sent.
                if (!TextUtils.isEmpty(price)) {
                    // Text that is not a number is refused with a toast; the dialog stays open and
                    // the grid keeps the old price.
                    double newPrice;
                    try {
                        newPrice = Double.valueOf(price);
                    } catch (NumberFormatException e) {
                        ShowToast.show("请输入正确的价格", WeekdayPriceActivity.this);
                        return;
                    }
                    // The grid shows the new price at once, before the server answers;
                    // pushWeekPrice puts the old price back if the update fails.
                    String oldPrice = contents[position];
                    // The raw trimmed text is stored, so "199.50" is shown as typed, while prices
                    // loaded in onCreate have no decimals.
                    contents[position] = price;
                    madapter.notifyDataSetChanged();
                    pushWeekPrice(position, newPrice, oldPrice);
                    // The dialog closes as soon as the request is started, without waiting for the
                    // callback.
                    dialog.dismiss();
                }
            }
        });

        mBuilder.setView(view);
        dialog = mBuilder.create();
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Serves both the top bar's back button and the dialog's close button, which are told
        // apart by view id.
        switch (v.getId()) {
            case R.id.bt_back:
                finish();
                break;
            case R.id.bt_dialog_enter:
                dialog.dismiss();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause are paired so the analytics SDK can time each
        // visit to this page under activityName.
        MobclickAgent.onPageStart(activityName);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(activityName);
    }

    /**
     * Sends the new price for one day of this room; oldPrice is captured by both callbacks so they
     * can undo the early grid update.
     */
    private void pushWeekPrice(final int position, double edtPrice, final String oldPrice) {
        RequestDataApi request = new RequestDataApiImpl(this);
        request.pushWeekPrice(mRoomid, weekdays[position], edtPrice, new ApiCallBack() {
            @Override
            public void completed(String result) {
                // The result is read as a JSON object with a "status" field and, when the update
                // is refused, a "message" field.
                String mStatus = JSON.parseObject(result).getString("status");
                // On "success" a toast confirms the price; otherwise the old price is shown again
                // and the server's message is toasted.
                if ("success".equals(mStatus)) {
                    ShowToast.show("设置价格成功！", WeekdayPriceActivity.this);
                } else {
                    contents[position] = oldPrice;
                    madapter.notifyDataSetChanged();
                    ShowToast.show(JSON.parseObject(result).getString("message"), WeekdayPriceActivity.this);
                }
            }

            @Override
            public void failed(int code, String message) {
                // RequestDataApiImpl has already toasted the error; the grid shows the old price again.
                contents[position] = oldPrice;
                madapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Shows one cell per day, reading titels and contents from the enclosing activity; getItem
     * returns null, so the code works from positions.
     */
    private class WeekdayPriceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return titels.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            // A recycled cell keeps its ViewHolder in its tag, so findViewById runs only when a
            // cell is first inflated.
            if (convertView == null) {
                convertView = View.inflate(UIUtils.getContext(), R.layout.item_weekday_price, null);
                mViewHolder = new ViewHolder();
                mViewHolder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                mViewHolder.MTvContent = (TextView) convertView.findViewById(R.id.tv_content);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            mViewHolder.mTvTitle.setText(titels[position]);
            // For example, contents "288" is shown as "288" followed by the per-night suffix.
            mViewHolder.MTvContent.setText(contents[position] + "/晚");

            // Friday and Saturday show in red; the other days reset a reused cell to grey.
            if (position == 4 || position == 5) {
                mViewHolder.MTvContent.setTextColor(UIUtils.getColor(R.color.calendar_red));
            } else {
                mViewHolder.MTvContent.setTextColor(UIUtils.getColor(R.color.grey_666666));
            }

            return convertView;
        }
    }

    /**
     * Cuts everything from the last dot, so "288.0" and "288.5" both become "288"; text without a
     * dot is returned unchanged.
     */
    private String subPriceString(String priceString) {
        if (priceString.contains(".")) {
            return priceString.substring(0, priceString.lastIndexOf("."));
        }
        return priceString;
    }

    /**
     * Holds a cell's two text views so that getView can reuse them.
     */
    static class ViewHolder {
        TextView mTvTitle;
        TextView MTvContent;
    }
}
