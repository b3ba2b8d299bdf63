// Complaints: the form in its modes, the sub-offices, the map, sending, and the excise-stamp details.
package mn.mta.vatps;

import static org.junit.Assert.*;
import static mn.mta.vatps.Host.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.budiyev.android.codescanner.CodeScannerView;
import com.google.zxing.BarcodeFormat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Each test starts with 11223344 logged in; it opens the complaint dialog from by_gomdol, from a
 * receipt row or from a scanned stamp, and checks what reaches the server's complaints array.
 */
@RunWith(RobolectricTestRunner.class)
public class ComplaintTest {

    /**
     * The excise-stamp text that scanStamp draws as a QR; the same text comes back in the locked
     * name field and as the complaint's lotteryNo.
     */
    static final String STAMP = "ATS865000123456720251103000000000000000000042";

    ActivityController<MainActivity> ctl;
    MainActivity a;
    Dialog c;

    /** A returning user opens the app and logs in on the login page. */
    @Before
    public void login() throws Exception {
        Host.start();
        Shared.handle = "startup";
        Shared.scannedData = "";
        prefs().edit().putString("introC", "true").apply();
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        a = ctl.get();
        // Waits up to 20 simulated seconds, one at a time, until MainActivity has built its login
        // name field, which Host.login needs.
        for (int i = 0; i < 20 && a.user_name == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Host.settle();
        }
        Host.login(a, "11223344", "Bold1234");
        Host.settle();
    }

    void open() throws Exception {
        a.getWindow().getDecorView().findViewWithTag("by_gomdol").performClick();
        Host.settle();
        // The form is read from the activity's complainDialog field, the same dialog that the
        // receipt and stamp modes reuse.
        c = a.complainDialog;
        assertTrue(c.isShowing());
    }

    EditText edit(int id) {
        return c.findViewById(id);
    }

    Spinner spin(int id) {
        return c.findViewById(id);
    }

