/*
 * Drives the payment dialog (state_dialog) that MainActivity opens after login, against Host's
 * server: tests browse groups, categories and services, fill service forms, press the payment
 * button and check the message shown and what the server's data gains under payments, payRequests
 * and payAccounts. Each test starts with login() and open() through service() or payInvoice(), all
 * as the one account 11223344 and its starting data on the server. The helpers that act on the UI
 * settle through Host before returning, so the next assertion sees finished work; pick and row
 * match list rows by a substring of their text, find walks a view tree the same way, and enter
 * answers the latest input dialog.
 */
package mn.mta.vatps;

import static org.junit.Assert.*;
import static mn.mta.vatps.Host.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * Set by login(); c is paused and resumed to play the return from the camera or a bank app.
     */
    ActivityController<MainActivity> c;
    MainActivity a;

    // ---- One test a job

    @Test
    public void browsesGroupsCategoriesServicesAndBack() throws Exception {
        open();
        // The featured-service pager has three pages and the top list four groups.
        assertEquals(3, ((androidx.viewpager.widget.ViewPager) a.state_dialog.findViewById(R.id.featureService)).getAdapter().getCount());
        assertEquals(4, a.payGroups.getAdapter().getCount());
        // Picking a group swaps the list for its categories (one for this group); picking a
        // category hides the groups and shows that category's services.
        pick(a.payGroups, "Татвар");
        assertEquals(1, a.payGroups.getAdapter().getCount());
        pick(a.payGroups, "Үл хөдлөх хөрөнгийн татвар");
        assertEquals(View.VISIBLE, a.payServices.getVisibility());
        assertEquals(View.GONE, a.payGroups.getVisibility());
        assertNotNull(row(a.payServices, "борлуулсны албан татвар"));
        // searchBack returns to the four top groups, not to the category list.
        a.state_dialog.findViewById(R.id.searchBack).performClick();
        Host.settle();
        assertEquals(View.VISIBLE, a.payGroups.getVisibility());
        assertEquals(4, a.payGroups.getAdapter().getCount());
    }

    @Test
    public void invoiceTabsListAndOpenAnInvoice() throws Exception {
        open();
        // The stateMe tab lists no invoices for this account; statePayment lists the invoice
        // opened below.
        a.stateMe.performClick();
        Host.settle();
        assertEquals(0, a.payServices.getAdapter().getCount());
        a.statePayment.performClick();
        Host.settle();
        pick(a.payServices, "борлуулсны албан татвар");
        assertEquals(View.VISIBLE, a.serviceDetail.getVisibility());
        // Opening the row makes it the active service, with invoice 7001 for 120,000.
        assertEquals(7001, a.activeService.getLong("invoiceId"));
        assertNotNull(find(a.serviceDetail, "120,000 ₮"));
    }

    @Test
    public void scannedServiceQrOpensThatService() throws Exception {
        open();
        // qr_code_read starts the camera screen; scanned() then plays its return with the code.
        a.state_dialog.findViewById(R.id.qr_code_read).performClick();
        assertEquals(CameraActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        scanned("SRV-0120-UB");
        // A known service code opens the GPS dialog with the service's registry number and url.
        assertTrue(a.gpsDialog.isShowing());
        assertEquals("9011119", a.gpsRegno);
        assertEquals("{\"id\":120}", a.object_array.getJSONObject(0).getString("url"));
        // An unknown code is refused.
        a.gpsDialog.dismiss();
        a.state_dialog.findViewById(R.id.qr_code_read).performClick();
        // An unknown code gets the refusal message instead.
        scanned("SRV-9999");
        assertEquals("QR кодод тохирох үйлчилгээ олдсонгүй", message());
    }

    @Test
    public void fixedInvoiceAndComputedAmountGiveInvoiceCodeAndBanks() throws Exception {
        payInvoice();
        assertEquals(View.VISIBLE, a.state_dialog.findViewById(R.id.banks).getVisibility());
        // Each bank row's tag holds the link it opens; the refund row carries the account's
        // balance, 150,000, and the bank's link carries the invoice code.
        assertEquals("ebarimt://refund#150000", row(a.bankList, "Буцаан олголт").getTag());
        assertEquals("khanbank://payment?invoice=" + a.invoiceCode, row(a.bankList, "Хаан банк").getTag());
        // The payment record takes the invoice's fixed amount.
        assertEquals(120000, payment().getDouble("amount"), 0);
        // Voluntary insurance: two months at 25 000 each.
        a.state_dialog.findViewById(R.id.backBank).performClick();
        a.state_dialog.findViewById(R.id.back).performClick();
        a.stateService.performClick();
        Host.settle();
        browse("Нийгмийн даатгал, халамж", "Нийгмийн даатгалын шимтгэл", "Сайн дурын");
        // Aimag and type set to their first real entries, then two months ticked by their "-1" and
        // "-3" checkboxes.
        a.spinnerAimag.setSelection(1);
        a.spinnerType.setSelection(1);
        ((CheckBox) find(a.serviceDetail, "-1")).setChecked(true);
        ((CheckBox) find(a.serviceDetail, "-3")).setChecked(true);
        Host.settle();
        pay();
        // Two months at 25,000 give 50,000.
        assertEquals(50000, payment().getDouble("amount"), 0);
        assertTrue(payment().getString("value").startsWith("0:101,103@02"));
        // The refund dialog asks the invoice's amount, not one month's price.
        pick(a.bankList, "Буцаан олголт");
        assertTrue(((TextView) dialog().findViewById(R.id.title)).getText().toString().endsWith("төлбөр 50,000 төгрөг."));
    }

    @Test
    public void vehicleFineAndDeclarationNumbers() throws Exception {
        service("Торгууль, гааль", "Замын цагдаа", "Хурд");
        // Three plate entries: "12345" fails the format check, "9999УБА" passes it but has no
        // invoice, "1234УБА" finds a 50,000 fine; the row is picked again before each try, and the
        // negative button submits.
        enter("12345", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Таны оруулсан мэдээлэл буруу байна !", message());
        pick(a.payServices, "Хурд");
        enter("9999УБА", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("9999УБА дугаартай төлөх нэхэмжлэх олдсонгүй", message());
        pick(a.payServices, "Хурд");
        enter("1234УБА", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(50000, a.activeService.getDouble("totalAmount"), 0);
        // Back to the top groups, then on to the customs declaration service.
        a.state_dialog.findViewById(R.id.back).performClick();
        a.state_dialog.findViewById(R.id.searchBack).performClick();
        Host.settle();
        pick(a.payGroups, "Торгууль, гааль");
        pick(a.payGroups, "Гаалийн");
        pick(a.payServices, "мэдүүлгийн");
        // Declaration 10250001 gives invoice 7003 for 84,000.
        enter("10250001", DialogInterface.BUTTON_NEGATIVE);
        pay();
        assertEquals(7003, payment().getLong("invoiceId"));
        assertEquals(84000, payment().getDouble("amount"), 0);
    }

    @Test
    public void documentsAreUploadedThenTheRequestSent() throws Exception {
        service("Нийгмийн даатгал, халамж", "Халамж", "Тэтгэмж");
        pay();
        // The first press lists the documents to attach; each upload row, once tapped and given a
        // picture, shows a 36-character value.
        assertTrue(message().startsWith("Хүсэлт гаргахад хавсаргах шаардлагатай"));
        for (TextView doc : a.uploads) {
            doc.performClick();
            image();
            assertEquals(36, doc.getText().length());
        }
        pay();
        // With every document attached the request goes through and is stored with serviceId 361.
        assertEquals("Таны хүсэлт амжилттай илгээгдлээ", message());
        assertEquals(361, requests().getJSONObject(0).getInt("serviceId"));
    }

    @Test
    public void complaintSendsItsPhotoWithItsText() throws Exception {
        service("Иргэний үйлчилгээ", "Шударга өрсөлдөөн", "гомдол");
        // Aimag index 2 is sent as the officeCode Чингэлтэй.
        a.spinnerAimag.setSelection(2);
        a.shudAAN.setText("Номин супермаркет");
        a.shudTailbar.setText("Хугацаа дууссан бараа зарсан");
        pay();
        // Without a photo the complaint is refused; after attaching one it is accepted and the
        // name goes with it.
        assertTrue(message().startsWith("Тухайн гомдлыг зургаар"));
        find(a.serviceDetail, "Зураг хавсаргах").performClick();
        image();
        pay();
        assertEquals("Таны гомдлыг хүлээн авлаа", message());
        assertEquals("Номин супермаркет", requests().getJSONObject(0).getString("name"));
        assertEquals("Чингэлтэй", requests().getJSONObject(0).getString("officeCode"));
    }

    @Test
    public void childSavingsRequestForChosenMonths() throws Exception {
        service("Нийгмийн даатгал, халамж", "Халамж", "Хүүхдийн");
        pay();
        // With no month ticked the request is empty and refused.
        assertEquals("Хүсэлт хоосон байна !", message());
        ((CheckBox) find(a.serviceDetail, "-2")).setChecked(true);
        pay();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Ticking a month and pressing pay asks for a confirmation naming the child; the negative
        // button confirms.
        assertTrue(shadowOf(ask).getMessage().toString().contains("Тэмүүлэн"));
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.settle();
        assertEquals("Хүсэлт амжилттай илгээгдлээ", message());
        JSONArray months = Host.server.data().getJSONObject("payAccounts").getJSONObject("11223344").getJSONArray("children").getJSONObject(0).getJSONArray("months");
        // The server then holds status 1 for months[1] and 4 for months[2].
        assertEquals(1, months.getJSONObject(1).getInt("status"));
        assertEquals(4, months.getJSONObject(2).getInt("status"));
    }

    @Test
    public void propertyTaxExemptionTakesExactlyTwoAssets() throws Exception {
        service("Татвар", "Үл хөдлөх", "чөлөөлөх");
        ((CheckBox) find(a.serviceDetail, "Орон сууц")).setChecked(true);
        // Each press first asks to confirm; with one asset ticked the confirmed request is
        // refused.
        pay();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.settle();
        assertEquals("Та заавал 2 үл хөдлөх сонгох ёстой !", message());
        ((CheckBox) find(a.serviceDetail, "Гараж")).setChecked(true);
        pay();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.settle();
        assertEquals("Сонгосон үл хөдлөх хөрөнгө албан татвараас чөлөөлөгдлөө", message());
        assertFalse(a.state_dialog.isShowing());
        JSONArray assets = Host.server.data().getJSONObject("payAccounts").getJSONObject("11223344").getJSONArray("assets");
        // With two ticked the first two assets become free and the third stays not free.
        assertEquals("1,1,0", assets.getJSONObject(0).getInt("isFree") + "," + assets.getJSONObject(1).getInt("isFree") + "," + assets.getJSONObject(2).getInt("isFree"));
        a.getWindow().getDecorView().findViewWithTag("show_account").performClick();
        Host.settle();
        // Reopening the service reads the server's flags, so Гараж shows ticked and Хашаа not.
        browse("Татвар", "Үл хөдлөх", "чөлөөлөх");
        assertTrue(((CheckBox) find(a.serviceDetail, "Гараж")).isChecked());
        assertFalse(((CheckBox) find(a.serviceDetail, "Хашаа")).isChecked());
    }

    @Test
    public void taxInvoiceIsCreatedAndListed() throws Exception {
        service("Татвар", "Үл хөдлөх", "борлуулсны");
        taxInvoiceForm();
        pay();
        // The new invoice gets number 7004, the invoice tab is selected, and the list shows a
        // 200,000 ₮ row.
        assertEquals("7004 дугаартай нэхэмжлэх амжилттай үүслээ !", message());
        assertTrue(a.statePayment.isChecked());
        assertNotNull(row(a.payServices, "200,000 ₮"));
    }

    @Test
    public void serviceWhoseUrlNamesAnAction() throws Exception {
        service("Иргэний үйлчилгээ", "Цахим лавлагаа", "лавлагаа");
        pay();
        // This service's url names an action, so a toast replaces the message, the dialog closes
        // and a request with serviceId 401 is stored.
        assertEquals("Таны хүсэлт амжилттай бүртгэгдлээ !", ShadowToast.getTextOfLatestToast());
        assertFalse(a.state_dialog.isShowing());
        assertEquals(401, requests().getJSONObject(0).getInt("serviceId"));
    }

    @Test
    public void socialPayOpensItsLinkOrTheStorePageOnly() throws Exception {
        payInvoice();
        pick(a.bankList, "SocialPay");
        // Without the SocialPay app its store page opens, and nothing else is started.
        assertEquals("market://details?id=mn.egolomt.socialpay", shadowOf(a).getNextStartedActivity().getDataString());
        assertNull(shadowOf(a).getNextStartedActivity());
        PackageInfo app = new PackageInfo();
        app.packageName = "mn.egolomt.socialpay";
        shadowOf(a.getPackageManager()).installPackage(app);
        pick(a.bankList, "SocialPay");
        Intent link = shadowOf(a).getNextStartedActivity();
        // With the package installed the payment link opens instead, and bankSelect is set.
        assertTrue(link.getDataString().startsWith("socialpay-payment://key="));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.bankSelect);
    }

    @Test
    public void refundBalancePaysAfterThePasswordCheck() throws Exception {
        payInvoice();
        pick(a.bankList, "Буцаан олголт");
        // A wrong password only toasts and leaves the payment unpaid.
        enter("Wrong123", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Нууц үг тохирохгүй байна", ShadowToast.getTextOfLatestToast());
        assertFalse(payment().getBoolean("paid"));
        pick(a.bankList, "Буцаан олголт");
        enter("Bold1234", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Төлбөр амжилттай төлөгдлөө", message());
        assertTrue(payment().getBoolean("paid"));
        // The right password pays from the balance: 150,000 - 120,000 = 30,000.
        assertEquals(30000, Host.server.data().getJSONObject("payAccounts").getJSONObject("11223344").getDouble("balance"), 0);
        // Unchecked first so the click checks it again and the tab reloads; the paid invoice then
        // leaves the payment tab and shows under stateMe.
        a.statePayment.setChecked(false);
        a.statePayment.performClick();
        Host.settle();
        assertNull(row(a.payServices, "борлуулсны"));
        a.stateMe.performClick();
        Host.settle();
        assertNotNull(row(a.payServices, "120,000 ₮"));
    }

    @Test
    public void backFromTheBankChecksTheInvoiceAndClosingReloadsHome() throws Exception {
        payInvoice();
        pick(a.bankList, "Хаан банк");
        // With no app for the bank's link a message shows and nothing opens; with one, the link opens.
        assertEquals("Банкны аппликейшн суулгаагүй байна !", message());
        assertNull(shadowOf(a).getNextStartedActivity());
        // Registering a handler for the exact link lets the next pick start it.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("khanbank://payment?invoice=" + a.invoiceCode)), new ResolveInfo());
        pick(a.bankList, "Хаан банк");
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().startsWith("khanbank://"));
        // Returning from the bank makes the app check the invoice; unpaid, it says so and keeps
        // the details shown.
        c.pause().resume();
        Host.settle();
        assertEquals("Нэхэмжлэх төлөгдөөгүй байна", message());
        assertEquals(View.VISIBLE, a.state_dialog.findViewById(R.id.details).getVisibility());
        // The bank takes the payment.
        payment().put("paid", true);
        c.pause().resume();
        Host.settle();
        assertEquals("Нэхэмжлэх төлөгдсөн байна", message());
        // Paid: the invoice code is cleared and reloadEbarimt set; dismissing the dialog then
        // reloads the home data and clears the flag.
        assertEquals("", a.invoiceCode);
        assertTrue(a.reloadEbarimt);
        a.barimtObject = null;
        a.state_dialog.dismiss();
        Host.settle();
        assertFalse(a.reloadEbarimt);
        assertNotNull(a.barimtObject);
    }

    // ---- The rules these rest on

    @Test
    public void failedChecksHideTheLoader() throws Exception {
        service("Нийгмийн даатгал, халамж", "Нийгмийн даатгалын шимтгэл", "Сайн дурын");
        pay();
        // Each refused check shows its toast and hides the loader again, first for a missing
        // aimag, then for a missing sum after aimag 10 is chosen.
        assertEquals("Аймаг, дүүрэг сонгоно уу !", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.state_dialog.findViewById(R.id.loader).getVisibility());
        a.spinnerAimag.setSelection(10);
        Host.settle();
        pay();
        assertEquals("Сум, хороо сонгоно уу !", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.state_dialog.findViewById(R.id.loader).getVisibility());
    }

    @Test
    public void afterARefusalTheFormTakesTaps() throws Exception {
        service("Нийгмийн даатгал, халамж", "Халамж", "Хүүхдийн");
        pay();
        // After each refusal a real touch must still reach the form: a checkbox, an upload row,
        // the photo button and the price field.
        tap(find(a.serviceDetail, "-2"));
        assertTrue(((CheckBox) find(a.serviceDetail, "-2")).isChecked());
        reopen("Нийгмийн даатгал, халамж", "Халамж", "Тэтгэмж");
        pay();
        tap(a.uploads[0]);
        assertNotNull(shadowOf(a).getNextStartedActivity());
        reopen("Иргэний үйлчилгээ", "Шударга өрсөлдөөн", "гомдол");
        a.shudAAN.setText("Номин супермаркет");
        a.shudTailbar.setText("Хугацаа дууссан бараа зарсан");
        pay();
        tap(find(a.serviceDetail, "Зураг хавсаргах"));
        assertNotNull(shadowOf(a).getNextStartedActivity());
        reopen("Татвар", "Үл хөдлөх", "борлуулсны");
        taxInvoiceForm();
        // The price is emptied so the form is refused for it; the field gains focus only when
        // tapped.
        a.propertyPrice.setText("");
        pay();
        assertEquals("Борлуулах үнээ оруулна уу !", message());
        assertFalse(a.propertyPrice.hasFocus());
        tap(a.propertyPrice);
        assertTrue(a.propertyPrice.hasFocus());
    }

    @Test
    public void aRowOpensItsOwnServiceAfterAnother() throws Exception {
        service("Нийгмийн даатгал, халамж", "Нийгмийн даатгалын шимтгэл", "Сайн дурын");
        a.state_dialog.findViewById(R.id.back).performClick();
        a.state_dialog.findViewById(R.id.searchBack).performClick();
        Host.settle();
        browse("Татвар", "Үл хөдлөх", "чөлөөлөх");
        // The service opened after another is the one picked (id 302), with its own form.
        assertEquals(302, a.activeService.getInt("id"));
        assertNotNull(find(a.serviceDetail, "Гараж"));
    }

    @Test
    public void aRefusedRequestShowsTheServersMessage() throws Exception {
        service("Татвар", "Үл хөдлөх", "борлуулсны");
        taxInvoiceForm();
        // Resetting the server drops the session, so the create request gets the expired-session
        // message and callCreate stays false.
        Host.server.reset(); // the session has expired
        pay();
        assertEquals("Нэвтрэх эрхийн хугацаа дууссан байна", message());
        assertFalse(a.callCreate);
    }

    // ---- Helpers

    void login() throws Exception {
        // Host.start resets the server before every test.
        Host.start();
        // Marks a new process, which the activity reads when it starts.
        Shared.handle = "startup"; // a new process
        Shared.scannedData = "";
        prefs().edit().putString("introC", "true").commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        c = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
        a = c.get();
        // Five one-second idle rounds, each settled, let the splash and startup calls pass before
        // the login.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Host.settle();
        }
        a.user_name.setText("11223344");
        a.password.setText("Bold1234");
        a.findViewById(R.id.login).performClick();
        Host.settle();
        // A non-empty access token shows the login succeeded.
        assertTrue(a.access_token.length() > 0);
    }

    void open() throws Exception {
        login();
        // show_account on the home board opens the payment dialog.
        a.getWindow().getDecorView().findViewWithTag("show_account").performClick();
        Host.settle();
    }

    void service(String group, String category, String name) throws Exception {
        open();
        browse(group, category, name);
    }

    // Opens a service from its group and category.
    void browse(String group, String category, String name) throws Exception {
        pick(a.payGroups, group);
        pick(a.payGroups, category);
        pick(a.payServices, name);
    }

    // Back from the service and on to another.
    void reopen(String group, String category, String name) throws Exception {
        a.state_dialog.findViewById(R.id.back).performClick();
        a.state_dialog.findViewById(R.id.searchBack).performClick();
        Host.settle();
        browse(group, category, name);
    }

    // A finger's tap on the view after the message is closed: its window hands the touch to whatever lies on top there.
    void tap(View v) throws Exception {
        // Dismisses the latest alert first; the down and up events go to the root view at the
        // view's centre in window coordinates, so a view left covering that point would take the
        // touch instead.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        long t = SystemClock.uptimeMillis();
        for (int e : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, e, xy[0] + v.getWidth() / 2f, xy[1] + v.getHeight() / 2f, 0));
        Host.settle();
    }

    // The property-sale invoice of the starting data, opened from the invoice tab and paid.
    void payInvoice() throws Exception {
        open();
        a.statePayment.performClick();
        Host.settle();
        pick(a.payServices, "борлуулсны");
        pay();
        assertTrue(a.invoiceCode.length() > 10);
    }

    void taxInvoiceForm() throws Exception {
        // Settles after choosing the option, before filling the fields.
        a.propertyOff.setSelection(1);
        Host.settle();
        a.sallerRegno.setText("УБ99112233");
        a.buyerRegno.setText("УП88010155");
        a.propertyPrice.setText("10000000");
        a.propertyPhone.setText("99112233");
        a.propertyEmail.setText("bold@example.mn");
    }

    void pay() throws Exception {
        ((EditText) a.state_dialog.findViewById(R.id.regno)).setText("УБ99112233");
        a.state_dialog.findViewById(R.id.payment).performClick();
        Host.settle();
    }

    View row(ListView l, String text) {
        // getView with a null convertView builds a fresh row each time; rows must be TextViews or
        // the cast throws. Returns the first row containing the text, or null.
        for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
            View v = l.getAdapter().getView(i, null, l);
            if (((TextView) v).getText().toString().contains(text)) return v;
        }
        return null;
    }

    void pick(ListView l, String text) throws Exception {
        for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
            View v = l.getAdapter().getView(i, null, l);
            if (((TextView) v).getText().toString().contains(text)) {
                // Clicks the matching row with its position also as the id; a missing row fails
                // the test.
                l.performItemClick(v, i, i);
                Host.settle();
                return;
            }
        }
        fail("no row " + text);
    }

    /**
     * Depth-first, so the first match in tree order is returned; matching is by substring, so "-1"
     * could match any text containing it.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    // Types into the latest input dialog and presses one of its buttons.
    void enter(String text, int button) throws Exception {
        // The latest dialog must be an AlertDialog holding numberEdit.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.numberEdit)).setText(text);
        d.getButton(button).performClick();
        Host.settle();
    }

    // The camera hands back a code and the app resumes.
    void scanned(String code) throws Exception {
        Shared.scannedData = code;
        c.pause().resume();
        Host.settle();
    }

    // The gallery hands back a picture to the request just started.
    void image() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4×4 PNG is served at a content URI and returned as RESULT_OK to the activity the app
        // started last, the picker.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/1");
        shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
        Host.settle();
    }

    /**
     * The newest record in the server's payments array.
     */
    static JSONObject payment() throws Exception {
        JSONArray p = Host.server.data().getJSONArray("payments");
        return p.getJSONObject(p.length() - 1);
    }

    static JSONArray requests() throws Exception {
        return Host.server.data().getJSONArray("payRequests");
    }
}
