/*
 * Robolectric tests for the nearby-guest screens: the list screen with four tabbed pull-to-refresh
 * lists, the new-guest room offer screen, the to-confirm screen and the in-service screen. Each
 * test logs in through the base class, sometimes seeds the test server with extra guest requests
 * first, then drives the real views with clicks and touch events. Network replies arrive
 * asynchronously, so checks go through waitFor rather than asserting straight after an action. The
 * private helpers unwrap the header-wrapped adapters, build fresh row views and answer the custom
 * confirmation dialog, so that each test reads as a user's steps.
 */
package com.velnerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnerel.activity.NearGuestListActivity;
import com.velnerel.activity.NearGuestSerActivity;
import com.velnerel.activity.NearNewGuestActivity;
import com.velnerel.activity.NearTBCGuestActivity;
import com.velnerel.adapter.NearOrderListAdapter;
import com.velnerel.bean.NearOrderData;
import com.velnerel.content.Constants;
import com.velnerel.content.MySession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collections;

public class NearTest extends AppTest {
    /**
     * Parallel arrays: index i names the tab button and the list view that the tests read on page
     * i of the view pager.
     */
    private static final int[] TABS = {R.id.all_order, R.id.payed_order, R.id.checked_order, R.id.ready_order};
    private static final int[] LISTS = {R.id.all_order_list_view, R.id.com_order_list_view,
            R.id.payed_order_list_view, R.id.finish_order_list_view};
    private NearGuestListActivity near;

    private void open() {
        login();
        // The field is reassigned by tests that reopen the screen, so helpers such as tab and
        // openRow always act on the current instance.
        near = start(NearGuestListActivity.class);
    }

    /** Taps the tab and returns its page's pull-to-refresh list. */
    private PullToRefreshListView tab(int i) {
        // Asserting the pager index makes a tab id that maps to the wrong page fail here rather
        // than later on a list lookup.
        near.findViewById(TABS[i]).performClick();
        assertEquals(i, near.viewPager.getCurrentItem());
        // The fragment's view exists only after it is attached, so this is valid only once the
        // pager has created page i.
        return (PullToRefreshListView) near.fragments.get(i).getView().findViewById(LISTS[i]);
    }

    private static int count(ListView l) {
        // The pull-to-refresh list adds header and footer views, so the wrapped adapter is
        // unwrapped to count guest rows alone.
        return ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getCount();
    }

