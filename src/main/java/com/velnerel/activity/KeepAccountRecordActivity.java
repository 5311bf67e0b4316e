/*
 * Shows a paged list of accounting records grouped under month title rows, and lets the user open
 * one record in a dialog to change its paid amount and remark. loadAccounts fetches the page given
 * by pagenum, rewrites each record's dates for display and inserts a title row whenever the
 * creation month changes. Pull-down refresh resets the paging state and starts again at page 1,
 * while pull-up asks for the next page. Tapping a record row fetches that record by id into the
 * dialog, and the confirm button sends the dialog's fields back through editAccount, which reloads
 * the list after a non-failed reply. The paging flags and the month title list are state shared by
 * every load, which reads and updates them.
 */
package com.velnerel.activity;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.velnerel.R;
import com.velnerel.adapter.KeepAccountRecordListAdapter;
import com.velnerel.bean.Account;
import com.velnerel.content.DialogFlag;
import com.velnerel.framework.base.activity.BaseActivity;
import com.velnerel.framework.base.net.ApiCallBack;
import com.velnerel.network.RequestDataApi;
import com.velnerel.network.RequestDataApiImpl;
import com.velnerel.view.CustomDialog;
import com.velnerel.view.OnRefreshListener;
import com.velnerel.view.PinnedSectionListView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description： 记账记录
 */
