/*
 * Drives the producer receipt flows of MainActivity end to end under Robolectric, against the API
 * server that Host starts and resets before each test. Each test taps through the screens with the
 * helpers at the bottom: a scan hands in a producer code, pick and pad fill the product dialog,
 * quantity and regno answer the input alerts, and choose taps a row of the receipt-type or bank
 * list. Most helpers call Host.settle after each action, so the app's requests and their callbacks
 * have finished before the next assertion. Results are read from the dialogs, the offline_
 * preference slots, and the lists the server records, such as b2bInvoices and farmReceipts.
 */
package mn.mta.vatps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static mn.mta.vatps.Host.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import api.ApiServer;

/** Receipts issued by a farmer or producer: the producer screen, the receipt types and the offline receipts. */
@RunWith(RobolectricTestRunner.class)
public class FarmTest {

    /**
     * Codes used as scanned producer codes or typed registration numbers: FARMER leads to a
     * product list, DAIRY to the pad for an amount, and BUYER is an organisation the server knows
     * by name.
     */
    static final String FARMER = "550101234567", DAIRY = "2598765", BUYER = "2012345";
    ApiServer server;
    ActivityController<MainActivity> ctl;
    MainActivity a;
    SharedPreferences prefs;

    /**
     * Runs before each test, so every test starts from a new activity, almost empty preferences
     * and the server's initial data.
     */
    @Before
    public void start() throws Exception {
        server = Host.start();
        // A fresh start of the app: the statics a previous test's session left are cleared.
        Shared.handle = null;
        Shared.scannedData = "";
        Shared.QrService = false;
        prefs = prefs();
        // Clearing the preferences drops the offline_ slots that earlier tests left, so offline()
        // counts only this test's records; introC is the only key written back, and it is written
        // before the activity is built.
        prefs.edit().clear().putString("introC", "true").commit();
        // The permission is granted before the activity is built, as the scans in these tests
        // start the camera screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ctl = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
        a = ctl.get();
        // Four one-second ticks, each followed by a settle, let the startup's timed work and
        // requests finish before the test touches the screen.
        idle(4);
    }

    // ---- the jobs

