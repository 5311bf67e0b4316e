/*
 * Customer list screen: it loads the user's customers from the server, sorts them by the first
 * letter of each name's spelling and shows them through CustomerManageSortAdapter. Typing in the
 * search box filters the loaded list by name and sorts the result again. userCustomers holds the
 * full server list, while sortUserCustomeList is the list that sortList refills and passes to the
 * adapter. The top bar's setting button toggles a popup menu whose entries open the import, add
 * and group-SMS screens. initView runs in onResume, so each return to this screen rebuilds the
 * adapter and reloads the data.
 */
package com.velnerel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.velnerel.R;
import com.velnerel.adapter.CustomerManageSortAdapter;
import com.velnerel.bean.UserCustomer;
import com.velnerel.framework.base.activity.BaseActivity;
import com.velnerel.framework.base.net.ApiCallBack;
import com.velnerel.network.RequestDataApi;
import com.velnerel.network.RequestDataApiImpl;
import com.velnerel.view.NormalTopBar;
import com.velnerel.view.sortlistview.CharacterParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @description：客户管理
 */
public class CustomerManageActivity extends BaseActivity implements View.OnClickListener {

    private EditText edit_search_text;
    private ImageView image_cancel;
    private CustomerManageSortAdapter mSortAdapter;
    private ListView sort_list;
    /**
     * The list handed to the adapter; sortList clears and refills it.
     */
    private List<UserCustomer> sortUserCustomeList;
    private PopupWindow popupWindow;
    private NormalTopBar titleBar;
    /**
     * Full result of the last successful fetch; the search filter reads from it.
     */
    private ArrayList<UserCustomer> userCustomers;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_manage);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume shows customers added on the screens opened from the menu.
        initView();

    }

    private void initView() {
        titleBar = (NormalTopBar) findViewById(R.id.add_customer_top_bar);
        titleBar.setTitle("客户管理");
        titleBar.setBackTextVisibility(false);
        titleBar.setBtBackVisibility(true);
        titleBar.setBackRightVisibility(false);
        titleBar.setBtSettingVisibility(true);
        titleBar.setOnBackListener(this);
        // The setting button's id, bt_setting, is handled in onClick to show the popup.
        titleBar.setOnSettingListener(this);
        titleBar.setCalendarImage(R.mipmap.customer_add_icon);



        edit_search_text = (EditText) findViewById(R.id.edit_search_text);
        image_cancel = (ImageView) findViewById(R.id.image_cancel);
        sort_list = (ListView) findViewById(R.id.sort_list);

        mSortAdapter = new CustomerManageSortAdapter(this, new ArrayList<UserCustomer>());
        sort_list.setAdapter(mSortAdapter);

        sortUserCustomeList = new ArrayList<>();
        userCustomers = new ArrayList<>();

        getMyCustomers();


        edit_search_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String key = edit_search_text.getText().toString();
                // The clear icon is visible only while there is search text.
                if (key.length() > 0) {
                    image_cancel.setVisibility(View.VISIBLE);
                } else {
                    image_cancel.setVisibility(View.GONE);
                }
                ArrayList<UserCustomer> filterList = new ArrayList<>();
                filterList.clear();
                if (userCustomers == null) return;
                for (int i = 0; i < userCustomers.size(); i++) {
                    UserCustomer usercustomer = userCustomers.get(i);
                    // Case-sensitive substring match; an empty key matches every customer and
                    // brings back the full list.
                    if (usercustomer.getCustomerName().contains(key)) {
                        filterList.add(usercustomer);
                    }
                }

                // The filtered list replaces the contents of sortUserCustomeList and is sorted
                // before display.
                sortList(filterList);

            }
        });

    }

    /**
     * Gson target for the response's "data" field: an object holding a "customers" array.
     */
    class UserCustomers {
        private ArrayList<UserCustomer> customers;

        public ArrayList<UserCustomer> getCustomers() {
            return customers;
        }

        public void setCustomers(ArrayList<UserCustomer> customers) {
            this.customers = customers;
        }

    }

    private void getMyCustomers() {
        RequestDataApi request = new RequestDataApiImpl(this);
        request.getMyCustomersList(new ApiCallBack() {
            @Override
            public void completed(String result) {
                // If the response has no customers, userCustomers stays empty and the adapter is
                // not updated.
                userCustomers.clear();
                // fastjson extracts "data" as a string, which Gson then maps onto UserCustomers.
                String mData = JSON.parseObject(result).getString("data");
                Gson gson = new Gson();
                UserCustomers customersResponse = gson.fromJson(mData, UserCustomers.class);


                if (customersResponse != null && customersResponse.getCustomers().size() > 0) {
                    // Replaces the list reference, so later filtering searches these customers.
                    userCustomers = customersResponse.getCustomers();
                    sortList(userCustomers);
                }


            }

            @Override
            public void failed(int code, String message) {

            }
        });
    }

    private void sortList(ArrayList<UserCustomer> customers) {

        // A null argument re-sorts the current contents without replacing them.
        if (customers != null) {
            sortUserCustomeList.clear();
            sortUserCustomeList.addAll(customers);
        }
        // 根据a-z进行排序源数据
        for (int i = 0; i < sortUserCustomeList.size(); i++) {
            // Takes the first character of the spelling, upper-cased, e.g. a spelling starting
            // "zhang" gives "Z"; an empty spelling would make substring throw.
            String pinyin = CharacterParser.getInstance().getSpelling(sortUserCustomeList.get(i)
                    .getCustomerName()).substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (pinyin.matches("[A-Z]")) {
                sortUserCustomeList.get(i).setSortLetters(pinyin.toUpperCase());
            } else {
                // Digits, symbols and anything else outside A–Z are grouped under "#".
                sortUserCustomeList.get(i).setSortLetters("#");
            }
        }

        Comparator<UserCustomer> comparator = new Comparator<UserCustomer>() {
            @Override
            public int compare(UserCustomer lhs, UserCustomer rhs) {
                String lpinyin = lhs.getSortLetters();
                String rpinyin = rhs.getSortLetters();

                if (lpinyin != null && rpinyin != null) {
                    // By String order "#" comes before "A"–"Z"; because Collections.sort is
                    // stable, names with the same letter keep their current order.
                    return lpinyin.compareTo(rpinyin);
                }

                return 0;
            }
        };
        Collections.sort(sortUserCustomeList, comparator);
        mSortAdapter.updateListView(sortUserCustomeList);

    }


    private void showPopWindow(View v) {
        getPopupWindow();
        popupWindow.showAsDropDown(v);
    }


    /**
     * 创建PopupWindow
     */
    private void getPopupWindow() {
        // Acts as a toggle: if a popup already exists it is dismissed and no new one is built; a
        // new one is created only when the field is null.
        if (null != popupWindow) {
            popupWindow.dismiss();
            return;
        } else {
            initPopupWindow();
        }
    }

    /**
     * 创建POPUPWINDOW
     */
    protected void initPopupWindow() {
        // 获取自定义布局文件layout_customer_menu.xml的视图
        View popupWindow_view = getLayoutInflater().inflate(R.layout.layout_customer_menu, null, false);
        // 创建PopupWindow实例,宽度和高度均自适应内容
        popupWindow = new PopupWindow(popupWindow_view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        // Touching the popup content dismisses it and clears the field so the next setting tap
        // builds a new one; returning false leaves the touch unconsumed.
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // One Intent serves every menu case; each case sets its own target class.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.image_cancel://清空输入框
                edit_search_text.setText("");
                // v is the clear icon itself, hidden once the text is emptied.
                v.setVisibility(View.GONE);
                break;
            case R.id.bt_back:
                finish();
                break;
            case R.id.btn_import:
                intent.setClass(this, ImportCustomerActivity.class);
                startActivity(intent);
                popupWindow.dismiss();
                break;
            case R.id.btn_add_number:
                intent.setClass(this, AddCustomerActivity.class);
                startActivity(intent);
                popupWindow.dismiss();
                break;

            case R.id.btn_smg:
                intent.setClass(this, GroupSMSActivity.class);
                startActivity(intent);
                popupWindow.dismiss();
                break;

            case R.id.bt_setting:
                showPopWindow(v);
                break;
        }
    }
}
