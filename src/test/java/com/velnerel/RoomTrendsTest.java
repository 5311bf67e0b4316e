/*
 * Tests the rooms screen and the front-desk booking it opens: desk taps the first room row, price
 * gives the seeded weekday price the screens must show, and pick and cell drive the date-range
 * calendar dialog by finding day cells in the view tree. Desk bookings are checked both in the
 * server's stored walk-ins, read by reflection, and in the booked tab's list. Expected prices and
 * dates are computed from STANDARD and today's date, so the tests do not fix a date.
 */
package com.velnerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;
import com.velnerel.activity.CheckInManagerActivity;
import com.velnerel.activity.RoomTrendsFragmentActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;

public class RoomTrendsTest extends AppTest {
    /** 标准间's seeded week prices, Sunday first. */
    static final double[] STANDARD = {218, 198, 198, 198, 198, 228, 258};

    static double price(LocalDate d) {
        // getDayOfWeek runs Monday=1 to Sunday=7, so % 7 maps Sunday to index 0 and leaves the
        // rest unchanged; e.g. a Saturday gives 6, 258, and a Sunday 0, 218.
        return STANDARD[d.getDayOfWeek().getValue() % 7];
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String md(LocalDate d) {
        return d.getMonthValue() + "月" + d.getDayOfMonth() + "日";
    }

    /** The rooms tab's first row (标准间) tapped: the desk screen for that room. */
    CheckInManagerActivity desk() throws Exception {
        login();
        RoomTrendsFragmentActivity trends = start(RoomTrendsFragmentActivity.class);
        ListView rooms = (ListView) trends.findViewById(R.id.room_list_view);
        // The list fills after an asynchronous load, so the three rooms are awaited before the
        // first row is built.
        waitFor(() -> rooms.getAdapter().getCount() == 3);
        View row = rooms.getAdapter().getView(0, null, rooms);
        assertEquals("标准间", text(row, R.id.room_list_item_name));
        // The double is concatenated as is, so 198 prints as "￥198.0/晚".
        assertEquals("￥" + price(LocalDate.now()) + "/晚", text(row, R.id.room_list_item_price));
        rooms.performItemClick(row, 0, 0);
        return start(CheckInManagerActivity.class, next(trends, CheckInManagerActivity.class));
    }

    /** Taps the day's cell in the open calendar dialog. */
    static void pick(Dialog dialog, LocalDate d) {
        CalendarPickerView cal = (CalendarPickerView) dialog.findViewById(R.id.calendarView);
        LocalDate now = LocalDate.now();
        // The index is the number of months from the current month to d; e.g. picking a January
        // from this December gives 1*12 + 1 - 12 = 1.
        cal.setSelection((d.getYear() - now.getYear()) * 12 + d.getMonthValue() - now.getMonthValue());
        shadowOf(Looper.getMainLooper()).idle();
        CalendarCellView cell = cell(cal, d.toString());
        if (cell == null) {
            fail("no cell for " + d);
        }
        cell.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static CalendarCellView cell(View v, String day) {
        // Only current-month cells are compared: month grids are padded with days of neighbouring
        // months, and a padded cell with the same date would otherwise be matched and clicked.
        if (v instanceof CalendarCellView && ((CalendarCellView) v).isCurrentMonth()) {
            // The cell's date comes from its tag object's getDate, called by reflection, and is
            // formatted as yyyy-MM-dd to compare with LocalDate.toString's form.
            Date date = ReflectionHelpers.callInstanceMethod(v.getTag(), "getDate");
            return new SimpleDateFormat("yyyy-MM-dd").format(date).equals(day) ? (CalendarCellView) v : null;
        }
        // Depth-first search; the loop condition also stops at leaves that are not ViewGroups, so
        // any view can be passed in.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            CalendarCellView c = cell(((ViewGroup) v).getChildAt(i), day);
            if (c != null) {
                return c;
            }
        }
        return null;
    }

    @Test
    public void roomsTabOpensDeskAtTodaysPrice() throws Exception {
        View v = desk().getWindow().getDecorView();
        assertEquals("标准间", text(v, R.id.room_category));
        double unit = price(LocalDate.now());
        assertEquals("￥" + unit + "/晚", text(v, R.id.unit_price));
        // An untouched desk books one night starting today.
        assertEquals("共1晚", text(v, R.id.order_day_count));
        assertEquals("入住：" + md(LocalDate.now()), text(v, R.id.arrive_time));
        assertEquals("￥" + unit, text(v, R.id.total_price));
    }

    @Test
    public void bookAtDeskIsStored() throws Exception {
        CheckInManagerActivity desk = desk();
        View v = desk.getWindow().getDecorView();
        // Minus at one room leaves the count at 1; then +1, +1, -1 ends at 2.
        desk.findViewById(R.id.num_minus).performClick();
        assertEquals("1", text(v, R.id.room_num));
        desk.findViewById(R.id.num_plus).performClick();
        desk.findViewById(R.id.num_plus).performClick();
        desk.findViewById(R.id.num_minus).performClick();
        assertEquals("2", text(v, R.id.room_num));
        desk.findViewById(R.id.days_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        LocalDate from = LocalDate.now().plusDays(1), to = from.plusDays(2);
        // Two taps pick the range: from is check-in, to is check-out two days later, and the
        // second tap closes the dialog.
        pick(dialog, from);
        pick(dialog, to);
        assertEquals(false, dialog.isShowing());
        assertEquals("共2晚", text(v, R.id.order_day_count));
        assertEquals("入住：" + md(from), text(v, R.id.arrive_time));
        assertEquals("离店：" + md(to), text(v, R.id.leave_time));
        // The expected total takes from's price for each of the 2 nights and 2 rooms; e.g. from on
        // a Monday gives 198*2*2 = 792.0.
        double total = price(from) * 2 * 2;
        assertEquals("￥" + total, text(v, R.id.total_price));
        ((EditText) desk.findViewById(R.id.name)).setText("散客王");
        ((EditText) desk.findViewById(R.id.tel)).setText("13900001111");
        ((EditText) desk.findViewById(R.id.remark)).setText("要高楼层");
        desk.findViewById(R.id.check_in).performClick();
        waitFor(desk::isFinishing);
        // The walk-ins list is read through the server's private store field, so the check sees
        // what the app sent rather than what the screen shows.
        List<JSONObject> stored = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "store"), "walkIns");
        assertEquals(1, stored.size());
        JSONObject w = stored.get(0);
        assertEquals("标准间", w.getString("roomName"));
        assertEquals(2, w.getIntValue("roomNum"));
        // Dates are stored with a 00:00:00 time.
        assertEquals(from + " 00:00:00", w.getString("startDate"));
        assertEquals(to + " 00:00:00", w.getString("endDate"));
        assertEquals(total, w.getDoubleValue("totalPrice"), 0.001);
        // Name, mobile and remark are concatenated so one assertion checks all three.
        assertEquals("散客王13900001111要高楼层", w.getString("userName") + w.get("mobile") + w.get("remark"));
    }

