/*
 * Robolectric tests for the order screens: today's orders and bills, the tabbed order management
 * list, the booking list, the order detail screen, and the title switch between orders and bills.
 * Tests log in, start screens from the intents that earlier clicks fired, and wait for
 * asynchronous replies before reading row views. Static helpers unwrap header-wrapped adapters,
 * find rows by order id, answer the confirmation dialog and fake the scroll and pull gestures that
 * page or refresh a list. The store helper reaches into the test server's data by reflection so
 * that a test can change or empty the seeded orders before a screen loads them.
 */
package com.velnerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnerel.activity.BillListActivity;
import com.velnerel.activity.BookingOrderActivity;
import com.velnerel.activity.MainActivity;
import com.velnerel.activity.MainActivityNew;
import com.velnerel.activity.OrderInfoActivity;
import com.velnerel.activity.OrderListFragmentActivity;
import com.velnerel.activity.TodayOrderListFragmentActivity;
import com.velnerel.bean.OrderData;
import com.velnerel.content.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.List;

public class OrderTest extends AppTest {

    static ListAdapter items(ListView lv) {
        ListAdapter a = lv.getAdapter();
        // Lists inside a pull-to-refresh wrapper carry a header-wrapped adapter; plain lists are
        // returned as they are, so counts cover order rows only.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    static ListView list(Activity a, int id) {
        View v = a.findViewById(id);
        // Some screens use a pull-to-refresh view under the id and others a plain ListView; both
        // yield the inner list.
        return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Index of the order's row in the list (-1 if absent). */
    static int find(ListView lv, String orderId) {
        for (int i = 0; i < items(lv).getCount(); i++) {
            // Rows are matched on the OrderData item's id, so lookups do not depend on row order.
            if (((OrderData) items(lv).getItem(i)).getOrderId().equals(orderId)) {
                return i;
            }
        }
        return -1;
    }

    static View row(ListView lv, String orderId) {
        // A fresh view is built from current data on each call, so checks after a reply see the
        // updated status.
        return items(lv).getView(find(lv, orderId), null, lv);
    }

    /** Presses 确定 in the confirmation dialog that just opened. */
    static void confirm() {
        // The looper is not idled here; callers wait on the outcome with waitFor.
        ShadowDialog.getLatestDialog().findViewById(R.id.agree_btn).performClick();
    }

    /** Scrolls to the last row and lets the fling end there, as a merchant would. */
    static void scrollToEnd(PullToRefreshListView ptr) {
        ListView lv = ptr.getRefreshableView();
        // lv.getCount() includes the wrapper's header and footer rows, unlike items, so this
        // selects near the true end of the list.
        lv.setSelection(lv.getCount() - 2);
        shadowOf(Looper.getMainLooper()).idle();
        // The scroll listener is told the fling has stopped, which is when the wrapper checks for
        // the last row and asks for the next page.
        ptr.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Drags the list down from its top and lets go, as a merchant pulls to refresh. */
    static void pullDown(PullToRefreshListView ptr) {
        ptr.getRefreshableView().setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // Events run from y 10 to 810 in steps of 20: a down at 10, 39 moves, then an up at 810,
        // all with one timestamp.
        for (int y = 10; y <= 810; y += 20) {
            int action = y == 10 ? MotionEvent.ACTION_DOWN : y == 810 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, y, 0));
        }
    }

    List<JSONObject> store(String name) {
        // Reads the server's private store field and then its named list, so changes to the
        // returned list change what the server will answer.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(server, "store"), name);
    }

    @Test
    public void todayBillsAndOrdersAndEmptyDay() throws Exception {
        login();
        MainActivityNew main = start(MainActivityNew.class);
        main.findViewById(R.id.rr_bookingOrder).performClick();
        // The booking-orders entry opens the today screen on page 1, the orders page.
        TodayOrderListFragmentActivity today = start(TodayOrderListFragmentActivity.class,
                next(main, TodayOrderListFragmentActivity.class));
        assertEquals(1, today.viewPager.getCurrentItem());
        ListView orders = list(today, R.id.today_order_list_view), bills = list(today, R.id.today_bill_list_view);
        // Five seeded orders and three seeded bills for today.
        waitFor(() -> items(orders).getCount() == 5 && items(bills).getCount() == 3);
        assertEquals("大床房 (2间)", text(row(orders, "1002"), R.id.today_order_list_item_name));
        assertEquals("手机号：13911110001", text(items(bills).getView(0, null, bills), R.id.bill_item_phone_num));

        main.findViewById(R.id.rr_directPayOrder).performClick();
        // The intent is taken before the store is emptied and the screen built, so the screen
        // loads against an empty server.
        Intent billsFirst = next(main, TodayOrderListFragmentActivity.class);
        store("orders").clear();
        store("pays").clear();
        TodayOrderListFragmentActivity empty = start(TodayOrderListFragmentActivity.class, billsFirst);
        // The direct-pay entry opens the same screen on page 0, the bills page.
        assertEquals(0, empty.viewPager.getCurrentItem());
        waitFor(() -> empty.findViewById(R.id.today_order_no_data_view).getVisibility() == View.VISIBLE
                && empty.findViewById(R.id.today_bill_no_data_view).getVisibility() == View.VISIBLE);
    }