    /** Lets a frame pass (a spinner reports a pick at the next layout) and the requests finish. */
    static void idle() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Host.settle();
    }

    void select(int id, int pos) throws Exception {
        spin(id).setSelection(pos);
        idle();
    }

    /** A manual complaint about Сүхбаатар дүүрэг, 2-р хороо. */
    void fill() throws Exception {
        // Position 1 of the type and office spinners; sub-office position 2 is then sent as
        // suboffice_code "02", as officeLoadsItsSubOfficesOnceAndKeepsThem checks.
        select(R.id.complainType, 1);
        select(R.id.officeCode, 1);
        select(R.id.subOffCode, 2);
        edit(R.id.aner).setText("Номин дэлгүүр");
        edit(R.id.complainDescr).setText("Баримт өгөөгүй");
    }

    /** OK, then the notice's button; answers the dialog that shows last. */
    Dialog send(int button) throws Exception {
        // OK hides the form and shows a confirm notice; after the given button is pressed, the
        // dialog showing last is returned, which is the answer after a positive press.
        c.findViewById(R.id.ok).performClick();
        Host.settle();
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertFalse(c.isShowing());
        notice.getButton(button).performClick();
        Host.settle();
        return ShadowDialog.getLatestDialog();
    }

    static String texts(View v) {
        // Collects the text of every visible TextView under v, depth first, one per line; a hidden
        // view leaves out its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return "";
        String s = v instanceof TextView ? ((TextView) v).getText() + "\n" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }

    JSONArray complaints() throws Exception {
        return Host.server.data().getJSONArray("complaints");
    }

    boolean shown(int id) {
        return c.findViewById(id).isShown();
    }

    @Test
    public void manualComplaintIsSentAndAnswered() throws Exception {
        open();
        // The form is prefilled from the profile's phone and surname.
        assertEquals("99112233", edit(R.id.phone_no).getText().toString());
        assertEquals("Дорж", edit(R.id.ner).getText().toString());
        fill();
        // A profile without an account id (null) still sends the whole complaint, with "0".
        a.profile_object.put("accSid", JSONObject.NULL);
        Dialog answer = send(DialogInterface.BUTTON_POSITIVE);
        // The first complaint sent gets number 1 in the answer.
        assertTrue(texts(answer.getWindow().getDecorView()).contains("Таны гомдлыг хүлээн авлаа. Гомдлын дугаар: 1"));
        JSONObject sent = complaints().getJSONObject(0);
        assertEquals("11223344", sent.getString("loginName"));
        // A manual complaint has no receipt, so lotteryNo is sent as "-".
        assertEquals("-", sent.getString("lotteryNo"));
        assertEquals("Номин дэлгүүр", sent.getString("taxpayer_name"));
        assertEquals("1", sent.getString("type"));
        assertEquals("Баримт өгөөгүй", sent.getString("desc"));
        assertEquals("0", sent.getString("accSid"));
    }

    @Test
    public void officeLoadsItsSubOfficesOnceAndKeepsThem() throws Exception {
        open();
        select(R.id.officeCode, 1);
        Spinner sub = spin(R.id.subOffCode);
        // Four entries: the Сум/хороо header and three sub-offices.
        assertEquals(4, sub.getCount());
        assertEquals("Сум/хороо", sub.getItemAtPosition(0));
        assertEquals("3-р хороо", sub.getItemAtPosition(3));
        // Once loaded, the office's list comes from maps, not from the stand-in.
        Host.server.data().getJSONObject("sums").remove("25");
        select(R.id.officeCode, 2);
        // Office 2 has two sub-offices plus the header.
        assertEquals(3, sub.getCount());
        select(R.id.officeCode, 1);
        assertEquals(4, sub.getCount());
        select(R.id.subOffCode, 2);
        edit(R.id.aner).setText("Номин дэлгүүр");
        edit(R.id.complainDescr).setText("Баримт өгөөгүй");
        select(R.id.complainType, 1);
        send(DialogInterface.BUTTON_POSITIVE);
        // The sub-office's four-character code goes as its last two.
        assertEquals("25", complaints().getJSONObject(0).getString("office_code"));
        assertEquals("02", complaints().getJSONObject(0).getString("suboffice_code"));
    }

    @Test
    public void movingTheMapMovesTheMarkerThatIsSent() throws Exception {
        open();
        // The marker and the map camera start at the same point.
        assertEquals(47.91918, a.markerComp.latitude, 1e-9);
        assertEquals(106.917929, a.markerComp.longitude, 1e-9);
        assertEquals(47.91918, a.googleMap.getCameraPosition().target.latitude, 1e-9);
        // The user scrolls down to the map and drags it down and to the right.
        View mapped = c.findViewById(R.id.mapped);
        // The form is scrolled so the map is on screen; the drag then starts 100 pixels inside the
        // map and moves 40 right and 60 down in two steps.
        a.compScroll.scrollTo(0, mapped.getTop());
        int[] at = new int[2];
        mapped.getLocationInWindow(at);
        View decor = c.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        float x = at[0] + 100, y = at[1] + 100;
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + 20, y + 30, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + 40, y + 60, 0));
        // Dragging the map down and right moves the marker north and west, and the marker stays on
        // the camera target.
        assertTrue(a.markerComp.latitude > 47.92);
        assertTrue(a.markerComp.longitude < 106.9179);
        assertEquals(a.googleMap.getCameraPosition().target.latitude, a.markerComp.latitude, 1e-9);
        fill();
        send(DialogInterface.BUTTON_POSITIVE);
        // lat and lng are sent from the marker's final position.
        assertEquals(a.markerComp.latitude, complaints().getJSONObject(0).getDouble("lat"), 1e-9);
        assertEquals(a.markerComp.longitude, complaints().getJSONObject(0).getDouble("lng"), 1e-9);
    }

    /** The user scans an excise stamp with the camera (by_qr_code) and comes back; the stamp's details show. */
    Dialog scanStamp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        a.getWindow().getDecorView().findViewWithTag("by_qr_code").performClick();
        ActivityController<CameraActivity> cam = Robolectric.buildActivity(CameraActivity.class, shadowOf(a).getNextStartedActivity()).setup();
        // The stamp is drawn at 400 by 400 by the activity's own encoder and handed to the scanner
        // as a camera frame.
        find(cam.get().getWindow().getDecorView(), CodeScannerView.class).frame(a.encodeAsBitmap(STAMP, BarcodeFormat.QR_CODE, 400, 400));
        Host.settle();
        assertTrue(cam.get().isFinishing());
        // MainActivity shows the stamp's details after it resumes; that dialog is the one
        // returned.
        ctl.pause().resume();
        Host.settle();
        return ShadowDialog.getLatestDialog();
    }

    /** From the stamp's details to the complaint form, in stamp mode. */
    void complainAboutStamp() throws Exception {
        scanStamp().findViewById(R.id.gomdol_medeeleh).performClick();
        Host.settle();
        c = a.complainDialog;
        assertEquals(STAMP, edit(R.id.aner).getText().toString());
        // Stamp mode locks the name field, which holds the stamp text, and the type spinner at
        // position 8, and it hides the map, the office rows and the description.
        assertFalse(edit(R.id.aner).isEnabled() || spin(R.id.complainType).isEnabled());
        assertEquals(8, spin(R.id.complainType).getSelectedItemPosition());
        assertFalse(shown(R.id.mapped) || shown(R.id.off1) || shown(R.id.off2) || shown(R.id.descr_relav) || shown(R.id.off3));
    }

    @Test
    public void scannedStampShowsItsDetailsAndTakesAComplaint() throws Exception {
        String details = texts(scanStamp().getWindow().getDecorView());
        // The details include the product, the maker and the price; the full text is the assert's
        // message when any part is missing.
        assertTrue(details, details.contains("Архи 0.5 л") && details.contains("Талст ундаа ХХК") && details.contains("2350 төг"));
        complainAboutStamp();
        send(DialogInterface.BUTTON_POSITIVE);
        JSONObject sent = complaints().getJSONObject(0);
        assertEquals(STAMP, sent.getString("lotteryNo"));
        // Though the spinner shows position 8, a stamp complaint is sent as type "0" with lat 0.
        assertEquals("0", sent.getString("type"));
        assertEquals(0, sent.getDouble("lat"), 0);
    }

    @Test
    public void formShowsEachModeAndTheReusedOneTakesAManualComplaintAfterTheOthers() throws Exception {
        // The user's receipt of today shows on the home list once the year's tab reloads it; a tap on its row
        // complains about it.
        Host.server.data().getJSONArray("receipts").put(new JSONObject().put("loginName", "11223344")
                .put("lottery_number", "AB10203049").put("merchantName", "Номин").put("total_amount", 12000)
                .put("receipt_status", 1).put("initial_date", java.time.LocalDate.now() + " 10:00:00"));
        // The current year's button reloads the list so that the new receipt appears in it.
        a.currentYearButton.performClick();
        idle();
        ((ViewGroup) ((ViewGroup) ((ViewGroup) a.barimtuud).getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
        idle();
        c = a.complainDialog;
        // Receipt mode fills the name with a fixed label, locks it, picks type 2 and hides the map
        // and office rows.
        assertEquals("БАРИМТ ХЭВЛЭСЭН ААН", edit(R.id.aner).getText().toString());
        assertFalse(edit(R.id.aner).isEnabled());
        assertEquals(2, spin(R.id.complainType).getSelectedItemPosition());
        assertFalse(shown(R.id.mapped) || shown(R.id.off1) || shown(R.id.off2) || shown(R.id.off3));
        send(DialogInterface.BUTTON_POSITIVE);
        assertEquals("AB10203049", complaints().getJSONObject(0).getString("lotteryNo"));
        assertEquals("2", complaints().getJSONObject(0).getString("type"));
        complainAboutStamp();
        // back closes the stamp form; reopening through by_gomdol gives the same dialog back in
        // manual mode, with its fields enabled and emptied and its manual title restored.
        c.findViewById(R.id.back).performClick();
        open();
        assertTrue(edit(R.id.aner).isEnabled() && spin(R.id.complainType).isEnabled());
        assertTrue(shown(R.id.off1) && shown(R.id.off2) && shown(R.id.descr_relav) && shown(R.id.mapped));
        assertEquals("Аж ахуйн нэгжийн нэр:", ((TextView) c.findViewById(R.id.aaner_title)).getText().toString());
        assertEquals("", edit(R.id.aner).getText().toString());
        fill();
        send(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Номин дэлгүүр", complaints().getJSONObject(1).getString("taxpayer_name"));
    }

    @Test
    public void eachEmptyRequiredFieldIsRefusedAndNoSendsNothing() throws Exception {
        open();
        // Each pass presses OK with one more field fixed, so the refusal shown is the first rule
        // still unmet and the form stays open; "Nomin" fails for not being Cyrillic, and "Дорж"
        // fails for matching the complainant's surname.
        String[] refusals = {"Гомдлын төрөл сонгоно уу !", "Аймаг, дүүрэг сонгоно уу !", "Сум, хороо сонгоно уу !",
                "ААН-ын нэр оруулна уу !", "ААН-ын нэгжийн нэрийг кирил үсгээр оруулна уу !", "Тайлбар оруулна уу !",
                "ААН нэр гомдол гаргагчийн нэртэй ижил байна !"};
        Runnable[] fills = {() -> spin(R.id.complainType).setSelection(1), () -> spin(R.id.officeCode).setSelection(1),
                () -> spin(R.id.subOffCode).setSelection(1), () -> edit(R.id.aner).setText("Nomin"),
                () -> edit(R.id.aner).setText("Дорж"), () -> edit(R.id.complainDescr).setText("Баримт өгөөгүй"),
                () -> edit(R.id.aner).setText("Номин дэлгүүр")};
        for (int i = 0; i < refusals.length; i++) {
            c.findViewById(R.id.ok).performClick();
            assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
            assertTrue(c.isShowing());
            fills[i].run();
            idle();
        }
        // With every field valid, the notice's negative button sends nothing.
        send(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, complaints().length());
    }
}
