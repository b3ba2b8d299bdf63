// The account dialog, card and vehicle registration, the user's own codes, the questionnaire status and the tax-free form.
package mn.mta.vatps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static mn.mta.vatps.Host.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs on Robolectric, so each test drives a real MainActivity: it calls Host.start first, builds
 * the activity through start(...) and reads back what was stored through user(...) and
 * Host.server.data().
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The activity under test, rebuilt by each start call; every helper below acts on it.
     */
    MainActivity a;

    // Starts the app (intro already seen) and logs in through the login page.
    void start(String name, String pass) throws Exception {
        // Shared.handle is a static field, so it outlives any one activity and is cleared here
        // before each build.
        Shared.handle = null;
        // commit() writes the preference synchronously, so it is in place before setup() creates
        // the activity.
        prefs().edit().putString("introC", "true").commit();
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(4);
        // A null name leaves the app on its login page with nobody logged in, which
        // codesNeedARememberedName relies on.
        if (name != null) login(name, pass);
    }

    void login(String name, String pass) throws Exception {
        Host.login(a, name, pass);
        idle(1);
    }

    void tag(String tag) throws Exception {
        // The tag is searched over the whole decor view, so it may sit anywhere in the activity's
        // layout; one idle round follows so the click's effects are in place before the next step.
        a.getWindow().getDecorView().findViewWithTag(tag).performClick();
        idle(1);
    }

    // Opens the side menu and picks the entry.
    void menu(String entry) throws Exception {
        tag("menu");
        // The side menu is the latest alert dialog; its entry is found by text rather than by
        // position, so the entry must be present in the list exactly as written.
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        menu.clickOnItem(java.util.Arrays.asList(menu.getItems()).indexOf(entry));
        idle(1);
    }

    /**
     * The view found must be a TextView, an EditText included, or the cast fails.
     */
    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static void type(Dialog d, int id, String s) {
        ((EditText) d.findViewById(id)).setText(s);
    }

    void click(Dialog d, int id) throws Exception {
        d.findViewById(id).performClick();
        idle(1);
    }

    // Fills the account dialog: surname, name, bank, account, phone, e-mail, password.
    void fill(String last, String first, String bank, String acc, String phone, String email, String pass) {
        // Acts on whichever dialog dialog() returns, so the account dialog must be the one
        // showing.
        Dialog d = dialog();
        type(d, R.id.lastname, last);
        type(d, R.id.firstname, first);
        Spinner s = d.findViewById(R.id.bank);
        // The bank spinner is set to the position of the bank's name in R.array.banks, so the name
        // passed in must match an array entry exactly.
        s.setSelection(java.util.Arrays.asList(a.getResources().getStringArray(R.array.banks)).indexOf(bank));
        type(d, R.id.account_no, acc);
        type(d, R.id.phone, phone);
        type(d, R.id.email, email);
        type(d, R.id.account_password, pass);
    }

    // Opens the account dialog, fills it and saves; answers the message shown.
    String save(String last, String first, String regno, String bank, String acc, String phone, String email, String pass) throws Exception {
        // The toast is reset first so that a save which shows no toast answers null, as
        // foreignUserNamesAndProfileKeys expects for a good save.
        ShadowToast.reset();
        a.showAccount();
        Dialog d = dialog();
        // A null regno leaves the register field as loaded; the foreign user's saves pass null.
        if (regno != null) type(d, R.id.register, regno);
        fill(last, first, bank, acc, phone, email, pass);
        click(d, R.id.ok);
        // An empty password or a bad e-mail keeps the dialog open.
        if (d.isShowing()) d.dismiss();
        return ShadowToast.getTextOfLatestToast();
    }

    // The registered numbers shown in the list (each row: its kind, then the number).
    static String cardList(Dialog d) {
        // Each child of R.id.pow is a row whose second child (index 1) holds the number; a newline
        // follows every number, so a single card gives "4000123456789010\n".
        ViewGroup pows = d.findViewById(R.id.pow);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pows.getChildCount(); i++) sb.append(((TextView) ((ViewGroup) pows.getChildAt(i)).getChildAt(1)).getText()).append('\n');
        return sb.toString();
    }

    void swipeRight(View v) throws Exception {
        // Replays a drag on the view's own touch listener: down at x 100, moves to 300 and 500, up
        // at 700, all at y 500 and 60 ms in total, a 600-pixel move to the right with no vertical
        // change.
        View.OnTouchListener l = shadowOf(v).getOnTouchListener();
        long t = SystemClock.uptimeMillis();
        l.onTouch(v, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
        l.onTouch(v, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300, 500, 0));
        l.onTouch(v, MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 500, 500, 0));
        l.onTouch(v, MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 700, 500, 0));
        idle(1);
    }

    @Test
    public void accountIsKeptAndShownAtTheNextLogin() throws Exception {
        Host.start();
        // Blanking the stored phone number makes the profile incomplete, so the app asks for the
        // account before by_lottery can go on.
        user("11223344").put("phoneNo", "");
        start("11223344", "Bold1234");
        // An incomplete profile sends the user to the account dialog first.
        tag("by_lottery");
        // by_lottery first shows an alert; its positive button is what opens the account dialog.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1);
        Dialog d = dialog();
        // The dialog is prefilled from the stored profile, and the blanked phone shows as empty.
        assertEquals("11223344", text(d, R.id.login_name));
        assertEquals("Дорж", text(d, R.id.lastname));
        assertEquals("ХААН банк", ((Spinner) d.findViewById(R.id.bank)).getSelectedItem());
        assertEquals("", text(d, R.id.phone));
        fill("Батаа", "Сараа", "Голомт банк", "1105999888", "88001122", "saraa@example.mn", "Bold1234");
        click(d, R.id.ok);
        assertEquals("Таны мэдээлэл хадгалагдлаа", message());
        // The bank picked in the dialog is stored by its id, the string "15" here, not by its
        // name.
        assertEquals("15", user("11223344").getString("bankId"));
        // Out through the dialog's exit, in again: the menu's account dialog shows the kept profile.
        a.showAccount();
        click(dialog(), R.id.exit);
        login("11223344", "Bold1234");
        menu("Хувийн мэдээлэл");
        d = dialog();
        assertEquals("Батаа", text(d, R.id.lastname));
        assertEquals("Сараа", text(d, R.id.firstname));
        assertEquals("Голомт банк", ((Spinner) d.findViewById(R.id.bank)).getSelectedItem());
        assertEquals("1105999888", text(d, R.id.account_no));
        assertEquals("88001122", text(d, R.id.phone));
        assertEquals("saraa@example.mn", text(d, R.id.email));
        // a.profile reads 1 here, as it does after each complete profile is saved in the other
        // tests.
        assertEquals(1, a.profile);
    }

    @Test
    public void cardsAndPlatesAreRegisteredAndListed() throws Exception {
        Host.start();
        start("11223344", "Bold1234");
        tag("by_auto");
        Dialog d = dialog();
        // The user starts with one card on record.
        assertEquals("4000123456789010\n", cardList(d));
        click(d, R.id.umoney);
        type(d, R.id.cardNos, "5200111122223333");
        ((Spinner) d.findViewById(R.id.cardType)).setSelection(2);
        // Type position 2 is accepted; position 0 counts as no type, as
        // shortNumbersNoTypeAndDuplicatesAreRefused shows.
        click(d, R.id.ok);
        assertEquals("Карт бүртгэгдлээ", message());
        assertEquals("4000123456789010\n5200111122223333\n", cardList(d));
        click(d, R.id.carreg);
        assertEquals("1234УБА\n", cardList(d));
        // A plate typed in lower case is listed in upper case, so 5678уна shows as 5678УНА after
        // the existing 1234УБА.
        type(d, R.id.cardNos, "5678уна");
        click(d, R.id.ok);
        assertEquals("Тээврийн хэрэгсэл бүртгэгдлээ", message());
        assertEquals("1234УБА\n5678УНА\n", cardList(d));
    }

    @Test
    public void ownCodesShowTheRememberedLoginName() throws Exception {
        Host.start();
        start("11223344", "Bold1234");
        tag("exit");
        click(dialog(), R.id.ok);
        // The login page: the name, its barcode and its QR code.
        View page = a.findViewById(R.id.hyalbar_pane);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals("11223344", ((TextView) a.findViewById(R.id.leftTitle2)).getText().toString());
        // Non-null bitmaps show only that the codes were drawn, not what they encode.
        assertNotNull(((BitmapDrawable) ((ImageView) a.findViewById(R.id.barcode)).getDrawable()).getBitmap());
        assertNotNull(((BitmapDrawable) ((ImageView) a.findViewById(R.id.qrcode)).getDrawable()).getBitmap());
        // A right swipe on the start screen: the barcode, and the QR in its place after qr_bar.
        swipeRight(a.main);
        Dialog d = dialog();
        ImageView bar = d.findViewById(R.id.barcode), qr = d.findViewById(R.id.qrcode);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertNotNull(((BitmapDrawable) bar.getDrawable()).getBitmap());
        // Each press of qr_bar swaps which of barcode and qrcode is visible, so two presses return
        // to the barcode.
        click(d, R.id.qr_bar);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.VISIBLE, qr.getVisibility());
        // The QR image in the swipe dialog is drawn 200 pixels wide.
        assertEquals(200, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());
        click(d, R.id.qr_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.GONE, qr.getVisibility());
    }

    @Test
    public void questionnaireStatusOnHome() throws Exception {
        Host.start();
        start("11223344", "Bold1234");
        // For 11223344 the ovidRd2 block shows with the last questionnaire date and a user count
        // of 1; after switching to anna.k, ovidRd2 and ovidRd3 swap.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ovidRd2).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ovidRd3).getVisibility());
        // Only the start of the text is compared, which leaves the last digit of the date free.
        assertTrue(((TextView) a.findViewById(R.id.lastDate)).getText().toString().startsWith("Таны хамгийн сүүлд асуумж бөглөсөн хугацаа\n2026-01-0"));
        assertEquals("1", ((TextView) a.findViewById(R.id.ovidUsers)).getText().toString());
        assertEquals(3, a.age);
        a.showAccount();
        // The account dialog's exit button logs out and returns to the login page, so the next
        // user can log in.
        click(dialog(), R.id.exit);
        login("anna.k", "Anna5678");
        assertEquals(View.GONE, a.findViewById(R.id.ovidRd2).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ovidRd3).getVisibility());
    }

    @Test
    public void taxFreeFormShowsThePassport() throws Exception {
        Host.start();
        start("anna.k", "Anna5678");
        menu("Татвараас чөлөөлөгдөх");
        Dialog d = dialog();
        // anna.k's profile carries the passport fields that fill the tax-free dialog; ok closes
        // it.
        assertEquals("ANNA KELLER", text(d, R.id.name));
        assertEquals("C01X00T47", text(d, R.id.passportId));
        assertEquals("2030-05-01", text(d, R.id.passportExpire));
        assertEquals("Germany", text(d, R.id.passportCountry));
        assertEquals("1990-03-14", text(d, R.id.dateBirth));
        click(d, R.id.ok);
        assertTrue(!d.isShowing());
    }

    @Test
    public void aCitizenIsNotOfferedTheTaxFreeForm() throws Exception {
        Host.start();
        start("11223344", "Bold1234");
        tag("menu");
        // Only the menu's item texts are checked: the citizen 11223344 gets no tax-free entry.
        assertTrue(!java.util.Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()).contains("Татвараас чөлөөлөгдөх"));
    }

    @Test
    public void accountChecksRefuseEachKindOfBadField() throws Exception {
        Host.start();
        user("11223344").put("regno", "");
        start("11223344", "Bold1234");
        // With the register number blanked, a.profile starts at 0 and turns 1 only after the
        // right-password save at the end.
        assertEquals(0, a.profile);
        // Values are in save's argument order: surname, name, register, bank, account, phone,
        // e-mail, password.
        String[] good = {"Дорж", "Болд", "УБ99112233", "ХААН банк", "5012345678", "99112233", "bold@example.mn", "Bold1234"};
        String[][] bad = {{"0", "Dorj", "Овог алдаатай байна"}, {"1", "Bold", "Нэр алдаатай байна"}, {"2", "УБ9911", "Регистр алдаатай байна"},
                {"3", "", "Банк сонгоогүй байна"}, {"4", "50123", "Данс алдаатай байна"}, {"5", "9911", "Утас алдаатай байна"},
                {"6", "bold.example.mn", "Имэйл алдаатай байна"}, {"7", "", "Нууц үг оруулна уу !"}};
        for (String[] b : bad) {
            // A fresh copy per case keeps only one field wrong at a time; for {"2", "УБ9911", ...}
            // the register number is shortened and "Регистр алдаатай байна" is expected, with the
            // bad value as the assert's message.
            String[] f = good.clone();
            f[Integer.parseInt(b[0])] = b[1];
            assertEquals(b[1], b[2], save(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7]));
        }
        // A wrong password is refused by the stand-in; a right one keeps the register number.
        save("Дорж", "Болд", "УБ99112233", "ХААН банк", "5012345678", "99112233", "bold@example.mn", "Bold0000");
        assertEquals("Нууц үг буруу байна", message());
        // The register number stays empty after the wrong password, so a failed password check
        // stores nothing.
        assertEquals("", user("11223344").getString("regno"));
        save("Дорж", "Болд", "УБ99112233", "ХААН банк", "5012345678", "99112233", "bold@example.mn", "Bold1234");
        assertEquals("УБ99112233", user("11223344").getString("regno"));
        assertEquals(1, a.profile);
    }

    // Foreign users: Latin names and no register number; the local profile's "foreign" and the request's "isForeign".
    @Test
    public void foreignUserNamesAndProfileKeys() throws Exception {
        Host.start();
        start("anna.k", "Anna5678");
        assertEquals(1, a.profile);
        a.showAccount();
        // The foreign box is already checked for anna.k.
        assertTrue(((CheckBox) dialog().findViewById(R.id.foreign)).isChecked());
        dialog().dismiss();
        // Latin names pass for a foreign user but a digit does not: "Ann4" is refused as the name
        // and "K3ller" as the surname.
        assertEquals("Нэр алдаатай байна", save("Keller", "Ann4", null, "Голомт банк", "1105123456", "88776655", "anna@example.com", "Anna5678"));
        assertEquals("Овог алдаатай байна", save("K3ller", "Anna", null, "Голомт банк", "1105123456", "88776655", "anna@example.com", "Anna5678"));
        // A good save shows no toast, so save answers null; the new first name and foreign 1 then
        // appear both in the stored record and in a.profile_object.
        assertNull(save("Keller", "Anne", null, "Голомт банк", "1105123456", "88776655", "anna@example.com", "Anna5678"));
        assertEquals("Anne", user("anna.k").getString("firstname"));
        assertEquals(1, user("anna.k").getInt("foreign"));
        assertEquals(1, a.profile_object.getInt("foreign"));
        assertEquals(1, a.profile);
    }

    @Test
    public void shortNumbersNoTypeAndDuplicatesAreRefused() throws Exception {
        Host.start();
        start("11223344", "Bold1234");
        tag("by_auto");
        Dialog d = dialog();
        click(d, R.id.umoney);
        // Eight digits are too short for a card; a full sixteen-digit number with type position 0
        // has no type.
        String[][] cases = {{"40001234", "1", "Картын дугаар бүтэн оруулна уу !"}, {"4000123456789999", "0", "Картын төрөл сонгоно уу !"}};
        for (String[] c : cases) {
            // The toast is reset for each case so each assert sees only that case's toast.
            ShadowToast.reset();
            type(d, R.id.cardNos, c[0]);
            ((Spinner) d.findViewById(R.id.cardType)).setSelection(Integer.parseInt(c[1]));
            click(d, R.id.ok);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // 4000123456789010 is already registered, so it is refused as a duplicate.
        type(d, R.id.cardNos, "4000123456789010");
        ((Spinner) d.findViewById(R.id.cardType)).setSelection(1);
        click(d, R.id.ok);
        assertEquals("Энэ дугаар бүртгэгдсэн байна", message());
        click(d, R.id.carreg);
        // 12УБА is too short for a plate.
        type(d, R.id.cardNos, "12УБА");
        click(d, R.id.ok);
        assertEquals("Тээврийн хэрэгслийн дугаар бүтэн оруулна уу !", ShadowToast.getTextOfLatestToast());
        // No refused number reaches the server: the user's entry under cards still holds two
        // items.
        assertEquals(2, Host.server.data().getJSONObject("cards").getJSONArray("11223344").length());
    }

    // The login page shows the codes only for a remembered 8-digit name; with none, the swipe's dialog has no code.
    @Test
    public void codesNeedARememberedName() throws Exception {
        Host.start();
        // Null skips the login, so no name has been remembered yet.
        start(null, null);
        assertEquals(View.GONE, a.findViewById(R.id.hyalbar_pane).getVisibility());
        swipeRight(a.main);
        // With no remembered name, the swipe dialog's barcode view has no drawable at all.
        assertNull(((ImageView) dialog().findViewById(R.id.barcode)).getDrawable());
        dialog().dismiss();
        login("anna.k", "Anna5678");
        tag("exit");
        click(dialog(), R.id.ok);
        // After anna.k logs out, the login page still hides the codes, yet the swipe dialog now
        // draws a barcode for her.
        assertEquals(View.GONE, a.findViewById(R.id.hyalbar_pane).getVisibility());
        swipeRight(a.main);
        assertNotNull(((ImageView) dialog().findViewById(R.id.barcode)).getDrawable());
    }
}
