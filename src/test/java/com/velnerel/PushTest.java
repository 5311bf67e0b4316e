/*
 * Drives the app's JPush handling under Robolectric: push broadcasts a JPush action carrying a
 * JSON extras string, and the tests check which screen each tapped push leads to, that a received
 * notice lands in the local Message table and the message center, and that a booking-intention
 * push toggles the home screen's red dot. A tapped push passes through MainActivityNew first, so
 * tap asserts that hop before following it to the push's own screen. A last test feeds camera
 * preview frames to the scanner. The tests use login, start, next, waitFor and server from
 * AppTest.
 */
package com.velnerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.velnerel.activity.BillDescActivity;
import com.velnerel.activity.BillStatisticsActivity;
import com.velnerel.activity.LoginActivity;
import com.velnerel.activity.MainActivity;
import com.velnerel.activity.MainActivityNew;
import com.velnerel.activity.MessageCenterActivity;
import com.velnerel.activity.NearGuestListActivity;
import com.velnerel.activity.NearGuestSerActivity;
import com.velnerel.activity.OrderInfoActivity;
import com.velnerel.activity.ZxingQRCodeActivity;
import com.velnerel.content.MySession;
import com.velnerel.util.DatabaseUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;

public class PushTest extends AppTest {

    /** Plays the push service: broadcasts a JPush action with the push's JSON extras. */
    private static void push(String action, String extras) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(action).putExtra(JPushInterface.EXTRA_EXTRA, extras));
        // Idling the main looper runs the broadcast's receivers before push returns, so callers
        // can check started activities or stored rows right after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tapped push: the receiver opens MainActivityNew, which opens the screen of the push. */
    private static Intent tap(String extras, Class<?> expected) {
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, extras);
        Application app = RuntimeEnvironment.getApplication();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivityNew.class.getName(), main.getComponent().getClassName());
        // The receiver starts the screen from a non-activity context, where Android requires
        // FLAG_ACTIVITY_NEW_TASK for the start to succeed.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The returned intent is the one MainActivityNew started for the expected screen, so
        // callers can read the push's ids from its extras.
        return next(start(MainActivityNew.class, main), expected);
    }

    @Test
    public void tappedPushOpensItsScreen() {
        login();
        tap("{\"notifyType\":\"notice\",\"noticeId\":1}", MessageCenterActivity.class);
        // Each notifyType picks a screen, and the id that type carries is passed on under the
        // extra the screen reads; e.g. newDirectPay's directPayId 5 arrives as the bill extra "5".
        assertEquals("3", tap("{\"notifyType\":\"newOrder\",\"orderId\":3}", OrderInfoActivity.class)
                .getStringExtra("orderId"));
        assertEquals("4", tap("{\"notifyType\":\"incomingOrder\",\"orderId\":4}", OrderInfoActivity.class)
                .getStringExtra("orderId"));
        assertEquals("5", tap("{\"notifyType\":\"newDirectPay\",\"directPayId\":5}", BillDescActivity.class)
                .getStringExtra("bill"));
        tap("{\"notifyType\":\"remittance\"}", BillStatisticsActivity.class);
        tap("{\"notifyType\":\"newBookIntention\"}", NearGuestListActivity.class);
        assertEquals("6", tap("{\"notifyType\":\"temporaryBookingOrder\",\"intentionId\":6}",
                NearGuestSerActivity.class).getStringExtra("intentionId"));
        // After logout the same newOrder push must lead to LoginActivity instead of the order
        // screen.
        MySession.getInstance().logout();
        tap("{\"notifyType\":\"newOrder\",\"orderId\":3}", LoginActivity.class);
    }

    @Test
    public void loggedOutMainOpensOnlyLogin() {
        Intent intent = new Intent().putExtra(JPushInterface.EXTRA_EXTRA, "{\"notifyType\":\"newOrder\",\"orderId\":3}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).create().get();
        next(main, LoginActivity.class);
        // Null here means MainActivity started nothing after the login screen, so the push's order
        // screen is not opened behind it.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void noticePushIsListedInMessageCenter() throws Exception {
        login();
        // RECEIVED rather than NOTIFICATION_OPENED: the notice is only delivered, not tapped, so
        // nothing starts and the row is written in the background, hence the waitFor on the
        // Message table.
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"notifyType\":\"notice\",\"noticeId\":1}");
        final DatabaseUtil db = new DatabaseUtil(RuntimeEnvironment.getApplication());
        waitFor(() -> db.getData("Message", null, null).size() == 1);
        MainActivityNew main = start(MainActivityNew.class);
        main.findViewById(R.id.btn_top_information).performClick();
        MessageCenterActivity center = start(MessageCenterActivity.class, next(main, MessageCenterActivity.class));
        ListView list = (ListView) center.findViewById(R.id.message_listview);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("春节期间平台服务费减半，欢迎上架更多房间。",
                ((TextView) row.findViewById(R.id.tv_message_content)).getText().toString());
        // The title shows the notice's time as yesterday at 09:00:00, and the expected text is
        // built from LocalDate.now() so the test does not fix a date.
        assertEquals(LocalDate.now().minusDays(1) + " 09:00:00",
                ((TextView) row.findViewById(R.id.tv_message_title)).getText().toString());
    }

    @Test
    public void intentionPushLightsRedDotUntilNearbyOpened() {
        login();
        MainActivityNew main = start(MainActivityNew.class);
        assertEquals(View.GONE, main.findViewById(R.id.guest_num).getVisibility());
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"notifyType\":\"newBookIntention\"}");
        // A fresh MainActivityNew is started so the dot is read from state saved by the receiver,
        // not from the old instance's views.
        main = start(MainActivityNew.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.guest_num).getVisibility());
        main.findViewById(R.id.nearby_tourist).performClick();
        next(main, NearGuestListActivity.class);
        // Opening the nearby list clears the dot on the current screen and, as the next line
        // checks, for a new instance too.
        assertEquals(View.GONE, main.findViewById(R.id.guest_num).getVisibility());
        assertEquals(View.GONE, start(MainActivityNew.class).findViewById(R.id.guest_num).getVisibility());
    }

    @Test
    public void scannerShowsQrCodeText() throws Exception {
        login();
        // The older MainActivity's bt_back also opens the scanner.
        MainActivity old = start(MainActivity.class);
        old.findViewById(R.id.bt_back).performClick();
        next(old, ZxingQRCodeActivity.class);
        MainActivityNew main = start(MainActivityNew.class);
        main.findViewById(R.id.btn_QRCode).performClick();
        ZxingQRCodeActivity scan = start(ZxingQRCodeActivity.class, next(main, ZxingQRCodeActivity.class));
        Camera camera = ReflectionHelpers.getField(scan, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Preview frames default to NV21, a full-size luminance plane followed by half as many
        // chroma bytes; e.g. a 640x480 preview needs 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // An all-255 frame is plain white with no code, so the scanner must stay open on it.
        java.util.Arrays.fill(frame, (byte) 255);
        shadowOf(camera).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(scan.isFinishing());
        BitMatrix code = new QRCodeWriter().encode("ORDER-8208", BarcodeFormat.QR_CODE, size.width, size.height);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Only the luminance plane, the first width*height bytes, is overwritten: dark
                // modules become 0 and light ones 255, which is what a QR decoder reads.
                frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();
        // A decoded frame shows its text in a toast and finishes the scanner.
        assertEquals("ORDER-8208", ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isFinishing());
    }
}
