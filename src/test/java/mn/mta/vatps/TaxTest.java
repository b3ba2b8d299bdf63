package mn.mta.vatps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static mn.mta.vatps.Host.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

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

import java.time.Duration;
import java.util.Calendar;

// The tax panel: tax data by civil ID, the tax paid for a year, the market QR and the farm product prices.
@RunWith(RobolectricTestRunner.class)
public class TaxTest {

	ActivityController<MainActivity> ctl;
	MainActivity a;
	final int year = Calendar.getInstance().get(Calendar.YEAR);

	@Before
	public void start() throws Exception {
		Host.start();
		Shared.scannedData = "";
		Shared.cameraMode = 1;
		prefs().edit().clear().putString("introC", "true").commit();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// Taxes paid by the first user in the last three years (nothing two years ago) and by the second last year.
		JSONObject taxes = Host.server.data().getJSONObject("taxes");
		taxes.getJSONObject("123456789012").put("paid", new JSONArray().put(paid(year, "Цалингийн ХХОАТ", 300000))
				.put(paid(year - 1, "Цалингийн ХХОАТ", 1000000)).put(paid(year - 1, "Үл хөдлөх хөрөнгийн татвар", 50000)))
				.put("reports", new JSONArray().put(new JSONObject().put("year", year - 1).put("name", "Жилийн тайлан").put("status", "Хүлээн авсан")));
		taxes.getJSONObject("210987654321").put("paid", new JSONArray().put(paid(year - 1, "Цалингийн ХХОАТ", 2400000)));
	}

	static JSONObject paid(int y, String name, double amount) throws Exception {
		return new JSONObject().put("year", y).put("name", name).put("amount", amount);
	}

