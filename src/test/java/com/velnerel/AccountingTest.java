/*
 * Robolectric tests that drive the home screen's accounting grid, the booking dialog and the
 * records page against the test server from AppTest, using its login, start, next and waitFor
 * helpers. Helpers find grid cells by pane and child index, feed real touch sequences to views and
 * then idle the main looper so posted work runs. The tests depend on the rooms, bookings and
 * record pages that server returns.
 */
package com.velnerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.velnerel.activity.KeepAccountRecordActivity;
import com.velnerel.activity.MainActivityNew;
import com.velnerel.adapter.AccountAdapter;
import com.velnerel.bean.Account;
import com.velnerel.bean.RoomItem;
import com.velnerel.content.Constants;
import com.velnerel.view.CustomDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class AccountingTest extends AppTest {
    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("yyyy年MM月");
    private MainActivityNew main;
    private TableFixHeaders table;

    /** The accounting tab of the home screen, once the stand-in's rooms are in the grid. */
    private void openGrid() throws Exception {
        login();
        main = start(MainActivityNew.class);
        main.findViewById(R.id.radio_button_accounting).performClick();
        waitFor(() -> (table = (TableFixHeaders) main.findViewById(R.id.table_accounts)) != null
                && "101".equals(text(cell(0, -1), R.id.room_no)));
    }

    /** The grid's cell: the body scrolls under the fixed header row and room column. */
    private View cell(int row, int column) {
        // Children 0 to 3 of the table are taken as body, header row, room column and corner;
        // cell(-1, -1) is the corner, cell(-1, 5) the sixth day heading, cell(2, -1) the third
        // room.
        ViewGroup pane = (ViewGroup) table.getChildAt(row < 0 ? (column < 0 ? 3 : 1) : (column < 0 ? 2 : 0));
        // Body cells are numbered row by row, 60 per row, so cell(1, 3) is body child 63.
        return pane.getChildAt(row < 0 ? Math.max(column, 0) : column < 0 ? row : row * 60 + column);
    }

    private String night(int row, int column) {
        return text(cell(row, column), R.id.order_text);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A finger from (x, y) moved by (dx, dy) in steps, then lifted; (0, 0) is a tap. */
    private static void drag(View v, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four evenly spaced moves 20 ms apart, skipped when both deltas are zero.
        for (int k = 1; k <= 4 && (dx != 0 || dy != 0); k++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 20, MotionEvent.ACTION_MOVE, x + dx * k / 4, y + dy * k / 4, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger tap on a grid cell, through the table. */
    private void tap(int row, int column) {
        View c = cell(row, column);
        View pane = (View) c.getParent();
        // Cell coordinates are relative to its pane, so the pane's offset is added to aim at the
        // cell's center in table coordinates.
        drag(table, pane.getLeft() + c.getLeft() + c.getWidth() / 2f, pane.getTop() + c.getTop() + c.getHeight() / 2f, 0, 0);
    }

    /** The booking dialog on screen (the loading dialog is another one). */
    private static Dialog dialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Dialogs stay in the shadow's shown list after dismissal, so isShowing picks the live
            // one.
            if (d instanceof CustomDialog && d.isShowing()) {
                return d;
            }
        }
        return null;
    }

    private static void set(int id, String value) {
        ((EditText) dialog().findViewById(id)).setText(value);
    }

    private static String shown(int id) {
        return text(dialog().getWindow().getDecorView(), id);
    }

    private static void click(int id) {
        dialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitToast(String text) throws Exception {
        // Compares only the latest toast, so an identical earlier toast already satisfies it.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Rooms x 60 days, booked nights marked; the month title follows the first visible day. */
    @Test
    public void gridShowsBookingsAndMonth() throws Exception {
        openGrid();
        assertEquals("共5间", text(cell(-1, -1), R.id.date_number));
        assertEquals("今天", text(cell(-1, 0), R.id.week_name));
        assertEquals(String.valueOf(LocalDate.now().plusDays(59).getDayOfMonth()), text(cell(-1, 59), R.id.date_number));
        // Room 101 is booked for tonight and tomorrow, room 102 through day 5 and free on day 6.
        assertEquals("订", night(0, 0));
        assertEquals("订", night(0, 1));
        assertEquals("", night(0, 2));
        assertEquals("订", night(1, 5));
        assertEquals("", night(1, 6));
        TextView title = (TextView) main.findViewById(R.id.year_month);
        LocalDate today = LocalDate.now();
        assertEquals(MONTH.format(today), title.getText().toString());
        // Days left in this month including today; on the 28th of a 30-day month this is 3.
        int days = today.lengthOfMonth() - today.getDayOfMonth() + 1;
        int width = cell(0, 0).getWidth();
        // Dragging left from near the right edge by that many columns plus half a column makes the
        // first of next month the first visible day.
        drag(table, table.getWidth() - 5, table.getHeight() / 2f, -(days * width + width / 2f), 0);
        assertEquals(MONTH.format(today.plusDays(days)), title.getText().toString());
        assertTrue(cell(0, days).getLeft() <= 0 && cell(0, days).getLeft() > -width);
    }

    /** A free cell opens the new-booking dialog; its checks; 确定 books the nights. */
    @Test
    public void newBooking() throws Exception {
        openGrid();
        // Row 1, day 1 is free, so the new-booking dialog opens with one night.
        tap(1, 1);
        waitFor(() -> dialog() != null);
        assertEquals("102", shown(R.id.room_no));
        assertEquals("1", shown(R.id.duration));
        click(R.id.plus);
        assertEquals("2", shown(R.id.duration));
        // A third night would reach day 3, already booked, so the count stays at 2 and a toast
        // explains.
        click(R.id.plus);
        waitToast("该时间段内已有预定房间");
        assertEquals("2", shown(R.id.duration));
        set(R.id.real_price, "0");
        // Each failed check leaves the dialog open, so the next field can be corrected and 确定
        // pressed again.
        click(R.id.text_sure);
        waitToast("实付价格应大于0");
        set(R.id.real_price, "396");
        set(R.id.contact_mobile, "12345");
        click(R.id.text_sure);
        waitToast("请输入正确的手机号码");
        set(R.id.contact_mobile, "13912345678");
        click(R.id.text_sure);
        // The two new nights on days 1 and 2 show in the grid; today stays free.
        waitFor(() -> "订".equals(night(1, 2)));
        assertEquals("订", night(1, 1));
        assertEquals("", night(1, 0));
    }

    /** A booked cell opens its booking; one night less is saved; 删除 frees the nights. */
    @Test
    public void editAndDeleteBooking() throws Exception {
        openGrid();
        // Day 4 lies inside room 102's booking from day 3, so its dialog shows three nights and
        // the paid 580.
        tap(1, 4);
        waitFor(() -> dialog() != null && "3".equals(shown(R.id.duration)));
        assertEquals("580", shown(R.id.real_price));
        click(R.id.minus);
        assertEquals("2", shown(R.id.duration));
        click(R.id.text_sure);
        // Saving with one night less frees day 5 and keeps day 4.
        waitFor(() -> "".equals(night(1, 5)));
        assertEquals("订", night(1, 4));
        tap(1, 3);
        waitFor(() -> dialog() != null);
        // Deleting asks for confirmation in an AlertDialog before freeing both remaining nights.
        click(R.id.text_delete);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "".equals(night(1, 3)));
        assertEquals("", night(1, 4));
    }

    /** The grid's record button opens the records; returns their list once page 1 is in. */
    private ListView openRecords() throws Exception {
        openGrid();
        main.findViewById(R.id.btn_to_record).performClick();
        // Robolectric only records the started intent, so the record activity is built here from
        // the one next picks up.
        KeepAccountRecordActivity rec = start(KeepAccountRecordActivity.class, next(main, KeepAccountRecordActivity.class));
        ListView list = (ListView) rec.findViewById(R.id.list_view);
        // Page 1 holds ten records; rows of other item types are not counted.
        waitFor(() -> records(list) == 10);
        return list;
    }

    private static int records(ListView list) {
        ListAdapter a = list.getAdapter();
        int n = 0;
        for (int p = 0; p < a.getCount(); p++) {
            Object o = a.getItem(p);
            n += o instanceof Account && ((Account) o).getItemType() == 0 ? 1 : 0;
        }
        return n;
    }

    /** The records by month, page by page; pull down reloads; a record's new price is saved. */
    @Test
    public void recordsPageAndEdit() throws Exception {
        ListView list = openRecords();
        // getItem(1) is an Account whose createTime carries this month's title, formatted like the
        // grid's.
        assertEquals(MONTH.format(LocalDate.now()), ((Account) list.getAdapter().getItem(1)).getCreateTime());
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // An upward drag of 200 px at the end asks for page 2, bringing the count to 12.
        drag(list, 50, 300, 0, -200);
        waitFor(() -> records(list) == 12);
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // A downward drag at the top reloads from page 1, so only ten records remain.
        drag(list, 50, 100, 0, 300);
        waitFor(() -> records(list) == 10);
        // The list row at position 2 is found among children by subtracting the first visible
        // position.
        list.performItemClick(list.getChildAt(2 - list.getFirstVisiblePosition()), 2, 2);
        waitFor(() -> dialog() != null);
        assertEquals("201", shown(R.id.room_no));
        set(R.id.real_price, "250");
        click(R.id.text_sure);
        waitFor(() -> records(list) == 10 && list.getChildCount() > 2
                && "¥250".equals(text(list.getChildAt(2 - list.getFirstVisiblePosition()), R.id.text_totalPrice)));
    }

    /** A record's total with decimals is saved. */
    @Test
    public void recordWithDecimalTotalIsSaved() throws Exception {
        ListView list = openRecords();
        list.performItemClick(list.getChildAt(2 - list.getFirstVisiblePosition()), 2, 2);
        waitFor(() -> dialog() != null);
        set(R.id.real_price, "455.5");
        click(R.id.text_sure);
        waitFor(() -> list.getChildCount() > 2
                && "¥455.5".equals(text(list.getChildAt(2 - list.getFirstVisiblePosition()), R.id.text_totalPrice)));
    }

    /** A free cell in a row whose room entry is null ignores the tap. */
    @Test
    public void freeCellOfMissingRoomIgnoresTap() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        List<RoomItem> rooms = new ArrayList<>();
        rooms.add(null);
        AccountAdapter ad = new AccountAdapter(rooms, a.getLayoutInflater(), new AccountAdapter.AccountCallBack() {
            @Override
            public void addAccount(int row, int column, int roomId, BigDecimal basePrice) {
                fail("no room to book");
            }

            @Override
            public void editAccount(int row, int column, Account account) {
                fail("no booking to edit");
            }
        });
        // Tapping the cell at row 0, column 0 must call neither callback, or fail ends the test.
        ad.getView(0, 0, null, new FrameLayout(a)).performClick();
    }

    /** A paid amount of a lone "." is refused with the amount message, not a crash. */
    @Test
    public void newBookingRefusesNonNumericAmount() throws Exception {
        openGrid();
        tap(1, 1);
        waitFor(() -> dialog() != null);
        set(R.id.real_price, ".");
        click(R.id.text_sure);
        // A lone dot gets the same message as a zero amount.
        waitToast("实付价格应大于0");
    }

    /** A next page of records that fails to load says so and is asked for again on the next pull-up. */
    @Test
    public void recordsFailedPageIsAskedAgain() throws Exception {
        ListView list = openRecords();
        // Port 1 on the local host refuses connections, so the next page request fails.
        Constants.BASE_URL = "http://127.0.0.1:1";
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        drag(list, 50, 300, 0, -200);
        waitToast("网络不给力,请稍后重试");
        // With the server address back, the second pull-up must ask for page 2 again.
        Constants.BASE_URL = server.baseUrl();
        drag(list, 50, 300, 0, -200);
        waitFor(() -> records(list) == 12);
    }
}
