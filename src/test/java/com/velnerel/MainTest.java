/*
 * Exercises the logged-in main screen and the screens it leads to under Robolectric: tab
 * switching, the home figures and tiles, the Me tab, the picture and signature editors, the about
 * page and the version prompt. It also covers the older MainActivity dashboard with
 * SettingActivity, and the cache in HomeCountProtocol. Tests act on views found by id, run pending
 * main-looper work after each click with idle, and poll with waitFor for replies from `server`.
 * Figures are read as baselines and compared after `server` records a payment or order, so the
 * assertions hold whatever the starting totals are. Log lines counted by tag show whether the
 * update, feedback and alias calls ran.
 */
package com.velnerel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.*;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.velnerel.activity.*;
import com.velnerel.bean.HomeCount;
import com.velnerel.bean.User;
import com.velnerel.content.Constants;
import com.velnerel.content.MySession;
import com.velnerel.network.HomeCountProtocol;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

/** Main screen (tabs, home, me), profile, about, version check, old dashboard and settings, HomeCountProtocol. */
public class MainTest extends AppTest {
    private static final String HOTEL = "西湖畔精品酒店", DESC = "宾至如归，欢迎光临";

    /** The device's media store: one image row (its file path) per insert. */
    public static class Media extends ContentProvider {
        /**
         * Single-column cursor shared by all queries; rows build up for the life of this provider
         * instance.
         */
        private final MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        public boolean onCreate() { return true; }
        /**
         * Ignores every argument, so any query sees all inserted rows.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return rows; }
        public Uri insert(Uri u, ContentValues v) { rows.addRow(new Object[]{v.get(MediaStore.Images.Media.DATA)}); return u; }
        public String getType(Uri u) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Runs all pending main-looper tasks now, so fragment switches, dialogs and posted UI updates
     * caused by a click have happened before the next assertion.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }
    private static View root(Activity a) { return a.getWindow().getDecorView(); }
    private static String text(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }
    /**
     * Strips the currency sign so a label such as ¥128.50 parses to 128.5; any other non-numeric
     * text makes parseDouble throw.
     */
    private static double num(View root, int id) { return Double.parseDouble(text(root, id).replace("¥", "")); }
    /**
     * The fragment currently in the fl_content container, which the tabs swap.
     */
    private static Fragment shown(MainActivityNew m) { return m.getFragmentManager().findFragmentById(R.id.fl_content); }
    /**
     * next(from, cls) yields the intent from started for cls; its serialized "user" extra is read
     * as a User.
     */
    private static User user(Activity from, Class<?> cls) { return (User) next(from, cls).getSerializableExtra("user"); }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    private static int logged(String tag, String msg) {
        int n = 0;
        // Counts the log lines under tag whose message equals msg exactly, so repeated calls can
        // be told apart.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) n += item.msg.equals(msg) ? 1 : 0;
        return n;
    }

    /** Clicks each view and checks the screen it starts. */
    private static void opens(Activity a, View root, Object... idThenClass) {
        // Arguments come in pairs: an Integer view id at each even index, followed by the expected
        // activity class. Each click is checked with next before the following one.
        for (int k = 0; k < idThenClass.length; k += 2) {
            click(root, (Integer) idThenClass[k]);
            next(a, (Class<?>) idThenClass[k + 1]);
        }
    }

    /**
     * Each test gets a logged-in session before MainActivityNew is built.
     */
    private MainActivityNew main() {
        login();
        return start(MainActivityNew.class);
    }

    /** Shows the tab anew (by way of another) and waits for its reply to set `expected` under waitId. */
    private static View tab(MainActivityNew m, int away, int id, int waitId, String expected) throws Exception {
        click(root(m), away);
        click(root(m), id);
        // The view is taken from whichever fragment now sits in fl_content, after idle has applied
        // the switch.
        View v = shown(m).getView();
        waitFor(() -> text(v, waitId).equals(expected));
        return v;
    }

