/*
 * Robolectric tests that drive MainActivity as a user would and check both the screens and the
 * test server's stored data. Every test first logs in as 11223344 through login(), which builds
 * the activity and leaves it on home, so the other helpers need c and a set. From there, scan()
 * feeds a QR bitmap through CameraActivity and byHand() fills the write dialog. texts() flattens
 * visible text for whole-screen checks, and receiptsOf() counts this user's receipts in
 * Host.server. Shared's statics and the intro preference are reset before each test, so no test
 * depends on another's run.
 */
package mn.mta.vatps;

import static org.junit.Assert.*;
import static mn.mta.vatps.Host.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.budiyev.android.codescanner.CodeScannerView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import mn.mta.vatps.dto.Detail;
import mn.mta.vatps.dto.OtpDto;
import mn.mta.vatps.task.DetailTask;
import mn.mta.vatps.task.OtpTask;

/**
 * Robolectric runs the Android views, dialogs and activity lifecycle on the JVM, so each test can
 * click real widgets and read their text back.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiptTest {

    // Receipt QR texts: merchant TIN (7), lottery number (10), amount (7), date (8).
    static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());
    /**
     * Each QR text is the four parts joined with no separator, e.g. "5012345" + "XY12345678" +
     * "0015000" + TODAY; the amount 0015000 later appears on home as "15,000 ₮". TODAY keeps the
     * date current on every run.
     */
    static final String QR1 = "5012345XY12345678" + "0015000" + TODAY, QR2 = "2763218XY12345679" + "0020000" + TODAY;

    /**
     * Set by login() and null until it runs; scan() pauses and resumes it around the camera.
     */
    ActivityController<MainActivity> c;
    MainActivity a;

    /**
     * Runs before each test, before any activity exists, so the cleared statics and the introC
     * preference are already in place when login() creates MainActivity.
     */
    @Before
    public void start() throws Exception {
        Host.start();
        // Shared's statics outlive a test.
        Shared.handle = null;
        Shared.first_load = false;
        // The chained assignment sets both fields to the same empty string.
        Shared.scannedData = Shared.prized = "";
        prefs().edit().putString("introC", "true").commit();
    }

    /** Logs in through the login page as 11223344 and waits for home. */
    void login() throws Exception {
        // setup() takes the activity through create, start and resume, so the login page is built
        // when the fields are filled.
        c = Robolectric.buildActivity(MainActivity.class).setup();
        a = c.get();
        // idle(1) is called four times before the fields are touched.
        for (int i = 0; i < 4; i++) idle(1);
        a.user_name.setText("11223344");
        a.password.setText("Bold1234");
        // The login button is reached by its tag "login" under the content root, not by an id.
        a.findViewById(android.R.id.content).findViewWithTag("login").performClick();
        Host.settle();
        // A non-null mainView is how the helper knows home was reached; a failed login stops the
        // test here.
        assertNotNull(a.mainView);
    }

    /**
     * Throws ClassCastException if the id is not a TextView inside mainView.
     */
    String home(int id) {
        return ((TextView) a.mainView.findViewById(id)).getText().toString();
    }

    /**
     * Walks the tree depth first and appends each visible TextView's text followed by '|'. Buttons
     * and EditTexts count too, since they are TextViews. A hidden ViewGroup stops the walk, so its
     * children are skipped even when they are visible themselves. For example, a layout showing
     * "600 ₮" then "2024-3" yields "600 ₮|2024-3|".
     */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v.getVisibility() == View.VISIBLE && v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        for (int i = 0; v.getVisibility() == View.VISIBLE && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** The plus button opens CameraActivity, which reads qr from a camera frame; then the app comes back. */
    void scan(String qr) throws Exception {
        // The permission is granted first because the plus button is expected to start
        // CameraActivity directly, as the next assert checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        a.plusButton.performClick();
        // getNextStartedActivity removes the intent from the queue, so a later call in the same
        // test sees only newer starts.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), i.getComponent().getClassName());
        ActivityController<CameraActivity> cam = Robolectric.buildActivity(CameraActivity.class, i).setup();
        // MainActivity is paused while the camera activity is in front and resumed after it
        // finishes, matching the real lifecycle; the scan result is read only after the resume and
        // settle.
        c.pause();
        // The frame bitmap comes from MainActivity's own encodeAsBitmap at 300×300, and reading it
        // must finish the camera activity, as asserted next.
        find(cam.get().getWindow().getDecorView(), CodeScannerView.class).frame(a.encodeAsBitmap(qr, BarcodeFormat.QR_CODE, 300, 300));
        assertTrue(cam.get().isFinishing());
        c.resume();
        Host.settle();
    }

    /** The write button's dialog: the number (a ДДТД when ddtd), the amount, then OK. */
    Dialog byHand(boolean ddtd, String number, String amount) throws Exception {
        // The number goes into lottery_no in both modes; the toggle only switches the dialog to
        // ДДТД before the fields are filled. The dialog is returned so callers can check that it
        // stays open on rejected input.
        a.writeButton.performClick();
        Dialog d = dialog();
        if (ddtd) d.findViewById(R.id.toggle).performClick();
        ((EditText) d.findViewById(R.id.lottery_no)).setText(number);
        ((EditText) d.findViewById(R.id.amount)).setText(amount);
        d.findViewById(R.id.ok).performClick();
        Host.settle();
        return d;
    }

    /**
     * Passes the row as both position and id, with a view built fresh from the adapter using a
     * null convertView.
     */
    static void tap(ListView list, int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /**
     * Counts entries whose loginName equals the given login; optString returns "" for a missing
     * name, so such entries are never counted.
     */
    int receiptsOf(String login) throws Exception {
        int n = 0;
        for (int i = 0; i < Host.server.data().getJSONArray("receipts").length(); i++) {
            if (Host.server.data().getJSONArray("receipts").getJSONObject(i).optString("loginName").equals(login)) n++;
        }
        return n;
    }

    // ---- The jobs

    @Test
    public void scannedReceiptsAreRegisteredAndShowOnHome() throws Exception {
        login();
        // The count is taken before scanning and compared as a string after two scans, e.g. "3" if
        // it started at 1.
        int unconfirmed = Integer.parseInt(home(R.id.unconfirmedReceiptCount));
        scan(QR1);
        assertEquals("Баримт бүртгэгдлээ. Сугалааны дугаар: XY12345678", message());
        scan(QR2);
        assertEquals("Баримт бүртгэгдлээ. Сугалааны дугаар: XY12345679", message());
        assertEquals("" + (unconfirmed + 2), home(R.id.unconfirmedReceiptCount));
        String list = texts(a.barimtuud);
        assertTrue(list, list.contains("Номин супермаркет") && list.contains("XY12345678  15,000 ₮") && list.contains("XY12345679  20,000 ₮"));
        // A later resume does not send the same scan again.
        int mine = receiptsOf("11223344");
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        c.pause().resume();
        Host.settle();
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(mine, receiptsOf("11223344"));
        // Text that is not in the receipt layout must be refused with the invalid-QR message.
        scan("not a receipt");
        assertEquals("Баримтын QR код буруу байна", message());
    }

    @Test
    public void aPictureOfAReceiptIsConfirmedThenSent() throws Exception {
        login();
        // Builds a real PNG of QR1 on the JVM: set modules become black (0), the rest white
        // (0xffffff). The bytes are registered for the content Uri, so the app reads them when the
        // picked image is resolved.
        BitMatrix m = new MultiFormatWriter().encode(QR1, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 300; y++) for (int x = 0; x < 300; x++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        Uri uri = Uri.parse("content://media/external/images/media/1");
        shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        a.attachButton.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        Dialog confirm = dialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("Уншуулсан QR кодыг илгээх үү ?"));
        // Nothing is sent while the confirm dialog is open: the user still has the two receipts
        // they had before, and only OK adds the third.
        assertEquals(2, receiptsOf("11223344"));
        confirm.findViewById(R.id.ok).performClick();
        Host.settle();
        assertEquals("Баримт бүртгэгдлээ. Сугалааны дугаар: XY12345678", message());
        assertEquals(3, receiptsOf("11223344"));
    }

    @Test
    public void lotteryNumbersAndDdtdAreEnteredByHand() throws Exception {
        login();
        // The lowercase number must be registered upper-cased, as the message shows.
        byHand(false, "cd20304050", "12500");
        assertEquals("Баримт бүртгэгдлээ. Сугалааны дугаар: CD20304050", message());
        // A 33-digit ДДТД is registered under the lottery number the server holds for it,
        // EF30405060.
        byHand(true, "000123456789012345678901234567895", "19900");
        assertEquals("Баримт бүртгэгдлээ. Сугалааны дугаар: EF30405060", message());
        assertEquals(4, receiptsOf("11223344"));
        // Changing the last digit of an accepted number, or of an ДДТД, gets a server-side "wrong
        // number or amount" message rather than a toast.
        byHand(false, "CD20304059", "12500");
        assertEquals("Сугалааны дугаар эсвэл дүн буруу байна", message());
        byHand(true, "000123456789012345678901234567899", "12500");
        assertEquals("ДДТД эсвэл дүн буруу байна", message());
    }

    @Test
    public void anIncompleteProfileIsAskedForFirst() throws Exception {
        // An empty phoneNo on the server user makes the profile count as incomplete after login,
        // so profile is 0.
        Host.server.findUser("11223344").put("phoneNo", "");
        login();
        assertEquals(0, a.profile);
        // Each of the five entry points must show the complete-your-profile message instead of
        // acting. The dialog reset before each click makes message() read that click's dialog.
        for (View v : new View[]{a.plusButton, a.writeButton, a.attachButton, a.mainView.findViewWithTag("by_lottery"), a.mainView.findViewWithTag("by_qr_code")}) {
            ShadowAlertDialog.reset();
            v.performClick();
            assertTrue(message().startsWith("Хувийн мэдээллээ бүрэн"));
        }
        // No camera or picker activity may have been started by any of the five clicks.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void theLotteryViewShowsWhileADrawIsLive() throws Exception {
        // With isLotteryLive set, login must open the lottery view: the animation shows, the
        // lottery tab is checked, and the pane lists periods with their numbers.
        Host.server.data().put("isLotteryLive", 1);
        login();
        assertEquals(View.VISIBLE, a.newLottoBornLottie.getVisibility());
        assertTrue(a.sugalaaBtn.isChecked());
        String view = texts(a.pane);
        assertTrue(view, view.contains("2024-1|AB10203040") && view.contains("2024-3|AB10203041"));
        // A touch elsewhere keeps the lottery view while its tab is chosen; the year tab brings the receipts back.
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, a.newLottoBornLottie.getVisibility());
        a.currentYearButton.performClick();
        Host.settle();
        assertEquals(View.GONE, a.newLottoBornLottie.getVisibility());
        assertSame(a.barimtuud, a.pane.getChildAt(0));
        // isPrized is checked on two numbers one apart: only CD20305521 counts as prized.
        assertTrue(a.isPrized("CD20305521"));
        assertFalse(a.isPrized("CD20305522"));
        // Ten minutes away: the lottery state is dropped with the session.
        c.pause();
        // Moving lastActiveTime back eleven minutes while paused puts it past the ten-minute
        // limit, so the resume must clear isLotteryLive and sugalaa_object.
        a.lastActiveTime -= 11 * 60000;
        c.resume();
        assertEquals(0, a.isLotteryLive);
        assertNull(a.sugalaa_object);
    }

    @Test
    public void waitingReceiptsAreConfirmedOrRejected() throws Exception {
        login();
        // The by_tax tab loads the waiting receipts; rows read number, three spaces, then the
        // amount.
        a.mainView.findViewWithTag("by_tax").performClick();
        Host.settle();
        assertEquals(2, a.inboxCnt);
        ListView list = a.barimtuudTax;
        assertEquals("GH40506070   250,000 ₮", list.getAdapter().getItem(0));
        tap(list, 0);
        // The positive button confirms the first row. The list then shrinks to the one remaining
        // row, which is a cancellation request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals("Баримт баталгаажлаа", message());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("AB10203041   30,000 ₮", list.getAdapter().getItem(0));
        // The merchant's request to cancel AB10203041 is refused: the receipt stays.
        tap(list, 0);
        assertTrue(message().contains("ЦУЦЛАХ хүсэлтийг"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.settle();
        assertEquals("Цуцлах хүсэлтийг татгалзлаа", message());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, a.inboxCnt);
        // This user ends with three receipts; the refused cancellation removes none.
        assertEquals(3, receiptsOf("11223344"));
    }

    @Test
    public void newsOpensItsTextPictureAndPage() throws Exception {
        login();
        a.findViewById(android.R.id.content).findViewWithTag("menu").performClick();
        // Item 6 of the menu list opens news; the dashboard test uses item 7.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
        Dialog news = dialog();
        ListView list = news.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        tap(list, 0);
        assertEquals("Сарын сугалааны тохирол сарын 5-нд болно.", message());
        tap(list, 1);
        assertEquals("https://portal.example/refund", shadowOf((WebView) dialog().findViewById(R.id.web)).getLastLoadedUrl());
        // The page dialog is closed with backDash before row 2 is tapped, so dialog() then finds
        // the picture dialog.
        dialog().findViewById(R.id.backDash).performClick();
        tap(list, 2);
        // The picture is only expected after settling, when img must hold a drawable.
        Host.settle();
        ImageView img = dialog().findViewById(R.id.img);
        assertNotNull(img.getDrawable());
    }

    @Test
    public void theDashboardCountsTheReceipts() throws Exception {
        // Refunds of 2024's fourth quarter and 2025's first: their periods follow on, four to a year.
        for (String date : new String[]{"2024-11-05", "2025-02-05"}) {
            // Receipts dated in November and February fall in the fourth and first quarters,
            // giving the periods 2024-4 and 2025-1 with 200 each.
            Host.server.data().getJSONArray("receipts").put(new org.json.JSONObject().put("loginName", "11223344").put("initial_date", date + " 10:00:00").put("promoAmt", 200));
        }
        login();
        scan(QR1);
        a.findViewById(android.R.id.content).findViewWithTag("menu").performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(7);
        Host.settle();
        View dash = dialog().getWindow().getDecorView();
        // The single QR1 scan is counted by QR, none by hand; its 15,000 appears under food.
        assertEquals("1", ((TextView) dash.findViewById(R.id.byQr)).getText());
        assertEquals("0", ((TextView) dash.findViewById(R.id.byHandle)).getText());
        assertEquals("1", ((TextView) dash.findViewById(R.id.status3)).getText());
        assertEquals("15,000 ₮", ((TextView) dash.findViewById(R.id.food)).getText());
        // The chart: the last three earlier periods (2 % of 30,000, then the two above), then the running amount.
        assertEquals("600 ₮|2024-3|200 ₮|2024-4|200 ₮|2025-1|0 ₮|(" + a.getString(R.string.active) + ")|", texts(dash.findViewById(R.id.charter)));
    }

    // ---- The rules they rest on

    @Test
    public void aPrizedNumberNeedsItsReceiptsDdtd() throws Exception {
        login();
        // For a prized number the dialog must stay open and show ddtd1 instead of sending.
        Dialog d = byHand(false, "CD20305521", "88000");
        EditText ddtd1 = d.findViewById(R.id.ddtd1);
        assertEquals(View.VISIBLE, ddtd1.getVisibility());
        assertTrue(d.isShowing());
        // A wrong ДДТД is refused with the prized-lottery message; a second dialog with the right
        // ДДТД registers the number.
        ddtd1.setText("000123456789012345678901234567890");
        d.findViewById(R.id.ok).performClick();
        Host.settle();
        assertEquals("Шагналтай сугалаа тул баримтын ДДТД-г зөв оруулна уу", message());
        d = byHand(false, "CD20305521", "88000");
        ((EditText) d.findViewById(R.id.ddtd1)).setText("000123456789012345678901234567894");
        d.findViewById(R.id.ok).performClick();
        Host.settle();
        assertEquals("Баримт бүртгэгдлээ. Сугалааны дугаар: CD20305521", message());
    }

    @Test
    public void aPrizedNumberIsKnownRightAfterLoginToAPrizedPeriod() throws Exception {
        // With prizedPeriodId set before login, ddtd1 shows on the first hand entry, with no visit
        // to the lottery view.
        Host.server.data().put("prizedPeriodId", 30);
        login();
        assertEquals(View.VISIBLE, byHand(false, "CD20305521", "88000").findViewById(R.id.ddtd1).getVisibility());
    }

    @Test
    public void handEntryIsCheckedBeforeAndAfterSending() throws Exception {
        login();
        // A 9-character number, a 19-digit ДДТД and an empty amount are each refused by a toast
        // before sending, and the dialog stays open.
        Dialog d = byHand(false, "CD2030405", "12500");
        assertEquals("Сугалааны дугаар буруу байна !", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        d = byHand(true, "0001234567890123456", "12500");
        assertEquals("ДДТ-ийн дугаар дутуу байна !", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        d = byHand(false, "CD20304050", "");
        assertEquals("Худалдан авалтын дүн хоосон байна !", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        // These two pass the local checks and are refused by the server instead: one for a wrong
        // amount, one as already registered.
        byHand(false, "CD20304050", "12000");
        assertEquals("Сугалааны дугаар эсвэл дүн буруу байна", message());
        byHand(false, "AB10203040", "45000");
        assertEquals("Энэ баримт бүртгэгдсэн байна", message());
    }

    @Test
    public void scansAreCheckedAgainstTheIssuedReceipts() throws Exception {
        login();
        // The four scans check an unknown TIN 9999999, data that does not match the issued
        // receipt, an impossible month 13 date, and a duplicate QR1, whose second scan is refused.
        scan("9999999XY12345678" + "0015000" + TODAY);
        assertEquals("Баримт олгосон байгууллага бүртгэлгүй байна", message());
        scan("6011458CD20304050" + "0012000" + "20251102");
        assertEquals("Баримтын мэдээлэл таарахгүй байна", message());
        scan("5012345XY12345678" + "0015000" + "20251341");
        assertEquals("Баримтын QR код буруу байна", message());
        scan(QR1);
        scan(QR1);
        assertEquals("Энэ баримт бүртгэгдсэн байна", message());
        // Three receipts: the two the user already had plus the first QR1.
        assertEquals(3, receiptsOf("11223344"));
    }

    @Test
    public void receiptLinesAndTheOneTimePassCome() throws Exception {
        login();
        List<Object> got = new ArrayList<>();
        // Both tasks report through callbacks into got. The reads below assume the results arrive
        // in the order the tasks were started.
        new DetailTask(r -> got.add(r)).execute(a.access_token, "5012345", "2024-02-11");
        new OtpTask(r -> got.add(r)).execute(a.access_token);
        new OtpTask(r -> got.add(r)).execute(a.access_token);
        Host.settle();
        // The casts are unchecked; a result of another type only fails when getData is used.
        List<Detail> lines = ((ReturnType<List<Detail>>) got.get(0)).getData();
        assertEquals(2, lines.size());
        assertEquals("Мах", lines.get(1).getProductName());
        assertEquals(40000.0, lines.get(1).getAmount(), 0);
        OtpDto otp = ((ReturnType<OtpDto>) got.get(1)).getData();
        // The one-time pass must be six digits with a lifetime of 1 to 60 seconds, and a second
        // request must return the same pass.
        assertTrue(otp.getOneTimePass().matches("[0-9]{6}") && otp.getSec() > 0 && otp.getSec() <= 60);
        assertEquals(otp.getOneTimePass(), ((ReturnType<OtpDto>) got.get(2)).getData().getOneTimePass());
    }
}
