/*
 * Exercises the hotel screens under Robolectric against the MerchantServer that AppTest starts for
 * each test: room types in the hotel manager, the weekday price grid and its dialog, holiday
 * prices, adding, renaming and deleting rooms, and hotel photos. Each test logs in, starts a
 * screen, acts through its views and dialogs, then waits on a toast or a list count because
 * replies arrive asynchronously. Saved values are confirmed by opening a fresh screen or by
 * calling the app's RequestDataApiImpl through fetch, so the checks read what the server stored.
 * For the photo test, MediaStub registers real PNG files with the media store so the local picker
 * has images to list.
 */
package com.velnerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.velnerel.activity.HolidayPriceActivity;
import com.velnerel.activity.HotelManagerActivity;
import com.velnerel.activity.MainActivityNew;
import com.velnerel.activity.PostPhotoActivity;
import com.velnerel.activity.RoomManagerActivity;
import com.velnerel.activity.ScanLocalPicsActivity;
import com.velnerel.activity.ScanPicsActivity;
import com.velnerel.activity.WeekdayPriceActivity;
import com.velnerel.bean.BasePriceBean;
import com.velnerel.bean.PicturesEntity;
import com.velnerel.bean.RoomBean;
import com.velnerel.framework.base.net.ApiCallBack;
import com.velnerel.network.RequestDataApiImpl;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Hotel manager, weekday and holiday prices, room manager, hotel photos. */
public class HotelTest extends AppTest {

    @Before
    public void in() {
        login();
    }

    /** One group per room type, each with one "周末特价" row (also after a resume), opening that room's prices. */
    @Test
    public void hotelManagerGroupsOpenWeekdayPrices() throws Exception {
        // The controller is kept so the test can pause and resume the same activity.
        ActivityController<HotelManagerActivity> c = Robolectric.buildActivity(HotelManagerActivity.class).setup();
        ExpandableListView elv = c.get().findViewById(R.id.elv_room_list);
        ExpandableListAdapter ad = elv.getExpandableListAdapter();
        waitFor(() -> ad.getGroupCount() == 3);
        // After the resume the test waits until the groups are three and the latest dialog has
        // closed, so a load repeated on resume must not add groups twice.
        c.pause().resume();
        waitFor(() -> ad.getGroupCount() == 3 && !ShadowDialog.getLatestDialog().isShowing());
        String[] names = {"标准间", "大床房", "豪华套房"};
        // The room types come in the order 标准间, 大床房, 豪华套房, and each has exactly one child, "周末特价".
        for (int g = 0; g < 3; g++) {
            assertEquals(names[g], ad.getGroup(g));
            assertEquals(1, ad.getChildrenCount(g));
            assertEquals("周末特价", ad.getChild(g, 0));
        }
        Intent week = clickChild(c.get(), 1);
        // Group index 1 carries roomid 2, so group positions start at 0 and the room ids in this
        // data start at 1.
        assertEquals(2, week.getIntExtra("roomid", 0));
        WeekdayPriceActivity w = start(WeekdayPriceActivity.class, week);
        AbsListView grid = w.findViewById(R.id.gv_weekday_price);
        // The grid's cells run Monday to Sunday (cell 4 is 周五 in the next test), so cell 5 is
        // Saturday's price for this room.
        assertEquals("298/晚", ((TextView) grid.getChildAt(5).findViewById(R.id.tv_content)).getText().toString());
    }

