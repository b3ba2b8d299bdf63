/*
 * Drives MainActivity under Robolectric against the server that Host runs, covering the start page
 * (password, fingerprint and QR logins, the register and recover pages, the language button, the
 * network toast) and the home board that a login opens (year and refund tabs, the TIN copy,
 * floating buttons, toolbar and menu screens, the announcement, the idle timeout). Every test
 * first passes through start(), which resets Host, the Shared statics and the preferences, and
 * most then call open(). The helpers click, login, tap and scan act on a view or dialog and then
 * call Host.settle, so the next assertion reads the finished result. Keys, Gen and Store supply
 * the in-memory AndroidKeyStore that the fingerprint test registers.
 */
package mn.mta.vatps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static mn.mta.vatps.Host.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.security.keystore.KeyGenParameterSpec;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

import api.ApiServer;
import mn.mta.vatps.devices.PhoneUnlockedReceiver;

// Logging in from the start page, and the home board that the login opens; on a device in Mongolian.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mn")
public class LoginTest {

	/**
	 * Set by each open(); view, text, click and login all act through a, so after a second open()
	 * they reach only the newest activity.
	 */
	ActivityController<MainActivity> ctl;
	MainActivity a;
	/**
	 * Read from the device clock when the test instance is made; the currentYear tab must show it
	 * and the lastYear tab year - 1, and receipt() dates are built around it.
	 */
	final int year = Calendar.getInstance().get(Calendar.YEAR);

	@Before
	public void start() throws Exception {
		// Shared holds static state that the activity reads when it starts; clearing handle,
		// first_load, scannedData, cameraMode and network_status here puts every test at the same
		// starting point.
		Host.start();
		Shared.handle = null;
		Shared.first_load = false;
		Shared.scannedData = "";
		Shared.cameraMode = 1;
		Shared.network_status = "";
		// Clears saved logins, the language choice and button places, then keeps only introC,
		// which open() relies on to start as a returning user.
		prefs().edit().clear().putString("introC", "true").commit();
		// Granted before any activity exists, for the tests that start a scan.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
	}

	// The app as a returning user starts it: the short splash, then the start page.
	void open() throws Exception {
		// visible() attaches the window, which the decor-view lookups in view() need; idle(3) then
		// lets the splash pass before the test acts.
		ctl = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
		a = ctl.get();
		idle(3);
	}

	/**
	 * A String is looked up as a view tag ("login", "exit", "menu"), anything else is cast to an
	 * Integer id; only the activity's window is searched, so views inside dialogs are reached
	 * through shown().
	 */
	View view(Object tagOrId) {
		View root = a.getWindow().getDecorView();
		return tagOrId instanceof String ? root.findViewWithTag(tagOrId) : root.findViewById((Integer) tagOrId);
	}

	String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/**
	 * performClick returns false when the view has no click listener, so the assertion catches a
	 * tag or id that names a dead view; settling afterwards lets the click's work finish before
	 * the test reads views.
	 */
	void click(Object tagOrId) throws Exception {
		assertTrue("clickable " + tagOrId, view(tagOrId).performClick());
		Host.settle();
	}

	/**
	 * Sets the activity's fields directly rather than typing, then presses the view tagged
	 * "login".
	 */
	void login(String name, String pass) throws Exception {
		a.user_name.setText(name);
		a.password.setText(pass);
		click("login");
	}

	// The showing dialog that holds the view id.
	static Dialog shown(int id) {
		// Dialogs from earlier steps stay in the shown list; only one still showing and holding
		// the id is taken, so dismissed dialogs and dialogs of other screens are passed over.
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(id) != null) return d;
		// The message names the id's resource entry (such as "ok") rather than its integer.
		throw new AssertionError("no dialog shows " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
	}

	/**
	 * Clicks the view inside whichever showing dialog holds it, failing if that view has no
	 * listener.
	 */
	static void tap(int id) throws Exception {
		assertTrue(shown(id).findViewById(id).performClick());
		Host.settle();
	}