public class KeepAccountRecordActivity extends BaseActivity {
    private PinnedSectionListView list_view;
    private KeepAccountRecordListAdapter adp;
    /**
     * Rows for the adapter, in display order: record rows (item type 0) mixed with month title
     * rows (item type 1). The adapter is built with this same list instance.
     */
    private List<Account> list_accounts;
    CustomDialog customDialog;
    private ImageButton imgCancel;
    private TextView room_no;
    private TextView arrive_time;
    private TextView leave_time;
    private TextView duration;
    private TextView base_price;
    private EditText real_price;
    private TextView contactName;
    private TextView contact_mobile;
    private EditText remark;
    private TextView text_sure;
    private TextView realPriceTitle;
    /**
     * Two-digit months for which a title row was added. Only the last entry is compared, to decide
     * whether the next record starts a new month.
     */
    private List<String> sortTempTitle = new ArrayList<>();
    /**
     * True until a load adds its first title row. While it is true, the next record always gets a
     * title row. Only refresh() sets it back to true.
     */
    private boolean isFirst = true;
    private final int pageCount = 10;
    /**
     * Set when the current load was started by pull-up, so that a failed load can undo its pagenum
     * increment.
     */
    private boolean isPullUp = false;
    /**
     * Set once a page returns fewer than pageCount records, and blocks further pull-up loads until
     * refresh() clears it.
     */
    private boolean notContinue = false;
    private int pagenum = 1;
    /**
     * Id of the record shown in the dialog. It is taken from the last item-click fetch and used by
     * editAccount.
     */
    private int editAccountId;
    /**
     * While true, every added row selects position 1 again. Pull-up clears it so that appended
     * pages do not move the list.
     */
    private boolean isRefresh = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keep_account_record);
        initView();
        loadAccounts();
    }
    /**
     * Resets only the paging state. Unlike refresh(), it keeps the rows, the month titles and
     * isFirst.
     */
    private void reSetPullPageDefault() {
        isPullUp = false;
        notContinue = false;
        pagenum = 1;
    }
    /**
     * Clears the rows and restarts at page 1. With isFirst true, the first record of the new load
     * gets a title row even if its month equals the last entry left in sortTempTitle.
     */
    private void refresh() {
        isPullUp = false;
        notContinue = false;
        pagenum = 1;
        isFirst = true;
        isRefresh = true;
        list_accounts.clear();
        loadAccounts();
    }
    private void initView(){
        list_view = (PinnedSectionListView) findViewById(R.id.list_view);
        list_accounts = new ArrayList<>();
        adp = new KeepAccountRecordListAdapter(this,list_accounts);
        list_view.setOnScrollListener(onScrollListener);
        list_view.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        list_view.setPullUpCallBack(new PinnedSectionListView.PullUpCallBack() {
            @Override
            public void pullUp() {
                // Paging continues only from the bottom. list_accounts.size() also counts title
                // rows, so a list with fewer than pageCount rows in total has nothing more to
                // fetch.
                if (isLastItemVisible()) {
                    isRefresh = false;
                    if (notContinue == true || list_accounts.size() < pageCount) {
                        return;
                    }
                    isPullUp = true;
                    pagenum++;
                    loadAccounts();
                }
                if (isFirstItemVisible()) {
                    isPullUp = false;
                }
            }
        });
        list_view.setAdapter(adp);
        customDialog= CustomDialog.createLocationDialog(this, DialogFlag.ACCOUNT_RECORD.name());
        imgCancel = (ImageButton) customDialog.findViewById(R.id.img_cancle);
        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.cancel();
            }
        });
        room_no = (TextView) customDialog.findViewById(R.id.room_no);
        arrive_time = (TextView) customDialog.findViewById(R.id.arrive_time);
        leave_time = (TextView) customDialog.findViewById(R.id.leave_time);
        duration = (TextView) customDialog.findViewById(R.id.duration);
        base_price = (TextView) customDialog.findViewById(R.id.base_price);
        real_price = (EditText) customDialog.findViewById(R.id.real_price);
        contactName = (TextView) customDialog.findViewById(R.id.contactName);
        contact_mobile = (TextView) customDialog.findViewById(R.id.contact_mobile);
        remark = (EditText) customDialog.findViewById(R.id.remark);
        text_sure = (TextView) customDialog.findViewById(R.id.text_sure);
        realPriceTitle = (TextView) customDialog.findViewById(R.id.real_price_title);
        // Index 3 is the currency sign, so only the ¥ of the title is coloured with the span.
        SpannableString spannable = new SpannableString("实付：¥");
        ForegroundColorSpan span = new ForegroundColorSpan(0xffff5656);
        spannable.setSpan(span, 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        realPriceTitle.setText(spannable);
        text_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editAccount();
            }
        });
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                // Positions here are one ahead of list_accounts indexes, so position 1 maps to the
                // first row. Title rows (item type 1) open nothing.
                if(list_accounts.get(position - 1).getItemType() !=1){
                RequestDataApi request = new RequestDataApiImpl(KeepAccountRecordActivity.this);
                request.getAccount(list_accounts.get(position - 1).getAccountingId(), new ApiCallBack() {
                    @Override
                    public void completed(String result) {
                            // The record is read from the reply's "data" object, and its id is
                            // kept so the later edit targets it.
                            String mData = JSON.parseObject(result).getString("data");
                            Gson gson = new Gson();
                            Account account = gson.fromJson(mData, Account.class);
                            editAccountId = account.getAccountingId();
                            room_no.setText(account.getRoomNo());
                            // editAccount strips exactly these label prefixes back off the dates,
                            // so the labels here and there must change together.
                            arrive_time.setText("入住："+account.getArriveDate());
                            leave_time.setText("离店："+account.getLeaveDate());
                            // This must stay plain digits, because editAccount reads it back with
                            // Integer.parseInt.
                            duration.setText("" + account.getDuration());
                            base_price.setText("单价：¥" + account.getBasePrice());
                            real_price.setText(String.valueOf(account.getTotalPrice()));
                            contactName.setText(account.getContactName());
                            contact_mobile.setText(account.getContactMobile());
                            remark.setText(account.getRemark());
                            customDialog.show();
                    }

                    @Override
                    public void failed(int code, String message) {

                    }
                });
                }
            }
        });
    }

    private void editAccount() {
        // An empty amount, or one whose signum is zero or negative, is refused with a toast. For
        // example "0.00" has signum 0 and is rejected, while "12.5" passes.
        if(real_price.getText().toString().length()<1 || new BigDecimal(real_price.getText().toString()).signum()<=0){
            Toast.makeText(this, "实付金额应大于0", Toast.LENGTH_SHORT).show();
        }else {
            RequestDataApi requestDataApi = new RequestDataApiImpl(this);
            JSONObject jsonObject = new JSONObject();
            // Only real_price and remark are edit fields. The other values are the text the
            // item-click fetch put into the dialog.
            try {
                jsonObject.put("arriveDate", arrive_time.getText().toString().replace("入住：", ""));
                jsonObject.put("leaveDate", leave_time.getText().toString().replace("离店：", ""));
                jsonObject.put("duration", Integer.parseInt(duration.getText().toString()));
                jsonObject.put("totalPrice", new BigDecimal(real_price.getText().toString()));
                jsonObject.put("contactName", contactName.getText().toString());
                jsonObject.put("contactMobile", contact_mobile.getText().toString());
                jsonObject.put("remark", remark.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // editAccountId belongs to the record most recently opened from the list.
            requestDataApi.editAccount(editAccountId, jsonObject, new ApiCallBack() {
                @Override
                public void completed(String result) {
                    try {
                        JSONObject object = new JSONObject(result);
                        String status = object.optString("status");
                        // Only a "failed" status shows the server message, over the open dialog.
                        // Any other status is treated as success and reloads from page 1.
                        if ("failed".equals(status)) {
                            Toast.makeText(KeepAccountRecordActivity.this, object.optString("message"), Toast.LENGTH_SHORT).show();
                        } else {
                            customDialog.cancel();
                            refresh();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failed(int code, String message) {

                }
            });
        }
    }

    /**
     * getCount includes any extra rows, so the first test checks that the final position is on
     * screen. The row's view must then end at or above the list's bottom, so a last row that is
     * cut off counts as not visible.
     */
    private boolean isLastItemVisible() {
        boolean visible = false;
        final int lastItemPosition = list_view.getCount();
        final int lastVisiblePosition = list_view.getLastVisiblePosition();
        if (lastVisiblePosition >= lastItemPosition - 1) {
            final int childIndex = lastVisiblePosition - list_view.getFirstVisiblePosition();
            final View lastVisibleChild = list_view.getChildAt(childIndex);
            if (lastVisibleChild != null) {
                visible = lastVisibleChild.getBottom() <= list_view.getBottom();
            }
        }
        return visible;
    };

    /**
     * A first visible position of 0 or less counts as being at the top.
     */
    private boolean isFirstItemVisible() {
        boolean visible = false;
        final int firstVisiblePosition = list_view.getFirstVisiblePosition();
        Log.i("ll", firstVisiblePosition + "");

        if (firstVisiblePosition <= 0) {
            visible = true;
        }
        return visible;
    }

    /**
     * Requests page pagenum with pageCount records and appends rows to list_accounts. Title rows
     * are inserted between records from different months.
     */
    private void loadAccounts(){
        RequestDataApi request = new RequestDataApiImpl(this);
        request.getAccountingList(pagenum, pageCount, new ApiCallBack() {
            @Override
            public void completed(String result) {
                try {
                    com.alibaba.fastjson.JSONObject mJSONObject = JSON.parseObject(result);
                    String mData = mJSONObject.getString("data");
                    Gson gson = new Gson();
                    Accounts listTemp = gson.fromJson(mData, Accounts.class);
                    // A short page marks the end, so pull-up stops asking for more.
                    if (listTemp != null) {
                        if (listTemp.accountingList.size() < pageCount) {
                            notContinue = true;
                        }
                    }
                    if (listTemp.accountingList != null && listTemp.accountingList.size() > 0) {
                        // Grouping compares only the two-digit month of each record's creation
                        // date.
                        SimpleDateFormat monthParser = new SimpleDateFormat("MM");
                        SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
                        // On the first load, the month of the first record seeds sortTempTitle.
                        if(isFirst){
                            Date createDate = monthParser.parse(listTemp.accountingList.get(0).getCreateTime());
                            sortTempTitle.add(monthFormat.format(createDate));
                        }
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("MM月dd日");
                        // Each record's create, arrive and leave dates are parsed as yyyy-MM-dd
                        // and stored back as MM月dd日 text for display.
                        for (int i = 0; i < listTemp.accountingList.size(); i++) {
                            String rawCreateTime = listTemp.accountingList.get(i).getCreateTime();
                            Account account = listTemp.accountingList.get(i);
                            Date createDate = simpleDateFormat.parse(account.getCreateTime());
                            Date arriveDate = simpleDateFormat.parse(account.getArriveDate());
                            Date leaveDate = simpleDateFormat.parse(account.getLeaveDate());
                            String createTime = simpleDateFormat2.format(createDate);
                            String arriveTime = simpleDateFormat2.format(arriveDate);
                            String leaveTime = simpleDateFormat2.format(leaveDate);
                            account.setCreateTime(createTime);
                            account.setArriveDate(arriveTime);
                            account.setLeaveDate(leaveTime);
                            monthParser.parse(account.getCreateTime());
                            String equalTime = monthFormat.format(createDate);
                            // The empty branch covers a record in the same month as the last
                            // title, outside the first-record case, which adds no title. Example:
                            // records from months 03, 03, 02 on a fresh load give title 03, row,
                            // row, title 02, row.
                            if (sortTempTitle.get(sortTempTitle.size() - 1).equals(equalTime) && !isFirst) {
                            } else {
                                // A title row is an otherwise empty Account with item type 1,
                                // whose create time holds year-and-month text.
                                Account titleItem = new Account();
                                isFirst = false;
                                sortTempTitle.add(equalTime);
                                SimpleDateFormat titleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                SimpleDateFormat titleMonthFormat = new SimpleDateFormat("yyyy年MM月");
                                // Parse from rawCreateTime, not from the account, whose create time has
                                // already been reformatted.
                                Date titlecreateDate = titleDateFormat.parse(rawCreateTime);
                                titleItem.setCreateTime(titleMonthFormat.format(titlecreateDate));
                                titleItem.setItemType(1);
                                list_accounts.add(titleItem);
                            }
                            account.setCreateTime(createTime);
                            account.setItemType(0);
                            list_accounts.add(account);
                            // During a refresh-driven load, the selection is reset to position 1
                            // after each row.
                            if (isRefresh) {
                                list_view.setSelection(1);
                            }
                        }
                    }
                    // Reached only if nothing above threw. A parse error skips this redraw, and
                    // the paging flags stay as they were.
                    adp.updateListView(list_accounts);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int code, String msg) {
                // A failed load-more gives its page back, so the next pull-up asks for it again.
                if (isPullUp) {
                    pagenum--;
                }
                // Redrawing ends the pull-down refresh.
                adp.updateListView(list_accounts);
                Toast.makeText(KeepAccountRecordActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Both callbacks do nothing. Loading is driven by the refresh and pull-up callbacks instead.
     */
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    /**
     * Dispatches by view id. Back closes the screen, and the other button scrolls the list to
     * position 1.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_addromm:
                list_view.setSelection(1);
                break;
        }
    }
    /**
     * Gson target for the reply's "data" object. Only its accountingList array is read.
     */
    class Accounts {
        List<Account> accountingList;
    }
}