    @Test
    public void acceptAndRejectFromTodayList() throws Exception {
        login();
        TodayOrderListFragmentActivity today = start(TodayOrderListFragmentActivity.class,
                new Intent().putExtra("pageIndex", 1));
        ListView orders = list(today, R.id.today_order_list_view);
        waitFor(() -> items(orders).getCount() == 5);
        // Order 1003 has no accept button and order 1014 no cancel button, by their seeded
        // statuses.
        assertEquals(View.GONE, row(orders, "1003").findViewById(R.id.today_order_list_item_agree).getVisibility());
        assertEquals(View.GONE, row(orders, "1014").findViewById(R.id.today_order_item_cancel_btn).getVisibility());
        View paid = row(orders, "1001");
        assertEquals("已付款", text(paid, R.id.today_order_list_item_status));
        paid.findViewById(R.id.today_order_list_item_agree).performClick();
        confirm();
        // Accepting a paid order turns its status to confirmed; cancelling another turns it to
        // cancelled.
        waitFor(() -> "已确认".equals(text(row(orders, "1001"), R.id.today_order_list_item_status)));
        row(orders, "1002").findViewById(R.id.today_order_item_cancel_btn).performClick();
        confirm();
        waitFor(() -> "已取消".equals(text(row(orders, "1002"), R.id.today_order_list_item_status)));
        // Once an order is settled either way, its remaining action button is hidden too.
        assertEquals(View.GONE, row(orders, "1002").findViewById(R.id.today_order_list_item_agree).getVisibility());
        assertEquals(View.GONE, row(orders, "1001").findViewById(R.id.today_order_item_cancel_btn).getVisibility());
    }

    @Test
    public void orderManagementTabsPageAndRefresh() throws Exception {
        login();
        MainActivityNew main = start(MainActivityNew.class);
        main.findViewById(R.id.order_manage).performClick();
        OrderListFragmentActivity a = start(OrderListFragmentActivity.class, next(main, OrderListFragmentActivity.class));
        // Parallel arrays: tab t lists orders of status[t] in ids[t] and holds counts[t] rows; tab
        // 0 mixes statuses, so its status is not checked.
        String[] status = {null, "PAY_SUCCESS", "MERCHANT_CONFIRMED", "TRADE_FINISH"};
        int[] ids = {R.id.all_order_list_view, R.id.payed_order_list_view, R.id.com_order_list_view,
                R.id.finish_order_list_view};
        int[] counts = {10, 5, 2, 5};
        for (int t = 0; t < 4; t++) {
            ListView lv = list(a, ids[t]);
            int n = counts[t];
            waitFor(() -> items(lv).getCount() == n);
            // The t > 0 guard skips the status check for the all-orders tab.
            for (int i = 0; t > 0 && i < n; i++) {
                assertEquals(status[t], ((OrderData) items(lv).getItem(i)).getStatus());
            }
        }
        a.findViewById(R.id.checked_order).performClick();
        assertEquals(2, a.viewPager.getCurrentItem());

        PullToRefreshListView all = (PullToRefreshListView) a.findViewById(R.id.all_order_list_view);
        scrollToEnd(all);
        // 14 = 10 on page 1 + 4 on page 2, appended.
        waitFor(() -> items(all.getRefreshableView()).getCount() == 14);
        // The new order's id is returned so the refreshed list can be searched for it.
        String id = server.placeOrder(1, 1, 1, 1, "新客", "13900000001", "");
        pullDown(all);
        // A pull resets the list to one page of 10 that now includes the new order.
        waitFor(() -> items(all.getRefreshableView()).getCount() == 10 && find(all.getRefreshableView(), id) >= 0);
    }

    @Test
    public void orderDetailAcceptKeepsOneCostLinePerNight() throws Exception {
        login();
        OrderListFragmentActivity a = start(OrderListFragmentActivity.class);
        ListView payed = list(a, R.id.payed_order_list_view);
        waitFor(() -> items(payed).getCount() == 5);
        // The + 1 skips the pull-to-refresh header row.
        payed.performItemClick(null, find(payed, "1002") + 1, 0);
        ActivityController<OrderInfoActivity> c =
                Robolectric.buildActivity(OrderInfoActivity.class, next(a, OrderInfoActivity.class)).setup();
        OrderInfoActivity d = c.get();
        View v = d.getWindow().getDecorView();
        ListView cost = (ListView) d.findViewById(R.id.order_msg_list);
        // The booking spans two nights, giving one cost line per night.
        waitFor(() -> items(cost).getCount() == 2);
        assertEquals("大床房 (2间)", text(v, R.id.order_room_style));
        assertEquals("姓名：李娜", text(v, R.id.order_cur_name));
        assertEquals("已付款", text(v, R.id.order_flag));
        View line = items(cost).getView(1, null, cost);
        assertEquals(LocalDate.now().plusDays(2).toString(), text(line, R.id.order_msg_list_item_time));
        assertTrue(text(line, R.id.order_msg_list_item_price_and_num).endsWith("×2"));

        d.findViewById(R.id.order_agree_btn).performClick();
        confirm();
        waitFor(() -> "已确认".equals(text(v, R.id.order_flag)));
        // Accepting hides the whole button bar, not just the accept button.
        assertEquals(View.GONE, d.findViewById(R.id.order_info_btn_view).getVisibility());
        // Resuming makes the screen load the order again behind a loading dialog.
        c.pause().resume();
        Dialog load = ShadowDialog.getLatestDialog();
        waitFor(() -> !load.isShowing());
        // After the reload there are still two lines, one per night, not four.
        assertEquals(2, items(cost).getCount());
    }

