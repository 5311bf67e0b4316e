/*
 * Drives the customer screens end to end under Robolectric against the MerchantServer that AppTest
 * starts fresh for each test, so changes made in one test never reach another. Each test logs in
 * first, opens customer management, which loads ten seed customers, and reaches the add, import
 * and group SMS screens through the "+" popup or a row tap. Checks read the list adapter's items
 * and freshly built row views rather than laid-out children. Server replies arrive asynchronously,
 * so results are awaited with waitFor, or checked by starting a new screen that loads again from
 * the server.
 */
package com.velnerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velnerel.activity.AddCustomerActivity;
import com.velnerel.activity.CustomerManageActivity;
import com.velnerel.activity.GroupSMSActivity;
import com.velnerel.activity.ImportCustomerActivity;
import com.velnerel.bean.UserCustomer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class CustomerTest extends AppTest {

    @Before
    public void logIn() {
        login();
    }

    /**
     * setText runs any TextWatcher on the field as typing would, which is how the search test
     * triggers filtering.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        // The listener runs at once on the test thread; any request it sends is answered later, so
        // callers wait for the result.
        a.findViewById(id).performClick();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The names the screen's list holds, in order, once it holds n rows. */
    private static List<String> names(Activity a, int n) throws Exception {
        final ListView list = (ListView) a.findViewById(R.id.sort_list);
        // Waits for exactly n rows, so a caller that expects the wrong count fails by timing out
        // after 10 s rather than on the names.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Every screen passed here must keep UserCustomer items in its sort_list adapter, or
            // this cast fails; the import and group SMS screens are read the same way.
            names.add(((UserCustomer) list.getAdapter().getItem(i)).getCustomerName());
        }
        return names;
    }

    /** The row view the list's adapter gives for the named entry. */
    private static View row(Activity a, String name) {
        ListView list = (ListView) a.findViewById(R.id.sort_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView builds a new row on each call, so the view returned is not the
            // one on screen; the tests that click its children rely on the listeners being set
            // when the row is built.
            View v = list.getAdapter().getView(i, null, list);
            if (text(v, R.id.text_name).equals(name)) {
                return v;
            }
        }
        // An AssertionError fails the test just as a failed assert would.
        throw new AssertionError("no row " + name);
    }

    /** Customer management with its 10 seed customers loaded. */
    private static CustomerManageActivity manage() throws Exception {
        CustomerManageActivity cma = start(CustomerManageActivity.class);
        // The result is discarded; the call only blocks until all ten seed customers are listed.
        names(cma, 10);
        return cma;
    }

    /** Opens the "+" menu and picks an item; the screen it starts is built. */
    private static <T extends Activity> T menu(CustomerManageActivity cma, int item, Class<T> cls) {
        cma.findViewById(R.id.bt_setting).performClick();
        // popupWindow is read by reflection from the activity's field; the checks before and after
        // the tap confirm that choosing an item also dismisses the popup.
        PopupWindow popup = ReflectionHelpers.getField(cma, "popupWindow");
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(item).performClick();
        assertFalse(popup.isShowing());
        // next() checks that the started intent targets cls before start builds that activity from
        // it.
        return start(cls, next(cma, cls));
    }

    /** The customer dialog (layout_dialog_customer) once shown. */
    private static Dialog customerDialog() throws Exception {
        // A showing dialog only counts once it has an R.id.content view, so a showing dialog
        // without that view does not end the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.content) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The list sorted by pinyin initial with letter headers; search by name; image_cancel clears it. */
    @Test
    public void listAndSearch() throws Exception {
        CustomerManageActivity cma = start(CustomerManageActivity.class);
        // The order follows the pinyin initial (C, H, L, L, O, S, W, Z, Z, Z); the two L names
        // sort by their full pinyin, Li before Liu.
        assertEquals(List.of("陈静", "黄蓉", "李娜", "刘洋", "欧阳明", "孙丽", "王芳", "张伟", "赵磊", "周杰"),
                names(cma, 10));
        // Only the first row of an initial shows the catalog header: the first L row shows "L" and
        // the second L row hides it.
        assertEquals("L", text(row(cma, "李娜"), R.id.catalog));
        assertEquals(View.GONE, row(cma, "刘洋").findViewById(R.id.catalog).getVisibility());
        assertEquals("13911110005", text(row(cma, "刘洋"), R.id.text_mobile));
        type(cma, R.id.edit_search_text, "欧阳");
        // Typing "欧阳" leaves one matching customer; names waits until the adapter holds just that
        // one.
        assertEquals(List.of("欧阳明"), names(cma, 1));
        View cancel = cma.findViewById(R.id.image_cancel);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        assertEquals("", ((EditText) cma.findViewById(R.id.edit_search_text)).getText().toString());
        // Clearing the search also hides the cancel icon again, and the full list of ten returns.
        assertEquals(View.GONE, cancel.getVisibility());
        names(cma, 10);
    }

    /** Add through the "+" menu; the screen's checks, the stand-in's refusal, then success. */
    @Test
    public void addCustomer() throws Exception {
        AddCustomerActivity add = menu(manage(), R.id.btn_add_number, AddCustomerActivity.class);
        click(add, R.id.tv_save);
        // With every field empty the name check fails first, so its toast is the one shown.
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        type(add, R.id.edit_name, "马丽");
        type(add, R.id.edit_phone, "1391111");
        click(add, R.id.tv_save);
        // Seven digits fail the length check before any request is sent.
        assertEquals("请输入11位手机号", ShadowToast.getTextOfLatestToast());
        // This mobile already belongs to a seed customer (editAndDelete finds it prefilled), so
        // the server refuses it and the dialog shows the "温馨提示" title.
        type(add, R.id.edit_phone, "13911110001");
        click(add, R.id.tv_save);
        Dialog dialog = customerDialog();
        assertEquals("温馨提示", text(dialog.getWindow().getDecorView(), R.id.title));
        dialog.findViewById(R.id.confirm).performClick();
        // Confirming the refusal dialog keeps the add screen open so the user can correct the
        // number.
        assertFalse(add.isFinishing());
        type(add, R.id.edit_phone, "13922223333");
        click(add, R.id.tv_save);
        dialog = customerDialog();
        assertEquals("恭喜您", text(dialog.getWindow().getDecorView(), R.id.title));
        assertEquals("已成功添加客户马丽", text(dialog.getWindow().getDecorView(), R.id.content));
        dialog.findViewById(R.id.confirm).performClick();
        // Confirming the success dialog closes the add screen.
        assertTrue(add.isFinishing());
        // A new management screen loads the list again from the server: ten seed customers plus
        // the one just added make 11.
        CustomerManageActivity cma = start(CustomerManageActivity.class);
        assertTrue(names(cma, 11).contains("马丽"));
        assertEquals("13922223333", text(row(cma, "马丽"), R.id.text_mobile));
    }

    /** A row opens edit mode; save updates the customer; rl_delete removes it. */
    @Test
    public void editAndDelete() throws Exception {
        CustomerManageActivity cma = manage();
        // Tapping a row's ll_content opens AddCustomerActivity in edit mode, titled "编辑信息" and
        // prefilled with that customer's data.
        row(cma, "张伟").findViewById(R.id.ll_content).performClick();
        AddCustomerActivity edit = start(AddCustomerActivity.class, next(cma, AddCustomerActivity.class));
        View bar = edit.findViewById(R.id.add_customer_top_bar);
        assertEquals("编辑信息", text(bar, R.id.tv_title));
        assertEquals("13911110001", ((EditText) edit.findViewById(R.id.edit_phone)).getText().toString());
        type(edit, R.id.edit_name, "张大伟");
        type(edit, R.id.edit_phone, "13911119999");
        click(edit, R.id.tv_save);
        // Saving an edit finishes the screen only after the server answers, hence the wait.
        waitFor(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        cma = manage();
        assertEquals("13911119999", text(row(cma, "张大伟"), R.id.text_mobile));
        row(cma, "张大伟").findViewById(R.id.ll_content).performClick();
        edit = start(AddCustomerActivity.class, next(cma, AddCustomerActivity.class));
        // The delete row is expected to be shown in edit mode; the confirmation AlertDialog that
        // follows must be accepted before the request is sent.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.rl_delete).getVisibility());
        click(edit, R.id.rl_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(edit::isFinishing);
        // One of the ten seed customers has been removed, leaving nine.
        assertFalse(names(start(CustomerManageActivity.class), 9).contains("张大伟"));
    }

    /** A delete the server refuses (the customer is gone already) shows its message and keeps the screen. */
    @Test
    public void refusedDeleteKeepsScreen() throws Exception {
        CustomerManageActivity cma = manage();
        row(cma, "张伟").findViewById(R.id.ll_content).performClick();
        Intent intent = next(cma, AddCustomerActivity.class);
        // Both screens come from the same intent, so they edit the same customer.
        AddCustomerActivity first = start(AddCustomerActivity.class, intent);
        AddCustomerActivity second = start(AddCustomerActivity.class, intent);
        for (AddCustomerActivity edit : new AddCustomerActivity[] {first, second}) {
            click(edit, R.id.rl_delete);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The wait checks the first screen on both passes: the first delete closes it, and on
            // the second pass it is already finishing, so the loop moves on at once and the
            // refusal is awaited by customerDialog below.
            waitFor(() -> first.isFinishing());
        }
        // The server has already deleted this customer, so the second delete is refused with its
        // message and the second screen stays open.
        assertEquals("客户不存在", text(customerDialog().getWindow().getDecorView(), R.id.content));
        assertFalse(second.isFinishing());
    }

    /** The device's contacts, tick two, 确定 -> /customer/import; nothing ticked is refused. */
    @Test
    public void importContacts() throws Exception {
        // The contacts must be registered before the import screen starts, as it reads them when
        // it opens.
        contacts(new Object[]{"钱多多", "13700001111"}, new Object[]{"Alice", "+86 137-0000-2222"},
                new Object[]{"孙丽", "13911110007"});
        ImportCustomerActivity ica = menu(manage(), R.id.btn_import, ImportCustomerActivity.class);
        // Sorted by initial: A, then Q, then S.
        assertEquals(List.of("Alice", "钱多多", "孙丽"), names(ica, 3));
        click(ica, R.id.tv_save);
        // Saving with nothing ticked shows a toast and sends no request.
        assertEquals("请选择客户", ShadowToast.getTextOfLatestToast());
        row(ica, "钱多多").findViewById(R.id.checkbox).performClick();
        row(ica, "Alice").findViewById(R.id.checkbox).performClick();
        click(ica, R.id.tv_save);
        Dialog dialog = customerDialog();
        assertEquals("成功导入2位客户", text(dialog.getWindow().getDecorView(), R.id.content));
        dialog.findViewById(R.id.confirm).performClick();
        assertTrue(ica.isFinishing());
        CustomerManageActivity cma = start(CustomerManageActivity.class);
        // 12 is the ten seed customers plus the two ticked contacts; the unticked one is not
        // imported.
        assertTrue(names(cma, 12).containsAll(List.of("钱多多", "Alice")));
        // The stored mobile drops the "+86" prefix, the spaces and the dashes from "+86
        // 137-0000-2222".
        assertEquals("13700002222", text(row(cma, "Alice"), R.id.text_mobile));
    }

    /** Tick two customers, 确定 -> the SMS app with their mobiles joined by ";". */
    @Test
    public void groupSms() throws Exception {
        GroupSMSActivity gsa = menu(manage(), R.id.btn_smg, GroupSMSActivity.class);
        names(gsa, 10);
        row(gsa, "王芳").findViewById(R.id.checkbox).performClick();
        row(gsa, "李娜").findViewById(R.id.checkbox).performClick();
        click(gsa, R.id.tv_save);
        // Sending hands off to the system SMS app rather than to the server, so the intent itself
        // is checked.
        Intent sms = shadowOf(gsa).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        // The mobiles of the two ticked customers are joined with ";" into a single "address"
        // extra.
        assertEquals("13911110002;13911110003", sms.getStringExtra("address"));
    }

    /** The host's contacts (name, number) behind Phone.CONTENT_URI. */
    private static void contacts(Object[]... nameNumber) {
        RoboCursor c = new RoboCursor();
        // Each Object[] passed in is one row, in the order name then number, matching these
        // columns.
        c.setColumnNames(List.of(Phone.DISPLAY_NAME, Phone.NUMBER));
        c.setResults(nameNumber);
        // Registering the cursor for Phone.CONTENT_URI makes a query of that URI through the app's
        // content resolver return these rows.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(Phone.CONTENT_URI, c);
    }
}