	/**
	 * Appends to the server's receipts array; the date is always the 10th of the given month at
	 * 10:00, with the month padded to two digits by %02d.
	 */
	void receipt(String user, String number, int y, int month, double amount, int status, double promo) throws Exception {
		Host.server.data().getJSONArray("receipts").put(new JSONObject().put("loginName", user).put("lottery_number", number)
				.put("merchantName", "Дэлгүүр").put("total_amount", amount).put("receipt_status", status).put("promoAmt", promo)
				.put("initial_date", String.format("%d-%02d-10 10:00:00", y, month)));
	}

	// A camera scan of the code: the scanner screen that the app started decodes it and hands it back.
	void scan(String code) throws Exception {
		// Host.scan finishes the scanner screen with the code; the activity is then resumed to
		// take the result, as it would be on coming back from the camera.
		assertTrue(Host.scan(ctl, code).isFinishing());
		ctl.resume();
		Host.settle();
	}

	// What a page's form sends when it is submitted.
	static String post(String path, String... fields) throws Exception {
		// Joins name and value pairs with "&", URL-encoding each value, so post(p, "a", "b c")
		// sends "a=b+c"; fields must come in pairs or fields[i + 1] throws.
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		// Posts straight to the server's page path, the request the page's form would send,
		// instead of driving the form inside the WebView.
		HttpURLConnection c = (HttpURLConnection) new URL(Host.server.url() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream os = c.getOutputStream()) {
			os.write(form.toString().getBytes("UTF-8"));
		}
		// Returns the response body; an error status makes getInputStream throw, which fails the
		// test.
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	// ---- The login page

	@Test
	public void passwordLoginOpensTheHomeBoard() throws Exception {
		open();
		login("anna.k", "Anna5678");
		assertEquals("Сайн байна уу, ANNA", text(R.id.logged));
		assertEquals("ТТД:210987654321", text(R.id.tins));
		// The year tabs are labelled from the device clock, and the current year's tab is the one
		// checked after login.
		assertEquals("" + year, text(R.id.currentYear));
		assertEquals("" + (year - 1), text(R.id.lastYear));
		assertTrue(((android.widget.RadioButton) view(R.id.currentYear)).isChecked());
		assertNotNull(a.access_token);
		assertEquals(1, a.profile);
	}

	@Test
	public void loginTakesTheLoginNameEmailOrCivilId() throws Exception {
		// All four name the same account: its login name, its email, its civil id, and the email
		// in capitals padded with spaces, which must still log in.
		for (String name : new String[]{"11223344", "bold@example.mn", "123456789012", " BOLD@example.mn "}) {
			// Cleared before each open() as start() does, so every pass starts from the same
			// Shared state.
			Shared.handle = null;
			open();
			login(name, "Bold1234");
			assertEquals(name, "Сайн байна уу, БОЛД", text(R.id.logged));
			// The activity is destroyed before the next pass builds a new one.
			ctl.pause().stop().destroy();
		}
	}

	@Test
	public void aRefusedLoginShowsTheMessageAndTheButtonWorksAgain() throws Exception {
		open();
		login("11223344", "wrong");
		// The home board never appears: its logged view is absent after a refused login.
		assertEquals(ApiServer.WRONG_LOGIN, alert());
		assertNull(view(R.id.logged));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// An unknown name gives the same message as a wrong password, and the button still answers
		// after a refusal, so the third attempt logs in.
		login("nobody", "Bold1234");
		assertEquals(ApiServer.WRONG_LOGIN, alert());
		login("11223344", "Bold1234");
		assertEquals("Сайн байна уу, БОЛД", text(R.id.logged));
	}

	@Test
	public void theRememberedLoginFillsTheLoginPage() throws Exception {
		open();
		// With passSave checked at login, exit and OK return to the start page, which then shows
		// both the name and the password again.
		a.passSave.setChecked(true);
		login("11223344", "Bold1234");
		click("exit");
		tap(R.id.ok);
		assertEquals("11223344", a.user_name.getText().toString());
		assertEquals("Bold1234", a.password.getText().toString());
		assertTrue(a.passSave.isChecked());
		// Without "remember", the name stays and the password is forgotten.
		a.passSave.setChecked(false);
		// The password is still in its field from the refill, so this login succeeds with
		// "remember" now off.
		click("login");
		click("exit");
		tap(R.id.ok);
		assertEquals("11223344", a.user_name.getText().toString());
		assertEquals("", a.password.getText().toString());
	}

	// The test's stand-in for the device's key store, which Robolectric lacks: keys kept in memory.
	public static class Keys extends Provider {
		/**
		 * Shared by Gen and Store for the life of the JVM: the key Gen makes under an alias is the
		 * one Store returns for it.
		 */
		static final Map<String, Key> keys = new HashMap<>();

		public Keys() {
			// Registered under the name AndroidKeyStore so requests for that key store and for its
			// AES key generator come here; the JCA builds Gen and Store from their class names by
			// reflection, so both are public static classes with no-argument constructors.
			super("AndroidKeyStore", 1.0, "in-memory key store");
			put("KeyGenerator.AES", Gen.class.getName());
			put("KeyStore.AndroidKeyStore", Store.class.getName());
		}
	}

	public static class Gen extends KeyGeneratorSpi {
		/**
		 * Set only by the spec-taking engineInit; after the other two the alias stays null, and
		 * the key is then stored under the null key.
		 */
		String alias;

		protected void engineInit(SecureRandom r) {
		}

		protected void engineInit(AlgorithmParameterSpec spec, SecureRandom r) {
			// Any spec other than a KeyGenParameterSpec makes the cast throw.
			alias = ((KeyGenParameterSpec) spec).getKeystoreAlias();
		}

		protected void engineInit(int size, SecureRandom r) {
		}

		protected SecretKey engineGenerateKey() {
			// A new random 128-bit AES key on each call; making another under the same alias
			// replaces the earlier one in Keys.keys.
			byte[] b = new byte[16];
			new SecureRandom().nextBytes(b);
			SecretKey k = new javax.crypto.spec.SecretKeySpec(b, "AES");
			Keys.keys.put(alias, k);
			return k;
		}
	}

	/**
	 * Holds secret keys only: certificate lookups return null or false, raw-byte entries,
	 * certificate entries, load and store do nothing, so all contents live in Keys.keys.
	 */
	public static class Store extends KeyStoreSpi {
		public Key engineGetKey(String alias, char[] p) {
			return Keys.keys.get(alias);
		}

		public Certificate[] engineGetCertificateChain(String alias) {
			return null;
		}

		public Certificate engineGetCertificate(String alias) {
			return null;
		}

		public Date engineGetCreationDate(String alias) {
			return null;
		}

		public void engineSetKeyEntry(String alias, Key key, char[] p, Certificate[] chain) {
			Keys.keys.put(alias, key);
		}

		public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
		}

		public void engineSetCertificateEntry(String alias, Certificate cert) {
		}

		public void engineDeleteEntry(String alias) {
			Keys.keys.remove(alias);
		}

		public Enumeration<String> engineAliases() {
			return Collections.enumeration(Keys.keys.keySet());
		}

		public boolean engineContainsAlias(String alias) {
			return Keys.keys.containsKey(alias);
		}

		public int engineSize() {
			return Keys.keys.size();
		}

		public boolean engineIsKeyEntry(String alias) {
			return Keys.keys.containsKey(alias);
		}

		public boolean engineIsCertificateEntry(String alias) {
			return false;
		}

		public String engineGetCertificateAlias(Certificate cert) {
			return null;
		}

		public void engineStore(OutputStream out, char[] p) {
		}

		public void engineLoad(java.io.InputStream in, char[] p) {
		}
	}