    @Test
    public void bookingOrdersPageAndOpenDetail() throws Exception {
        login();
        for (int i = 0; i < 8; i++) {
            // Eight extra booking orders added to the seeded ones fill more than one page.
            server.placeOrder(2, 1, 1, 1, "客人" + i, "1390000000" + i, "");
        }
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.book_order_number).performClick();
        BookingOrderActivity b = start(BookingOrderActivity.class, next(main, BookingOrderActivity.class));
        PullToRefreshListView ptr = (PullToRefreshListView) b.findViewById(R.id.book_list_view);
        ListView lv = ptr.getRefreshableView();
        waitFor(() -> items(lv).getCount() == 10);
        scrollToEnd(ptr);
        // Page 2 adds two rows to the first 10.
        waitFor(() -> items(lv).getCount() == 12);
        lv.performItemClick(null, find(lv, "1012") + 1, 0);
        // The detail screen is started with the order id as an extra.
        assertEquals("1012", next(b, OrderInfoActivity.class).getStringExtra("orderId"));
    }

    @Test
    public void titleTogglesOrdersAndBills() {
        login();
        OrderListFragmentActivity orders = start(OrderListFragmentActivity.class);
        orders.findViewById(R.id.tv_title_reserve).performClick();
        BillListActivity bills = start(BillListActivity.class, next(orders, BillListActivity.class));
        // Each title tap starts the other screen and finishes the current one, so the two never
        // stack.
        assertTrue(orders.isFinishing());
        bills.findViewById(R.id.tv_title_reserve).performClick();
        next(bills, OrderListFragmentActivity.class);
        assertTrue(bills.isFinishing());
    }

    /** Logs in and opens the order list; returns the list of all orders once page 1 is in. */
    private PullToRefreshListView allOrders() throws Exception {
        login();
        OrderListFragmentActivity a = start(OrderListFragmentActivity.class);
        PullToRefreshListView all = (PullToRefreshListView) a.findViewById(R.id.all_order_list_view);
        // Ready once the first page of 10 orders is in.
        waitFor(() -> items(all.getRefreshableView()).getCount() == 10);
        return all;
    }

    @Test
    public void acceptAfterPagingReloadsFirstPage() throws Exception {
        PullToRefreshListView all = allOrders();
        ListView lv = all.getRefreshableView();
        scrollToEnd(all);
        waitFor(() -> items(lv).getCount() == 14);
        row(lv, "1001").findViewById(R.id.today_order_list_item_agree).performClick();
        confirm();
        // Accepting after paging reloads page 1 alone, so the list is back to 10 rows with the new
        // status.
        waitFor(() -> items(lv).getCount() == 10 && "已确认".equals(text(row(lv, "1001"), R.id.today_order_list_item_status)));
    }

    @Test
    public void recycledRowClearsStatusOfUnpaidOrder() throws Exception {
        login();
        // Order 1005's status is changed on the server before the screen loads, so it arrives
        // unpaid.
        for (JSONObject o : store("orders")) {
            if ("1005".equals(o.getString("orderId"))) {
                o.put("status", "WAIT_PAY");
            }
        }
        OrderListFragmentActivity a = start(OrderListFragmentActivity.class);
        ListView lv = list(a, R.id.all_order_list_view);
        waitFor(() -> items(lv).getCount() == 10);
        View paid = row(lv, "1001");
        assertEquals("已付款", text(paid, R.id.today_order_list_item_status));
        // The paid row's view is reused for order 1005, so the status text it left behind must be
        // cleared.
        assertEquals("", text(items(lv).getView(find(lv, "1005"), paid, lv), R.id.today_order_list_item_status));
    }

    @Test
    public void failedListLoadEndsRefreshAndKeepsPage() throws Exception {
        PullToRefreshListView all = allOrders();
        ListView lv = all.getRefreshableView();
        // Nothing listens on port 1 of the local host, so every list request fails.
        Constants.BASE_URL = "http://127.0.0.1:1";
        pullDown(all);
        // A failed refresh must end the refreshing state, not only show the toast.
        waitFor(() -> "网络不给力,请稍后重试".equals(ShadowToast.getTextOfLatestToast()) && !all.isRefreshing());
        // Toasts are reset so the failed load-more below can be counted alone.
        ShadowToast.reset();
        scrollToEnd(all);
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        Constants.BASE_URL = server.baseUrl();
        // 14 rows after the retry show the failed load-more did not advance the page number.
        scrollToEnd(all);
        waitFor(() -> items(lv).getCount() == 14);
    }
}