    private static View home(MainActivityNew m) throws Exception {
        // Ready once the title shows the hotel name, which comes with the home reply.
        return tab(m, R.id.radio_button_me, R.id.radio_button_hotel, R.id.text_title, HOTEL);
    }

    private static View me(MainActivityNew m) throws Exception {
        // Ready once the user name label shows PHONE.
        return tab(m, R.id.radio_button_hotel, R.id.radio_button_me, R.id.user_name, PHONE);
    }

    @Test
    public void tabsSwapFragments() throws Exception {
        MainActivityNew m = main();
        // After start, the hotel tab and its fragment are the default.
        assertTrue(shown(m) instanceof HomeActivityFragment);
        assertTrue(((RadioButton) m.findViewById(R.id.radio_button_hotel)).isChecked());
        click(root(m), R.id.radio_button_accounting);
        assertTrue(shown(m) instanceof KeepAccountsActivityFragment);
        click(root(m), R.id.radio_button_me);
        assertTrue(shown(m) instanceof MeActivityFragment);
        click(root(m), R.id.radio_button_hotel);
        assertTrue(shown(m) instanceof HomeActivityFragment);
    }

    @Test
    public void homeShowsTodayFiguresAndOpensTiles() throws Exception {
        MainActivityNew m = main();
        View home = home(m);
        // Baselines are read first, so the checks below are differences. A direct payment of 200
        // with subsidy 15 must raise turnover by 200, subsidy by 15 and the direct-pay count by 1.
        double turnover = num(home, R.id.txt_todayTurnover_value), subsidy = num(home, R.id.txt_todaySubsidy_value);
        double pays = num(home, R.id.rr_directPayOrder_value), bookings = num(home, R.id.rr_bookingOrder_value);
        // The page-view figure is a fixed value and is compared as text.
        assertEquals("128", text(home, R.id.rr_pageView_value));
        server.payDirectPay("王五", "13900000001", 200, 15);
        // Shown again so the home fragment reloads its figures.
        home = home(m);
        assertEquals(turnover + 200, num(home, R.id.txt_todayTurnover_value), 0.01);
        assertEquals(subsidy + 15, num(home, R.id.txt_todaySubsidy_value), 0.01);
        assertEquals(pays + 1, num(home, R.id.rr_directPayOrder_value), 0);
        // A new booking must raise the booking count by one.
        server.placeOrder(1, 1, 1, 1, "赵六", "13900000002", "");
        home = home(m);
        assertEquals(bookings + 1, num(home, R.id.rr_bookingOrder_value), 0);

        opens(m, home, R.id.ll_Harvest_today_top, TodayStatisticsActivity.class,
                R.id.nearby_tourist, NearGuestListActivity.class, R.id.order_manage, OrderListFragmentActivity.class,
                R.id.shop_decoration, HotelManagerActivity.class, R.id.statistical_analysis, StatisticsPageActivity.class,
                R.id.customer_management, CustomerManageActivity.class,
                R.id.btn_top_information, MessageCenterActivity.class, R.id.btn_QRCode, ZxingQRCodeActivity.class);
        // Both order tiles open the same list activity and differ by pageIndex: 0 for direct
        // payments, 1 for bookings.
        click(home, R.id.rr_directPayOrder);
        assertEquals(0, next(m, TodayOrderListFragmentActivity.class).getIntExtra("pageIndex", 0));
        click(home, R.id.rr_bookingOrder);
        assertEquals(1, next(m, TodayOrderListFragmentActivity.class).getIntExtra("pageIndex", 0));
        click(home, R.id.room_price);
        // The room-price tile asks for confirmation first; accepting it starts a call intent to
        // the fixed number.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent call = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
        // The empty-room tile starts no activity; it switches to the accounting tab and checks
        // that tab's radio button.
        click(home, R.id.rr_emptyRoom);
        assertTrue(shown(m) instanceof KeepAccountsActivityFragment);
        assertTrue(((RadioButton) m.findViewById(R.id.radio_button_accounting)).isChecked());
    }

