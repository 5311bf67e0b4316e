/*
 * Lets the user pick phone-book contacts and send them to a server as customers. On creation it
 * reads each phone row that has a number into a full list, tags each entry with an initial letter
 * and shows the entries sorted by that letter. Typing in the search box filters the full list by
 * name and re-sorts it through the same path. The save click collects the entries the adapter
 * marks as checked into a JSON array and posts it. On a "success" status the returned text appears
 * in a centered dialog, with its brace-marked parts in orange; any other status shows the server's
 * message as a toast.
 */
package com.velnerel.activity;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.velnerel.R;
import com.velnerel.bean.UserCustomer;
import com.velnerel.framework.base.activity.BaseActivity;
import com.velnerel.framework.base.net.ApiCallBack;
import com.velnerel.network.RequestDataApi;
import com.velnerel.network.RequestDataApiImpl;
import com.velnerel.view.CustomDialog;
import com.velnerel.view.NormalTopBar;
import com.velnerel.view.sortlistview.CharacterParser;
import com.velnerel.view.sortlistview.SortAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImportCustomerActivity extends BaseActivity implements OnClickListener {

    /**
     * The two index constants below depend on this column order; reordering it changes which
     * column is read as the name or the number.
     */
    private static final String[] PHONES_PROJECTION = new String[]{Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID};

    private static final int PHONES_DISPLAY_NAME_INDEX = 0;

    private static final int PHONES_NUMBER_INDEX = 1;

    private ListView sort_list;

    private SortAdapter mSortAdapter;

    /**
     * Working list that sortList clears, refills, sorts and hands to the adapter, so it holds
     * either every contact or the current search result.
     */
    private List<UserCustomer> sortUserCustomeList;

    /**
     * Unfiltered source for searching; it stays null if the contacts query returned no cursor.
     */
    private ArrayList<UserCustomer> userCustomers;

    private EditText edit_search_text;

    private ImageView image_cancel;

    /**
     * Built once in initView; getTextShowDialog fills its text and shows it.
     */
    private CustomDialog dialog;
    private String status;

    private NormalTopBar titleBar;

    /**
     * Gson target for the response's data field; its result text is the brace-marked template
     * passed to getTextShowDialog.
     */
    class ImportResponse {

        String result;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_customers);
        initView();
    }

    private void initView() {
        titleBar = (NormalTopBar) findViewById(R.id.add_customer_top_bar);
        titleBar.setTitle("电话簿");
        titleBar.setBackTextVisibility(false);
        titleBar.setBtBackVisibility(true);
        titleBar.setBackRightVisibility(true);
        titleBar.setBtSettingVisibility(false);
        // Clicks routed here arrive in this activity's onClick, which dispatches on the view id.
        titleBar.setOnBackListener(this);
        titleBar.setRightTv("确定");

        dialog = new CustomDialog(ImportCustomerActivity.this, R.style.LocationDialog);
        dialog.setContentView(R.layout.layout_dialog_customer);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        RelativeLayout btn = ((RelativeLayout) dialog.findViewById(R.id.confirm));
        // Confirming the result dialog also closes the activity, so the screen ends once a
        // successful import is acknowledged.
        btn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                finish();
            }
        });

        sort_list = (ListView) findViewById(R.id.sort_list);
        // Starts empty; sortList supplies the real entries through updateListView.
        mSortAdapter = new SortAdapter(this, new ArrayList<UserCustomer>());
        sort_list.setAdapter(mSortAdapter);
        // Must exist before getPhoneContacts runs, because that call reaches sortList, which
        // clears and refills this list.
        sortUserCustomeList = new ArrayList<UserCustomer>();

        edit_search_text = (EditText) findViewById(R.id.edit_search_text);
        // Loads and shows the contacts synchronously during creation, after the adapter and
        // working list are ready.
        getPhoneContacts();
        image_cancel = (ImageView) findViewById(R.id.image_cancel);

        edit_search_text.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                final String text = edit_search_text.getText().toString();
                if (text.length() > 0) {
                    image_cancel.setVisibility(View.VISIBLE);
                } else {
                    image_cancel.setVisibility(View.GONE);
                }
                // Case-sensitive substring match. Empty text matches every name, so clearing the
                // box restores the full list. For example, "Li" keeps "Li Wei" but not "li wei".
                ArrayList<UserCustomer> userCustomersTmp = new ArrayList<>();
                // If contacts were never loaded, the list keeps what it already showed.
                if (userCustomers != null) {
                    for (int i = 0; i < userCustomers.size(); i++) {
                        if (userCustomers.get(i).getCustomerName().contains(text)) {
                            userCustomersTmp.add(userCustomers.get(i));
                        }
                    }
                    sortList(userCustomersTmp);
                }
            }
        });
    }


    private void getPhoneContacts() {
        ContentResolver resolver = getContentResolver();
        // Each row is one phone number, so a contact with two numbers yields two entries.
        Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);
        if (phoneCursor != null) {
            userCustomers = new ArrayList<>();
            while (phoneCursor.moveToNext()) {
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                // Rows without a number are skipped, so the name column is not even read for them.
                if (TextUtils.isEmpty(phoneNumber))
                    continue;
                String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                UserCustomer u = new UserCustomer();
                u.setCustomerName(contactName);
                u.setMobile(phoneNumber);
                userCustomers.add(u);
            }
            phoneCursor.close();
        }
        // When the cursor was null this passes null, and sortList only re-sorts the existing,
        // empty working list.
        sortList(userCustomers);
    }

    /**
     * Strips the braces, colors each range from getIndex orange, and shows the result. Example:
     * "Imported {3} customers" becomes "Imported 3 customers", and getIndex gives [9, 10], so only
     * "3" is colored.
     */
    private void getTextShowDialog(String template) {
        List<List<Integer>> highlightRanges = getIndex(template);
        String s = template.replace("{", "").replace("}", "");

        SpannableString spanString = new SpannableString(s);
        for (int i = 0; i < highlightRanges.size(); i++) {
            ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.orange_ff6600));
            spanString.setSpan(span, highlightRanges.get(i).get(0), highlightRanges.get(i).get(1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        TextView mTextView = (TextView) dialog.findViewById(R.id.content);
        mTextView.setText(spanString);
        dialog.show();
    }

    /**
     * Returns the [start, end) offsets of the brace-marked parts, measured in the text with the braces removed.
     */
    private List<List<Integer>> getIndex(String template) {
        // Splitting on "{" and then "}" gives alternating plain and marked pieces, starting with
        // plain. A leading "{" yields an empty first piece, which keeps that alternation.
        String[] tempArray = template.split("\\{");
        List<String> templateParts = new ArrayList<>();
        for (String s : tempArray) {
            String[] sArray = s.split("\\}");
            for (String s2 : sArray) {
                templateParts.add(s2);
            }
        }
        int index = 0;
        List<List<Integer>> indexList = new ArrayList<List<Integer>>();
        List<Integer> tempIndex = new ArrayList<Integer>();
        // Running length totals; every two consecutive totals close one [start, end) range. For
        // "Imported {3} customers" the totals are 9, 10 and 20: [9, 10] is kept and the lone 20,
        // from the trailing plain text, is dropped.
        for (String v : templateParts) {
            index += v.length();
            tempIndex.add(index);
            if (tempIndex.size() == 2) {
                indexList.add(tempIndex);
                tempIndex = new ArrayList<Integer>();
            }
        }
        return indexList;
    }

    /**
     * A null argument keeps the current working list and only recomputes its letters and order.
     */
    private void sortList(ArrayList<UserCustomer> customers) {
        if (customers != null) {
            sortUserCustomeList.clear();
            sortUserCustomeList.addAll(customers);
        }
        for (int i = 0; i < sortUserCustomeList.size(); i++) {
            String sortString = CharacterParser.getInstance().getSpelling(sortUserCustomeList.get(i).getCustomerName())
                    .substring(0, 1).toUpperCase();
            // The first letter of the CharacterParser spelling, uppercased, becomes the group
            // letter; anything outside A–Z is grouped under "#".
            if (sortString.matches("[A-Z]")) {
                sortUserCustomeList.get(i).setSortLetters(sortString.toUpperCase());
            } else {
                sortUserCustomeList.get(i).setSortLetters("#");
            }
        }
        Comparator<UserCustomer> comparator = new Comparator<UserCustomer>() {
            @Override
            public int compare(UserCustomer lhs, UserCustomer rhs) {
                String lpinyin = lhs.getSortLetters();
                String rpinyin = rhs.getSortLetters();
                // Entries with a null letter compare equal to everything. Because "#" sorts before
                // "A" in String.compareTo, the "#" group comes first.
                if (lpinyin != null && rpinyin != null) {
                    return lpinyin.compareTo(rpinyin);
                }
                return 0;
            }
        };
        // Collections.sort is stable, so entries sharing a letter keep the contacts query order.
        Collections.sort(sortUserCustomeList, comparator);
        mSortAdapter.updateListView(sortUserCustomeList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkbox:
                Toast.makeText(ImportCustomerActivity.this,
                        v.getTag().toString(), Toast.LENGTH_SHORT).show();
                break;
            case R.id.image_cancel:
                // Setting empty text fires afterTextChanged, which restores the full list and also
                // hides this button.
                edit_search_text.setText("");
                v.setVisibility(View.GONE);
                break;
            case R.id.bt_back:
                finish();
                break;
            case R.id.tv_save:
                importSelectCustomers();
                break;
        }
    }

    /**
     * Only entries in the adapter's list at the time of the tap are checked for selection.
     */
    private void importSelectCustomers() {
        JSONArray jsonArray = new JSONArray();
        // A JSON error during building is printed, and whatever was added before it is still used.
        try {
            for (int i = 0; i < mSortAdapter.list.size(); i++) {
                if (mSortAdapter.list.get(i).getisChecked()) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("customerName", mSortAdapter.list.get(i).getCustomerName());
                    jsonObject.put("mobile", mSortAdapter.list.get(i).getMobile());
                    jsonArray.put(jsonObject);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With nothing selected, no request is sent.
        if (jsonArray.length() <= 0) {
            Toast.makeText(this, "请选择客户", Toast.LENGTH_SHORT).show();
        } else {
            RequestDataApi request = new RequestDataApiImpl(this);
            request.importCustomers(jsonArray.toString(), new ApiCallBack() {
                @Override
                public void completed(String result) {
                    com.alibaba.fastjson.JSONObject mJSONObject = JSON.parseObject(result);
                    // An unparsable or empty response ends the callback without any user feedback.
                    if (mJSONObject == null) {
                        return;
                    }
                    status = mJSONObject.getString("status");
                    if ("success".equals(status)) {
                        if (mJSONObject != null && mJSONObject.size() > 0) {
                            String mData = mJSONObject.getString("data");
                            Gson gson = new Gson();
                            // The data field is itself parsed by Gson, and only its result string
                            // is used, as the dialog template.
                            ImportResponse response = gson.fromJson(mData, ImportResponse.class);
                            getTextShowDialog(response.result);
                        }
                    } else {
                        // For any status other than "success", the server's message field is shown
                        // as a toast.
                        String message = mJSONObject.getString("message");
                        Toast.makeText(ImportCustomerActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void failed(int code, String message) {

                }
            });
        }
    }
}