    @Test
    public void producerScreenListsProductsAndTotalsThem() throws Exception {
        // The start screen's left swipe opens the scanner in mode 7; no login is needed.
        View main = a.findViewById(R.id.activity);
        // All three events share one down time; the pointer goes from x 600 to x 100 at a fixed y,
        // a move to the left.
        long t = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 400, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 400, 400, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 400, 0));
        // The mode is already set when the swipe ends; scan then checks that the camera screen was
        // started.
        assertEquals(7, Shared.cameraMode);
        scan(FARMER);
        assertTrue(text(a.gpsDialog).contains("Мах, махан бүтээгдэхүүн"));
        pick(0);
        assertTrue(text(a.gpsDialog).contains("Хонины мах"));
        // No price is known offline: the unit price is typed on the pad, then the quantity in its unit.
        pick(0);
        assertTrue(text(a.gpsDialog).contains("НЭГЖИЙН ҮНЭ ОРУУЛАХ"));
        pad("1500");
        click(R.id.next);
        assertTrue(text(alert()).contains("Хэмжих нэгж - кг"));
        // The unit alert takes the quantity: 3 at 1,500 makes 4,500, which the total button shows
        // with thousands separators.
        quantity("3");
        assertTrue(text(a.gpsDialog).contains("3 x 1,500 ₮"));
        assertEquals("НИЙТ: 4,500 ₮", ((TextView) a.gpsDialog.findViewById(R.id.nextTotal)).getText().toString());
    }

    /**
     * This product has a known price, so no pad step comes between the picks and the quantity; 12
     * lies past the 10-unit tier, so each unit costs 11,000 and the sum is 132,000.
     */
    @Test
    public void pricedProductsGiveAPersonsCashReceipt() throws Exception {
        producer(FARMER);
        pick(0);
        pick(0);
        quantity("12");
        assertTrue(text(a.gpsDialog).contains("12 x 11,000 ₮"));
        click(R.id.nextTotal);
        assertTrue(text(alert()).contains("132,000"));
        // The loader shows while payment_make_b2b runs (the stand-in answers once the test lets go of it).
        synchronized (server) {
            // Only the looper is idled here, not settled, because the request cannot be answered
            // while this block holds the server's lock.
            alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, a.gpsDialog.findViewById(R.id.loader).getVisibility());
        }
        // Once the lock is released the request completes, and settle waits for its task; the
        // loader is then hidden and the list of receipt types is filled.
        Host.settle();
        assertEquals(View.GONE, a.gpsDialog.findViewById(R.id.loader).getVisibility());
        ListView types = a.gpsDialog.findViewById(R.id.bankList);
        // Four receipt types are offered; choose finds a row by the link in its tag, not by its
        // position.
        assertEquals(4, types.getCount());
        choose(types, "bybarcode_cash");
        // A cash receipt closes the product dialog, and the server records both a paid invoice for
        // the 132,000 and a farm receipt.
        assertTrue(message().startsWith("Баримт амжилттай үүслээ. Сугалааны дугаар: ФЗ"));
        assertFalse(a.gpsDialog.isShowing());
        JSONObject inv = last("b2bInvoices");
        assertEquals(132000, inv.getDouble("amount"), 0);
        assertTrue(inv.getBoolean("paid"));
        assertEquals("УБ99112233", last("farmReceipts").getString("buyerRegno"));
    }

    /**
     * The non-cash type fills the list with bank rows; with no activity registered for the chosen
     * link, only a message shows and no intent is started.
     */
    @Test
    public void pricedProductsBankLinkWithNoAppGivesAMessage() throws Exception {
        producer(FARMER);
        pick(0);
        pick(0);
        quantity("1");
        click(R.id.nextTotal);
        button(AlertDialog.BUTTON_POSITIVE);
        ListView list = a.gpsDialog.findViewById(R.id.bankList);
        choose(list, "bybarcode_noncash");
        choose(list, "khanbank://q?qPay_QRcode=B2B000000001");
        assertEquals("Банкны аппликейшн суулгаагүй байна !", message());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void padAmountGivesANonCashReceiptAndTheBanks() throws Exception {
        // For this code the amount is typed directly; the pad's 25000 becomes the invoice amount,
        // as the last check of this test confirms.
        producer(DAIRY);
        assertTrue(text(a.gpsDialog).contains("ТӨЛӨХ ДҮН ОРУУЛАХ"));
        pad("25000");
        click(R.id.next);
        button(AlertDialog.BUTTON_POSITIVE);
        ListView list = a.gpsDialog.findViewById(R.id.bankList);
        choose(list, "bybarcode_noncash");
        assertTrue(message().contains("Сугалааны дугаар"));
        // Unlike the cash type, the non-cash type keeps the dialog open, so a bank can be picked
        // after its message.
        assertTrue(a.gpsDialog.isShowing());
        // The row is rebuilt through the adapter to read the first bank's label.
        assertEquals("Хаан банк", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        // With no app for the bank's link a message shows and nothing opens; with one, the link opens.
        choose(list, "khanbank://q?qPay_QRcode=B2B000000001");
        assertEquals("Банкны аппликейшн суулгаагүй байна !", message());
        assertNull(shadowOf(a).getNextStartedActivity());
        // Registering a resolver for that exact intent with the package manager shadow makes the
        // same tap start an ACTION_VIEW with the link.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("khanbank://q?qPay_QRcode=B2B000000001")), new ResolveInfo());
        choose(list, "khanbank://q?qPay_QRcode=B2B000000001");
        assertEquals("khanbank://q?qPay_QRcode=B2B000000001", shadowOf(a).getNextStartedActivity().getDataString());
        // Golomt's link goes through SocialPay, whose app is not installed: its store page opens.
        choose(list, "golomtbank://socialpay?invoice=B2B000000001");
        assertEquals("market://details?id=mn.egolomt.socialpay", shadowOf(a).getNextStartedActivity().getDataString());
        assertEquals(25000, last("b2bInvoices").getDouble("amount"), 0);
        // Back from the bank, the invoice is checked.
        ctl.pause().resume();
        // Pausing and resuming plays the return from the bank app; settle waits for the invoice
        // check's answer before the message is read.
        Host.settle();
        assertEquals("Нэхэмжлэх төлөгдөөгүй байна", message());
    }

    /**
     * An unknown registration number ends the organisation step with a message, so the type is
     * chosen again before a second number; a known number shows the taxpayer's name for
     * confirmation.
     */
    @Test
    public void organisationReceiptNamesTheTaxpayer() throws Exception {
        producer(DAIRY);
        pad("25000");
        click(R.id.next);
        button(AlertDialog.BUTTON_POSITIVE);
        ListView types = a.gpsDialog.findViewById(R.id.bankList);
        choose(types, "bybarmerch");
        regno("9999999");
        assertEquals("Ийм регистрийн дугаартай татвар төлөгч олдсонгүй", message());
        choose(types, "bybarmerch");
        regno(BUYER);
        assertTrue(text(alert()).contains("Өглөө трейд ХХК"));
        // The negative button confirms the named taxpayer, as in the other input alerts here; the
        // farm receipt is then recorded with BUYER and the pad's amount.
        button(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(message().startsWith("Баримт Өглөө трейд ХХК дээр үүслээ"));
        assertEquals(BUYER, last("farmReceipts").getString("buyerRegno"));
        assertEquals(25000, last("farmReceipts").getDouble("amount"), 0);
    }

    @Test
    public void refundBalancePaysTheInvoice() throws Exception {
        // The test keeps a reference to the account object it puts into the server data, so the
        // debit is read back from that same object: 30,000 less the 25,000 invoice leaves 5,000.
        JSONObject account = new JSONObject().put("balance", 30000);
        server.data().put("payAccounts", new JSONObject().put("11223344", account));
        producer(DAIRY);
        pad("25000");
        click(R.id.next);
        button(AlertDialog.BUTTON_POSITIVE);
        // The refund row's tag carries the balance; the alert that follows is given the same
        // password that login() uses.
        choose(a.gpsDialog.findViewById(R.id.bankList), "ebarimt://refund#30000");
        ((EditText) alert().findViewById(R.id.numberEdit)).setText("Bold1234");
        button(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Төлбөр амжилттай төлөгдлөө", message());
        assertEquals(5000, account.getDouble("balance"), 0);
        assertTrue(last("b2bInvoices").getBoolean("paid"));
    }

    /**
     * A receipt made before any login is stored in a preference slot; after login it appears in
     * the tax list and can be sent to an organisation.
     */
    @Test
    public void offlineReceiptIsKeptThenSentToAnOrganisation() throws Exception {
        offlineReceipt("1500", "3", "Зах, 4-р лангуу");
        assertEquals(1, offline().length);
        login();
        tapOffline();
        // 1,500 x 3 gives 4500, shown without separators in this alert.
        assertTrue(text(alert()).contains("Худалдан авалтын дүн: 4500"));
        ((EditText) alert().findViewById(R.id.numberEdit)).setText(BUYER);
        button(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(text(alert()).contains("Өглөө трейд ХХК"));
        button(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(message().startsWith("Оффлайн баримт Өглөө трейд ХХК дээр үүслээ"));
        // The recorded receipt carries the seller's number as the server stored it, the product as
        // code, name and unit joined by colons, and the typed quantity.
        JSONObject r = last("farmReceipts");
        assertEquals("ТА55010123", r.getString("sellerRegno"));
        assertEquals(BUYER, r.getString("buyerRegno"));
        assertEquals(4500, r.getDouble("amount"), 0);
        assertEquals(3, r.getDouble("qty"), 0);
        assertEquals("04101:Үхрийн мах:кг", r.getString("product"));
        // A successful send empties the record's slot.
        assertEquals(0, offline().length);
    }

    // ---- the rules these rest on

    @Test
    public void quantityTiersChooseThePrice() throws Exception {
        // 9 units stay under the 10-unit tier at 12,000 each; 10 units reach it and take 11,000,
        // so the total is 110,000, not 9 x 12,000 plus 10 x 11,000.
        producer(FARMER);
        pick(0);
        pick(0);
        quantity("9");
        assertTrue(text(a.gpsDialog).contains("9 x 12,000 ₮"));
        // Entering the same product again replaces its quantity; reaching qty1 takes price1.
        pick(0);
        quantity("10");
        assertTrue(text(a.gpsDialog).contains("10 x 11,000 ₮"));
        assertEquals("НИЙТ: 110,000 ₮", ((TextView) a.gpsDialog.findViewById(R.id.nextTotal)).getText().toString());
        // Milk has no tier (qty1 0): any quantity keeps its price.
        click(R.id.prev);
        // After going back, the second entry of the first list is opened and its first product
        // taken; its price holds at 2,500 for 100 units.
        pick(1);
        pick(0);
        quantity("100");
        assertTrue(text(a.gpsDialog).contains("100 x 2,500 ₮"));
        pick(0);
        // A quantity that is not a number is refused with an error message.
        quantity("x");
        assertEquals("Утга алдаатай !", message());
    }

    /**
     * The bounds are checked when the total button is pressed, before any confirmation alert.
     */
    @Test
    public void totalsAreBoundedBy300AndOneBillion() throws Exception {
        // 300 at 0.5 makes 150, below the 300 minimum.
        offlineProduct(0, "300", "0.5");
        click(R.id.nextTotal);
        assertEquals("Худалдан авалтын дүн 300 төгрөгөөс дээш оруулна уу !", message());
        // 150 million lies within the bound of one billion.
        offlineProduct(1, "1000000", "150");
        // Product 1 at 1,000,000 for 150 units adds 150,000,000 to the earlier 150, so the
        // confirmation shows 150,000,150.
        click(R.id.nextTotal);
        assertTrue(text(alert()).contains("150,000,150"));
        button(AlertDialog.BUTTON_NEUTRAL);
        // Re-entering product 1 replaces its quantity with 1,000, making 1,000,000,000 plus 150,
        // past one billion.
        offlineProduct(1, "1000000", "1000");
        click(R.id.nextTotal);
        assertEquals("Худалдан авалтын дүн 1 тэрбум төгрөгөөс ихгүй байна !", message());
    }

    @Test
    public void offlineRecordKeepsTheTotalAndItsFields() throws Exception {
        offlineProduct(0, "1500", "2");
        offlineProduct(1, "2000", "1.5");
        click(R.id.nextTotal);
        button(AlertDialog.BUTTON_POSITIVE);
        ((EditText) alert().findViewById(R.id.numberEdit)).setText("Зах, лангуу");
        button(AlertDialog.BUTTON_NEGATIVE);
        // The offline record is one comma-separated string of seven fields.
        String[] f = offline()[0].split(",");
        assertEquals(7, f.length);
        assertEquals(FARMER, f[0]);
        // Field 1 is the total: 2 x 1,500 plus 1.5 x 2,000 is 6,000.
        assertEquals("6000", f[1]);
        // Field 5 sums the quantities, 2 plus 1.5.
        assertEquals("3.5", f[5]);
        // A refused send leaves the record; removing it clears its slot.
        login();
        tapOffline();
        ((EditText) alert().findViewById(R.id.numberEdit)).setText("9999999");
        button(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Ийм регистрийн дугаартай татвар төлөгч олдсонгүй", message());
        assertEquals(1, offline().length);
        // Tapping the row again and pressing the neutral button deletes the record without sending
        // it.
        tapOffline();
        button(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(0, offline().length);
    }

    /**
     * A 12-hour pattern would print 03:30 for the afternoon times used here, so this zone tells
     * the two clocks apart.
     */
    @Test
    public void timesAreOnA24HourClock() throws Exception {
        // A zone where it is now afternoon; the questionnaire was filled at 15:30.
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // The offset is 15 hours less the current UTC hour, so the local hour is 15: at 20:00 UTC
        // the offset is -5 hours, at 02:00 UTC it is +13.
        java.util.TimeZone.setDefault(new java.util.SimpleTimeZone((int) (15 - System.currentTimeMillis() / 3600000 % 24) * 3600000, "afternoon"));
        try {
            java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
            // The user's covid entry gets a lastDate parsed in the same afternoon zone.
            server.data().getJSONObject("covid").getJSONObject("11223344").put("lastDate", f.parse("2026-01-05 15:30").getTime());
            String before = f.format(new java.util.Date());
            offlineReceipt("1500", "3", "Зах");
            // Field 3 is the time stamp; comparing it with the time before and after the receipt
            // allows for a minute passing in between.
            String stamp = offline()[0].split(",")[3];
            assertTrue(stamp, stamp.equals(before) || stamp.equals(f.format(new java.util.Date())));
            login();
            // The label ends with the stored time in 24-hour form, with seconds.
            assertTrue(((TextView) a.findViewById(R.id.lastDate)).getText().toString().endsWith("\n2026-01-05 15:30:00"));
        } finally {
            // The default zone is process-wide, so it is put back even when an assertion fails.
            java.util.TimeZone.setDefault(zone);
        }
    }

    /**
     * Only the invoice amount and the final receipt are checked, so any value left over from the
     * earlier 4,500 offline receipt would show as a wrong amount.
     */
    @Test
    public void onlineReceiptsAfterOfflineAndFarmStepsKeepTheirOwnValues() throws Exception {
        // A quantity entered for a farm product, and a refused offline send, come before a pad payment.
        offlineReceipt("1500", "3", "Зах");
        login();
        tapOffline();
        ((EditText) alert().findViewById(R.id.numberEdit)).setText("9999999");
        // The refused send leaves the offline record in place, which the last assertion checks
        // after the online receipt.
        button(AlertDialog.BUTTON_NEGATIVE);
        producer(DAIRY);
        pad("25000");
        click(R.id.next);
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals(25000, last("b2bInvoices").getDouble("amount"), 0);
        choose(a.gpsDialog.findViewById(R.id.bankList), "bybarmerch");
        regno(BUYER);
        button(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(message().startsWith("Баримт Өглөө трейд ХХК"));
        assertEquals(1, offline().length);
    }

    // ---- helpers

    void idle(int seconds) throws Exception {
        // The clock moves one second at a time with a settle after each, so requests started by
        // one tick's timers finish before the next tick; Host.idle moves the clock all at once.
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Host.settle();
        }
    }

    // The camera hands its result back through Shared.scannedData and the activity's resume.
    void scan(String code) throws Exception {
        // Checks that the app started the camera screen; the result is then handed in without
        // running that screen.
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        Shared.scannedData = code;
        // Pausing and resuming plays the return from the camera, when the activity reads
        // Shared.scannedData.
        ctl.pause().resume();
        Host.settle();
    }

    /**
     * The invoice is made out to organisation number 9011119, and the same four receipt types are
     * offered.
     */
    @Test
    public void aStateServicesQrIsPaidToTheOrganisationItShows() throws Exception {
        producer("SRV-0120-UB");
        pad("5000");
        click(R.id.next);
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals(4, ((ListView) a.gpsDialog.findViewById(R.id.bankList)).getCount());
        assertEquals("9011119", last("b2bInvoices").getString("tgtRegno"));
    }

    /**
     * Opens the login page through startup if it is not shown, signs in with the user the server
     * data holds, and checks the profile's login name.
     */
    void login() throws Exception {
        if (a.user_name == null || !a.user_name.isShown()) {
            a.startup();
            idle(1);
        }
        a.user_name.setText("11223344");
        a.password.setText("Bold1234");
        a.findViewById(R.id.login).performClick();
        Host.settle();
        assertEquals("11223344", a.profile_object.getString("loginName"));
    }

    // Logged in, the payments dialog's QR button asks the stand-in about the scanned producer.
    void producer(String code) throws Exception {
        // Logs in only when no access token is held, so several producer calls in one test sign in
        // at most once.
        if (a.access_token.isEmpty()) login();
        a.getWindow().getDecorView().findViewWithTag("show_account").performClick();
        Host.settle();
        // The QR button of the state dialog starts the camera, which scan then answers.
        a.state_dialog.findViewById(R.id.qr_code_read).performClick();
        scan(code);
    }

    /**
     * Makes one offline receipt for product 0: it confirms the total, gives the note in the next
     * alert and submits it with the negative button.
     */
    void offlineReceipt(String price, String qty, String note) throws Exception {
        offlineProduct(0, price, qty);
        click(R.id.nextTotal);
        button(AlertDialog.BUTTON_POSITIVE);
        ((EditText) alert().findViewById(R.id.numberEdit)).setText(note);
        button(AlertDialog.BUTTON_NEGATIVE);
    }

    // The FAQ page's left6 opens the scanner; the product's unit price is typed, then its quantity.
    void offlineProduct(int product, String price, String qty) throws Exception {
        // A new product dialog is opened only when none is showing, so further calls add products
        // to the same receipt; the first pick opens the first entry of the scanned producer's
        // list.
        if (a.gpsDialog == null || !a.gpsDialog.isShowing()) {
            a.findViewById(R.id.left6).performClick();
            scan(FARMER);
            pick(0);
        }
        pick(product);
        pad(price);
        click(R.id.next);
        quantity(qty);
    }

    /**
     * Opens the tax receipts list and taps the first row whose source is 99, the row the offline
     * record appears as; it fails if there is none.
     */
    void tapOffline() throws Exception {
        a.getWindow().getDecorView().findViewWithTag("by_tax").performClick();
        Host.settle();
        JSONArray rows = a.taxObject;
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getInt("source") == 99) {
                a.barimtuudTax.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no offline row");
    }

    /**
     * Collects the non-empty values of slots offline_0 to offline_49 in slot order; a removed
     * record leaves an empty slot, which is skipped.
     */
    String[] offline() {
        java.util.List<String> l = new java.util.ArrayList<>();
        for (int i = 0; i < 50; i++) if (prefs.getString("offline_" + i, "").length() > 0) l.add(prefs.getString("offline_" + i, ""));
        return l.toArray(new String[0]);
    }

    /**
     * The newest entry of a list the server records, taken from the end of the array; an empty
     * list asks for index -1 and throws.
     */
    JSONObject last(String key) throws Exception {
        JSONArray l = server.data().getJSONArray(key);
        return l.getJSONObject(l.length() - 1);
    }

    void pick(int position) throws Exception {
        ListView l = a.gpsDialog.findViewById(R.id.producter);
        // The row view comes from the adapter, not the laid-out list, so rows off screen can be
        // tapped too; the id passed is the position.
        l.performItemClick(l.getAdapter().getView(position, null, l), position, position);
        Host.settle();
    }

    /**
     * Taps the row whose tag equals the link, or fails naming the link when no row carries it.
     */
    void choose(ListView l, String link) throws Exception {
        for (int i = 0; i < l.getCount(); i++) {
            View v = l.getAdapter().getView(i, null, l);
            if (link.equals(v.getTag())) {
                l.performItemClick(v, i, i);
                Host.settle();
                return;
            }
        }
        throw new AssertionError("no row " + link);
    }

    void pad(String digits) {
        // Each character is tapped on the key whose resource id is num followed by that character,
        // so only characters the pad has keys for can be typed.
        for (char c : digits.toCharArray())
            a.gpsDialog.findViewById(a.getResources().getIdentifier("num" + c, "id", a.getPackageName())).performClick();
    }

    void click(int id) throws Exception {
        a.gpsDialog.findViewById(id).performClick();
        Host.settle();
    }

    /**
     * Types into the alert's number field and submits with the negative button, which these alerts
     * use to go on.
     */
    void quantity(String qty) throws Exception {
        ((EditText) alert().findViewById(R.id.numberEdit)).setText(qty);
        button(AlertDialog.BUTTON_NEGATIVE);
    }

    /**
     * The same steps as quantity, for a registration number.
     */
    void regno(String regno) throws Exception {
        ((EditText) alert().findViewById(R.id.numberEdit)).setText(regno);
        button(AlertDialog.BUTTON_NEGATIVE);
    }

    /**
     * The most recently created alert, which may already be dismissed.
     */
    AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    void button(int which) throws Exception {
        alert().getButton(which).performClick();
        Host.settle();
    }

    /**
     * String.valueOf turns a missing message into the text null instead of throwing.
     */
    String message() {
        return String.valueOf(shadowOf(alert()).getMessage());
    }

    /**
     * Joins an alert's message and every visible text of the dialog's view tree, one per line, so
     * the tests can search it with contains.
     */
    static String text(Dialog d) {
        StringBuilder sb = new StringBuilder();
        if (d instanceof AlertDialog && shadowOf((AlertDialog) d).getMessage() != null) sb.append(shadowOf((AlertDialog) d).getMessage());
        walk(d.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    static void walk(View v, StringBuilder sb) {
        // An invisible view is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ListView) {
            ListView l = (ListView) v;
            // A list's rows are built from its adapter, so every row is read, not only those laid
            // out.
            for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) walk(l.getAdapter().getView(i, null, l), sb);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i), sb);
        }
    }
}