    @Test
    public void versionCheck() throws Exception {
        // A forced update: its dialog must appear after start, and declining it finishes the
        // activity.
        server.setVersion("MUST_UPDATE", "请升级到2.0版本");
        MainActivityNew m = main();
        // Polls because the version reply arrives after MainActivityNew is built; the dialog title
        // identifies the forced-update prompt.
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && "重要更新".equals(String.valueOf(shadowOf(d).getTitle()));
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请升级到2.0版本", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(m.isFinishing());
        // A forced update is handled by the dialog alone; no optional-update offer has been
        // logged.
        assertEquals(0, logged("UmengUpdateAgent", "update offered"));
        // With an optional update, a fresh main screen offers it exactly once.
        server.setVersion("OPTIONAL_UPDATE", "");
        main();
        waitFor(() -> logged("UmengUpdateAgent", "update offered") == 1);
    }

    @Test
    public void meTabShowsAccountAndItsEntries() throws Exception {
        MainActivityNew m = main();
        View me = me(m);
        // The version label shown on the Me tab.
        assertEquals("V1.0", text(me, R.id.version));
        click(me, R.id.head_pic);
        // The profile screen receives the account as a User extra, and its description equals
        // DESC.
        assertEquals(DESC, user(m, UserMessageActivity.class).getDescription());
        opens(m, me, R.id.about_us, AboutUsActivity.class, R.id.change_pwd, ChangePasswordActivity.class);
        click(me, R.id.feed_back);
        // One feedback log line after one click on the feedback entry.
        assertEquals(1, logged("FeedbackAgent", "startFeedbackActivity"));
        server.setVersion("OPTIONAL_UPDATE", "");
        click(me, R.id.update_layout);
        // A manual update check offers the optional update.
        waitFor(() -> logged("UmengUpdateAgent", "update offered") == 1);
        click(me, R.id.exit);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The exit confirmation uses its own layout, so its message is read from dialog_msg.
        assertEquals("是否退出登录", text(dialog.getWindow().getDecorView(), R.id.dialog_msg));
        // Agreeing logs out, starts LoginActivity and finishes the main screen.
        click(dialog.getWindow().getDecorView(), R.id.agree_btn);
        next(m, LoginActivity.class);
        assertFalse(MySession.getInstance().isLogin());
        assertTrue(m.isFinishing());
    }