    private static View row(ListView l, int i) {
        // Positions on the outer adapter are shifted by the header count; a null convertView makes
        // each call build a fresh row from current data.
        return l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String summary(View row) {
        return text(row, R.id.near_list_item_start_tv) + text(row, R.id.near_list_item_center_tv)
                + text(row, R.id.near_list_item_end_tv);
    }

    /** Taps row i and builds the screen it started. */
    private <T extends Activity> T openRow(ListView l, int i, Class<T> cls) {
        // The click position is offset by the header count, just as in row.
        l.performItemClick(null, i + l.getHeaderViewsCount(), 0);
        // The intent the list screen fired is taken and used to build the target activity, so the
        // new screen starts from the same extras.
        return start(cls, next(near, cls));
    }

    /** The custom dialog shown last (a_dialog_view): checks its message and taps its OK text. */
    private static void confirm(String msg) {
        Dialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The message is read from the window's decor view because the text lives in a custom
        // layout and not in the dialog's standard message.
        assertEquals(msg, text(d.getWindow().getDecorView(), R.id.dialog_msg));
        d.findViewById(R.id.agree_btn).performClick();
        // Idling the main looper runs whatever the OK click posted before the caller checks the
        // outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger moved slowly from y0 to y1 across the view's middle, held still, then lifted. */
    private static void drag(View v, int y0, int y1) {
        // All events share this down time, and each move adds 20 ms, so the gesture spans about
        // 600 ms followed by a still stretch until 900 ms.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int k = 1; k <= 30; k++) {
            // Thirty equal steps: for y0 = 360 and y1 = 0, step k lands at 360 - 12k, so the
            // finger moves up and the list scrolls toward its end.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 20, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * k / 30f, 0));
        }
        // A final move at the end point after a pause keeps the lift free of speed, so the list
        // should not fling past where the drag stopped.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_MOVE, x, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String day(int plus, String pattern) {
        // Uses the device's current local date, so the expected strings match dates the server
        // derives from the same day.
        return LocalDate.now().plusDays(plus).format(DateTimeFormatter.ofPattern(pattern));
    }

    /** The switch label follows the session; off asks first, posts, closes; on posts and stays. */
    @Test
    public void switchOffAndOn() throws Exception {
        open();
        TextView sw = near.findViewById(R.id.tv_save);
        // A freshly logged-in session is accepting guests, so the button offers to close.
        assertEquals("关闭接单", sw.getText().toString());
        sw.performClick();
        confirm("关闭接单  客户端将停止向您推送新客人的消息");
        // Closing finishes the list screen only once the confirmed request succeeds, so the test
        // waits for that instead of asserting at once.
        waitFor(near::isFinishing);
        assertEquals("停止接单", ShadowToast.getTextOfLatestToast());
        assertEquals("close", MySession.getInstance().getNearStat());
        // The seeded server refuses a nearby request with -1 while the hotel is closed; the same
        // call later returns a positive id once it is open.
        assertEquals(-1, server.askNearby("13900000001", 1, 100));

        near = start(NearGuestListActivity.class);
        TextView on = near.findViewById(R.id.tv_save);
        assertEquals("开始接单", on.getText().toString());
        on.performClick();
        // Reopening does not finish the screen; the label flips back once the reply comes in.
        waitFor(() -> "关闭接单".equals(on.getText().toString()));
        assertEquals("开始接单", ShadowToast.getTextOfLatestToast());
        assertFalse(near.isFinishing());
        assertTrue(server.askNearby("13900000001", 1, 100) > 0);
    }

    /** Each tab lists its status; rows show phone, age, distance, rooms or payment; robbed rows grey and inert. */
    @Test
    public void tabsListByStatus() throws Exception {
        open();
        ListView all = tab(0).getRefreshableView();
        // Six guest requests are seeded for the all-orders tab.
        waitFor(() -> count(all) == 6);
        // Row 1 is a room request fifteen minutes old; row 3 is a paid request an hour old; row 5
        // is three hours old and already taken.
        View r = row(all, 1);
        assertEquals("13700000002", text(r, R.id.near_list_item_phone));
        assertEquals("15分钟前", text(r, R.id.near_list_item_time));
        assertEquals("距离1200米", text(r, R.id.near_list_item_dis));
        assertEquals("需要2间房", summary(r));
        // The amount may be whole or decimal, so only its shape is checked.
        assertTrue(summary(row(all, 3)).matches("付款\\d+(\\.\\d+)?元"));
        assertEquals("1小时前", text(row(all, 3), R.id.near_list_item_time));
        View robbed = row(all, 5);
        assertEquals("3小时前", text(robbed, R.id.near_list_item_time));
        assertEquals(near.getResources().getColor(R.color.grey_d8d8d8),
                ((ColorDrawable) robbed.findViewById(R.id.near_list_item).getBackground()).getColor());
        assertEquals(near.getResources().getColor(R.color.white),
                ((ColorDrawable) r.findViewById(R.id.near_list_item).getBackground()).getColor());
        // A taken row is grey and a tap on it starts no activity, which the null next intent below
        // shows.
        all.performItemClick(null, 5 + all.getHeaderViewsCount(), 0);
        assertNull(shadowOf(near).getNextStartedActivity());

        String[] phones = {"13700000001", "13700000003", "13700000004"};
        for (int t = 1; t <= 3; t++) {
            ListView l = tab(t).getRefreshableView();
            waitFor(() -> count(l) > 0);
            // The first status tab holds two seeded rows, the other two hold one each; the
            // expected phone is the top row of each.
            assertEquals(t == 1 ? 2 : 1, count(l));
            assertEquals(phones[t - 1], text(row(l, 0), R.id.near_list_item_phone));
        }
    }

    /** The last row visible loads page 2 below page 1; pulling down reloads page 1 alone. */
    @Test
    public void pagingAndPullToRefresh() throws Exception {
        // Ten extra requests on top of the six seeded give 16 in all, more than one page of 10.
        for (int k = 0; k < 10; k++) {
            server.askNearby("1390000001" + k, 1, 100);
        }
        open();
        PullToRefreshListView ptr = tab(0);
        ListView all = ptr.getRefreshableView();
        waitFor(() -> count(all) == 10);
        // Two upward drags bring the last row into view, which triggers the load of page 2.
        drag(all, 360, 0);
        drag(all, 360, 0);
        // 16 = 10 from page 1 + 6 from page 2, appended below, so row 15 is the oldest seeded
        // request.
        waitFor(() -> count(all) == 16);
        assertEquals("13700000006", text(row(all, 15), R.id.near_list_item_phone));

        server.askNearby("13911112222", 2, 30);
        // Two downward drags return the list to its top, where a pull can start a refresh.
        drag(all, 0, 360);
        drag(all, 0, 360);
        // The pull is dispatched on the pull-to-refresh wrapper itself, which intercepts the
        // gesture only when the inner list is at its top.
        drag(ptr, 10, 600);
        // After the refresh the list holds a single page of 10 again, with the newest request
        // first.
        waitFor(() -> count(all) == 10 && "13911112222".equals(text(row(all, 0), R.id.near_list_item_phone)));
    }

    /** A new guest's row opens the hotel's room types; ticked ones are offered and the row moves to 待确认. */
    @Test
    public void offerRoomsToNewGuest() throws Exception {
        // The returned id is used later to book through the server as the guest would.
        int id = server.askNearby("13900000009", 2, 420.6);
        open();
        ListView fresh = tab(1).getRefreshableView();
        // Two seeded new requests plus this one; it is the newest, so it is row 0.
        waitFor(() -> count(fresh) == 3);
        NearNewGuestActivity guest = openRow(fresh, 0, NearNewGuestActivity.class);
        ListView rooms = guest.findViewById(R.id.has_room_list_view);
        waitFor(() -> rooms.getChildCount() == 3);
        // The requested room count from the ask call is shown on the offer screen.
        assertEquals("2", text(guest.getWindow().getDecorView(), R.id.num_room));
        assertEquals("标准间", text(rooms.getChildAt(0), R.id.has_room_item_name));

        // The latest dialog before the tap is saved so the tap can be shown to open no new one.
        Dialog before = ShadowDialog.getLatestDialog();
        guest.findViewById(R.id.has_room_rel_btn).performClick();
        assertEquals("请选择合适的房间", ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());

        // Row 1 is tapped twice, so it ends unticked and only rows 0 and 2 stay ticked; idling
        // after each tap lets its state change land.
        for (int i : new int[] {0, 2, 1, 1}) {
            rooms.getChildAt(i).findViewById(R.id.has_room_icon).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("我有足够的房间", text(rooms.getChildAt(2), R.id.has_room_item_num_stat));
        assertEquals("", text(rooms.getChildAt(1), R.id.has_room_item_num_stat));
        guest.findViewById(R.id.has_room_rel_btn).performClick();
        waitFor(guest::isFinishing);
        assertEquals("开始抢客", ShadowToast.getTextOfLatestToast());
        // The server rejects a booking for a room type the hotel did not offer by throwing
        // IllegalStateException.
        try {
            server.bookOffered(id, 2, 1, "王先生");
            fail("room type 2 was not ticked");
        } catch (IllegalStateException expected) {
        }

        near = start(NearGuestListActivity.class);
        ListView tbc = tab(2).getRefreshableView();
        // The new offer joins the one seeded to-confirm row, and the new-guest tab drops back to
        // its two seeded rows.
        waitFor(() -> count(tbc) == 2);
        assertEquals("13900000009", text(row(tbc, 0), R.id.near_list_item_phone));
        assertEquals(2, count(tab(1).getRefreshableView()));
        server.bookOffered(id, 3, 1, "王先生"); // ticked, so offered
    }

    /** A second answer to the same guest shows the server's message and keeps the screen. */
    @Test
    public void answerAlreadyGivenShowsMessage() throws Exception {
        open();
        ListView fresh = tab(1).getRefreshableView();
        waitFor(() -> count(fresh) == 2);
        NearNewGuestActivity first = openRow(fresh, 0, NearNewGuestActivity.class);
        // Both screens are opened on the same request before either answers, so the second answer
        // reaches the server after the first.
        NearNewGuestActivity second = openRow(fresh, 0, NearNewGuestActivity.class);
        offerFirstRoom(first);
        waitFor(first::isFinishing);
        offerFirstRoom(second);
        // The server refuses the repeated answer, and the screen shows the server's message and
        // stays open.
        waitFor(() -> "该客人的需求已应答或已被抢".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(second.isFinishing());
    }

    private static void offerFirstRoom(NearNewGuestActivity g) throws Exception {
        ListView rooms = g.findViewById(R.id.has_room_list_view);
        // Waits for the three room rows before ticking; the caller waits on the outcome since no
        // looper idle runs here.
        waitFor(() -> rooms.getChildCount() == 3);
        rooms.getChildAt(0).findViewById(R.id.has_room_icon).performClick();
        g.findViewById(R.id.has_room_rel_btn).performClick();
    }

    /** A to-confirm row shows the rooms the hotel offered. */
    @Test
    public void toConfirmShowsOfferedRooms() throws Exception {
        open();
        ListView tbc = tab(2).getRefreshableView();
        // One offer is seeded in the to-confirm tab.
        waitFor(() -> count(tbc) == 1);
        NearTBCGuestActivity screen = openRow(tbc, 0, NearTBCGuestActivity.class);
        ListView rooms = screen.findViewById(R.id.has_room_give_list);
        // Two room types were offered to this guest; the second row's price must be a decimal
        // number.
        waitFor(() -> rooms.getChildCount() == 2);
        assertEquals("1", text(screen.getWindow().getDecorView(), R.id.num_room));
        assertEquals("标准间", text(rooms.getChildAt(0), R.id.has_room_item_name));
        assertEquals("大床房", text(rooms.getChildAt(1), R.id.has_room_item_name));
        assertTrue(text(rooms.getChildAt(1), R.id.has_room_item_price).matches("\\d+\\.\\d+"));
    }

    /** After the guest books an offered room, the in-service screen shows the order and dials the guest. */
    @Test
    public void inServiceShowsOrderAndCalls() throws Exception {
        // Booking seeded offer 403 moves that guest into service, next to the one seeded there,
        // making two rows.
        server.bookOffered(403, 2, 1, "王先生");
        open();
        ListView ser = tab(3).getRefreshableView();
        waitFor(() -> count(ser) == 2);
        // The row's centre text holds the paid total, kept to compare with the detail screen.
        String paid = text(row(ser, 0), R.id.near_list_item_center_tv);
        NearGuestSerActivity screen = openRow(ser, 0, NearGuestSerActivity.class);
        View v = screen.getWindow().getDecorView();
        // The phone field is filled only after the detail reply arrives, so it marks the screen as
        // loaded.
        waitFor(() -> !text(v, R.id.guest_phone).isEmpty());
        assertEquals("大床房(1间)", text(v, R.id.room_name_and_num));
        assertEquals("已付款", text(v, R.id.room_price));
        assertEquals("入住：" + day(0, "MM月dd日"), text(v, R.id.room_in_time));
        assertEquals(" 离店：" + day(1, "MM月dd日"), text(v, R.id.room_out_time));
        assertEquals("￥" + paid, text(v, R.id.room_totel_price));
        assertEquals(day(0, "yyyy-MM-dd"), text(v, R.id.room_mush_time));
        String night = text(v, R.id.room_much_price);
        // The nightly line reads as the price, a multiplication sign and the night count, so for
        // one night it ends with *1.
        assertTrue(night, night.startsWith("￥") && night.endsWith("*1"));
        // Stripping the leading currency sign and the two-character suffix leaves the price, e.g.
        // ￥300.0*1 gives 300.0; with one room and one night it equals the total paid.
        assertEquals(Double.parseDouble(paid), Double.parseDouble(night.substring(1, night.length() - 2)), 0.001);
        assertEquals("王先生", text(v, R.id.guest_name));
        assertEquals("13700000003", text(v, R.id.guest_phone));
        assertEquals(day(0, "yyyy-MM-dd"), text(v, R.id.guest_order_pay_time));

        screen.findViewById(R.id.guest_phone_icon).performClick();
        confirm("是否拨打游客电话");
        // Only after the dialog is confirmed does the screen start a call intent with the guest's
        // number.
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13700000003", call.getDataString());
    }

    /** Back from a guest after paging, the list holds page 1 afresh, not page 2 twice. */
    @Test
    public void returnAfterPagingReloadsFirstPage() throws Exception {
        for (int k = 0; k < 10; k++) {
            server.askNearby("1390000001" + k, 1, 100);
        }
        login();
        // A controller is kept so the test can drive the screen's lifecycle by hand.
        ActivityController<NearGuestListActivity> c = Robolectric.buildActivity(NearGuestListActivity.class).setup();
        near = c.get();
        ListView all = tab(0).getRefreshableView();
        waitFor(() -> count(all) == 10);
        drag(all, 360, 0);
        drag(all, 360, 0);
        waitFor(() -> count(all) == 16);
        server.askNearby("13911112222", 2, 30);
        all.performItemClick(null, all.getHeaderViewsCount(), 0);
        // The started guest screen is only consumed, never built; the list screen merely leaves
        // and returns.
        next(near, NearNewGuestActivity.class);
        // The full stop-and-return cycle is what makes the screen load its lists again.
        c.pause().stop().restart().start().resume();
        // 10 rows with the newest request first means the list started from page 1; loading page 2
        // again would add rows instead.
        waitFor(() -> count(all) == 10 && "13911112222".equals(text(row(all, 0), R.id.near_list_item_phone)));
    }

    /** A request under a minute old shows no age, even in a row recycled from an older one. */
    @Test
    public void freshRequestShowsNoAge() throws Exception {
        server.askNearby("13911112222", 1, 100);
        open();
        ListView all = tab(0).getRefreshableView();
        // The new request makes seven rows and pushes the fifteen-minute-old request from row 1 to
        // row 2.
        waitFor(() -> count(all) == 7);
        View old = row(all, 2);
        assertEquals("15分钟前", text(old, R.id.near_list_item_time));
        // The old row's view is passed as convertView, so the adapter must clear the age text it
        // left behind.
        View fresh = all.getAdapter().getView(all.getHeaderViewsCount(), old, all);
        assertEquals("13911112222", text(fresh, R.id.near_list_item_phone));
        assertEquals("", text(fresh, R.id.near_list_item_time));
    }

    /** A list reply without data (the session's token is refused) leaves the lists empty. */
    @Test
    public void replyWithoutDataLeavesListsEmpty() throws Exception {
        // The session gets a token the server refuses, so list replies come back without data.
        MySession.getInstance().login("7", PHONE, "西湖畔精品酒店", "expired");
        near = start(NearGuestListActivity.class);
        // Waits until no shown dialog is still showing, so every loading dialog has been dismissed
        // before the lists are checked.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        for (int t = 0; t < 4; t++) {
            assertEquals(0, count(tab(t).getRefreshableView()));
        }
    }

    /** A load-more that fails says so, and the next pull-up asks for the same page again. */
    @Test
    public void failedLoadMoreAsksForSamePageAgain() throws Exception {
        for (int k = 0; k < 10; k++) {
            server.askNearby("1390000001" + k, 1, 100);
        }
        open();
        ListView all = tab(0).getRefreshableView();
        waitFor(() -> count(all) == 10);
        // Nothing listens on port 1 of the local host, so the load-more request fails to connect.
        Constants.BASE_URL = "http://127.0.0.1:1";
        drag(all, 360, 0);
        drag(all, 360, 0);
        waitFor(() -> "网络不给力,请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        Constants.BASE_URL = server.baseUrl();
        // The list is still at its end, so a single drag retries; reaching 16 rows shows page 2
        // was asked for again, not page 3.
        drag(all, 360, 0);
        waitFor(() -> count(all) == 16);
    }

    /** A create time that does not parse shows no age instead of crashing the list. */
    @Test
    public void unparsableCreateTimeShowsNoAge() throws Exception {
        open();
        ListView all = tab(0).getRefreshableView();
        NearOrderData d = new NearOrderData();
        d.setCustomerMobild("13911112222");
        // This create time is not a date, so the age cannot be computed.
        d.setCreateTime("刚刚");
        d.setNotifyStatus("NEW_BOOK_INTENTION");
        // The adapter is built alone, not attached to the list, so only its getView path is
        // tested.
        NearOrderListAdapter a = new NearOrderListAdapter(near);
        a.addAll(Collections.singletonList(d));
        View r = a.getView(0, null, all);
        assertEquals("13911112222", text(r, R.id.near_list_item_phone));
        assertEquals("", text(r, R.id.near_list_item_time));
    }

    /** A room row recycled for another room type shows that room's own unticked state. */
    @Test
    public void recycledRoomRowShowsItsOwnState() throws Exception {
        open();
        ListView fresh = tab(1).getRefreshableView();
        waitFor(() -> count(fresh) == 2);
        NearNewGuestActivity guest = openRow(fresh, 0, NearNewGuestActivity.class);
        ListView rooms = guest.findViewById(R.id.has_room_list_view);
        waitFor(() -> rooms.getChildCount() == 3);
        // Builds row 0 fresh and ticks it directly, outside the list's own children.
        View r = rooms.getAdapter().getView(0, null, rooms);
        r.findViewById(R.id.has_room_icon).performClick();
        assertEquals("我有足够的房间", text(r, R.id.has_room_item_num_stat));
        // The ticked view is reused for row 1, which was never ticked, so its status text must be
        // cleared.
        View other = rooms.getAdapter().getView(1, r, rooms);
        assertEquals("", text(other, R.id.has_room_item_num_stat));
    }
}