	void idle(int s) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
		settle();
	}

	// Host.settle() may see no task while the pool is still starting a thread for a new one: it is asked again.
	static void settle() throws Exception {
		Host.settle();
		Thread.sleep(100);
		Host.settle();
	}

	// Starts the app, then logs in.
	void open(String name, String pass) throws Exception {
		Shared.handle = null;
		Shared.first_load = false;
		ctl = Robolectric.buildActivity(MainActivity.class).setup();
		a = ctl.get();
		idle(4);
		login(name, pass);
	}

	// Logs in through the login page and opens the tax panel from the home footer.
	void login(String name, String pass) throws Exception {
		Host.login(a, name, pass);
		idle(1);
		a.getWindow().getDecorView().findViewWithTag("by_tax").performClick();
		idle(1);
	}

	<T extends View> T v(int id) {
		return a.tax_dialog.findViewById(id);
	}

	String text(int id) {
		return ((TextView) v(id)).getText().toString();
	}

	void click(int id) throws Exception {
		v(id).performClick();
		settle();
	}

	// The texts a page of the panel's tabs shows.
	String tab(int i) {
		StringBuilder sb = new StringBuilder();
		texts(a.taxPages[i], sb);
		return sb.toString();
	}

	static void texts(View v, StringBuilder sb) {
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
	}

	// The info2 button's scan of an ID card: the scanner screen that it started decodes the code and hands it back.
	void scanId(String code) throws Exception {
		click(R.id.info2);
		assertEquals(4, Shared.cameraMode);
		Host.scan(ctl, code);
		ctl.resume();
		settle();
	}

	// The text of the QR code that page 0 shows.
	String qr() throws Exception {
		Bitmap b = ((BitmapDrawable) ((ImageView) v(R.id.qrcode)).getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
	}

	// ---- Jobs

	@Test
	public void scanningTheOwnIdShowsTheTaxPanelWithItsTabsYearsAndBalance() throws Exception {
		Host.server.data().put("receipts", new JSONArray().put(new JSONObject().put("loginName", "11223344").put("total_amount", 45000)
				.put("initial_date", (year - 1) + "-03-02").put("receipt_status", 3)));
		open("11223344", "Bold1234");
		assertEquals(2, a.tax_pager.getAdapter().getCount());
		assertEquals(3, a.taxViewPager.getAdapter().getCount());
		assertEquals(View.GONE, v(R.id.tax_panel).getVisibility());
		scanId("123456789012");
		assertEquals(View.VISIBLE, v(R.id.tax_panel).getVisibility());
		assertEquals(View.GONE, v(R.id.viewPagerLayout).getVisibility());
		assertEquals(View.GONE, v(R.id.loader).getVisibility());
		assertEquals("123456789012", text(R.id.taxId));
		assertEquals("Дорж Болд", text(R.id.titleTaxId));
		// Either year may be checked at first: the tax year is the last year until the third quarter.
		click(R.id.lastYear);
		assertEquals("" + (year - 1), a.selectedYearTax);
		assertTrue(tab(0), tab(0).contains("Цалингийн ХХОАТ|1,000,000 ₮|Үл хөдлөх хөрөнгийн татвар|50,000 ₮|"));
		assertTrue(tab(1), tab(1).contains("Бүртгүүлсэн баримт|1 ш|Нийт дүн|45,000 ₮|"));
		// The tab radios and the tab pager move together.
		a.taxViewPager.setCurrentItem(1);
		assertTrue(((RadioButton) v(R.id.barimt)).isChecked());
		click(R.id.report);
		assertEquals(2, a.taxViewPager.getCurrentItem());
		assertTrue(tab(2), tab(2).contains("Жилийн тайлан|Хүлээн авсан|"));
		click(R.id.currentYear);
		assertTrue(tab(2), tab(2).contains("Мэдээлэл байхгүй байна"));
		click(R.id.payedTax);
		assertTrue(tab(0), tab(0).contains("Цалингийн ХХОАТ|300,000 ₮|"));
		click(R.id.expand);
		StringBuilder sb = new StringBuilder();
		texts(v(R.id.tax_registration), sb);
		assertEquals(View.VISIBLE, v(R.id.tax_registration).getVisibility());
		assertTrue(sb.toString(), sb.toString().contains("Татварын алба|Сүхбаатар дүүргийн татварын хэлтэс|")
				&& sb.toString().contains("Нийт төлсөн татвар|1,350,000 ₮|"));
	}

	@Test
	public void page0ShowsTheTaxPaidInEachOfTheThreeYears() throws Exception {
		open("11223344", "Bold1234");
		assertEquals(year + " онд та нийт 300,000 ₮ татвар төлсөнд баярлалаа!", text(R.id.talarhal_text));
		click(R.id.last1Year);
		assertEquals((year - 1) + " онд та нийт 1,050,000 ₮ татвар төлсөнд баярлалаа!", text(R.id.talarhal_text));
		// A year with nothing paid says so instead of keeping the last year's text.
		click(R.id.last2Year);
		assertEquals((year - 2) + " онд төлсөн татвар бүртгэгдээгүй байна.", text(R.id.talarhal_text));
		click(R.id.last0Year);
		assertEquals(year + " онд та нийт 300,000 ₮ татвар төлсөнд баярлалаа!", text(R.id.talarhal_text));
	}

	@Test
	public void scanningAnotherPersonsIdShowsThatPersonsTaxData() throws Exception {
		open("11223344", "Bold1234");
		scanId("210987654321");
		assertEquals("210987654321", text(R.id.taxId));
		assertEquals("Keller Anna", text(R.id.titleTaxId));
		// Back from another app: the year switch still asks for the scanned person.
		ctl.pause().resume();
		settle();
		click(R.id.lastYear);
		assertTrue(tab(0), tab(0).contains("Цалингийн ХХОАТ|2,400,000 ₮|"));
		assertFalse(tab(0).contains("1,000,000"));
	}

	@Test
	public void anUnknownIdIsRefusedAndThePanelStaysHidden() throws Exception {
		open("11223344", "Bold1234");
		scanId("999999999999");
		assertEquals("Иргэний мэдээлэл олдсонгүй", alert());
		assertEquals(View.GONE, v(R.id.tax_panel).getVisibility());
		assertEquals(View.GONE, v(R.id.loader).getVisibility());
	}

	@Test
	public void aUserWithNoQrAsksForOneAndChoosesItsMarketType() throws Exception {
		open("11223344", "Bold1234");
		assertEquals(View.VISIBLE, v(R.id.qrgen).getVisibility());
		click(R.id.qrgen);
		assertEquals("QR код үүслээ", alert());
		assertEquals(View.GONE, v(R.id.qrgen).getVisibility());
		assertEquals("MQR123456789012", qr());
		assertEquals(0.2f, v(R.id.qrcode).getAlpha(), 0.01);
		Spinner markets = v(R.id.spinnerMarket);
		assertEquals(4, markets.getCount());
		assertEquals(View.GONE, v(R.id.pricesSet).getVisibility());
		// The farm type shows the TIN and the price editor; another type the market QR again.
		markets.setSelection(1);
		idle(1);
		assertEquals("0000000", user("11223344").getString("marketTypeCode"));
		assertEquals("123456789012", qr());
		assertEquals(1f, v(R.id.qrcode).getAlpha(), 0.01);
		assertEquals(View.VISIBLE, v(R.id.pricesSet).getVisibility());
		markets.setSelection(3);
		idle(1);
		assertEquals("5610000", user("11223344").getString("marketTypeCode"));
		assertEquals("MQR123456789012", qr());
		assertEquals(View.GONE, v(R.id.pricesSet).getVisibility());
		// Another user who logs in after this one has no QR yet.
		click(R.id.back);
		a.getWindow().getDecorView().findViewWithTag("exit").performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		idle(1);
		login("anna.k", "Anna5678");
		assertEquals(View.VISIBLE, v(R.id.qrgen).getVisibility());
	}

	@Test
	public void farmPricesAreSavedAndShownWhenThePanelIsOpenedAgain() throws Exception {
		JSONObject u = user("11223344");
		u.put("marketQr", "MQR123456789012").put("marketTypeCode", "0000000").put("markets", Host.server.data().getJSONArray("marketTypes"));
		open("11223344", "Bold1234");
		// The saved type is preselected and sends nothing.
		assertEquals(1, ((Spinner) v(R.id.spinnerMarket)).getSelectedItemPosition());
		assertFalse(String.valueOf(alert()).startsWith("Борлуулалтын"));
		assertEquals("123456789012", qr());
		LinearLayout groups = v(R.id.farmProducts);
		String[] mol = a.getResources().getStringArray(R.array.mol);
		assertEquals(mol.length, groups.getChildCount());
		a.buttonsToggles[1].performClick();
		a.buttonsToggles[0].performClick();
		assertFalse(a.buttonsToggles[1].isChecked());
		LinearLayout rows = v(R.id.farmProductPriceList);
		assertEquals(a.subs[0].length, rows.getChildCount());
		View row = rows.getChildAt(0);
		assertEquals("Үхрийн мах", ((TextView) row.findViewById(R.id.productName)).getText().toString());
		assertEquals("Бөөний доод хэмжээ(кг)", ((TextView) row.findViewById(R.id.buunTitle)).getText().toString());
		// The user types the prices; the last field still has the focus when save is tapped.
		EditText buun = row.findViewById(R.id.buun), jijig = row.findViewById(R.id.jijig);
		buun.requestFocus();
		buun.setText("11000");
		jijig.requestFocus();
		jijig.setText("12500");
		click(R.id.farmPriceSaveBtn);
		assertEquals("Бүтээгдэхүүний үнэ хадгалагдлаа", alert());
		JSONObject saved = u.getJSONArray("payFarmPrices").getJSONObject(0);
		assertEquals("04101", saved.getString("code"));
		assertEquals(12500, saved.getDouble("price"), 0);
		assertEquals(11000, saved.getDouble("price1"), 0);
		a.tax_dialog.dismiss();
		a.finish();
		open("11223344", "Bold1234");
		a.buttonsToggles[0].performClick();
		row = ((LinearLayout) v(R.id.farmProductPriceList)).getChildAt(0);
		assertEquals("12500", ((EditText) row.findViewById(R.id.jijig)).getText().toString());
		assertEquals("11000", ((EditText) row.findViewById(R.id.buun)).getText().toString());
	}
}