    @Test
    public void headPictureIsPickedResizedAndUploaded() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), "head.png");
        // A 1200×900 PNG written into app storage, the only picture the picker will find.
        ImageIO.write(new BufferedImage(1200, 900, BufferedImage.TYPE_INT_RGB), "png", file);
        // Registered under the media authority so the picker's image query reaches Media; the
        // insert below adds the file's path as its single row.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getPath());
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);

        MainActivityNew m = main();
        click(me(m), R.id.head_pic);
        UserMessageActivity profile = start(UserMessageActivity.class, next(m, UserMessageActivity.class));
        click(root(profile), R.id.user_msg_head_view);
        Intent pick = next(profile, ScanLocalPicsActivity.class);
        // The profile asks for exactly one picture, so choosing one brings the count to 1/1.
        assertEquals(1, pick.getIntExtra("maxNeedCounts", 0));
        ScanLocalPicsActivity scan = start(ScanLocalPicsActivity.class, pick);
        // Clicks the thumbnail inside the first grid cell.
        click(((GridView) scan.findViewById(R.id.pic_list)).getChildAt(0), R.id.thumb_pic);
        assertEquals("1/1", text(root(scan), R.id.pic_counts));
        click(root(scan), R.id.confrim_pic);
        waitFor(scan::isFinishing);
        // Hands the picker's result intent to the profile as the reply to pick. The wait below
        // ends once the session records a changed head picture.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        waitFor(() -> MySession.getInstance().isChangeHead());

        View me = me(m);
        click(me, R.id.head_pic);
        // The new picture URL comes with the account that the Me tab passes to the profile.
        String url = user(m, UserMessageActivity.class).getPicture();
        assertTrue(url.startsWith(server.baseUrl()));
        BufferedImage sent = ImageIO.read(new URL(url));  // the PNG halved to fit 1000
        // Both sides shrink by the same factor: 1200 to 600 and 900 to 450, keeping the 4:3 shape.
        assertEquals(600, sent.getWidth());
        assertEquals(450, sent.getHeight());
        waitFor(() -> {  // the me tab shows it (not the square placeholder)
            Object d = ((ImageView) me.findViewById(R.id.head_pic)).getDrawable();
            // Anything other than a BitmapDrawable counts as not yet shown.
            Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
            return b != null && b.getWidth() != b.getHeight();
        });
    }

    @Test
    public void signatureIsEditedAndSaved() throws Exception {
        MainActivityNew m = main();
        click(me(m), R.id.head_pic);
        // Built as a controller so the profile can be paused and resumed later to show the saved
        // signature.
        ActivityController<UserMessageActivity> profile =
                Robolectric.buildActivity(UserMessageActivity.class, next(m, UserMessageActivity.class)).setup();
        View page = root(profile.get());
        assertEquals(DESC, text(page, R.id.user_desc_tv));
        click(page, R.id.user_desc_view);
        // The editor opens filled with the current signature.
        UserDescChangeActivity editor = start(UserDescChangeActivity.class, next(profile.get(), UserDescChangeActivity.class));
        EditText desc = (EditText) editor.findViewById(R.id.user_desc_edit);
        assertEquals(DESC, desc.getText().toString());
        desc.setText("湖景房八折");
        // After the new five-character text, the counter reads 45.
        assertEquals("45", text(root(editor), R.id.desc_num));
        click(root(editor), R.id.tv_save);
        // Saving finishes the editor once the reply arrives, and shows a completion toast.
        waitFor(editor::isFinishing);
        assertEquals("更新完成", ShadowToast.getTextOfLatestToast());
        // Pausing and resuming makes the profile show the saved text in the same page view.
        profile.pause().resume();
        assertEquals("湖景房八折", text(page, R.id.user_desc_tv));
        click(page, R.id.user_desc_view);
        editor = start(UserDescChangeActivity.class, next(profile.get(), UserDescChangeActivity.class));
        assertEquals("湖景房八折", text(root(editor), R.id.user_desc_edit));
        // The Me tab reloads the account, so the next profile intent carries the new signature.
        click(me(m), R.id.head_pic);
        assertEquals("湖景房八折", user(m, UserMessageActivity.class).getDescription());
    }

    @Test
    public void aboutPageAndEnvironmentSwitch() throws Exception {
        login();
        AboutUsActivity about = start(AboutUsActivity.class);
        // The web view loads the fixed about-us URL.
        assertEquals(Constants.ABOUT_US_URL, shadowOf((WebView) about.findViewById(R.id.web_view)).getLastLoadedUrl());
        click(root(about), R.id.change_even);
        // Without a wired headset, the environment switch shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        ((AudioManager) about.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        // With a wired headset reported as on, the same click opens the switch dialog.
        click(root(about), R.id.change_even);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View box = dialog.getWindow().getDecorView();
        // The custom option reveals the URL field.
        click(box, R.id.custom_btn);
        EditText url = (EditText) box.findViewById(R.id.custom_text);
        assertEquals(View.VISIBLE, url.getVisibility());
        url.setText("http://127.0.0.1:8080/app-server");
        click(box, R.id.confirm);
        // Confirming replaces the base URL used for later requests, logs out and closes the
        // dialog.
        assertEquals("http://127.0.0.1:8080/app-server", Constants.BASE_URL);
        assertFalse(MySession.getInstance().isLogin());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void oldDashboardAndSettings() throws Exception {
        login();
        server.setVersion("OPTIONAL_UPDATE", "");
        // The older dashboard is built as a controller so pause and resume can make it reload its
        // figures.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View page = root(main);
        waitFor(() -> logged("UmengUpdateAgent", "update offered") == 1);  // after the first /home
        // The title holds the hotel name once the first reply is in.
        assertEquals(HOTEL, text(page, R.id.tv_title));
        double turnover = num(page, R.id.tv_todayTurnover_number), subsidy = num(page, R.id.tv_todaysubsidy_number);
        double orders = num(page, R.id.tv_order_number), bookings = num(page, R.id.book_order_number);
        // A payment of 88.5 with subsidy 6. The wait below ends when subsidy is up by 6, and
        // turnover must then be up by 88.5, within 0.001.
        server.payDirectPay("王五", "13900000001", 88.5, 6);
        controller.pause().resume();
        waitFor(() -> num(page, R.id.tv_todaysubsidy_number) == subsidy + 6);
        assertEquals(turnover + 88.5, num(page, R.id.tv_todayTurnover_number), 0.001);
        server.placeOrder(1, 1, 1, 1, "赵六", "13900000002", "");
        // A booking must raise both the order count and the booking count by one.
        controller.pause().resume();
        waitFor(() -> num(page, R.id.tv_order_number) == orders + 1);
        assertEquals(bookings + 1, num(page, R.id.book_order_number), 0);
        // Each figure and tile on the dashboard, then the back and setting buttons, must start the
        // listed screen; both money figures open the same statistics screen.
        opens(main, page, R.id.tv_order_number, TodayOrderListFragmentActivity.class,
                R.id.book_order_number, BookingOrderActivity.class,
                R.id.tv_todayTurnover_number, TodayStatisticsActivity.class,
                R.id.tv_todaysubsidy_number, TodayStatisticsActivity.class,
                R.id.main_guest_view, NearGuestListActivity.class, R.id.main_order_view, CustomerManageActivity.class,
                R.id.main_hotel_view, HotelManagerActivity.class, R.id.main_stat_view, StatisticsPageActivity.class,
                R.id.main_message_view, MessageCenterActivity.class, R.id.main_phone_view, OrderListFragmentActivity.class,
                R.id.bt_back, ZxingQRCodeActivity.class, R.id.bt_setting, SettingActivity.class);

        SettingActivity setting = start(SettingActivity.class);
        View rows = root(setting);
        // Polls until the settings page shows the hotel name, then checks the account and version
        // labels.
        waitFor(() -> text(rows, R.id.user_name).equals(HOTEL));
        assertEquals("帐号：" + PHONE, text(rows, R.id.user_code));
        assertEquals("版本： 1.0", text(rows, R.id.version_tv));
        opens(setting, rows, R.id.change_pwd_view, ChangePasswordActivity.class,
                R.id.about_us_view, AboutUsActivity.class);
        click(rows, R.id.user_msg_view);
        assertEquals(DESC, user(setting, UserMessageActivity.class).getDescription());
        click(rows, R.id.check_update_view);
        // Two offers in total: the first came from starting the dashboard, the second from this
        // check.
        waitFor(() -> logged("UmengUpdateAgent", "update offered") == 2);
        click(rows, R.id.feed_back_view);
        assertEquals(1, logged("FeedbackAgent", "startFeedbackActivity"));
        // Logging out from settings goes through a confirmation dialog with the same agree_btn as
        // on the Me tab.
        click(rows, R.id.login_out);
        click(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.agree_btn);
        assertEquals(1, logged("JPushInterface", "alias "));  // the JPush alias is cleared
        next(setting, LoginActivity.class);
        assertFalse(MySession.getInstance().isLogin());
        assertTrue(setting.isFinishing());
    }

    @Test
    public void homeCountProtocolCachesTheReply() throws Exception {
        login();
        HomeCountProtocol protocol = new HomeCountProtocol();
        // The first load finds no cache and returns null; the reply is then written to the cache
        // file home0.
        assertNull(protocol.load(0));
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "home0");
        waitFor(cache::exists);
        // Once the file exists, load answers from it.
        HomeCount first = protocol.load(0);
        assertTrue(first.getTodayTurnover() > 0);
        // A new order leaves the loaded count unchanged, so load returns the cached reply rather
        // than a fresh one.
        server.placeOrder(1, 1, 1, 1, "赵六", "13900000002", "");
        assertEquals(first.getTodayOrder(), protocol.load(0).getTodayOrder());
    }
}
