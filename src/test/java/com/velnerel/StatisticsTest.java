/*
 * Exercises the statistics screens: the menu, one day's transactions, a month's daily bars,
 * remittances and direct-pay bills. Helpers read texts, parse amounts, collect calendar cells and
 * synthesize finger drags, since the pull-to-refresh lists and the year and month wheels react to
 * touch streams. Most tests log in, seed data through the server where needed, wait for
 * asynchronous loads with waitFor, and compare the screens' totals with sums over their own rows.
 * Two tests point Constants.BASE_URL at an unreachable address to check failed loads.
 */
package com.velnerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.MonthView;
import com.velnerel.activity.BillDescActivity;
import com.velnerel.activity.BillListActivity;
import com.velnerel.activity.BillStatisticsActivity;
import com.velnerel.activity.CalendarViewActivity;
import com.velnerel.activity.MonthStatisticsActivity;
import com.velnerel.activity.StatisticsPageActivity;
import com.velnerel.activity.TodayStatisticsActivity;
import com.velnerel.bean.BillStatData;
import com.velnerel.content.Constants;
import com.velnerel.content.MySession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StatisticsTest extends AppTest {
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The amount in a text such as "￥12.5" or "订单金额：￥12.50". */
    private static double money(String s) {
        // Takes everything after the first ￥; e.g. "订单金额：￥12.50" parses to 12.5. Without a ￥,
        // indexOf is -1 and the whole string is parsed.
        return Double.parseDouble(s.substring(s.indexOf('￥') + 1));
    }

    /** A finger dragged over the view by dy. */
    private static void drag(View v, float y, float dy, int steps) {
        long t = SystemClock.uptimeMillis();
        // Every event is at x = 50; the moves split dy evenly, 20 ms apart, and the up lands at y
        // + dy; e.g. y = 300, dy = -200, steps = 4 moves through 250, 200, 150 and 100.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        for (int k = 1; k <= steps; k++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 20, MotionEvent.ACTION_MOVE, 50, y + dy * k / steps, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, y + dy, 0));
        // Idling afterwards lets work posted by the gesture, such as a page load or a refresh, run
        // before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls a pull-to-refresh list to its end by a finger, as the app's paging expects. */
    private static void toEnd(PullToRefreshListView ptr) {
        ListView list = ptr.getRefreshableView();
        // Selection alone puts the last row in view; the upward drag after it is the scroll the
        // paging reacts to.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        drag(list, 300, -200, 4);
    }

    private static ListAdapter rows(PullToRefreshListView ptr) {
        // The pull-to-refresh list wraps its adapter to add header and footer rows, so counts and
        // items come from the wrapped adapter to see data rows only.
        return ((HeaderViewListAdapter) ptr.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    private static void cells(View v, List<CalendarCellView> out) {
        // Collects every CalendarCellView under v, depth-first in child order, into out.
        if (v instanceof CalendarCellView) {
            out.add((CalendarCellView) v);
        } else if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                cells(((ViewGroup) v).getChildAt(k), out);
            }
        }
    }

    /** The day's screen agrees with its rows: title, one row per transaction of the day, summed turnover. */
    private static void checkDay(TodayStatisticsActivity a, ListView list, LocalDate day) {
        assertEquals(DateTimeFormatter.ofPattern("MM月dd日营业额").format(day), text(a, R.id.tv_title));
        ListAdapter ad = list.getAdapter();
        double sum = 0;
        for (int k = 0; k < ad.getCount(); k++) {
            View row = ad.getView(k, null, list);
            // Each row must belong to the day, checked by the yyyy-MM-dd prefix of its order time.
            assertTrue(text(row, R.id.stat_item_order_time).startsWith(day.toString()));
            sum += money(text(row, R.id.stat_item_order_price));
        }
        assertEquals(String.valueOf(ad.getCount()), text(a, R.id.today_order_num));
        // The shown turnover must equal the rows' sum to within 0.001, allowing for floating-point
        // rounding.
        assertEquals(sum, money(text(a, R.id.today_total_pric)), 0.001);
        // The subsidy is checked only for its form: a ￥ and an amount with two decimals.
        assertTrue(text(a, R.id.today_subsidy_price).matches("￥\\d+\\.\\d\\d"));
        // The income total must be positive exactly when the day has rows.
        assertEquals(ad.getCount() > 0, money(text(a, R.id.today_income_total_price)) > 0);
    }

    /** The statistics menu's rows open today's, the month's and the remittance screens. */
    @Test
    public void menuOpensItsScreens() {
        // Opening the menu's screens does not need a login.
        StatisticsPageActivity a = start(StatisticsPageActivity.class);
        int[] rows = {R.id.today_stat_view, R.id.month_stat_view, R.id.bill_stat_view};
        Class<?>[] screens = {TodayStatisticsActivity.class, MonthStatisticsActivity.class, BillStatisticsActivity.class};
        for (int k = 0; k < rows.length; k++) {
            a.findViewById(rows[k]).performClick();
            next(a, screens[k]);
        }
    }

    /** Today's figures and rows; a day tapped in the calendar brings that day's. */
    @Test
    public void todayAndAPickedDay() throws Exception {
        login();
        // A direct pay of 100 with a reward of 4 gives today a row the loop below must find.
        server.payDirectPay("顾客", "13900000099", 100, 4);
        ActivityController<TodayStatisticsActivity> c = Robolectric.buildActivity(TodayStatisticsActivity.class).setup();
        TodayStatisticsActivity a = c.get();
        ListView list = (ListView) a.findViewById(R.id.today_stat_list_view);
        waitFor(() -> list.getAdapter().getCount() > 0);
        LocalDate today = LocalDate.now();
        checkDay(a, list, today);
        boolean guest = false;
        for (int k = 0; k < list.getAdapter().getCount(); k++) {
            View row = list.getAdapter().getView(k, null, list);
            guest |= text(row, R.id.stat_item_order_type).equals("买单")
                    && text(row, R.id.stat_item_order_price).equals("订单金额：￥100.00")
                    && text(row, R.id.stat_item_income_price).equals("奖励金额：￥4.00");
        }
        assertTrue(guest);

        a.findViewById(R.id.bt_setting).performClick();
        CalendarViewActivity cal = start(CalendarViewActivity.class, next(a, CalendarViewActivity.class));
        // Yesterday unless today is the 1st, then tomorrow, so the day falls in this month, the
        // only month whose cells are searched below.
        LocalDate day = today.getDayOfMonth() > 1 ? today.minusDays(1) : today.plusDays(1);
        // The calendar opens at its first month, a year back: scroll down to this month as a user would.
        ListView cv = (ListView) cal.findViewById(R.id.calendar_view);
        List<CalendarCellView> all = new ArrayList<>();
        View month = null;
        // Walks the list back from its last position until a cell that is today and in its own
        // month appears, then climbs its parents to the enclosing MonthView; setSelection and idle
        // lay out each position's months before the search.
        for (int p = cv.getCount() - 1; month == null; p--) {
            cv.setSelection(p);
            shadowOf(Looper.getMainLooper()).idle();
            all.clear();
            cells(cv, all);
            for (CalendarCellView cell : all) {
                if (cell.isToday() && cell.isCurrentMonth()) {
                    month = cell;
                    while (!(month instanceof MonthView)) {
                        month = (View) month.getParent();
                    }
                }
            }
        }
        all.clear();
        cells(month, all);
        for (CalendarCellView cell : all) {
            // Day cells are matched by their shown number, and only within the current month, so
            // padding days from neighbouring months are skipped.
            if (cell.isCurrentMonth() && cell.getDayOfMonthTextView().getText().toString()
                    .equals(String.valueOf(day.getDayOfMonth()))) {
                cell.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // A tap closes the calendar; the choice reaches the day screen on its next resume.
        assertTrue(cal.isFinishing());

        // Pausing and resuming makes the day screen reload; the wait accepts an empty list or a
        // first row dated the picked day, so a day without transactions also passes.
        c.pause().resume();
        waitFor(() -> list.getAdapter().getCount() == 0
                || text(list.getAdapter().getView(0, null, list), R.id.stat_item_order_time).startsWith(day.toString()));
        checkDay(a, list, day);
    }

    /** This month's bars, one per day, today's highlighted; a month picked in the wheels. */
    @Test
    public void monthBarsAndPickedMonth() throws Exception {
        login();
        MonthStatisticsActivity a = start(MonthStatisticsActivity.class);
        LinearLayout bars = (LinearLayout) a.findViewById(R.id.month_stat_items_view);
        YearMonth m = YearMonth.now();
        // One bar per day, so the count is the month's length, 28 to 31.
        waitFor(() -> bars.getChildCount() == m.lengthOfMonth());
        double sum = 0;
        for (int d = 1; d <= m.lengthOfMonth(); d++) {
            View bar = bars.getChildAt(d - 1);
            assertEquals(m.atDay(d).toString(), text(bar, R.id.stat_item_date));
            // Only today's bar is blue; the other days are grey.
            int color = a.getResources().getColor(m.atDay(d).equals(LocalDate.now()) ? R.color.blue_51babb : R.color.grey_cccccc);
            assertEquals(color, ((ColorDrawable) bar.findViewById(R.id.item_view).getBackground()).getColor());
            sum += money(text(bar, R.id.stat_item_money));
        }
        assertTrue(sum > 0);
        assertEquals(sum, money(text(a, R.id.month_totle_price)), 0.001);

        a.findViewById(R.id.bt_setting).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.month_view).getVisibility());
        // row converts 36 scaled pixels to pixels and sets the size of the wheel drags.
        float row = 36 * a.getResources().getDisplayMetrics().scaledDensity;
        View year = a.findViewById(R.id.year);
        // The year wheel is dragged down 20 rows, then back up 2.25 rows, and the month wheel down
        // 20 rows; the month these moves select is asserted below as 2016-01, with 31 bars.
        drag(year, 10, 20 * row, 4);
        drag(year, 300, -2.25f * row, 4);
        drag(a.findViewById(R.id.month), 10, 20 * row, 4);
        a.findViewById(R.id.month_btn_set).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.month_view).getVisibility());
        waitFor(() -> bars.getChildCount() == 31 && text(bars.getChildAt(0), R.id.stat_item_date).equals("2016-01-01"));
        // The picked month's total and order count both show zero, the total printed without
        // decimals.
        assertEquals("￥0", text(a, R.id.month_totle_price));
        assertEquals("0", text(a, R.id.month_order_num));
    }

    /** Remittances page by page, newest first; pull down reloads page 1. */
    @Test
    public void remittancesPageAndRefresh() throws Exception {
        login();
        // Eight direct pays of 10 to 17, each remitted; with the server's existing data the first
        // page still fills its 10 rows.
        for (int k = 0; k < 8; k++) {
            server.remit(server.payDirectPay("顾客", "1390000000" + k, 10 + k, 0));
        }
        BillStatisticsActivity a = start(BillStatisticsActivity.class);
        PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.bill_stat_list_view);
        ListAdapter ad = rows(ptr);
        waitFor(() -> ad.getCount() == 10);
        View first = ad.getView(0, null, ptr.getRefreshableView());
        assertEquals("￥16.15", text(first, R.id.center_view_pay_price));
        assertEquals("1", text(first, R.id.center_view_num));
        // The newest remittance comes first: the last seeded pay, 10 + 7 = 17, shows as ￥17.00.
        assertEquals("￥17.00", text(first, R.id.bottom_view_left_price));
        toEnd(ptr);
        // Scrolling to the end loads page 2, which adds one row created ten days back.
        waitFor(() -> ad.getCount() == 11);
        assertTrue(((BillStatData) ad.getItem(10)).getCreateTime().startsWith(LocalDate.now().minusDays(10).toString()));

        server.remit(server.payDirectPay("顾客", "13900000010", 40, 2));
        ptr.getRefreshableView().setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Dragging down 400 px from the top of the list pulls to refresh, which reloads page 1, so
        // the count returns to 10 and the new 40 remittance is first.
        drag(ptr, 100, 400, 20);
        waitFor(() -> ad.getCount() == 10 && "￥40.00".equals(text(ad.getView(0, null, ptr.getRefreshableView()), R.id.bottom_view_left_price)));
        // The refresh indicator must be cleared once the reload ends.
        assertTrue(!ptr.isRefreshing());
    }

    /** Direct-pay bills page by page; a row opens its detail; its call button dials; back closes. */
    @Test
    public void billsPageDetailAndCall() throws Exception {
        login();
        BillListActivity a = start(BillListActivity.class);
        PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.bill_list_view);
        ListAdapter ad = rows(ptr);
        waitFor(() -> ad.getCount() == 10);
        View first = ad.getView(0, null, ptr.getRefreshableView());
        assertEquals("手机号：13911110001", text(first, R.id.bill_item_phone_num));
        assertEquals("消费：￥120.00", text(first, R.id.bill_price));
        assertEquals("奖励：￥5.00", text(first, R.id.bill_allow_money_text));
        assertEquals("实收：￥119.00", text(first, R.id.bill_get_money_text));
        toEnd(ptr);
        // The first page holds 10 bills and page 2 adds 2 more.
        waitFor(() -> ad.getCount() == 12);
        assertEquals("消费：￥520.00", text(ad.getView(10, null, ptr.getRefreshableView()), R.id.bill_price));

        ListView list = ptr.getRefreshableView();
        // The list view's position 1 is the first bill, because the pull-to-refresh header takes
        // position 0.
        list.performItemClick(first, 1, 0);
        Intent i = next(a, BillDescActivity.class);
        assertEquals("501", i.getStringExtra("bill"));
        BillDescActivity d = start(BillDescActivity.class, i);
        waitFor(() -> text(d, R.id.bill_price).equals("消费：￥120.00"));
        String day = LocalDate.now().toString();
        assertEquals("奖励：￥5.00", text(d, R.id.bill_allow_money_text));
        assertEquals("实收：￥119.00", text(d, R.id.bill_get_money_text));
        // The order number is P, today's date without dashes, then the bill id 501.
        assertEquals("订单号：P" + day.replace("-", "") + "501", text(d, R.id.bill_order_id));
        assertEquals("消费时间：" + day + " 08:10:00", text(d, R.id.bill_order_time));
        assertEquals("手机：13911110001", text(d, R.id.bill_user_phone));
        d.findViewById(R.id.call_phone).performClick();
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        // The call button asks first; only the dialog's agree button starts the ACTION_CALL
        // intent.
        dlg.getWindow().findViewById(R.id.agree_btn).performClick();
        Intent call = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());

        a.findViewById(R.id.bt_back).performClick();
        assertTrue(a.isFinishing());
    }

    /** The picker opens on this year and month, so 确定 alone keeps this month's figures. */
    @Test
    public void pickerOpensOnThisMonth() throws Exception {
        login();
        MonthStatisticsActivity a = start(MonthStatisticsActivity.class);
        LinearLayout bars = (LinearLayout) a.findViewById(R.id.month_stat_items_view);
        waitFor(() -> bars.getChildCount() == YearMonth.now().lengthOfMonth());
        String total = text(a, R.id.month_totle_price);
        a.findViewById(R.id.bt_setting).performClick();
        a.findViewById(R.id.month_btn_set).performClick();
        // The loading dialog is awaited so the reload has finished before the figures are
        // compared.
        Dialog load = ShadowDialog.getLatestDialog();
        waitFor(() -> !load.isShowing());
        // Pressing set without turning the wheels reloads this same month: the first bar is the
        // 1st of this month and the total is unchanged.
        assertEquals(YearMonth.now().atDay(1).toString(), text(bars.getChildAt(0), R.id.stat_item_date));
        assertEquals(total, text(a, R.id.month_totle_price));
    }

    /** A picked day whose figures fail to load says so and keeps none of the previous day's. */
    @Test
    public void failedDayShowsNoOldFigures() throws Exception {
        login();
        server.payDirectPay("顾客", "13900000099", 100, 4);
        ActivityController<TodayStatisticsActivity> c = Robolectric.buildActivity(TodayStatisticsActivity.class).setup();
        TodayStatisticsActivity a = c.get();
        ListView list = (ListView) a.findViewById(R.id.today_stat_list_view);
        waitFor(() -> list.getAdapter().getCount() > 0);
        LocalDate day = LocalDate.now().minusDays(1);
        // Saving yesterday in the session selects it as the day the screen loads on resume.
        MySession.getInstance().saveDate(day.toString());
        // Port 1 on the loopback address refuses connections, so the reload's request fails.
        Constants.BASE_URL = "http://127.0.0.1:1";
        c.pause().resume();
        waitFor(() -> "网络不给力,请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(DateTimeFormatter.ofPattern("MM月dd日营业额").format(day), text(a, R.id.tv_title));
        // The failed load must leave an empty list and blank totals instead of the previous day's
        // figures, while the title already names the new day.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("", text(a, R.id.today_total_pric));
        assertEquals("", text(a, R.id.today_order_num));
    }

    /** A next page of bills that fails to load says so and is asked for again on the next pull-up. */
    @Test
    public void billsFailedPageIsAskedAgain() throws Exception {
        login();
        BillListActivity a = start(BillListActivity.class);
        PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.bill_list_view);
        ListAdapter ad = rows(ptr);
        waitFor(() -> ad.getCount() == 10);
        Constants.BASE_URL = "http://127.0.0.1:1";
        toEnd(ptr);
        waitFor(() -> "网络不给力,请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // Restoring the server's address before the second pull-up lets the same page load, so
        // both bills of page 2 appear and the count reaches 12.
        Constants.BASE_URL = server.baseUrl();
        toEnd(ptr);
        waitFor(() -> ad.getCount() == 12);
    }
}