    /** A day's price goes to /room/{id}/weekPrice and shows in /room/list; a blank price sends nothing. */
    @Test
    public void weekdayPriceIsSaved() throws Exception {
        WeekdayPriceActivity w = start(WeekdayPriceActivity.class, weekdayIntent(0));
        AbsListView grid = w.findViewById(R.id.gv_weekday_price);
        // Cell 4 opens the Friday dialog, prefilled with the current Friday price of 228.
        clickItem(grid, 4);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("价格设置-周五", ((TextView) d.findViewById(R.id.tv_price_title)).getText().toString());
        EditText et = d.findViewById(R.id.et_dialog_set);
        assertEquals("228", et.getText().toString());
        // Blank input after trimming sends nothing and leaves the dialog open.
        et.setText("  ");
        d.findViewById(R.id.bt_dialog_ok).performClick();
        assertTrue(d.isShowing());
        // weekdayIntent builds a fresh hotel manager that loads from the server, so its
        // "baseprice" extra shows what is stored: still 228.
        assertEquals(228.0, ((BasePriceBean) weekdayIntent(0).getParcelableExtra("baseprice")).getFRIDAY(), 0);
        et.setText("299");
        d.findViewById(R.id.bt_dialog_ok).performClick();
        assertFalse(d.isShowing());
        waitFor(() -> "设置价格成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("299/晚", ((TextView) grid.getChildAt(4).findViewById(R.id.tv_content)).getText().toString());
        BasePriceBean p = weekdayIntent(0).getParcelableExtra("baseprice");
        assertEquals(299.0, p.getFRIDAY(), 0);
        // Saturday keeps 258, so only the tapped day's price was sent.
        assertEquals(258.0, p.getSATURDAY(), 0);
    }

    /** A price the server rejects, or a failed request, leaves the old price in the grid. */
    @Test
    public void weekdayPriceKeptWhenUpdateFails() throws Exception {
        // The intent is built while the server is still running; it is reused after the stop
        // below, when building a new one would fail.
        Intent week = weekdayIntent(0);
        // Room 99 has no room type on the server, which answers with "房型不存在", and the grid keeps
        // 228.
        AbsListView grid = start(WeekdayPriceActivity.class, new Intent(week).putExtra("roomid", 99))
                .findViewById(R.id.gv_weekday_price);
        typePrice(grid, 4, "299");
        waitFor(() -> "房型不存在".equals(ShadowToast.getTextOfLatestToast()) && "228/晚".equals(cell(grid, 4)));
        // With the server stopped the request itself fails, which brings the network toast instead
        // of a server message.
        server.stop();
        AbsListView grid2 = start(WeekdayPriceActivity.class, week).findViewById(R.id.gv_weekday_price);
        typePrice(grid2, 4, "299");
        waitFor(() -> "网络不给力,请稍后重试".equals(ShadowToast.getTextOfLatestToast()) && "228/晚".equals(cell(grid2, 4)));
    }

    /** A price that is not a number is refused with a toast; the dialog stays and the grid keeps the old price. */
    @Test
    public void weekdayPriceRejectsNonNumber() throws Exception {
        AbsListView grid = start(WeekdayPriceActivity.class, weekdayIntent(0)).findViewById(R.id.gv_weekday_price);
        // "2x9" is refused on the device with a toast; the dialog stays and no request is made.
        AlertDialog d = typePrice(grid, 4, "2x9");
        assertEquals("请输入正确的价格", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        assertEquals("228/晚", cell(grid, 4));
    }

    /** The rooms and holiday dates reach HolidayPriceActivity; a typed price is saved for those dates. */
    @Test
    public void holidayPriceIsSaved() throws Exception {
        HotelManagerActivity h = start(HotelManagerActivity.class);
        ExpandableListAdapter ad = ((ExpandableListView) h.findViewById(R.id.elv_room_list)).getExpandableListAdapter();
        // Waiting for the dialog to close as well as for three groups lets the room load finish
        // before the tap.
        waitFor(() -> ad.getGroupCount() == 3 && !ShadowDialog.getLatestDialog().isShowing());
        h.findViewById(R.id.tv_holiday_price).performClick();
        Intent[] started = new Intent[1];
        // The start is awaited because it happens after the tap's work finishes; the array lets
        // the lambda hand back the intent it found.
        waitFor(() -> (started[0] = shadowOf(h).getNextStartedActivity()) != null);
        String d1 = LocalDate.now().plusDays(14).toString(), d2 = LocalDate.now().plusDays(15).toString();
        // The holiday dates are 14 and 15 days after today in ISO form, each followed by a comma,
        // e.g. dates d1 and d2 give "d1,d2,".
        assertEquals(d1 + "," + d2 + ",", started[0].getStringExtra("dates"));
        // The parcel round trip means the extras must survive being written and read back as a
        // real start would need.
        HolidayPriceActivity p = start(HolidayPriceActivity.class, parcelled(started[0]));
        ListView lv = p.findViewById(R.id.lv_holiday_price);
        assertEquals(3, lv.getCount());
        View row = lv.getChildAt(1);
        assertEquals("大床房", ((TextView) row.findViewById(R.id.tv_room_title)).getText().toString());
        EditText et = row.findViewById(R.id.et_holiday_set);
        // A touch is sent before typing, as a user's tap would come first; the save button is then
        // expected to be visible.
        et.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        et.setText("399");
        View save = p.findViewById(R.id.tv_save);
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        waitFor(() -> "设置价格成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(p.isFinishing());
        JSONArray cal = JSON.parseArray(fetch(p, false));
        assertEquals(2, cal.size());
        for (int i = 0; i < 2; i++) {
            JSONObject day = cal.getJSONObject(i);
            assertEquals(i == 0 ? d1 : d2, day.getString("date"));
            // Keys in "price" are room ids as strings: room 2 now has 399 on both dates, and room
            // 1 keeps its 298.
            assertEquals(399, day.getJSONObject("price").getIntValue("2"));
            assertEquals(298, day.getJSONObject("price").getIntValue("1"));
        }
    }

    /** From the accounting tab: add, rename and delete a room; a number already used shows the stand-in's message. */
    @Test
    public void roomManagerAddRenameDelete() throws Exception {
        MainActivityNew m = start(MainActivityNew.class);
        // The room manager button lives on the accounting tab, so the tab is switched and the
        // looper idled before the button is tapped.
        m.findViewById(R.id.radio_button_accounting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        m.findViewById(R.id.btn_room_manage).performClick();
        RoomManagerActivity a = start(RoomManagerActivity.class, next(m, RoomManagerActivity.class));
        ListView lv = a.findViewById(R.id.lv_rooms);
        // The hotel starts with five rooms, the first being 101 of type 标准间.
        waitFor(() -> lv.getCount() == 5);
        assertEquals("101 标准间", row(lv, 0));
        // Type index 2 is 豪华套房, the third room type.
        Dialog d = addDialog(a, "401", 2);
        d.findViewById(R.id.text_sure).performClick();
        waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()) && lv.getCount() == 6);
        assertFalse(d.isShowing());
        assertEquals("401 豪华套房", row(lv, 5));

        // addDialog returns the latest dialog; d showing again below shows that the screen reuses
        // one dialog for add, edit and delete.
        addDialog(a, "101", 0).findViewById(R.id.text_sure).performClick();
        // Room number 101 already exists, so the server refuses it with its message, the dialog
        // stays open and the count stays at six.
        waitFor(() -> "房间号101已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(d.isShowing());
        assertEquals(6, lv.getCount());

        // Tapping a row opens the same dialog prefilled for editing that room.
        clickItem(lv, 5);
        EditText no = d.findViewById(R.id.edit_roomNo);
        assertEquals("401", no.getText().toString());
        no.setText("402");
        d.findViewById(R.id.text_sure).performClick();
        waitFor(() -> "编辑成功".equals(ShadowToast.getTextOfLatestToast()) && "402 豪华套房".equals(row(lv, 5)));

        clickItem(lv, 5);
        // Deleting from the edit dialog brings the count back to five, and no remaining row starts
        // with 402.
        d.findViewById(R.id.text_delete).performClick();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && lv.getCount() == 5);
        for (int i = 0; i < 5; i++) {
            assertFalse(row(lv, i).startsWith("402"));
        }
    }

    /** A hotel whose last room is deleted gets no roomList key; the list shows empty. */
    @Test
    public void roomManagerWithoutRooms() throws Exception {
        RoomManagerActivity a = start(RoomManagerActivity.class);
        ListView lv = a.findViewById(R.id.lv_rooms);
        waitFor(() -> lv.getCount() == 5);
        // Row 0 is deleted five times; each pass waits until n rooms remain before the next tap.
        for (int n = 4; n >= 0; n--) {
            clickItem(lv, 0);
            ShadowDialog.getLatestDialog().findViewById(R.id.text_delete).performClick();
            // n changes in the loop, so a final copy is taken for the lambda.
            int left = n;
            waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && lv.getCount() == left);
        }
        // After the last delete the server's reply has no roomList key, and the list must still
        // end with zero rows.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, lv.getCount());
    }

    /** Add local pictures, delete a server one in the preview, pick a cover, save; /hotel/picture shows it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photosAreSaved() throws Exception {
        // Registers MediaStub under the media store authority, so media queries and inserts made
        // through the content resolver reach its rows.
        Robolectric.setupContentProvider(MediaStub.class, MediaStore.AUTHORITY);
        for (int i = 0; i < 3; i++) {
            File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "p" + i + ".png");
            // Each PNG is 1600x1200; assertSize later expects the uploaded copies at 800x600.
            ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "png", f);
            ContentValues v = new ContentValues();
            v.put(MediaStore.Images.ImageColumns.DATA, f.getPath());
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        }
        PostPhotoActivity a = start(PostPhotoActivity.class);
        AbsListView grid = a.findViewById(R.id.gv_phote_list);
        // Three cells at the start: two server pictures at positions 0 and 1, and the tile at
        // position 2 that opens the local picker.
        waitFor(() -> grid.getCount() == 3);
        int gone = picture(grid, 0).getPictureId(), kept = picture(grid, 1).getPictureId();
        // The old cover is kept to prove afterwards that a new one was saved.
        String oldCover = JSON.parseObject(fetch(a, true)).getString("cover");

        clickItem(grid, 2);
        pick(a, next(a, ScanLocalPicsActivity.class), 7, 0, 1);
        // Two local pictures are added, making four pictures plus the tile; position 0 is now a
        // local file on disk.
        assertEquals(5, grid.getCount());
        assertTrue(new File(picture(grid, 0).getThumUrl()).exists());

        clickItem(grid, 2);
        Intent scan = next(a, ScanPicsActivity.class);
        ScanPicsActivity s = start(ScanPicsActivity.class, scan);
        // Position 2 now holds the first server picture, shown as "3/4" in the preview; deleting
        // it leaves three pictures, and the preview shows "1/3".
        assertEquals("3/4", ((TextView) s.findViewById(R.id.pic_index)).getText().toString());
        s.findViewById(R.id.del_pic).performClick();
        assertEquals("1/3", ((TextView) s.findViewById(R.id.pic_index)).getText().toString());
        s.findViewById(R.id.back).performClick();
        // The preview's result is handed back to the photo screen as the system would deliver it,
        // and the grid drops to four cells with the kept picture at position 2.
        shadowOf(a).receiveResult(scan, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        assertEquals(4, grid.getCount());
        assertEquals(kept, picture(grid, 2).getPictureId());

        a.findViewById(R.id.cover_pic).performClick();
        // Only one cover may be chosen: of the two thumbs tapped, the second is reverted with a
        // toast and one path is returned.
        pick(a, next(a, ScanLocalPicsActivity.class), 1, 2, 0);
        a.findViewById(R.id.tv_save).performClick();
        waitFor(a::isFinishing);

        // A fresh photo screen is started only as a Context for fetch, which reads what the server
        // saved.
        JSONObject data = JSON.parseObject(fetch(start(PostPhotoActivity.class), true));
        String cover = data.getString("cover");
        assertNotEquals(oldCover, cover);
        assertSize(cover);
        JSONArray pics = data.getJSONArray("pictures");
        assertEquals(3, pics.size());
        // The kept server picture comes first, followed by the two uploads; neither upload reuses
        // the deleted picture's id.
        assertEquals(kept, pics.getJSONObject(0).getIntValue("pictureId"));
        for (int i = 1; i < 3; i++) {
            assertNotEquals(gone, pics.getJSONObject(i).getIntValue("pictureId"));
            assertSize(pics.getJSONObject(i).getString("pictureUrl"));
        }
    }

    // ---- helpers ----

    /** Hotel manager: taps a group's "周末特价" row; returns the intent started. */
    private Intent weekdayIntent(int group) throws Exception {
        // Each call starts a new hotel manager that loads from the server, so the intent's
        // "baseprice" extra shows the prices stored at that moment.
        HotelManagerActivity h = start(HotelManagerActivity.class);
        ExpandableListAdapter ad = ((ExpandableListView) h.findViewById(R.id.elv_room_list)).getExpandableListAdapter();
        waitFor(() -> ad.getGroupCount() == 3);
        return clickChild(h, group);
    }

    private static Intent clickChild(HotelManagerActivity h, int group) {
        ExpandableListView elv = h.findViewById(R.id.elv_room_list);
        // The group must be expanded, and the looper idled, before its child row exists in the
        // flattened list.
        elv.expandGroup(group);
        shadowOf(Looper.getMainLooper()).idle();
        // The packed group and child position is turned into the flat list position that clickItem
        // needs.
        clickItem(elv, elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0)));
        return next(h, WeekdayPriceActivity.class);
    }

    /** Weekday grid: taps a day, types the price and presses OK; returns the price dialog. */
    private static AlertDialog typePrice(AbsListView grid, int day, String price) {
        clickItem(grid, day);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.et_dialog_set)).setText(price);
        d.findViewById(R.id.bt_dialog_ok).performClick();
        // Idling runs work the OK click posted to the main looper; a server reply may still come
        // later, so callers wait for it.
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    private static String cell(AbsListView grid, int i) {
        // Reads a laid-out child, so cell i must be on screen and the grid must start at position
        // 0.
        return ((TextView) grid.getChildAt(i).findViewById(R.id.tv_content)).getText().toString();
    }

    private static void clickItem(AbsListView v, int pos) {
        // getChildAt only counts visible children, so the adapter position is offset by the first
        // visible one.
        v.performItemClick(v.getChildAt(pos - v.getFirstVisiblePosition()), pos, v.getItemIdAtPosition(pos));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Delivers the intent as the system does, through a Parcel. */
    private static Intent parcelled(Intent in) {
        Parcel p = Parcel.obtain();
        in.writeToParcel(p, 0);
        // Reading starts from where the data position points, so it is reset to the start first.
        p.setDataPosition(0);
        Intent out = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return out;
    }

    private static String row(ListView lv, int i) {
        View v = lv.getAdapter().getView(i, null, lv);
        // Gives "number type", e.g. "101 标准间".
        return ((TextView) v.findViewById(R.id.text_roomNo)).getText() + " "
                + ((TextView) v.findViewById(R.id.text_roomTypeName)).getText();
    }

    /** Taps "add", types the number and ticks the type box; returns the room dialog. */
    private static Dialog addDialog(RoomManagerActivity a, String no, int type) throws Exception {
        a.findViewById(R.id.btn_addromm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        LinearLayout types = d.findViewById(R.id.ll_type_list);
        // The type list must be filled before ticking; its six children hold the three types, with
        // the check for type t in child 2*t, e.g. type 2 in child 4.
        waitFor(() -> types.getChildCount() == 6);
        ((EditText) d.findViewById(R.id.edit_roomNo)).setText(no);
        types.getChildAt(2 * type).findViewById(R.id.check).performClick();
        return d;
    }

    private static PicturesEntity picture(AbsListView grid, int i) {
        return (PicturesEntity) grid.getItemAtPosition(i);
    }

    /** Ticks thumbs in the local picker (past max: reverted), confirms, hands the result back. */
    private static void pick(Activity from, Intent pick, int max, int... thumbs) throws Exception {
        // Checks the largest number of pictures the calling screen allows to be picked.
        assertEquals(max, pick.getIntExtra("maxNeedCounts", 0));
        ScanLocalPicsActivity p = start(ScanLocalPicsActivity.class, pick);
        AbsListView g = p.findViewById(R.id.pic_list);
        // The picker lists the three images that MediaStub holds.
        assertEquals(3, g.getCount());
        for (int t : thumbs) {
            g.getChildAt(t).findViewById(R.id.thumb_pic).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Taps beyond max are reverted, so only min(max, taps) stay ticked: max 1 with two taps
        // gives 1.
        int n = Math.min(max, thumbs.length);
        assertEquals(n + "/" + max, ((TextView) p.findViewById(R.id.pic_counts)).getText().toString());
        if (thumbs.length > max) {
            assertEquals("最多只能选" + max + "张哦", ShadowToast.getTextOfLatestToast());
        }
        p.findViewById(R.id.confrim_pic).performClick();
        waitFor(p::isFinishing);
        assertEquals(n, shadowOf(p).getResultIntent().getParcelableArrayListExtra("selPaths").size());
        // Passes the picker's result to the calling screen through the request intent it started
        // with.
        shadowOf(from).receiveResult(pick, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
    }

    /** The stand-in's file at url is a resized copy: 1600x1200 halved to 800x600. */
    private static void assertSize(String url) throws Exception {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Only the header is decoded, so just outWidth and outHeight are filled and no bitmap is
        // built.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(new URL(url).openStream(), null, o);
        assertEquals(800, o.outWidth);
        assertEquals(600, o.outHeight);
    }

    /** "data" of /hotel/picture or /room/priceCalendar, through the app's request code. */
    private static String fetch(Activity a, boolean pictures) throws Exception {
        String[] out = new String[1];
        // The callback writes into a one-element array, which the lambda can reach; failed does
        // nothing, so a failed request shows up as the waitFor timeout.
        ApiCallBack cb = new ApiCallBack() {
            @Override
            public void completed(String result) {
                out[0] = result;
            }

            @Override
            public void failed(int code, String message) {
            }
        };
        if (pictures) {
            new RequestDataApiImpl(a).getHotelPictures(cb);
        } else {
            new RequestDataApiImpl(a).getPriceCalendar(cb);
        }
        waitFor(() -> out[0] != null);
        // Returns the "data" field of the reply as a JSON string for the caller to parse.
        return JSON.parseObject(out[0]).getString("data");
    }

    /** The device's media store: images inserted by the test, each row a real file path. */
    public static class MediaStub extends ContentProvider {
        private final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            // Each row holds an id, the file path and a bucket name; the id is the new row count,
            // so ids start at 1.
            rows.add(new Object[]{rows.size() + 1, v.getAsString(MediaStore.Images.ImageColumns.DATA), "Camera"});
            // The returned URI ends in the same id as the new row.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Projection, selection, arguments and sort order are ignored: every query gets all
            // rows with these three columns.
            MatrixCursor c = new MatrixCursor(new String[]{"_id", MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME});
            for (Object[] r : rows) {
                c.addRow(r);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String selection, String[] args) {
            return 0;
        }
    }

    /** The holiday price title bar has the other screens' blue, so its title and 保存 show. */
    @Test
    public void holidayTitleBarIsBlue() {
        // An empty roomBeans list is enough to start the screen; the cast below fails unless the
        // title background is a ColorDrawable.
        HolidayPriceActivity p = start(HolidayPriceActivity.class, new Intent().putExtra("roomBeans", new ArrayList<RoomBean>()));
        assertEquals(p.getResources().getColor(R.color.blue_51babb),
                ((ColorDrawable) p.findViewById(R.id.holiday_price_title).getBackground()).getColor());
    }
}