	@Test
	public void aFingerprintLogsInWithTheRememberedLogin() throws Exception {
		// Added once per JVM; a later test in the same process finds the provider and reuses the
		// keys already made.
		if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(new Keys());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
		FingerprintManager fm = RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class);
		ShadowFingerprintManager finger = Shadow.extract(fm);
		// Hardware present and one enrolled finger, the state in which the page offers fingerprint
		// login.
		finger.setIsHardwareDetected(true);
		finger.setDefaultFingerprints(1);
		// A saved login with finger on: the page fills the name, leaves the password field empty
		// and checks isFingerRemember.
		prefs().edit().putString("loginname", "11223344").putString("password", "Bold1234").putString("saved", "true").putBoolean("finger", true).commit();
		open();
		assertEquals("11223344", a.user_name.getText().toString());
		assertEquals("", a.password.getText().toString());
		assertTrue(a.isFingerRemember.isChecked());
		// The page asked for the finger at once; the user closes that and presses the login button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.settle();
		click("login");
		assertEquals("Хурууны хээ уншуулна уу?", alert());
		// A sensor error closes the prompt, and the next press asks again.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		((FingerprintManager.AuthenticationCallback) ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback"))
				.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE, "hardware");
		// The error callback alone closes the prompt, with no button pressed.
		assertFalse(prompt.isShowing());
		click("login");
		assertEquals("Хурууны хээ уншуулна уу?", alert());
		// With the password field still empty, a successful finger logs in, so the saved password
		// is what the login uses.
		finger.authenticationSucceeds();
		Host.settle();
		assertEquals("Сайн байна уу, БОЛД", text(R.id.logged));
	}

	@Test
	public void theCivilIdQrFillsTheUserName() throws Exception {
		open();
		// civilLogin switches the scanner to cameraMode 12, in which a scanned code fills the user
		// name instead of logging in.
		click(R.id.civilLogin);
		assertEquals(12, Shared.cameraMode);
		scan("123456789012");
		assertEquals("123456789012", a.user_name.getText().toString());
		assertNull(view(R.id.logged));
		a.password.setText("Bold1234");
		// Back from another app: the scan is not taken again, so the typed password stays.
		ctl.pause().resume();
		// Resuming again must not reapply the scan, or the field contents would be reset.
		assertEquals("Bold1234", a.password.getText().toString());
		click("login");
		assertEquals("Сайн байна уу, БОЛД", text(R.id.logged));
	}

	@Test
	public void aLoginQrOpensTheHomeBoard() throws Exception {
		open();
		// The start page's scan (the FAQ's entry, as a left swipe does): a code no other mode takes.
		click(R.id.left6);
		scan("00000000-0000-0000-0000-000000000000");
		// The start page's scan refuses a code that none of its modes accepts with this alert.
		assertEquals("QR код хүчингүй байна", alert());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		click(R.id.left6);
		scan("5f2b8c1e-7d4a-4e39-9b6c-0a1d2e3f4a5b");
		// The second code logs in as anna.k, and scannedData is emptied so a later resume does not
		// act on it again.
		assertEquals("Сайн байна уу, ANNA", text(R.id.logged));
		assertEquals("", Shared.scannedData);
	}

	@Test
	public void theReceiptCheckTellsWhatIsKnownOfTheScannedReceipt() throws Exception {
		open();
		click(R.id.left6);
		// Each receipt code ends in a 7-digit amount and an 8-digit date; the alert repeats them
		// with thousand separators and dashes, and says whether the server knows the receipt.
		scan("5012345AB10203040" + "0045000" + "20240211");
		assertEquals("Баримт бүртгэгдсэн байна: Номин супермаркет, 45,000 ₮, 2024-02-11", alert());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		click(R.id.left6);
		scan("6011458CD20304050" + "0012500" + "20251102");
		assertEquals("Баримт бүртгэгдээгүй байна: Монос эмийн сан, 12,500 ₮, 2025-11-02", alert());
	}

	@Test
	public void registerAndRecoverOpenTheirPages() throws Exception {
		open();
		click("register");
		// register opens a dialog whose WebView loads the server's register page.
		WebView web = shown(R.id.web).findViewById(R.id.web);
		assertEquals(Host.server.url() + "mobile/web/register", shadowOf(web).getLastLoadedUrl());
		// The location goes to the opened page's site, not to another site that a link in it leads to.
		boolean[] granted = {true, false};
		shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://maps.example/", (o, allow, keep) -> granted[0] = allow);
		shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt(Host.server.url(), (o, allow, keep) -> granted[1] = allow);
		assertFalse(granted[0]);
		assertTrue(granted[1]);
		// The page's reply names a successful registration; the account made here then logs in
		// with its new password.
		assertTrue(post("mobile/web/register", "loginName", "tuya", "email", "tuya@example.mn", "civilId", "998877665544", "lastname", "Бат",
				"firstname", "Туяа", "phoneNo", "99001122", "password", "Tuya1111").contains("Бүртгэл амжилттай"));
		// The register dialog is dismissed before using the login page again.
		ShadowDialog.getLatestDialog().dismiss();
		login("tuya", "Tuya1111");
		assertEquals("Сайн байна уу, ТУЯА", text(R.id.logged));
		click("exit");
		tap(R.id.ok);
		// After logging out, passwordMart opens the recover page, and the password it sets
		// replaces the old one for the next login.
		click(R.id.passwordMart);
		web = shown(R.id.web).findViewById(R.id.web);
		assertEquals(Host.server.url() + "mobile/web/recover", shadowOf(web).getLastLoadedUrl());
		assertTrue(post("mobile/web/recover", "username", "tuya@example.mn", "civilId", "998877665544", "password", "Tuya2222").contains("шинэчлэгдлээ"));
		ShadowDialog.getLatestDialog().dismiss();
		login("tuya", "Tuya2222");
		assertEquals("Сайн байна уу, ТУЯА", text(R.id.logged));
	}

	// On a device in English the start page's login and FAQ pages show English; the language button turns them
	// Mongolian and back.
	@Test
	@Config(qualifiers = "en")
	public void theLanguageToggleSwitchesAndRebuildsTheStartPage() throws Exception {
		open();
		// On an English device the page starts in English with the eng icon.
		startPage("Log in", "Frequently asked questions", R.drawable.eng);
		View toggle = view(R.id.langSelect);
		click(R.id.langSelect);
		// The choice is saved under languagePref and applied to the activity's configuration.
		assertEquals("mn", prefs().getString("languagePref", ""));
		assertEquals("mn", a.getResources().getConfiguration().getLocales().get(0).getLanguage());
		// The toggle rebuilds the page, so the view found before it is no longer the one in the
		// window.
		assertTrue(view(R.id.langSelect) != toggle);
		startPage("Нэвтрэх", "Түгээмэл асуулт", R.drawable.mon);
		click(R.id.langSelect);
		// Going back to English stores "" rather than removing the key; the "x" default tells a
		// stored empty string from a missing one.
		assertEquals("", prefs().getString("languagePref", "x"));
		startPage("Log in", "Frequently asked questions", R.drawable.eng);
		// Each rebuilt login page keeps the one unlock receiver, which the activity releases at destroy.
		assertEquals(1, unlockReceivers());
		ctl.pause().stop().destroy();
		assertEquals(0, unlockReceivers());
	}

	/**
	 * Counts the application's registered receivers that are PhoneUnlockedReceiver instances.
	 */
	long unlockReceivers() {
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(r -> r.broadcastReceiver instanceof PhoneUnlockedReceiver).count();
	}

	// The language chosen with the button holds at a later start on a device in the other language; "" is English.
	@Test
	@Config(qualifiers = "en")
	public void theChosenLanguageHoldsAtTheNextStart() throws Exception {
		// Mongolian chosen earlier on an English device; the click below switches to English,
		// which is saved as "".
		prefs().edit().putString("languagePref", "mn").commit();
		open();
		startPage("Нэвтрэх", "Түгээмэл асуулт", R.drawable.mon);
		click(R.id.langSelect);
		ctl.pause().stop().destroy();
		// The device language becomes Mongolian before the next start.
		RuntimeEnvironment.setQualifiers("mn");
		open();
		// The stored "" (English) wins over the device's Mongolian.
		startPage("Log in", "Frequently asked questions", R.drawable.eng);
	}

	void startPage(String login, String faq, int icon) {
		assertEquals(login, text(R.id.login));
		assertEquals(faq, text(R.id.leftTitle));
		// getCreatedFromResId gives the drawable that the toggle's background came from, eng or
		// mon.
		assertEquals(icon, shadowOf(view(R.id.langSelect).getBackground()).getCreatedFromResId());
	}

	@Test
	public void theNetworkToastTellsWhenTheConnectionIsLost() throws Exception {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkInfo connected = cm.getActiveNetworkInfo();
		// Offline before open(), so the start page shows the no-connection toast as it starts.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		open();
		assertEquals("Интернэт холболт алга байна", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// The connected state read before the change is put back before logging in.
		shadowOf(cm).setActiveNetworkInfo(connected);
		login("11223344", "Bold1234");
		// ShadowToast.reset cleared the earlier toast, so null means the login raised none.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	// ---- The home board

	@Test
	public void theYearTabsAndTheRefundTabReloadTheirReceipts() throws Exception {
		// The user has two receipts this year (status 3 with promo 200, status 1) and one last
		// year; anna.k's receipt must not be counted.
		receipt("11223344", "AA00000001", year, 1, 10000, 3, 200);
		receipt("11223344", "AA00000002", year, 1, 5000, 1, 0);
		receipt("11223344", "AA00000003", year - 1, 12, 7000, 3, 140);
		receipt("anna.k", "AA00000004", year, 1, 9000, 3, 0);
		open();
		login("11223344", "Bold1234");
		// Status 3 counts as confirmed and 1 as unconfirmed; the year's total is 10,000 + 5,000 =
		// 15,000 and its promotion 200.
		assertEquals("1", text(R.id.confirmedReceiptCount));
		assertEquals("1", text(R.id.unconfirmedReceiptCount));
		assertEquals("15,000 ₮", text(R.id.totalLotteryAmount));
		assertEquals("200 ₮", text(R.id.totalPromtionAmount));
		assertEquals(2, rows());
		// Last year holds only the 7,000 receipt, confirmed, so one row.
		click(R.id.lastYear);
		assertEquals("1", text(R.id.confirmedReceiptCount));
		assertEquals("0", text(R.id.unconfirmedReceiptCount));
		assertEquals("7,000 ₮", text(R.id.totalLotteryAmount));
		assertEquals(1, rows());
		click(R.id.currentYear);
		assertEquals("15,000 ₮", text(R.id.totalLotteryAmount));
		assertEquals(2, rows());
		// The refund tab keeps only the 10,000 receipt with its 200 promotion.
		click(R.id.butsaaltBtn);
		assertEquals(1, rows());
		assertEquals("10,000 ₮", text(R.id.totalLotteryAmount));
		assertEquals("200 ₮", text(R.id.totalPromtionAmount));
	}

	int rows() {
		// The receipt rows are the children of barimtuud's first child's first child.
		return ((ViewGroup) ((ViewGroup) ((ViewGroup) a.barimtuud).getChildAt(0)).getChildAt(0)).getChildCount();
	}

	@Test
	public void tappingTheTinCopiesIt() throws Exception {
		open();
		login("11223344", "Bold1234");
		// The copy drops the "ТТД:" label and keeps the 12-digit number.
		click(R.id.tins);
		ClipboardManager cb = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
		assertEquals("123456789012", cb.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("ТТД хуулагдлаа !", alert());
	}

	@Test
	public void theFloatingButtonsDragAndKeepTheirPlace() throws Exception {
		open();
		login("11223344", "Bold1234");
		View plus = view(R.id.plus_button);
		// A long press arms the drag; the move events then shift the button, and the up event
		// saves its margins as "left,top" under xyplus.
		assertTrue(plus.performLongClick());
		long t = SystemClock.uptimeMillis();
		plus.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 100, 0));
		plus.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 60, 70, 0));
		plus.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 60, 70, 0));
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) plus.getLayoutParams();
		String place = lp.leftMargin + "," + lp.topMargin;
		assertEquals(place, prefs().getString("xyplus", ""));
		click("exit");
		tap(R.id.ok);
		login("11223344", "Bold1234");
		// After the second login the button is read back only once the board has idled, and it
		// sits at the saved margins.
		idle(1);
		lp = (RelativeLayout.LayoutParams) view(R.id.plus_button).getLayoutParams();
		assertEquals(place, lp.leftMargin + "," + lp.topMargin);
	}

	@Test
	public void theToolbarFooterAndMenuReachTheirScreens() throws Exception {
		open();
		login("11223344", "Bold1234");
		// Each pair is a view tag and an id that only the dialog of the screen it opens holds; the
		// last pair is exit's confirm dialog.
		Object[][] screens = {{"by_auto", R.id.ustart}, {"by_gomdol", R.id.compScroll}, {"by_tax", R.id.viewPagerLayout},
				{"show_account", R.id.stateService}, {"by_lottery", R.id.input_lot_title}, {"exit", R.id.ok}};
		for (Object[] s : screens) {
			click(s[0]);
			shown((Integer) s[1]).dismiss();
			Host.settle();
		}
		// A tap on the dim layer behind a dialog closes the layer.
		click("exit");
		// With the exit dialog up, the view tagged back is the dim layer; tapping it hides the
		// layer and shows the activity view again.
		click("back");
		assertEquals(View.GONE, view(R.id.layer).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.activity).getVisibility());
		shown(R.id.ok).dismiss();
		click("by_qr_code");
		// by_qr_code starts CameraActivity rather than showing a dialog.
		assertEquals(CameraActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The side menu: its own screens, then one of the tags it shares.
		int[][] menu = {{6, R.id.nw_title}, {7, R.id.charter}, {8, R.id.lottery_otp}, {9, R.id.ok}};
		for (int[] m : menu) {
			click("menu");
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(m[0]);
			Host.settle();
			shown(m[1]).dismiss();
			Host.settle();
		}
	}

	@Test
	public void exitReturnsToTheStartPageAndANewAnnouncementOpensTheInfoDialog() throws Exception {
		// The server's announcement has a text and a link; it is shown once after login in the
		// info dialog.
		Host.server.data().put("announcement", new JSONObject().put("text", "Сугалааны тохирол маргааш болно").put("link", "https://portal.example/lottery"));
		open();
		login("11223344", "Bold1234");
		Dialog info = shown(R.id.info_title);
		assertEquals("Мэдэгдэл\n\nСугалааны тохирол маргааш болно", ((TextView) info.findViewById(R.id.info_title)).getText().toString());
		info.findViewById(R.id.close).performClick();
		// Closing the info dialog opens the announcement's link.
		assertEquals("https://portal.example/lottery", shadowOf(a).getNextStartedActivity().getDataString());
		// Seen once: the next reload does not show it again.
		click(R.id.lastYear);
		// Passes if the newest dialog is still info or not showing, so the reload opened no new
		// announcement dialog.
		assertFalse(ShadowDialog.getLatestDialog() != info && ShadowDialog.getLatestDialog().isShowing());
		click("exit");
		// back in the exit dialog cancels the exit, keeping the home board; OK on the second try
		// returns to the start page.
		shown(R.id.ok).findViewById(R.id.back).performClick();
		assertNotNull(view(R.id.logged));
		click("exit");
		tap(R.id.ok);
		assertNull(view(R.id.logged));
		assertNotNull(view("login"));
	}

	@Test
	public void comingBackAfterTenMinutesReturnsToTheStartPage() throws Exception {
		open();
		login("11223344", "Bold1234");
		ctl.pause();
		// Five minutes away keeps the home board.
		a.lastActiveTime -= 5 * 60 * 1000;
		ctl.resume();
		assertNotNull(view(R.id.logged));
		ctl.pause();
		// Eleven minutes away (the app reads the wall clock, which the test does not move).
		a.lastActiveTime -= 11 * 60 * 1000;
		ctl.resume();
		Host.settle();
		assertNull(view(R.id.logged));
		assertNotNull(view("login"));
	}

	@Test
	public void startingAgainAfterLeavingHomeShowsTheStartPage() throws Exception {
		open();
		login("anna.k", "Anna5678");
		// Destroying the activity after login and opening again shows the start page, with the
		// last login name kept in its field.
		ctl.pause().stop().destroy();
		open();
		assertNotNull(view("login"));
		assertEquals("anna.k", a.user_name.getText().toString());
	}
}
