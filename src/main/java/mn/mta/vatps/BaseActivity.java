/*
 * Shared base for the app's main screen: it holds the session, home, service, merchant-QR, tax and
 * complaint state as public fields, offers validation and view-building helpers, and runs every
 * server call through the inner TaskExecution. A caller sets `command` and the fields that
 * command's body needs, then executes a TaskExecution. The task copies those values when it is
 * created, posts them in the background, and on the UI thread stores the answer back into fields
 * before calling the abstract screen methods the subclass implements. Some answers start a
 * follow-up request themselves, such as confirm_receipt leading to confirm_lottery_list and
 * send_card leading to get_card. Local state lives in the "com.app.ebarimt" preferences: the login
 * name, the offline receipt slots offline_0..offline_49, and the positions of the floating
 * buttons.
 */
package mn.mta.vatps;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.airbnb.lottie.LottieAnimationView;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State, helpers and the request task shared by MainActivity's screens. Callers set fields, then
 * command, then start a TaskExecution, which answers by filling fields and calling the screens.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

	// Stamp (excise) codes have this many characters; shorter subjects are receipts.
	public static final int ACT_LENGTH = 45;

	// Session and login
	public String command = "";
	/**
	 * Filled from the login answer; each TaskExecution reads it once when created, while postImage
	 * reads it only when its background step runs.
	 */
	public String access_token = "";
	/**
	 * Sent as "deviceId" in the login body.
	 */
	public String UserId = "";
	/**
	 * Body template for send_qr, send_lottery, send_ddtd, profile_update and send_card; the task
	 * sends a deep copy, so editing it after execute() does not change a request already in
	 * flight.
	 */
	public JSONObject send_value = new JSONObject();
	public JSONObject object;
	public String qr_code = "";
	/**
	 * Sent with tax_admin and balance_admin; after a tax_admin answer it is copied into
	 * lastCivilId.
	 */
	public String civilId = "";
	public EditText user_name, password;
	public CheckBox isFingerRemember, passSave;
	/**
	 * loginStart is set back to false when a login or qr_login request fails, so another attempt
	 * can start.
	 */
	public boolean isAuth = false, loginStart = false, isBack = false;
	public String login_name = "", pass_value = "", loginname = "", savedPassword = "", saved = "", languagePref = "";
	/**
	 * Replaced wholesale by the login answer and by a create_qr_code answer that carries a
	 * profile; is_profile_ok reads its keys with getString, so a missing key makes the profile
	 * count as incomplete.
	 */
	public JSONObject profile_object = new JSONObject();
	/**
	 * 1 when is_profile_ok passes, 0 when it fails or throws.
	 */
	public int profile = 0;
	/**
	 * Set at login from the profile's foreign or isTaxFree flag and ORed into is_profile_ok, so it
	 * relaxes the name and register checks for every later check.
	 */
	public boolean foreign = false;
	public String tin = "", firstName = "";

	// Screen and layers
	public int width, height;
	/**
	 * While dialog is true, hideOverlay leaves the layer visible. pass becomes true when a receipt
	 * row opens a complaint and false again once send_complain is answered.
	 */
	public boolean dialog = false, firstLoad1 = true, inved = false, isProgressFinish = false, pass = false;
	public LinearLayout layer, main;
	/**
	 * Keyed by answer field names; setHomeTexts and callCategory fill only the keys that have a
	 * TextView registered, and skip the others.
	 */
	public Map<String, TextView> texts = new HashMap<>();
	/**
	 * Bound to the main looper, so a message posted from any thread runs its dismiss on the UI
	 * thread.
	 */
	public Handler dialogDismiss = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// 100 closes the right menu before another dialog opens over it.
			if (msg.what == 100 && menuDialog != null) menuDialog.dismiss();
		}
	};
	/**
	 * The side menu last opened by rightMenu; message 100 on dialogDismiss closes it.
	 */
	Dialog menuDialog;

	// Start screen
	public ArrayList<Integer> indi_lists = new ArrayList<>();
	public List<IndiData.Content> indiLists = new ArrayList<>();
	public int indi_size = 2;
	// Indexed by page number: the five indicator views fill the first entries, the rest stay null.
	public LinearLayout[] indis = new LinearLayout[20];

	// Home
	public View mainView, barimtuud;
	public RadioButton currentYearButton, lastYearButton, butsaaltBtn, sugalaaBtn;
	public TextView currentYearSub;
	public LottieAnimationView newLottoBornLottie;
	/**
	 * Starts from the device clock's year and is replaced by the server's yearService at login;
	 * currentYear starts equal to it. Seasons are strings such as "1" because they are sent in
	 * request bodies as they are.
	 */
	public String yearService = "" + Calendar.getInstance().get(Calendar.YEAR), currentYear = yearService, selectedSeason = "1", currentSeason = "1", selectedYear = "", selectedYearTax = "";
	public boolean autoReload = false, barimtMode = true;
	/**
	 * Sent with every reload request together with selectedYear, selectedSeason and
	 * selectedYearTax.
	 */
	public String selMonth = "0", mode = "";
	public int isLotteryLive = 0, prizedPeriodId = 0, inboxCnt = 0, new_gps_open = 0;
	public LinearLayout pane;
	public RelativeLayout listPane;
	public ImageButton plusButton, writeButton, attachButton;
	/**
	 * barimtObject is the whole reload answer. It is null until the first reload and again after
	 * cacheClear, and fillBarimt and callCategory treat null as an empty list.
	 */
	public JSONObject sugalaa_object, barimtObject, messageService = new JSONObject(), covidAsuumjObject;
	public View ovidRd2, ovidRd3;
	public int age, country, gender;
	public TextView byQr, byHy, bySms, byHandle;
	public ProgressBar progress;
	public TextView lotteryOtp;

	// State services and payments
	public Dialog state_dialog;
	/**
	 * sending is cleared when a new service form opens and when the complaint upload answers.
	 * reloadEbarimt becomes true once an invoice is reported paid.
	 */
	public boolean stateBlue = false, reloadEbarimt = false, callCreate = false, sending = false;
	public RadioButton stateService, statePayment, stateMe;
	public ListView payServices, payGroups, bankList;
	public RelativeLayout serviceDetail;
	/**
	 * activeServiceType is sent as categoryId with pay_services, and invoiceType with
	 * pay_me_invoices.
	 */
	public int invoiceType = -1, listLevel = 0, toggleServiceSearch = -1, activeServiceType, selAutoServiceType = -1;
	/**
	 * emdStr holds the ticked month codes joined by commas, as built by monthBox. offCode is the
	 * office whose sub-offices are wanted next.
	 */
	public String activeEntRegno = "", serviceId = "", actServiceCode = "", autoQr = "", selOrgRegno = "", emdStr = "";
	/**
	 * Sent as invoiceId with pay_invoice_service.
	 */
	public long selInvId = 0;
	/**
	 * Either the service's totalAmount, or the count of ticked month boxes times their unit price.
	 */
	public double emdTotal = 0;
	/**
	 * object_array holds the last list answer (groups, services/invoices or qr_service data);
	 * showServiceDetail indexes it by row position, so it has to match the list on screen.
	 * uploadImgs is sent as "files" with sws_action.
	 */
	public JSONArray object_array = new JSONArray(), assetArray = new JSONArray(), uploadImgs = new JSONArray();
	public JSONObject activeService, payObject;
	/**
	 * invoiceCode is set by the payment answers and cleared once an invoice is reported paid.
	 * subCode is the sub-office code that sumDone preselects.
	 */
	public String invoiceCode = "", autoCode = "", offCode = "", subCode, mainMups = "";
	public Spinner propertyOff, spinnerSum, spinnerAimag, spinnerYear, spinnerHalf, spinnerType;
	public EditText sallerRegno, buyerRegno, propertyPrice, propertyPhone, propertyEmail, shudAAN, shudTailbar;
	public Bitmap imageBitmap;
	/**
	 * One TextView per required document: its tag is the document id, its text becomes the
	 * returned fileId after upload, and pick request code 100 + index maps a picked image back to
	 * it.
	 */
	public TextView[] uploads = new TextView[0];
	/**
	 * The form currently shown in the detail panel; it is removed before the next one is added so
	 * forms never stack.
	 */
	LinearLayout serviceForm;

	// Merchant QR (GPS) and farm receipts
	public Dialog gpsDialog;
	/**
	 * commandBarimt is the receipt type sent with generate_ebarimt; offlineData is the payload of
	 * generate_ebarimt_offline.
	 */
	public String gpsRegno = "", activeProduct = "", deepUrl = "", commandBarimt = "", offlineData = "", actAner = "";
	public JSONArray qr_object, deepLinkList = new JSONArray();
	public JSONObject activePrice, activeOffline;
	/**
	 * One array per product group, filled by initSubs; unitType searches it.
	 */
	public String[][] subs = new String[0][];
	public int subIndex = 0;
	/**
	 * The two totals are recomputed from prices by totalCalcPrice and are not updated anywhere
	 * else here.
	 */
	public double unitQty = 0, totalQrBarimt = 0.0, totalQrBarimtQty = 0.0;
	/**
	 * Keyed by product code (the part before the first ':'), the same key ProductPriceAdapter
	 * looks up.
	 */
	public HashMap<String, Prices> prices = new HashMap<>();
	public ListView listFarmPrice, bankListB2B;
	public ProductPriceAdapter productPriceAdapter;
	public BankAdapter bankAdapter;
	public Collection collection = new Collection();
	public Button nextTotal;
	public boolean offlineSend = false;

	// Tax dialog
	public Dialog tax_dialog;
	public View loader, taxPanel, viewPagerLayout;
	public boolean taxpanel = false;
	public String lastCivilId = "", taxStr = "", lastTaxYear = "", act1 = "", mainMupsMarket = "";
	public RadioButton payed, barimt, report, last0Year, last1Year, last2Year;
	public RadioButton[] buttonsToggles;
	public ViewPager taxViewPager, tax_pager;
	public TextView taxId, titleTaxId, talarhal_text;
	public LinearLayout talarhal_view, markets;
	/**
	 * qrr_obj holds the create_qr_code answer and is cleared at each login. confirmObject is
	 * copied as the confirm_receipt body.
	 */
	public JSONObject qrr_obj, selMarkType, confirmObject, taxAdmin = new JSONObject();
	public JSONArray taxObject = new JSONArray();
	/**
	 * isAcceptedReturnRequest is added to the confirm_receipt body.
	 */
	public int marketsel = 0, isAcceptedReturnRequest = 0;
	public SwipeMenuListView barimtuudTax;
	/**
	 * The three tax pages, created by CustomPagerAdapterTaxShower and set to null when the pager
	 * destroys them, so taxTabRefresh fills only pages that exist.
	 */
	LinearLayout[] taxPages = new LinearLayout[3];

	// Complaints and easy registration
	public ScrollView compScroll;
	public Spinner officeCode, subofficeCode, cardTypes;
	/**
	 * Sub-office lists cached by office code, so a second choice of the same office needs no
	 * request; cacheClear empties it.
	 */
	public HashMap<String, JSONArray> maps = new HashMap<>();
	public JSONArray sums = new JSONArray();
	public String compLotteryNo = "";
	public JSONObject complainObject = new JSONObject();
	/**
	 * With 7, get_card shows only vehicle cards (type 9); with any other value, only the other
	 * cards.
	 */
	public int cardLength = 16;
	public EditText cardNo;
	public LinearLayout pows;

	// The screens, written in MainActivity
	public abstract void intro(String entry);
	public abstract void ovidCheck();
	public abstract void startup();
	public abstract void register();
	public abstract void home();
	public abstract void checkMsg();
	public abstract void showTaxtForm();
	public abstract void showStateDialog();
	public abstract void showDialogMerchAccept(String req);
	public abstract void showWebDialog(String url, String title);
	public abstract void showImgDialog(String url, String title);
	public abstract void showNewsDialog();
	public abstract void showDashDialog();
	public abstract void showAccount();
	public abstract void showTax();
	public abstract void showQRCode(String qrString);
	public abstract void showHyBurtgel(int theme);
	public abstract void showComplain(JSONObject object);
	public abstract void showHyalbarBurtgel();
	public abstract void showActBurtgel(JSONObject object);
	public abstract void showBalanceData();
	public abstract void showGPSPay(Dialog dialog, JSONArray object);
	public abstract void showGPSBurtgel(JSONArray object);
	public abstract void producerGps(JSONArray object, int level);
	public abstract void layerHide();
	public abstract void layerShow();

	// ---- Messages and overlays

	public void showmsg(String msg) {
		// showmsg shows a short toast, showMsg a long one, and showmsg1 a dialog with a close
		// button.
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	public void showmsg1(String msg) {
		showmsg3(msg, "Мэдэгдэл");
	}

	public void showmsg3(String msg, String title) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(msg).setPositiveButton("Хаах", null).show();
	}

	// A bank's link opens only in its app: with none that takes it, the user is told so.
	public boolean bankAppMissing(Intent link) {
		// queryIntentActivities with no flags lists the activities that can handle the link; only
		// an empty list counts as missing.
		if (!getPackageManager().queryIntentActivities(link, 0).isEmpty()) return false;
		showmsg1("Банкны аппликейшн суулгаагүй байна !");
		return true;
	}

	/**
	 * Makes the layer fully opaque and visible when there is one.
	 */
	public void showOverlay(Dialog d) {
		if (layer != null) {
			layer.setAlpha(1f);
			layer.setVisibility(View.VISIBLE);
		}
	}

	public void hideOverlay() {
		// A layer shown by layerShow() stays until layerHide().
		if (layer != null && !dialog) layer.setVisibility(View.GONE);
	}

	public void alertAccount() {
		// The positive button goes straight to the account form; the negative one only closes.
		new AlertDialog.Builder(this).setTitle("Анхааруулга")
				.setMessage("Хувийн мэдээллээ бүрэн, үнэн зөв оруулсны дараа энэ үйлчилгээг ашиглана уу !")
				.setPositiveButton("Бүртгэл", (d, w) -> showAccount())
				.setNegativeButton(getString(R.string.back), null).show();
	}

	// Opens a news item: its picture, its page, or its text.
	public void showMessage(JSONObject obj) throws JSONException {
		// Tries img first, then url, then body; optString gives "" when title or body is missing.
		if (obj.has("img")) showImgDialog(obj.getString("img"), obj.optString("title"));
		else if (obj.has("url")) showWebDialog(obj.getString("url"), obj.optString("title"));
		else showmsg3(obj.optString("body"), obj.optString("title"));
	}

	// The side menu; its entries go through onClick's tags where one exists.
	public void rightMenu() {
		// tags and names are parallel arrays: the item at index i runs tags[i].
		final String[] tags = {"by_qr_code", "by_lottery", "by_auto", "by_gomdol", "by_tax", "show_account", "news", "dash", "account", "taxfree", "exit"};
		String[] names = {"QR код уншуулах", "Сугалааны дугаар оруулах", "Хялбар бүртгэл", "Гомдол мэдээлэх", "Татвар", "Төрийн үйлчилгээ",
				"Мэдээ мэдээлэл", "Миний баримтууд", "Хувийн мэдээлэл", "Татвараас чөлөөлөгдөх", "Гарах"};
		// Only a tax-free user's profile holds the passport data that the tax-free form shows; for others Гарах takes its place.
		if (profile_object.optInt("isTaxFree") != 1) { tags[9] = tags[10]; names[9] = names[10]; names = java.util.Arrays.copyOf(names, 10); }
		// For a user who is not tax-free, names is cut to ten entries and index 9 becomes exit, so
		// tags[10] can no longer be picked. Example: tapping the tenth item gives i = 9, tags[9] =
		// "exit", which reaches onClick through the default branch.
		menuDialog = new AlertDialog.Builder(this).setItems(names, (d, i) -> {
			// Four entries open their screens directly; the others build a throwaway View tagged
			// like a toolbar button and go through the same onClick dispatch.
			switch (tags[i]) {
				case "news": showNewsDialog(); break;
				case "dash": showDashDialog(); break;
				case "account": showAccount(); break;
				case "taxfree": showTaxtForm(); break;
				default:
					View v = new View(this);
					v.setTag(tags[i]);
					onClick(v);
			}
		}).show();
	}

	// ---- Screen helpers

	public void getDisplaySize() {
		DisplayMetrics m = getResources().getDisplayMetrics();
		// Stored both here and in Shared's statics, so code outside the activity can read the size
		// too.
		width = Shared.width = m.widthPixels;
		height = Shared.height = m.heightPixels;
	}

	// Design sizes are for a 360 x 640 screen.
	public int scaleWidth(int w) {
		// Multiplies before dividing, so integer division loses less: scaleWidth(180) on a
		// 1080-pixel screen gives 180 * 1080 / 360 = 540.
		return w * width / 360;
	}

	public int scaleHeight(int h) {
		// Example: scaleHeight(64) on a 1920-pixel screen gives 64 * 1920 / 640 = 192.
		return h * height / 640;
	}

	// mode 2 takes a colour resource, any other a drawable.
	public void setBackground(int res, int viewId, int mode) {
		View v = findViewById(viewId);
		if (v == null) return;
		// A colour resource is resolved against the theme with ContextCompat; a drawable goes
		// through Helper.
		if (mode == 2) v.setBackgroundColor(ContextCompat.getColor(this, res));
		else Helper.setBackground(this, v, res);
	}

	// The screen is at full brightness while a code is shown to be scanned.
	public void showBarcode() {
		android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
		// 1f is full brightness for this window only; hideBarcode gives control back to the system
		// setting.
		lp.screenBrightness = 1f;
		getWindow().setAttributes(lp);
	}

	public void hideBarcode() {
		android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
		// BRIGHTNESS_OVERRIDE_NONE drops the window's override instead of setting a fixed level.
		lp.screenBrightness = android.view.WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		getWindow().setAttributes(lp);
	}

	public void hideSoftKeyboard(Activity activity, View v) {
		// The focused field may sit in a dialog, whose window is not the activity's; clearing its focus lets its listener keep the value.
		View focus = v.getRootView().findFocus();
		if (focus != null) focus.clearFocus();
		((InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	// No remembered login name is nothing to encode, which the callers' WriterException handling covers.
	public Bitmap encodeAsBitmap(String data, BarcodeFormat format, int w, int h) throws WriterException {
		if (data == null || data.isEmpty()) throw new WriterException("empty");
		// The matrix can come back larger than w x h, which is why the bitmap is sized from the
		// matrix rather than from the arguments.
		BitMatrix m = new MultiFormatWriter().encode(data, format, w, h);
		Bitmap b = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
		// Sets one pixel at a time, black for each set module and white for the rest.
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++) b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
		return b;
	}

	// Toolbar and footer buttons carry their action as a tag; onClick dispatches on it.
	public void setToolbarItems() {
		// The button tagged "menu" marks the bar as already added, so repeated calls leave a
		// single toolbar at the top of R.id.activity.
		LinearLayout activity = findViewById(R.id.activity);
		if (activity.findViewWithTag("menu") == null)
			activity.addView(tagButtons("menu", "Цэс", "show_account", "Төрийн үйлчилгээ", "exit", "Гарах"), 0);
	}

	public void setHomeFooterItems(View x) {
		((ViewGroup) x).addView(tagButtons("by_qr_code", "QR код", "by_lottery", "Сугалаа", "by_tax", "Татвар", "by_auto", "Хялбар", "by_gomdol", "Гомдол"));
	}

	/**
	 * Arguments come as tag/label pairs; an odd count would read past the end at i + 1. Every
	 * button gets equal weight, so they share the bar's width, and clicks go to this activity's
	 * onClick.
	 */
	LinearLayout tagButtons(String... tagLabel) {
		LinearLayout bar = new LinearLayout(this);
		for (int i = 0; i < tagLabel.length; i += 2) {
			Button b = new Button(this);
			b.setTag(tagLabel[i]);
			b.setText(tagLabel[i + 1]);
			b.setTypeface(Shared.tf[3]);
			b.setOnClickListener(this);
			bar.addView(b, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		}
		return bar;
	}

	public void setCaption() {
		// Example: season "2" shows "2-р улирал".
		if (currentYearSub != null) currentYearSub.setText(currentSeason + "-р улирал");
	}

	public void requestMap() {
		// Request code 2 keeps the location request apart from the camera request (code 1) in
		// onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
	}

	// The camera's answer comes back in Shared.scannedData and is handled by onResume.
	public void scanQR(View v) {
		// Without camera permission it only asks; onRequestPermissionsResult calls scanQR again
		// once the user allows.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
			return;
		}
		startActivity(new Intent(this, CameraActivity.class));
	}

	// A language chosen with the start page's button holds from the next start on.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The saved locale is applied after super.onCreate, before the subclass builds any views.
		super.onCreate(savedInstanceState);
		LocaleHelper.applySaved(this);
	}

	// The scan that asked for the camera goes on once the user allows it.
	@Override
	public void onRequestPermissionsResult(int code, String[] permissions, int[] results) {
		super.onRequestPermissionsResult(code, permissions, results);
		// scanQR does not read its View argument, so null works here.
		if (code == 1 && results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) scanQR(null);
	}

	public void regUser() {
		// Uses the same base address that TaskExecution posts to.
		showWebDialog(Shared.bits_onn(Shared.main_bits) + "mobile/web/register", "Бүртгүүлэх");
	}

	public void recoverUser() {
		showWebDialog(Shared.bits_onn(Shared.main_bits) + "mobile/web/recover", "Нууц үг сэргээх");
	}

	public String getValue(String key) {
		// Returns null when the key was never stored.
		return getSharedPreferences("com.app.ebarimt", MODE_PRIVATE).getString(key, null);
	}

	// ---- Session state

	public void cacheClear() {
		// Drops the home answer and the cached sub-office lists, so the next reload or office
		// choice asks the server again.
		barimtObject = null;
		maps.clear();
	}

	public void resetlotto() {
		isLotteryLive = 0;
		prizedPeriodId = 0;
		sugalaa_object = null;
	}

	public void profileCall() {
		// Gives profile_check an object to read, so the result is 0 rather than a
		// NullPointerException.
		if (profile_object == null) profile_object = new JSONObject();
		profile_check();
	}

	public void profile_check() {
		try {
			// getString throws on a missing key; the catch turns that into 0, the same as a failed
			// check.
			profile = is_profile_ok(profile_object) ? 1 : 0;
		} catch (Exception e) {
			profile = 0;
		}
	}

	// Both key spellings are read: the local profile keeps "foreign", the request body "isForeign".
	public boolean is_profile_ok(JSONObject o) throws JSONException {
		// The fallback only applies when "foreign" is absent: {"isForeign": 1} gives
		// optInt("foreign", 1) = 1, but {"foreign": 0, "isForeign": 1} gives 0.
		boolean isForeign = foreign || o.optInt("foreign", o.optInt("isForeign", 0)) == 1 || o.optInt("isTaxFree") == 1;
		// Foreign users may use Latin letters and skip the register-number check.
		boolean names = isForeign ? isForeignName(o.getString("firstname")) && isForeignName(o.getString("lastname"))
				: isName(o.getString("firstname")) && isName(o.getString("lastname")) && isregisterNo(o.getString("regno"));
		// All six checks must pass; the && chain stops at the first failure.
		return names && isphoneNumber(o.getString("phoneNo")) && isEmail(o.getString("email"))
				&& isaccountNumber(o.getString("accNumber")) && isBankId(o.getString("bankId"));
	}

	public boolean isName(String s) {
		// After trimming, the whole string must be at least two Cyrillic letters, hyphens or
		// spaces: "Бат" passes, "Bat" does not.
		return s != null && s.trim().matches("[А-Яа-яЁёӨөҮү\\- ]{2,}");
	}

	public boolean isForeignName(String s) {
		return s != null && s.trim().matches("[A-Za-zА-Яа-яЁёӨөҮү\\- ]{2,}");
	}

	public boolean isregisterNo(String s) {
		// Exactly two Cyrillic letters followed by eight digits, ten characters in all, such as
		// "АБ12345678".
		return s != null && s.trim().matches("[А-Яа-яЁёӨөҮү]{2}[0-9]{8}");
	}

	public boolean isphoneNumber(String s) {
		// Exactly eight digits after trimming; a "+" or spaces inside fail.
		return s != null && s.trim().matches("[0-9]{8}");
	}

	public boolean isEmail(String s) {
		return s != null && s.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	public boolean isaccountNumber(String s) {
		// Nine to twelve digits after trimming.
		return s != null && s.trim().matches("[0-9]{9,12}");
	}

	public boolean isBankId(String s) {
		// Any non-empty value except "00" passes.
		return s != null && s.length() > 0 && !s.equals("00");
	}

	// The primary account, already confirmed with the bank, counts as valid at load.
	public boolean isdoubleAccount() {
		return profile_object != null && profile_object.optInt("isPrimary") == 1;
	}

	// ---- Home

	void reloadHome() {
		// TaskExecution copies command in its constructor, so a caller may change command again
		// right after this.
		command = "reload";
		new TaskExecution().execute();
	}

	public void reload() {
		// Clearing first makes the home screen show the new answer instead of cached data.
		cacheClear();
		reloadHome();
	}

	public void barimtList(ViewGroup v) {
		// Keeps the container so later reload answers can refill it.
		barimtuud = v;
		fillBarimt();
	}

	// One row per receipt; a tap opens a complaint about it.
	void fillBarimt() {
		// Rebuilds the list from scratch each time; with no barimtObject it leaves an empty scroll
		// view.
		if (barimtuud == null) return;
		((ViewGroup) barimtuud).removeAllViews();
		ScrollView scroll = new ScrollView(this);
		LinearLayout rows = new LinearLayout(this);
		rows.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(rows);
		((ViewGroup) barimtuud).addView(scroll);
		JSONArray list = barimtObject == null ? null : barimtObject.optJSONArray("mobileTempReceiptDTOList");
		for (int i = 0; list != null && i < list.length(); i++) {
			final JSONObject r = list.optJSONObject(i);
			View row = Helper.getDetailText(this, r.optString("merchantName") + "\n" + r.optString("initial_date"),
					r.optString("lottery_number") + "  " + Shared.priceWithoutDecimal(r.optDouble("total_amount", 0)) + " ₮");
			// The receipt's lottery number is stored and pass is set before the complaint form
			// opens, so the form can read both.
			row.setOnClickListener(v -> {
				pass = true;
				compLotteryNo = r.optString("lottery_number");
				showComplain(r);
			});
			rows.addView(row);
		}
	}

	void setHomeTexts() {
		// Only called after barimtObject has been set from a reload answer; a missing amount shows
		// as 0 ₮.
		for (String k : new String[]{"totalPromtionAmount", "totalLotteryAmount"})
			if (texts.get(k) != null) texts.get(k).setText(Shared.priceWithoutDecimal(barimtObject.optDouble(k, 0)) + " ₮");
		for (String k : new String[]{"confirmedReceiptCount", "unconfirmedReceiptCount"})
			if (texts.get(k) != null) texts.get(k).setText("" + barimtObject.optInt(k));
	}

	public void callCategory() {
		JSONObject c = barimtObject == null ? null : barimtObject.optJSONObject("categories");
		// Missing categories show 0 ₮ for each of the eight keys.
		for (String k : new String[]{"house", "car", "food", "household", "communication", "picnic", "edu", "health"})
			if (texts.get(k) != null) texts.get(k).setText(Shared.priceWithoutDecimal(c == null ? 0.0 : c.optDouble(k, 0)) + " ₮");
	}

	// The lottery tab shows the user's lottery numbers in place of the receipt list.
	public void gotoLotteryView() {
		// Needs all four radio buttons to be set once pane exists.
		if (pane == null) return;
		sugalaaBtn.setChecked(true);
		currentYearButton.setChecked(false);
		lastYearButton.setChecked(false);
		butsaaltBtn.setChecked(false);
		// Removing the pane's views also detaches barimtuud, which hideNewBornLotteryView uses to
		// tell that the list is no longer shown.
		pane.removeAllViews();
		LinearLayout l = new LinearLayout(this);
		l.setOrientation(LinearLayout.VERTICAL);
		JSONArray list = sugalaa_object == null ? null : sugalaa_object.optJSONArray("lotteries");
		if (sugalaa_object != null && sugalaa_object.optString("announcement").length() > 0)
			l.addView(Helper.getDetailText(this, "Мэдэгдэл", sugalaa_object.optString("announcement")));
		for (int i = 0; list != null && i < list.length(); i++)
			l.addView(Helper.getDetailText(this, list.optJSONObject(i).optString("period"), list.optJSONObject(i).optString("lottery_number")));
		// With no announcement and no lotteries, a single placeholder row is shown.
		if (l.getChildCount() == 0) l.addView(Helper.getDetailText(this, "Сугалаа", "Сугалааны мэдээлэл байхгүй байна"));
		pane.addView(l);
		checkMsg();
	}

	// Hides the new-lottery badge and brings the receipt list back in place of the lottery view.
	public void hideNewBornLotteryView() {
		if (newLottoBornLottie != null) newLottoBornLottie.setVisibility(View.GONE);
		// A null parent means gotoLotteryView removed the receipt list, so it is put back;
		// otherwise the pane is left alone.
		if (pane != null && barimtuud != null && barimtuud.getParent() == null) {
			pane.removeAllViews();
			pane.addView(barimtuud);
		}
	}

	public void sugalaaHide() {
		// Restores the receipt list only when the lottery tab is not the checked one.
		if (sugalaaBtn != null && !sugalaaBtn.isChecked()) hideNewBornLotteryView();
	}

	// ---- State services

	public void payServiceReload() {
		if (payServices != null) payServices.setAdapter(null);
	}

	Spinner spinner(LinearLayout form, List<String> items) {
		Spinner s = new Spinner(this);
		s.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, items));
		form.addView(s);
		return s;
	}

	EditText edit(LinearLayout form, String hint, int type) {
		EditText e = new EditText(this);
		e.setHint(hint);
		e.setInputType(type);
		form.addView(e);
		return e;
	}

	// A chosen aimag/district loads its sub-offices into spinnerSum through sumDone().
	void aimagSpinner(final Spinner s) {
		// A cached office fills the sub-office spinner at once; otherwise a "sums" request goes
		// out, and its answer is cached under the office code the task took at creation.
		s.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
			public void onItemSelected(android.widget.AdapterView<?> p, View v, int pos, long id) {
				offCode = Shared.aimagCode(s.getSelectedItem().toString());
				if (maps.containsKey(offCode)) {
					sums = maps.get(offCode);
					sumDone();
				} else {
					command = "sums";
					new TaskExecution().execute();
				}
			}

			public void onNothingSelected(android.widget.AdapterView<?> p) {
			}
		});
	}

	// Month check boxes: each choice is (group + 1) * 100 + month in emdStr, priced at "each".
	void monthBox(LinearLayout form, String label, final int value, final double each) {
		// Example: value 203 is group 2, month 3. With each = 5000 and emdStr "101,203", ticking
		// 305 gives "101,203,305" and 15000; unticking 203 then gives "101,305" and 10000.
		CheckBox c = new CheckBox(this);
		c.setText(label);
		c.setOnCheckedChangeListener((b, on) -> {
			List<String> l = new ArrayList<>();
			// The value is removed before it may be added back, so it never appears twice; the ""
			// that splitting an empty emdStr gives is skipped.
			for (String s : emdStr.split(",")) if (s.length() > 0 && !s.equals("" + value)) l.add(s);
			if (on) l.add("" + value);
			emdStr = android.text.TextUtils.join(",", l);
			emdTotal = l.size() * each;
		});
		form.addView(c);
	}

	// Opens the detail panel of the list's row at position, or of the answer's service at -1, with the form its payment button reads.
	public void showServiceDetail(int position, JSONObject service) {
		// The per-service fields are reset first, so choices from a previously opened service are
		// not sent with this one.
		try {
			activeService = position >= 0 ? object_array.getJSONObject(position) : service;
			emdStr = "";
			emdTotal = activeService.optDouble("totalAmount", 0);
			assetArray = new JSONArray();
			uploads = new TextView[0];
			imageBitmap = null;
			offCode = "";
			sending = false;
			LinearLayout details = state_dialog.findViewById(R.id.details);
			// Only the previous form is removed; the other children of R.id.details stay.
			if (serviceForm != null) details.removeView(serviceForm);
			LinearLayout form = serviceForm = new LinearLayout(this);
			form.setOrientation(LinearLayout.VERTICAL);
			details.addView(form, 0);
			form.addView(Helper.getDetailText(this, "Үйлчилгээ", activeService.optString("name")));
			form.addView(Helper.getDetailText(this, "Төлөх дүн", Shared.priceWithoutDecimal(emdTotal) + " ₮"));
			// getJSONObject throws when category is missing; the catch below then leaves the panel
			// unopened.
			String ent = activeService.getJSONObject("category").getString("entRegno"), code = activeService.optString("code");
			List<String> aimags = java.util.Arrays.asList(getResources().getStringArray(R.array.officeCode));
			List<String> sum0 = java.util.Collections.singletonList("Сум/хороо");
			int text = InputType.TYPE_CLASS_TEXT, number = InputType.TYPE_CLASS_NUMBER;
			// The branches are chosen by the organisation's register number and, for some, the
			// service code or type. In this one, each asset's check box writes isFree into the
			// same object held in assetArray.
			if (ent.equals("6097898") && code.equals("09000009")) {
				JSONArray assets = activeService.optJSONArray("assets");
				for (int i = 0; assets != null && i < assets.length(); i++) {
					final JSONObject a = assets.getJSONObject(i);
					assetArray.put(a);
					CheckBox c = new CheckBox(this);
					c.setText(a.optString("name"));
					c.setChecked(a.optInt("isFree") == 1);
					c.setOnCheckedChangeListener((b, on) -> {
						try {
							a.put("isFree", on ? 1 : 0);
						} catch (JSONException e) {
						}
					});
					form.addView(c);
				}
			} else if (ent.equals("6097898") && code.equals("01010108") && emdTotal == 0) {
				propertyOff = spinner(form, aimags);
				spinnerSum = spinner(form, sum0);
				aimagSpinner(propertyOff);
				sallerRegno = edit(form, "Худалдагчийн регистр", text);
				buyerRegno = edit(form, "Худалдан авагчийн регистр", text);
				propertyPrice = edit(form, "Үнэ", number);
				propertyPhone = edit(form, "Утас", InputType.TYPE_CLASS_PHONE);
				propertyEmail = edit(form, "И-мэйл", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | text);
			} else if (ent.equals("9129359")) {
				spinnerAimag = spinner(form, aimags);
				shudAAN = edit(form, "Худалдаа эрхлэгчийн нэр", text);
				shudTailbar = edit(form, "Тайлбар", text);
				Button pick = new Button(this);
				pick.setText("Зураг хавсаргах");
				pick.setOnClickListener(v -> pickImage(99));
				form.addView(pick);
			} else if (ent.equals("5635926") && activeService.optInt("serviceType") == 35) {
				JSONArray children = new JSONObject(activeService.getString("url")).getJSONObject("result").getJSONArray("childList");
				for (int x = 0; x < children.length(); x++) {
					JSONObject child = children.getJSONObject(x);
					JSONArray months = child.getJSONArray("months");
					for (int y = 0; y < months.length(); y++) {
						JSONObject m = months.getJSONObject(y);
						if (m.getInt("status") == 0 || m.getInt("status") == 4)
							monthBox(form, child.optString("lastName") + " " + child.optString("firstName") + ": " + yearService + "-" + m.getInt("month"),
									(x + 1) * 100 + m.getInt("month"), 0);
					}
				}
			} else if (ent.equals("5635926")) {
				// One tappable line per required document, with pick request code 100 + index.
				JSONArray docs = activeService.optJSONArray("documents");
				uploads = new TextView[docs == null ? 0 : docs.length()];
				for (int i = 0; i < uploads.length; i++) {
					final int n = i;
					uploads[i] = new TextView(this);
					uploads[i].setText(docs.getJSONObject(i).optString("name") + " *");
					uploads[i].setTag(docs.getJSONObject(i).optString("id"));
					uploads[i].setOnClickListener(v -> pickImage(100 + n));
					form.addView(uploads[i]);
				}
			} else if (ent.equals("6263305")) {
				spinnerAimag = spinner(form, aimags);
				spinnerSum = spinner(form, sum0);
				aimagSpinner(spinnerAimag);
				// The year list offers the service year and the two before it, behind a
				// placeholder at position 0.
				int y = Integer.parseInt(yearService);
				spinnerYear = spinner(form, java.util.Arrays.asList("Он сонгох", "" + y, "" + (y - 1), "" + (y - 2)));
				spinnerHalf = spinner(form, java.util.Arrays.asList("Хугацаа сонгох", "1-р хагас жил", "2-р хагас жил"));
				// The half-year choice is shown only when isQty is 1.
				spinnerHalf.setVisibility(activeService.optInt("isQty") == 1 ? View.VISIBLE : View.GONE);
				spinnerType = spinner(form, java.util.Arrays.asList("Даатгуулагчийн төрөл сонгох", "Төрөл 02", "Төрөл 09", "Төрөл 04", "Төрөл 18"));
				// For these two ids there are twelve month boxes, each priced at totalAmount, so
				// ticking three at 10000 gives emdTotal 30000.
				if (activeService.getInt("id") == 353 || activeService.getInt("id") == 354)
					for (int m = 1; m <= 12; m++) monthBox(form, yearService + "-" + m, 100 + m, activeService.optDouble("totalAmount", 0));
			}
			// Shows the panel and the overlay, and disables the list so rows behind the panel
			// cannot be tapped.
			serviceDetail.setVisibility(View.VISIBLE);
			state_dialog.findViewById(R.id.overlay).setVisibility(View.VISIBLE);
			payServices.setEnabled(false);
		} catch (Exception e) {
			// A failure partway through leaves whatever form rows were already added, and the
			// panel is not made visible.
			e.printStackTrace();
		}
	}

	public void sumDone() {
		// The placeholder takes position 0, so sum i sits at position i + 1 in both spinners.
		List<String> names = new ArrayList<>();
		names.add("Сум/хороо");
		mainMups = "";
		int sel = 0;
		for (int i = 0; i < sums.length(); i++) {
			JSONObject s = sums.optJSONObject(i);
			names.add(s.optString("name"));
			// Builds "code:name#" for each sum, such as "01:A#02:B#".
			mainMups += s.optString("code") + ":" + s.optString("name") + "#";
			// Preselects the entry whose code equals subCode; with no match the placeholder stays
			// selected.
			if (s.optString("code").equals(subCode)) sel = i + 1;
		}
		if (subofficeCode != null) {
			subofficeCode.setAdapter(new ArrayAdapter<>(this, R.layout.spinner, names));
			subofficeCode.setSelection(sel);
		}
		// Service forms get the same names in spinnerSum, with no preselection.
		if (spinnerSum != null) spinnerSum.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
	}

	void pickImage(int requestCode) {
		startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or one that returns no data, changes nothing.
		if (resultCode != RESULT_OK || data == null) return;
		try {
			// A receipt's QR read from a picture, as CameraActivity reads one.
			if (requestCode == 98) {
				// Request 98 only reads the QR and returns before the bitmap load used by the
				// other codes.
				String qr = CameraActivity.readQRImage(BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData())));
				if (qr != null) showQRCode(qr);
				else showmsg1("Баримтын мэдээллийг уншиж чадсангүй !");
				return;
			}
			Bitmap bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
			// Code 99 only keeps the image for the complaint upload.
			if (requestCode == 99) imageBitmap = bmp;
			else if (requestCode >= 100 && requestCode - 100 < uploads.length) {
				// The upload answers {"fileId": "<36 characters>"}; the payment reads it from the text.
				final TextView doc = uploads[requestCode - 100];
				// The upload address ends with the document id stored in the line's tag; on
				// success the line's text becomes the fileId.
				postImage(EndPoints.UPLOAD_URL + doc.getTag(), bmp, new JSONObject(), r -> {
					if (r.getData() != null) doc.setText(((JSONObject) r.getData()).optString("fileId"));
					else showmsg1(r.getMessage());
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Posts the fields with the picture as base64 JPEG under "image".
	void postImage(final String url, Bitmap bmp, final JSONObject body, final Callback<ReturnData> cb) throws JSONException {
		// Quality 80 JPEG; NO_WRAP keeps the base64 on one line inside the JSON string. The
		// caller's body object itself gains the "image" key.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
		body.put("image", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
		new AsyncTask<Void, Void, ReturnData>() {
			protected ReturnData doInBackground(Void... v) {
				// The callback runs on the UI thread from onPostExecute.
				return HttpService.instance().requestPost(url, access_token, body);
			}

			protected void onPostExecute(ReturnData r) {
				cb.callback(r);
			}
		}.execute();
	}

	// Fair-competition complaint with its photo; answers {"msg"}.
	public void uploadBitmapShud(Bitmap bmp, JSONObject apiObject) {
		try {
			// The callback always clears sending and the loaders before showing the server's msg
			// or the error.
			postImage(EndPoints.SHUD_UPLOAD_URL, bmp, apiObject, r -> {
				sending = false;
				hideLoaders();
				showmsg1(r.getData() != null ? ((JSONObject) r.getData()).optString("msg") : r.getMessage());
			});
		} catch (JSONException e) {
			// Only the put can throw here; clearing sending allows another attempt.
			sending = false;
		}
	}

	// ---- Merchant QR and farm receipts

	public void gpsLoading() {
		// Returns quietly when the merchant dialog or its animation view is absent.
		LottieAnimationView l = gpsDialog == null ? null : gpsDialog.findViewById(R.id.loadingLottie);
		if (l == null) return;
		l.setAnimation("loader.json");
		l.loop(true);
		l.playAnimation();
	}

	// R.array.mol_subs holds, per R.array.mol group, its products as "code:name:unit" joined by ';'.
	public void initSubs() {
		// Example: an entry "A1:x:kg;A2:y" becomes ["A1:x:kg", "A2:y"] for its group.
		String[] groups = getResources().getStringArray(R.array.mol_subs);
		subs = new String[groups.length][];
		for (int i = 0; i < groups.length; i++) subs[i] = groups[i].split(";");
	}

	// Takes a code or a "code:name..." entry.
	public String unitType(String product) {
		// Finds the first entry with the same code that has a third field. "A2:y" has no unit, so
		// it falls through to "ш", as does any code before initSubs has run.
		String code = product.split(":")[0];
		for (String[] g : subs)
			for (String s : g)
				if (s.split(":")[0].equals(code) && s.split(":").length > 2) return s.split(":")[2];
		return "ш";
	}

	public void totalCalcPrice() {
		// Example: prices {1500 x 2, 500 x 3} give a total of 4500 and a quantity of 5.
		totalQrBarimt = 0.0;
		totalQrBarimtQty = 0.0;
		for (Prices p : prices.values()) {
			totalQrBarimt += p.price * p.qty;
			totalQrBarimtQty += p.qty;
		}
		if (nextTotal != null) nextTotal.setText("НИЙТ: " + Shared.priceWithoutDecimal(totalQrBarimt) + " ₮");
	}

	public int offlineCnt() {
		// Counts the fixed 50 offline slots; a missing or empty slot is free.
		SharedPreferences p = getSharedPreferences("com.app.ebarimt", MODE_PRIVATE);
		int n = 0;
		for (int i = 0; i < 50; i++) if (p.getString("offline_" + i, "").length() > 0) n++;
		return n;
	}

	// ---- Tax dialog

	public void taxTabRefresh() {
		// Page i shows tabs[i]; pages the pager has not created are skipped, and an empty page
		// gets a placeholder row.
		for (int i = 0; i < taxPages.length; i++) {
			if (taxPages[i] == null) continue;
			taxPages[i].removeAllViews();
			JSONArray tabs = taxAdmin.optJSONArray("tabs"), rows = tabs == null ? null : tabs.optJSONArray(i);
			for (int j = 0; rows != null && j < rows.length(); j++)
				taxPages[i].addView(Helper.getDetailText(this, rows.optJSONObject(j).optString("label"), rows.optJSONObject(j).optString("value")));
			if (taxPages[i].getChildCount() == 0) taxPages[i].addView(Helper.getDetailText(this, "", "Мэдээлэл байхгүй байна"));
		}
	}

	// ---- Inner classes

	public static class Prices {
		public double price;
		public double qty;
	}

	// A fresh login drops what the previous session had cached.
	class JSONLoader {
		/**
		 * Creating one clears the cached home answer and sub-office lists.
		 */
		JSONLoader() {
			cacheClear();
		}
	}

	// List rows are one TextView: the name, and the value under it.
	static View row(Context c, int layout, View convert, ViewGroup parent, String name, String value, Object tag) {
		// Reuses the recycled view; the layout's root has to be a TextView or the cast fails.
		TextView v = (TextView) (convert != null ? convert : LayoutInflater.from(c).inflate(layout, parent, false));
		// An empty value shows only the name.
		v.setText(value.length() > 0 ? name + "\n" + value : name);
		v.setTypeface(Shared.tf[2]);
		v.setTag(tag);
		return v;
	}

	// Rows {name, link}; the row's tag is the link the lists open.
	public static class BankAdapter extends ArrayAdapter<JSONObject> {
		final int layout;

		public BankAdapter(Context c, int layout, Collection items) {
			super(c, layout, items.getCollection());
			this.layout = layout;
		}

		@Override
		public View getView(int i, View convert, ViewGroup parent) {
			JSONObject o = getItem(i);
			// The row's tag is the entry's link.
			return row(getContext(), layout, convert, parent, o.optString("name"), "", o.optString("link"));
		}
	}

	// News rows carry their JSONObject as the tag.
	public static class NewsAdapter extends ArrayAdapter<JSONObject> {
		final int layout;

		public NewsAdapter(Context c, int layout, Collection items) {
			super(c, layout, items.getCollection());
			this.layout = layout;
		}

		@Override
		public View getView(int i, View convert, ViewGroup parent) {
			JSONObject o = getItem(i);
			// The tag is the whole news object, so a tap handler can pass it to showMessage.
			return row(getContext(), layout, convert, parent, o.optString("title"), o.optString("date"), o);
		}
	}

	public static class ServiceGroupAdapter extends ArrayAdapter<JSONObject> {
		final int layout;

		public ServiceGroupAdapter(Context c, int layout, Collection items) {
			super(c, layout, items.getCollection());
			this.layout = layout;
		}

		@Override
		public View getView(int i, View convert, ViewGroup parent) {
			JSONObject o = getItem(i);
			double a = o.optDouble("totalAmount", 0);
			// The amount line appears only for a positive totalAmount; the tag is the whole
			// object.
			return row(getContext(), layout, convert, parent, o.optString("name"), a > 0 ? Shared.priceWithoutDecimal(a) + " ₮" : "", o);
		}
	}

	// Products "code:name..." with the quantity and sum chosen so far.
	public class ProductPriceAdapter extends ArrayAdapter<String> {
		final int layout;

		public ProductPriceAdapter(Context c, int layout, String[] items) {
			super(c, layout, items);
			this.layout = layout;
		}

		@Override
		public View getView(int i, View convert, ViewGroup parent) {
			// The entry's code keys prices; with no name field the code is shown, and no line
			// appears until a price is chosen.
			String[] p = getItem(i).split(":");
			Prices chosen = prices.get(p[0]);
			return row(getContext(), layout, convert, parent, p.length > 1 ? p[1] : p[0],
					chosen == null ? "" : Shared.priceWithoutDecimal(chosen.qty) + " x " + Shared.priceWithoutDecimal(chosen.price) + " ₮", getItem(i));
		}
	}

	// The featured-services pages of the state dialog.
	public static class FeaturePagerAdapter extends PagerAdapter {
		final Context context;
		final String[] pages;

		public FeaturePagerAdapter(Context c) {
			context = c;
			// Needs a MainActivity context and uses entries 1, 3 and 4 of its descrCap.
			String[] d = ((MainActivity) c).descrCap;
			pages = new String[]{d[1], d[3], d[4]};
		}

		@Override
		public Object instantiateItem(ViewGroup c, int i) {
			TextView t = new TextView(context);
			t.setText(pages[i]);
			t.setTypeface(Shared.tf[2]);
			// Padding of 16 dp on each side.
			t.setPadding(Helper.dpToPx(16), Helper.dpToPx(16), Helper.dpToPx(16), Helper.dpToPx(16));
			c.addView(t);
			return t;
		}

		@Override
		public void destroyItem(ViewGroup c, int i, Object o) {
			c.removeView((View) o);
		}

		@Override
		public int getCount() {
			return pages.length;
		}

		@Override
		public boolean isViewFromObject(View v, Object o) {
			return v == o;
		}
	}

	// Paid tax, receipts and report pages of the tax dialog, filled by taxTabRefresh().
	public class CustomPagerAdapterTaxShower extends PagerAdapter {
		final Context context;

		public CustomPagerAdapterTaxShower(Context c) {
			context = c;
		}

		@Override
		public Object instantiateItem(ViewGroup c, int i) {
			ScrollView s = new ScrollView(context);
			// Creating page i also refills every existing page from the current taxAdmin.
			taxPages[i] = new LinearLayout(context);
			taxPages[i].setOrientation(LinearLayout.VERTICAL);
			s.addView(taxPages[i]);
			c.addView(s);
			taxTabRefresh();
			return s;
		}

		@Override
		public void destroyItem(ViewGroup c, int i, Object o) {
			// Set to null so taxTabRefresh skips a page the pager has destroyed.
			taxPages[i] = null;
			c.removeView((View) o);
		}

		@Override
		public int getCount() {
			// Must equal taxPages.length; instantiateItem indexes that array.
			return 3;
		}

		@Override
		public boolean isViewFromObject(View v, Object o) {
			return v == o;
		}
	}

	public static class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		final ImageView image;

		public DownloadImageTask(ImageView image) {
			this.image = image;
		}

		protected Bitmap doInBackground(String... urls) {
			// Runs off the UI thread; any failure yields null and leaves the image unchanged.
			try (InputStream in = new URL(urls[0]).openStream()) {
				return BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				return null;
			}
		}

		protected void onPostExecute(Bitmap b) {
			if (b != null) image.setImageBitmap(b);
		}
	}

	public static class OnSwipeTouchListener implements View.OnTouchListener {
		private final GestureDetector detector;

		public OnSwipeTouchListener(Context c) {
			detector = new GestureDetector(c, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDown(MotionEvent e) {
					// Returning true on down is what lets the detector go on to report the fling.
					return true;
				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
					// e1 can be null when the detector missed the down event.
					if (e1 == null) return false;
					float dx = e2.getX() - e1.getX(), dy = e2.getY() - e1.getY();
					// Horizontal wins when it is the larger move and over 100 px: dx = -150, dy =
					// 40 is a left swipe; dx = 50, dy = 200 is a swipe down; an upward swipe
					// returns false.
					if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > 100) {
						if (dx > 0) onSwipeRight();
						else onSwipeLeft();
					} else if (dy > 100) onSwipeBottom();
					else return false;
					return true;
				}
			});
		}

		@Override
		public boolean onTouch(View v, MotionEvent e) {
			return detector.onTouchEvent(e);
		}

		/**
		 * These hooks do nothing; users override the ones they need.
		 */
		public void onSwipeRight() {
		}

		public void onSwipeLeft() {
		}

		public void onSwipeBottom() {
		}
	}

	// Slides a view horizontally; the offset is not kept after the end.
	public static class SwipeAnimation extends Animation {
		final int from, to;

		public SwipeAnimation(View view, int from, int to) {
			this.from = from;
			this.to = to;
		}

		@Override
		protected void applyTransformation(float t, Transformation tr) {
			// Example: from 0 to 300 at t = 0.5 translates 150 px; the transformation applies only
			// while the animation runs.
			tr.getMatrix().setTranslate(from + (to - from) * t, 0);
		}
	}

	// Moves and scales a view to absolute values, which it keeps after the end.
	public static class TransAnimation extends Animation {
		final View v;
		final float fx, fy, tx, ty, fsx, fsy, tsx, tsy;

		public TransAnimation(View v, float fx, float fy, float tx, float ty, float fsx, float fsy, float tsx, float tsy) {
			this.v = v;
			this.fx = fx;
			this.fy = fy;
			this.tx = tx;
			this.ty = ty;
			this.fsx = fsx;
			this.fsy = fsy;
			this.tsx = tsx;
			this.tsy = tsy;
		}

		@Override
		protected void applyTransformation(float t, Transformation tr) {
			// The view's own properties are set, so they stay after the animation ends.
			v.setTranslationX(fx + (tx - fx) * t);
			v.setTranslationY(fy + (ty - fy) * t);
			v.setScaleX(fsx + (tsx - fsx) * t);
			v.setScaleY(fsy + (tsy - fsy) * t);
		}
	}

	// Drags a floating button within w x h; on release it stores "left,top" (xyplus or xywrite).
	public static class MovingObject implements View.OnTouchListener {
		final View view;
		final Context context;
		final int w, h;
		float dx, dy;
		boolean started = false;

		public MovingObject(View view, Context context, int w, int h) {
			this.view = view;
			this.context = context;
			this.w = w;
			this.h = h;
		}

		@Override
		public boolean onTouch(View v, MotionEvent e) {
			// The button must sit in a RelativeLayout, since its margins are its position.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
			if (!started) {
				// The long press that installs this listener has already seen the down event.
				dx = e.getRawX() - lp.leftMargin;
				dy = e.getRawY() - lp.topMargin;
				started = true;
			}
			if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
				// Clamps inside 0..(w - view width): with w = 1080, a 120 px button, raw x 1100
				// and dx 20, the left margin becomes min(960, 1080) = 960.
				lp.leftMargin = (int) Math.max(0, Math.min(w - view.getWidth(), e.getRawX() - dx));
				lp.topMargin = (int) Math.max(0, Math.min(h - view.getHeight(), e.getRawY() - dy));
				view.setLayoutParams(lp);
			} else if (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
				// The key depends on which of the two buttons was dragged.
				context.getSharedPreferences("com.app.ebarimt", MODE_PRIVATE).edit()
						.putString(view.getId() == R.id.plus_button ? "xyplus" : "xywrite", lp.leftMargin + "," + lp.topMargin).apply();
				// Removes itself, so each drag needs a new long press to start.
				view.setOnTouchListener(null);
			}
			return true;
		}
	}

	void hideLoaders() {
		// Hides the activity loader and both loader ids in the service and merchant dialogs when
		// they exist.
		if (loader != null) loader.setVisibility(View.GONE);
		for (Dialog d : new Dialog[]{state_dialog, gpsDialog}) {
			if (d == null) continue;
			for (int id : new int[]{R.id.loader, R.id.dialogLoading}) if (d.findViewById(id) != null) d.findViewById(id).setVisibility(View.GONE);
		}
	}

	static Collection col(JSONArray a) {
		Collection c = new Collection();
		// A null array gives an empty collection.
		for (int i = 0; a != null && i < a.length(); i++) c.addCollection(a.optJSONObject(i));
		return c;
	}

	static JSONObject copy(JSONObject o) throws JSONException {
		// The round trip through text makes a deep copy; null becomes an empty object.
		return o == null ? new JSONObject() : new JSONObject(o.toString());
	}

	/**
	 * One API call: POST base + "mobile/app/" + command with a JSON body and access_token. It
	 * takes command and every field its body needs when created, since callers change them right
	 * after execute(). A refusal (HTTP 400 {"msg"}) is shown to the user; each answer's fields are
	 * listed at its case in onPostExecute.
	 */
	class TaskExecution extends AsyncTask<Void, Void, ReturnData> {
		final String cmd = command, token = access_token;
		JSONObject body = new JSONObject();
		// generate_ebarimt: the chosen receipt type; sums: the office asked for.
		String arg = "";

		TaskExecution() {
			try {
				switch (cmd) {
					// The password is sent as typed.
					case "login": body.put("username", login_name).put("password", pass_value).put("deviceId", UserId); break;
					case "reload": body.put("year", selectedYear).put("season", selectedSeason).put("month", selMonth).put("mode", mode).put("taxYear", selectedYearTax); break;
					case "send_qr": case "send_lottery": case "send_ddtd": case "profile_update": case "send_card": body = copy(send_value); break;
					// The copied object gets the return-request flag as it is at creation.
					case "confirm_receipt": body = copy(confirmObject).put("isAcceptedReturnRequest", isAcceptedReturnRequest); break;
					case "source_type": body.put("year", selectedYear); break;
					case "tax_admin": body.put("civilId", civilId).put("year", selectedYearTax); break;
					case "balance_admin": body.put("civilId", civilId).put("year", selectedYearTax); break;
					case "marketSet": body.put("market", selMarkType); break;
					case "farm_price_set": body.put("payFarmPrices", profile_object.optJSONArray("payFarmPrices")); break;
					case "pay_services": body.put("categoryId", activeServiceType).put("entRegno", activeEntRegno); break;
					case "pay_me_invoices": body.put("invoiceType", invoiceType); break;
					case "pay_invoice_service": body.put("serviceId", serviceId).put("serviceCode", actServiceCode).put("invoiceId", selInvId); break;
					case "qr_service": body.put("qr", Shared.scannedData); break;
					case "inv_service": body.put("serviceCode", autoQr).put("value", autoCode); break;
					case "payment_make": case "payment_make_b2b": body = copy(payObject); break;
					case "sws_action": body.put("serviceId", activeService.optInt("id")).put("files", uploadImgs); break;
					case "sws_action_child": body.put("serviceId", activeService.optInt("id")).put("months", emdStr); break;
					case "pay_push_invoice": case "pay_check_invoice": body.put("invoiceCode", invoiceCode); break;
					case "generate_ebarimt":
						arg = commandBarimt;
						// The buyer register number goes only with types starting "bybarmerch";
						// others send "".
						body.put("invoiceCode", invoiceCode).put("type", arg).put("buyerRegno", arg.startsWith("bybarmerch") ? autoCode : "");
						break;
					case "check_merch_regno": body.put("regno", autoCode); break;
					case "generate_ebarimt_offline": body.put("data", offlineData); break;
					case "sums": arg = offCode; body.put("officeCode", offCode); break;
					case "send_complain": body = copy(complainObject); break;
					// These send an empty body.
					default: // qr_login (the token is the scan), confirm_lottery_list, get_card, create_qr_code, pay_groups
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A scan is acted on once, so a later resume does not send it again.
			if (cmd.equals("send_qr") || cmd.equals("qr_login") || cmd.equals("qr_service") || cmd.equals("tax_admin")) Shared.scannedData = "";
		}

		@Override
		protected ReturnData doInBackground(Void... v) {
			// The base address plus "mobile/app/" plus the command name.
			return HttpService.instance().requestPost(Shared.bits_onn(Shared.main_bits) + "mobile/app/" + cmd, token, body);
		}

		@Override
		protected void onPostExecute(ReturnData r) {
			// Loaders are hidden first, whether the call succeeded or failed.
			hideLoaders();
			// Data that is missing or not a JSON object counts as failure.
			JSONObject d = r.getData() instanceof JSONObject ? (JSONObject) r.getData() : null;
			if (d == null) {
				if (cmd.equals("login") || cmd.equals("qr_login")) loginStart = false;
				showmsg1(r.getMessage() != null ? r.getMessage() : "Сервертэй холбогдож чадсангүй");
				return;
			}
			try {
				String msg = d.optString("msg");
				switch (cmd) {
					// {access_token, profile{tin, firstname, lastname, regno, phoneNo, email, bankId, bankName,
					// accNumber, foreign, isTaxFree, ...}, yearService, currentYear, season, isLotteryLive,
					// prizedPeriodId, prized ("no1,no2"), sugalaa{announcement, alink, lotteries[{period, lottery_number}]}}
					case "login":
					case "qr_login": {
						// Keeps the token it was sent with when the answer carries none.
						access_token = d.optString("access_token", token);
						profile_object = d.getJSONObject("profile");
						// A market QR made in an earlier session is not this user's.
						qrr_obj = null;
						tin = profile_object.optString("tin");
						firstName = profile_object.optString("firstname");
						foreign = profile_object.optInt("foreign") == 1 || profile_object.optInt("isTaxFree") == 1;
						// getString throws if yearService is missing; the catch then skips the
						// rest and home() is never reached.
						yearService = selectedYear = d.getString("yearService");
						currentYear = d.optString("currentYear", yearService);
						selectedSeason = currentSeason = d.optString("season", "1");
						// Seasons 3 and 4 use the service year for tax; seasons 1 and 2 use the
						// year before, such as Y - 1 for season 1 of year Y.
						selectedYearTax = Integer.parseInt(currentSeason) > 2 ? selectedYear : "" + (Integer.parseInt(selectedYear) - 1);
						isLotteryLive = d.optInt("isLotteryLive");
						prizedPeriodId = d.optInt("prizedPeriodId");
						Shared.prized = d.optString("prized");
						sugalaa_object = d.optJSONObject("sugalaa");
						profile_check();
						if (cmd.equals("login")) {
							// The password is stored only when the save box is ticked or the
							// "finger" preference is on; otherwise "" is stored with saved =
							// "false".
							boolean keep = (passSave != null && passSave.isChecked()) || getSharedPreferences("com.app.ebarimt", MODE_PRIVATE).getBoolean("finger", false);
							getSharedPreferences("com.app.ebarimt", MODE_PRIVATE).edit().putString("loginname", login_name).putString("login_name", login_name)
									.putString("password", keep ? pass_value : "").putString("saved", keep ? "true" : "false").apply();
						}
						// home() comes last, after all the session fields have been set.
						home();
						break;
					}
					// Home summary: {totalPromtionAmount, totalLotteryAmount, confirmedReceiptCount,
					// unconfirmedReceiptCount, promotionListDTO[{periodId, promoAmt}], mobileTempReceiptDTOList
					// [{lottery_number, merchantName, total_amount, receipt_status, initial_date}], categories{house..health},
					// messages[{title, date, body|url|img}], inboxCnt, prized ("no1,no2": prized lottery numbers),
					// sugalaa{...}, covid{lastDate, users, age, country, gender}?}
					case "reload":
						barimtObject = d;
						Shared.prized = d.optString("prized");
						messageService = d;
						inboxCnt = d.optInt("inboxCnt");
						if (d.has("sugalaa")) sugalaa_object = d.getJSONObject("sugalaa");
						setHomeTexts();
						fillBarimt();
						checkMsg();
						covidAsuumjObject = d.optJSONObject("covid");
						// The covid check runs only when the answer has that block.
						if (covidAsuumjObject != null) ovidCheck();
						break;
					// {msg} for a receipt, or {act{barCode, prodName, ...}} for an excise stamp
					case "send_qr":
						// An excise stamp answer opens its registration; a receipt answer shows
						// msg and refreshes the home counts.
						if (d.has("act")) showActBurtgel(d.getJSONObject("act"));
						else {
							showmsg1(msg);
							reloadHome();
						}
						break;
					// {msg}
					case "send_lottery":
					case "send_ddtd":
						showmsg1(msg);
						reloadHome();
						break;
					// {list[{source, total_amount, lottery_number, initial_date, merchantName}]}; the
					// receipts saved offline on this phone are added as source 99.
					case "confirm_lottery_list": {
						taxObject = d.getJSONArray("list");
						SharedPreferences p = getSharedPreferences("com.app.ebarimt", MODE_PRIVATE);
						for (int i = 0; i < 50; i++) {
							// A slot holds "lottery,amount,merchant,date"; slots with fewer than
							// four fields are skipped, and a non-numeric amount throws into the
							// catch.
							String[] f = p.getString("offline_" + i, "").split(",");
							if (f.length > 3) taxObject.put(new JSONObject().put("source", 99).put("lottery_number", f[0])
									.put("total_amount", Double.parseDouble(f[1])).put("merchantName", f[2]).put("initial_date", f[3]));
						}
						// The count includes the offline rows.
						inboxCnt = taxObject.length();
						List<String> rows = new ArrayList<>();
						for (int i = 0; i < taxObject.length(); i++)
							rows.add(taxObject.getJSONObject(i).optString("lottery_number") + "   " + Shared.priceWithoutDecimal(taxObject.getJSONObject(i).getDouble("total_amount")) + " ₮");
						if (barimtuudTax != null) barimtuudTax.setAdapter(new ArrayAdapter<>(BaseActivity.this, android.R.layout.simple_list_item_1, rows));
						break;
					}
					// {msg}
					case "confirm_receipt":
					case "generate_ebarimt_offline":
						// The sent offline receipt is removed before the list is reloaded, so it
						// does not show up again.
						if (cmd.equals("generate_ebarimt_offline")) removeOffline();
						showmsg1(msg);
						// The follow-up task copies this command right away, so setting the field
						// here is enough.
						command = "confirm_lottery_list";
						new TaskExecution().execute();
						break;
					// {byQr, byHy, bySms, byHandle}: receipt counts by the way they were registered
					case "source_type":
						// A null byQr means the screen with these counts is not built, so the
						// answer is dropped.
						if (byQr == null) break;
						byQr.setText("" + d.optInt("byQr"));
						byHy.setText("" + d.optInt("byHy"));
						bySms.setText("" + d.optInt("bySms"));
						byHandle.setText("" + d.optInt("byHandle"));
						break;
					// {cards[{cardNo, type}]}, type 9 = vehicle
					case "get_card":
						if (pows == null) break;
						pows.removeAllViews();
						JSONArray cards = d.getJSONArray("cards");
						for (int i = 0; i < cards.length(); i++) {
							boolean car = cards.getJSONObject(i).optInt("type") == 9;
							// Example: with cardLength 7 only type-9 cards show; with 16 only
							// cards of other types show.
							if (car == (cardLength == 7))
								pows.addView(Helper.getDetailText(BaseActivity.this, car ? "Тээврийн хэрэгсэл" : "Карт", cards.getJSONObject(i).optString("cardNo")));
						}
						break;
					// {msg}
					case "send_card":
						showmsg1(msg);
						command = "get_card";
						new TaskExecution().execute();
						break;
					// {taxId, name, tabs[3][{label, value}]}
					case "tax_admin":
						taxAdmin = d;
						lastCivilId = civilId;
						if (taxId != null) taxId.setText(d.optString("taxId"));
						if (titleTaxId != null) titleTaxId.setText(d.optString("name"));
						if (taxPanel != null) taxPanel.setVisibility(View.VISIBLE);
						if (viewPagerLayout != null) viewPagerLayout.setVisibility(View.GONE);
						taxTabRefresh();
						break;
					// {rows[{label, value}]}
					case "balance_admin": {
						LinearLayout reg = tax_dialog == null ? null : tax_dialog.findViewById(R.id.tax_registration);
						if (reg == null) break;
						reg.removeAllViews();
						JSONArray rows = d.getJSONArray("rows");
						for (int i = 0; i < rows.length(); i++)
							reg.addView(Helper.getDetailText(BaseActivity.this, rows.getJSONObject(i).optString("label"), rows.getJSONObject(i).optString("value")));
						showBalanceData();
						break;
					}
					// {data: the market QR text, profile}; the pages are built again to show it, page 1 keeping its list
					case "create_qr_code": {
						qrr_obj = d;
						if (d.has("profile")) profile_object = d.getJSONObject("profile");
						profile_object.put("marketQr", d.getString("data"));
						showmsg1("QR код үүслээ");
						android.widget.ListAdapter rows = barimtuudTax == null ? null : barimtuudTax.getAdapter();
						// Setting the same adapter again makes the pager rebuild its pages so they
						// show the new QR; the list's adapter is put back afterwards.
						if (tax_pager != null) tax_pager.setAdapter(tax_pager.getAdapter());
						if (barimtuudTax != null) barimtuudTax.setAdapter(rows);
						break;
					}
					// {groups[{name, payServiceCategories[{id, entRegno, name}]}]}
					case "pay_groups":
						object_array = d.getJSONArray("groups");
						payGroups.setAdapter(new ServiceGroupAdapter(getApplicationContext(), R.layout.service_group, col(object_array)));
						break;
					// {services[{id, name, code, serviceCode, totalAmount, isCalc, isRegno, isQty, serviceType, url,
					// invoiceId, category{id, entRegno}, assets?, documents?}]}; invoices: the same with serviceId
					case "pay_services":
					case "pay_me_invoices":
						// Both answers fill the same list; only the key differs.
						object_array = d.getJSONArray(cmd.equals("pay_services") ? "services" : "invoices");
						payServices.setAdapter(new ServiceGroupAdapter(getApplicationContext(), R.layout.service_group, col(object_array)));
						payGroups.setVisibility(View.GONE);
						payServices.setVisibility(View.VISIBLE);
						break;
					// {service{...as in pay_services}}
					case "pay_invoice_service":
					case "inv_service":
						activeService = d.getJSONObject("service");
						// -1 tells showServiceDetail to use this object instead of a row of
						// object_array.
						showServiceDetail(-1, activeService);
						break;
					// {data[{payOrganization{entRegno, civilId, isNoat, isNxat, officeName, payMarket{distCode,
					// khoCode, ebarimt}}, url}], markets[{code, payFarmPrices[{code, price, price1, qty1}]}]}
					case "qr_service":
						object_array = d.getJSONArray("data");
						qr_object = d.optJSONArray("markets");
						showGPSBurtgel(object_array);
						break;
					// {invoiceCode, amount, banks[{name, link}]}: "ebarimt...#<balance>", "golomtbank:..." or a bank's link
					case "payment_make":
						invoiceCode = d.getString("invoiceCode");
						// SocialPay and the refund dialog ask the invoice's amount (the months ticked), not the service's price.
						activeService = new JSONObject(activeService.toString()).put("totalAmount", d.getDouble("amount"));
						// Replaces the details with the bank list in the service dialog.
						bankList.setAdapter(new BankAdapter(getApplicationContext(), R.layout.bank, col(d.getJSONArray("banks"))));
						state_dialog.findViewById(R.id.details).setVisibility(View.GONE);
						state_dialog.findViewById(R.id.banks).setVisibility(View.VISIBLE);
						break;
					// {invoiceCode, types[{name, link: bybarcode | bybarcode_cash | bybarcode_noncash | bybarmerch |
					// ebarimt...#<balance>}], deepLinks[{name, link}]}
					case "payment_make_b2b":
						invoiceCode = d.getString("invoiceCode");
						deepLinkList = d.getJSONArray("deepLinks");
						bankListB2B.setAdapter(new BankAdapter(getApplicationContext(), R.layout.bank, col(d.getJSONArray("types"))));
						break;
					// {msg, lottery_number}
					case "generate_ebarimt":
						showmsg1(msg);
						// Non-cash types keep the merchant dialog open; the others close it.
						if (!arg.contains("_noncash") && gpsDialog != null) gpsDialog.dismiss();
						break;
					// {name}: the taxpayer found for the register number
					case "check_merch_regno":
						showDialogMerchAccept(d.getString("name"));
						break;
					// {paid, msg}
					case "pay_push_invoice":
					case "pay_check_invoice":
						// A paid invoice clears invoiceCode so it is not checked again.
						if (d.optBoolean("paid")) {
							invoiceCode = "";
							reloadEbarimt = true;
						}
						if (msg.length() > 0) showmsg1(msg);
						break;
					// {sums[{code, name}]}
					case "sums":
						sums = d.getJSONArray("sums");
						// arg is the office taken when the request was created, so the cache entry
						// matches the request even if offCode has changed since.
						maps.put(arg, sums);
						sumDone();
						break;
					// {msg}: profile_update, marketSet, farm_price_set, sws_action, sws_action_child, send_complain
					default:
						// Clears the complaint flag set when a receipt row opened the form.
						if (cmd.equals("send_complain")) pass = false;
						showmsg1(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The offline slot that was just sent is freed.
		void removeOffline() {
			SharedPreferences p = getSharedPreferences("com.app.ebarimt", MODE_PRIVATE);
			// Finds the slot by lottery number and date, empties only the first match, and does
			// nothing when activeOffline is null.
			for (int i = 0; activeOffline != null && i < 50; i++) {
				String[] f = p.getString("offline_" + i, "").split(",");
				if (f.length > 3 && f[0].equals(activeOffline.optString("lottery_number")) && f[3].equals(activeOffline.optString("initial_date"))) {
					p.edit().putString("offline_" + i, "").apply();
					return;
				}
			}
		}
	}
}