    @Test
    public void bookedTabListsDeskBooking() throws Exception {
        CheckInManagerActivity desk = desk();
        // Checking in with the defaults books one room from today to tomorrow.
        desk.findViewById(R.id.check_in).performClick();
        waitFor(desk::isFinishing);
        RoomTrendsFragmentActivity trends = start(RoomTrendsFragmentActivity.class);
        trends.findViewById(R.id.room_order_view).performClick();
        // Tapping the booked header switches the pager to page 1.
        assertEquals(1, trends.viewPager.getCurrentItem());
        ListView booked = (ListView) trends.findViewById(R.id.today_order_list_view);
        waitFor(() -> booked.getAdapter().getCount() == 1);
        View row = booked.getAdapter().getView(0, null, booked);
        LocalDate now = LocalDate.now(), next = now.plusDays(1);
        assertEquals("标准间", text(row, R.id.today_order_list_item_name));
        // Here months and days are zero-padded, unlike md's form used on the desk screen; the
        // leave text starts with a space.
        assertEquals(String.format("入住：%02d月%02d日", now.getMonthValue(), now.getDayOfMonth()),
                text(row, R.id.today_order_list_item_into_time));
        assertEquals(String.format(" 离店：%02d月%02d日", next.getMonthValue(), next.getDayOfMonth()),
                text(row, R.id.today_order_list_item_goout_time));
        assertEquals("1", text(row, R.id.today_order_list_item_num));
        // The row shows the price cut to an int, e.g. "￥198".
        assertEquals("￥" + (int) price(now), text(row, R.id.today_order_item_price));
    }

    /** The title bar has the other screens' blue, so its white title shows. */
    @Test
    public void titleBarIsBlue() {
        login();
        RoomTrendsFragmentActivity t = start(RoomTrendsFragmentActivity.class);
        assertEquals(t.getResources().getColor(R.color.blue_51babb),
                ((ColorDrawable) t.findViewById(R.id.room_trends_top_bar).getBackground()).getColor());
    }
}
