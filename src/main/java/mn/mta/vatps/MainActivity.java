package mn.mta.vatps;
import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import java.io.File;
import org.json.JSONObject;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import androidx.viewpager.widget.ViewPager;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import mn.mta.vatps.task.UrlIndiTask;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import mn.mta.vatps.task.UrlDnoPostTask;
import org.json.JSONArray;
import android.content.Intent;
import android.net.Uri;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import com.airbnb.lottie.LottieAnimationView;
import com.viewpagerindicator.CirclePageIndicator;
import java.util.List;
import mn.egolomt.socailpayplugin.SocialPayBuilder;
import mn.egolomt.socailpayplugin.SocialPayEntity;
import mn.mta.vatps.dto.Profile;
import mn.mta.vatps.task.UrlTask;
import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import mn.mta.vatps.dto.UserProfile;
import mn.mta.vatps.task.CheckTask;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import mn.mta.vatps.devices.DeviceHelper;
import android.net.http.SslError;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TableRow;
import android.widget.ToggleButton;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.graphics.Bitmap;
import com.barcode.util.QRCodeEncoder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import mn.mta.vatps.task.TaxDnoTask;
import android.view.View.OnTouchListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ScrollView;
import com.google.android.gms.maps.SupportMapFragment;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import android.content.IntentFilter;
import android.graphics.Point;
import android.view.Display;
import android.view.animation.Interpolator;
import androidx.viewpager.widget.PagerAdapter;
import mn.mta.vatps.devices.PhoneUnlockedReceiver;
import com.baoyz.swipemenulistview.SwipeMenuListView;

/**
 * Entry screen. onCreate picks its flow from Shared.handle, and onResume acts on the result of a
 * camera scan according to Shared.cameraMode.
 */
public class MainActivity extends BaseActivity implements OnMapReadyCallback {
    /**
     * This is registered as a field initializer because registerForActivityResult must be called
     * before the activity starts. The grant result is ignored.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
	});
    long lastActiveTime = 0;
	public long lastTime = 0;
	/**
	 * titleCap and descrCap both hold eight entries, paired by index.
	 */
	public String[] titleCap = {"\u0421\u0430\u0439\u043d \u0431\u0430\u0439\u043d\u0430 \u0443\u0443 !", "", "", "", "", "", "", ""};
	public String[] descrCap =  {
			"\u042d\u0445\u043b\u044d\u0445 \u0442\u043e\u0432\u0447\u0438\u0439\u0433 \u0434\u0430\u0440\u0436 EBARIMT 2.0 \u0448\u0438\u043d\u044d\u0447\u043b\u044d\u043b\u0442\u0442\u044d\u0439 \u0442\u0430\u043d\u0438\u043b\u0446\u0430\u043d\u0430 \u0443\u0443.",
			"\u0422\u04e9\u0440\u0438\u0439\u043d \u04af\u0439\u043b\u0447\u0438\u043b\u0433\u044d\u044d\u043d\u0438\u0439 \u0442\u04e9\u043b\u0431\u04e9\u0440 \u0442\u043e\u043e\u0446\u043e\u043e\u0433 \u0438\u0431\u0430\u0440\u0438\u043c\u0442 \u0430\u043f\u043f\u043b\u0438\u043a\u0435\u0439\u0448\u043d \u0430\u0448\u0438\u0433\u043b\u0430\u043d \u0442\u04e9\u043b\u04e9\u0445 \u0431\u043e\u043b\u043e\u043c\u0436\u0442\u043e\u0439 \u0431\u043e\u043b\u043b\u043e\u043e.",
			"\u0410\u0410\u041d-\u044b\u043d \u0431\u0443\u0446\u0430\u0430\u043b\u0442 \u0445\u0438\u0439\u0441\u044d\u043d \u0431\u0430\u0440\u0438\u043c\u0442\u044b\u043d \u043c\u044d\u0434\u044d\u044d\u043b\u043b\u0438\u0439\u0433 \u0445\u0430\u0440\u0430\u0445 \u0431\u043e\u043b\u043e\u043c\u0436\u0442\u043e\u0439 \u0431\u043e\u043b\u043b\u043e\u043e.",
			"\u0418\u0440\u0433\u044d\u043d \u0442\u0430 \u0442\u0430\u0442\u0432\u0430\u0440\u044b\u043d \u04af\u0439\u043b\u0447\u0438\u043b\u0433\u044d\u044d\u0433 \u0433\u0430\u0440 \u0443\u0442\u0430\u0441\u043d\u0430\u0430\u0441\u0430\u0430 \u0430\u0432\u0430\u0445 \u0431\u043e\u043b\u043e\u043c\u0436\u0442\u043e\u0439 \u0431\u043e\u043b\u043b\u043e\u043e.",
			"\u0422\u04e9\u043b\u0431\u04e9\u0440\u0438\u0439\u043d \u0431\u0430\u0440\u0438\u043c\u0442 \u043e\u043b\u0433\u043e\u043e\u0433\u04af\u0439, \u0410\u0410\u041d \u0438\u043b\u0433\u044d\u044d\u0433\u044d\u044d\u0433\u04af\u0439 \u0431\u0430\u0440\u0438\u043c\u0442\u044b\u043d \u0442\u0430\u043b\u0430\u0430\u0440\u0445 \u0433\u043e\u043c\u0434\u043b\u044b\u0433 \u0433\u0430\u0440 \u0443\u0442\u0430\u0441\u043d\u044b \u0430\u043f\u043f\u043b\u0438\u043a\u0435\u0439\u0448\u043d\u0430\u0430\u0441 \u0442\u0430\u0442\u0432\u0430\u0440\u044b\u043d \u0430\u043b\u0431\u0430\u043d\u0434 \u043c\u044d\u0434\u044d\u044d\u043b\u044d\u0445 \u0431\u043e\u043b\u043e\u043c\u0436\u0442\u043e\u0439 \u0431\u043e\u043b\u043b\u043e\u043e.",
			"\u0411\u0443\u0446\u0430\u0430\u043d \u043e\u043b\u0433\u043e\u043b\u0442, \u0441\u0443\u0433\u0430\u043b\u0430\u0430, \u0441\u0430\u043d\u0430\u043b \u0433\u043e\u043c\u0434\u043b\u044b\u043d \u0442\u0430\u043b\u0430\u0430\u0440\u0445 \u043c\u044d\u0434\u044d\u044d\u043b\u043b\u0438\u0439\u0433 \u0442\u0443\u0445\u0430\u0439 \u0431\u04af\u0440 \u0441\u0430\u043d\u0443\u0443\u043b\u0430\u0445 \u0444\u0443\u043d\u043a\u0446\u0442\u044d\u0439 \u0431\u043e\u043b\u043b\u043e\u043e.",
			"Facebook \u043c\u0435\u0441\u0441\u0435\u043d\u0436\u0435\u0440\u0442 \u0441\u0443\u0443\u0440\u0438\u043b\u0441\u0430\u043d \u043e\u043d\u043b\u0430\u0439\u043d \u0442\u0443\u0441\u043b\u0430\u0445\u0442\u0430\u0439 \u0431\u043e\u043b\u043b\u043e\u043e.",
			"\u0411\u0438\u0434 \u0445\u044d\u0440\u044d\u0433\u043b\u044d\u0433\u0447\u0438\u0439\u043d \u0441\u0430\u043d\u0430\u043b \u0445\u04af\u0441\u044d\u043b\u0442\u044d\u043d\u0434 \u0442\u0443\u043b\u0433\u0443\u0443\u0440\u043b\u0430\u043d \u0441\u0430\u0439\u0436\u0440\u0443\u0443\u043b\u0430\u043b\u0442, \u0448\u0438\u043d\u044d\u0447\u043b\u044d\u043b\u0442\u0438\u0439\u0433 \u0442\u0430\u0441\u0440\u0430\u043b\u0442\u0433\u04af\u0439 \u0445\u0438\u0439\u0441\u044d\u044d\u0440 \u0431\u0430\u0439\u0445 \u0431\u043e\u043b\u043d\u043e."};
    int pageIndex = 0;
    boolean swiping = false;
    boolean isFinger = false;
    // Registered once, by the first login page built, and released at destroy.
    PhoneUnlockedReceiver unlockReceiver;
     GoogleMap googleMap;
	 TextView titleMark;
	 TextView subTitleMark;
	long sysTime=0;
     boolean onesignal=false;
     public boolean wizardOpen = false;
     public boolean bankSelect = false;
     public boolean logged = false;
     public boolean p0b = false;
     
     boolean asuumjStarted = false;
    FirebaseAnalytics analytics;

    boolean mapped = false;
    Dialog complainDialog;
    Dialog mapDialog;
    LatLng markerComp;

    LinearLayout markers;


    int sel=0;
    int p = 0;
    boolean gomdol_map = false;
    public int confirmCode = 0;
    public int cashMode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialize Firebase app
        FirebaseApp.initializeApp(this);
        // Initialize Google Analytics
        analytics = FirebaseAnalytics.getInstance(this);
        analytics.setAnalyticsCollectionEnabled(true);
        analytics.setCurrentScreen(MainActivity.this,"mainactivity","main");
		fcmInit();
		dirInit();
		setContentView(R.layout.activity_main);
        askForFullScreen();
		// Shared must be initialised before Shared.handle is read below.
		Shared.init(MainActivity.this);
		setBackground(R.color.white, R.id.activity, 2 );
        // A missing handle defaults to "startup" so the equals checks below cannot throw. Any
        // other value runs neither branch.
        if(Shared.handle == null) Shared.handle = "startup";
        SharedPreferences preferences = getSharedPreferences("com.app.ebarimt", Context.MODE_PRIVATE);
        String introCompleted = preferences.getString("introC", "");
        cacheClear();

		// This lifts all StrictMode thread checks for this thread. It is set before
		// startup()/home() so nothing they run on the main thread gets flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        if(Shared.handle.equals("startup")) {
            // The intro pages on the first start, the short splash later; both end in startup().
            lastActiveTime = System.currentTimeMillis();
            intro(introCompleted);
        } else if(Shared.handle.equals("home")) {
            home();
            startup();
        }

    }

    /**
     * The directory is created only when the file is absent. mkdirs returns false if the directory
     * already exists, and that case also logs and returns.
     */
    public void dirInit() {
		File file = new File(getApplicationContext().getExternalCacheDir() + "/tessdata1/eng.traineddata");
		Log.d("d","complted= "+getApplicationContext().getExternalCacheDir());
		File dir = new File(getApplicationContext().getExternalCacheDir() + "/tessdata1/");
		if (!file.exists()) {
			try {
				if (!file.exists()) {
					if (!dir.mkdirs()) {
						Log.e("d", "Couldn't make directory " + dir);
						return;
					}
				}
			} catch (Exception e) {
				try {
					Log.d("d","complted="+e.getMessage());
				} catch (Exception ee) {

				}
			}
		}
	}


    /**
     * The token arrives asynchronously, so UserId keeps its previous value until success. A
     * failure is only logged.
     */
    public void fcmInit() {
		FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(new OnCompleteListener<String>() {
					@Override
					public void onComplete(@NonNull Task<String> task) {
						if (!task.isSuccessful()) {
							Log.w("tag", "Fetching FCM registration token failed", task.getException());
							return;
						}
						// Get new FCM registration token
						String token = task.getResult();
						Log.d("TAG", "token:::"+token);
						UserId = token;
					}
				});
	}


    /**
     * Nothing happens below API 33, when the permission is already granted, or when a rationale
     * should be shown. Only the last case prompts.
     */
    private void askNotificationPermission() {
        // This is only necessary for API level >= 33 (TIRAMISU)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_GRANTED) {
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)){

            } else {
                // Directly ask for the permission
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }


    private void askForFullScreen()  {


        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE);

        if(getSupportActionBar() != null) getSupportActionBar().hide();
    }
	/**
	 * A toast is shown only when the status changed and is non-empty. An empty status is stored
	 * without notice.
	 */
	public void networkCheck() {
		String status = NetworkUtil.getConnectivityStatusString(MainActivity.this);
		if(!Shared.network_status.equals(status) && status.length() > 0) {
			Shared.network_status = status;

			Toast.makeText(MainActivity.this, status, Toast.LENGTH_LONG).show();
		} else Shared.network_status = status;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Read by onResume to decide whether the session restarts.
		lastActiveTime = System.currentTimeMillis();
	}

	@Override
	public void onDestroy() {
		if (unlockReceiver != null) unregisterReceiver(unlockReceiver);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences preferences = getSharedPreferences("com.app.ebarimt", Context.MODE_PRIVATE);
		String introCompleted = preferences.getString("introC", "");

		// 600000 ms is 10 minutes. Math.abs also treats a clock set backwards as an absence.
		// Returning here leaves any Shared.scannedData unhandled.
		if(Math.abs(System.currentTimeMillis() - lastActiveTime) > 600000 && introCompleted.equals("true")) {
			layerHide();
			resetlotto();
			Shared.first_load = false;
			startup();
			return;
		} else {
			// Only a new scan replaces civilId, so coming back without one keeps the ID that the
			// tax panel or the farm dialog is showing.
			if(Shared.scannedData.length() > 0) {
				civilId  = Shared.scannedData;
				// Mode 12 accepts only exactly 12 characters. The scan is used once, so a later resume
				// does not fill the name again and clear the typed password.
				if(Shared.cameraMode == 12) {
					if(civilId.length() == 12) {
						user_name.setText(civilId);
						isFingerRemember.setChecked(false);
						isAuth = false;
					}
					Shared.scannedData = "";
				}
				else if(Shared.cameraMode == 7 && Shared.scannedData.length() == 12) {
					showGPSBurtgel(null);
					Shared.scannedData = "";
					return;
				}
				else if(Shared.cameraMode == 1) {
					// Failures building the JSON are swallowed, and no request is sent.
					try {
						qr_code = Shared.scannedData;
						JSONObject send_obj = new JSONObject();
						send_obj.put("accessToken", access_token);
						send_obj.put("data", qr_code);
						send_value = send_obj;

						command = "send_qr";

						new TaskExecution().execute();
					} catch (Exception ex) {}
				} else if(Shared.cameraMode == 3) {
					// Resetting QrService after dispatch keeps a later resume from sending
					// qr_service again.
					if(Shared.QrService == true) {
						command = "qr_service";
						new TaskExecution().execute();
						Shared.QrService = false;
					}
				}
				else if(Shared.cameraMode == 4) {
					SharedPreferences.Editor edit = getSharedPreferences("com.app.ebarimt", Context.MODE_PRIVATE).edit();
					edit.putString("civil_set", "true");
					edit.apply();
					this.loader.setVisibility(View.VISIBLE);
					this.taxpanel = true;
					civilId = Shared.scannedData;
					command = "tax_admin";
					new TaskExecution().execute();
					// -1 matches none of the modes above. TaskExecution clears the scan as it takes
					// tax_admin, so a later resume sends nothing with it.
					Shared.cameraMode = -1;
				} else {
					access_token = Shared.scannedData;
					new JSONLoader();
					Shared.bits_onn(Shared.main_bits);
					command = "qr_login";
					new TaskExecution().execute();
				}
			}


			// Runs after the scan dispatch, so it can start a second TaskExecution in the same
			// resume. Requires no pending QR service and an invoiceCode longer than 10 characters.
			// A null state_dialog only skips the view toggling.
			if (!Shared.QrService && (invoiceCode != null && invoiceCode.length() > 10) && (stateBlue || bankSelect)) {
                if (state_dialog != null) {
                    LinearLayout details = (LinearLayout) state_dialog.findViewById(R.id.details);
                    details.setVisibility(View.VISIBLE);
                    LinearLayout banks = (LinearLayout) state_dialog.findViewById(R.id.banks);
                    banks.setVisibility(View.GONE);
                }
				command = "pay_check_invoice";
				new TaskExecution().execute();
			}
		}
	}
	@Override
	public void intro(String entry) {
		getDisplaySize();
		setContentView(R.layout.intro);
		pageIndex=0;
		final Button getStarted = (Button)findViewById(R.id.getStarted);
		final LinearLayout getStartedLayout = (LinearLayout)findViewById(R.id.getStartedLayout);
		// Keeps the button row 110dp above the bottom edge.
		getStartedLayout.setTranslationY(height-Helper.dpToPx(110));
		getStarted.setTypeface(Shared.tf[3]);
		final TextView title = (TextView)findViewById(R.id.title);
		title.setTypeface(Shared.tf[3]);
		title.setTranslationY(height / 2 - Helper.dpToPx(80));
		title.setTranslationX(0);
		final TextView  descr = (TextView)findViewById(R.id.descr);
		descr.setTypeface(Shared.tf[2]);
		descr.setTranslationY(height / 2 + Helper.dpToPx(30));
		descr.setTranslationX(0);

		final ImageView bImg = (ImageView)findViewById(R.id.bImg);
		// Centres the 150dp image horizontally and places it 150dp above the description.
		bImg.setTranslationX(width / 2 - Helper.dpToPx(150)/2);
		bImg.setTranslationY(descr.getTranslationY() - Helper.dpToPx(150));

		title.setText(titleCap[pageIndex]);
		descr.setText(descrCap[pageIndex]);
		// Seven images for pages 1 to 7, so page p uses bi[p - 1] and page 0 has none.
		final int[] bi = {R.drawable.b1,R.drawable.b2,R.drawable.b3,R.drawable.b4,R.drawable.b5,R.drawable.b6,R.drawable.b7};
		swiping = false;
		getStarted.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(swiping == true)return;
				swiping = true;
				// Advanced before the animations start because their listeners read the new value.
				pageIndex++;
				SwipeAnimation slide =
						new SwipeAnimation(title,0,Helper.dpToPx(-400));
				slide.setDuration(200);
				title.startAnimation(slide);

				SwipeAnimation slide2 =
						new SwipeAnimation(descr,0,Helper.dpToPx(-400));
				slide2.setDuration(200);
				slide2.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						// past the last intro page: remember the intro as seen and continue
						if(pageIndex ==8) {
							SharedPreferences sharedPreferences = getSharedPreferences("com.app.ebarimt", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPreferences.edit();
							// Stored as the string "true" in the same preference file that
							// startup() reads credentials from.
							editor.putString("introC", "true");
							editor.apply();
							startup();
						}else{
							if(pageIndex ==7){
								try {
									// A failure to load the drawable is swallowed so the
									// transition still completes.
									bImg.setImageDrawable(getResources().getDrawable(bi[pageIndex - 1]));
								} catch (Exception ex) {
								}
								Animation animation1 = new AlphaAnimation(0.0f, 1.0f);
								animation1.setDuration(500);
								bImg.setAnimation(animation1);
								getStarted.setText("Невтрэх");

							}else {
								if (pageIndex > 0) {
									bImg.setVisibility(View.VISIBLE);
									try {
										bImg.setImageDrawable(getResources().getDrawable(bi[pageIndex - 1]));
									} catch (Exception ex) {
									}
									// Pages 1 to 6 show their position out of six; e.g. pageIndex
									// 3 gives "(3/6)".
									getStarted.setText("Цааш (" + pageIndex + "/6)");
									Animation animation1 = new AlphaAnimation(0.0f, 1.0f);
									animation1.setDuration(500);
									bImg.setAnimation(animation1);
								}
							}
						}
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						// Page 8 has no texts: startup() has already replaced the intro.
						if(pageIndex == 8) return;
						// The texts are swapped only after the outgoing slide ends, so the new
						// page's text comes in with the slide from 400dp on the right.
						SwipeAnimation slide2 =
								new SwipeAnimation(descr,Helper.dpToPx(400),0);
						slide2.setDuration(500);
						descr.startAnimation(slide2);
						title.setText(titleCap[pageIndex]);
						descr.setText(descrCap[pageIndex]);
						bImg.setAlpha(1f);
						slide2.setAnimationListener(new AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}
							@Override
							public void onAnimationRepeat(Animation animation) {
							}
							@Override
							public void onAnimationEnd(Animation animation) {
								// Only the end of the incoming slide releases the lock, so a tap
								// during either half of the transition is ignored.
								swiping = false;
							}
						});
					}
					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
				descr.startAnimation(slide2);
			}
		});

		final AbsoluteLayout layout = (AbsoluteLayout)findViewById(R.id.intro);
		final OnSwipeTouchListener swipeListener = new OnSwipeTouchListener(this) {
			@Override
			public void onSwipeRight() {
				if(swiping == true)return;
				swiping = true;
				// On page 0 this briefly yields -1; onAnimationStart clamps it back to 0 before
				// the texts are read.
				pageIndex--;
				SwipeAnimation slide =
						new SwipeAnimation(title, Helper.dpToPx(-400),0);
				slide.setDuration(500);
				title.startAnimation(slide);
				SwipeAnimation slide2 =
						new SwipeAnimation(descr, Helper.dpToPx(-400),0);
				slide2.setDuration(500);
				slide2.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						if(pageIndex >0) {
							try {
								bImg.setImageDrawable(getResources().getDrawable(bi[pageIndex-1]));
							}catch (Exception ex){
							}
							getStarted.setText("Цааш ("+pageIndex+"/6)");
							Animation animation1 = new AlphaAnimation(0.0f, 1.0f);
							animation1.setDuration(500);
							bImg.setAnimation(animation1);
						}else{
							// Back at the greeting: restore its texts and button label, then fade
							// the image out and hide it when the fade ends.
							pageIndex = 0;
							title.setText(titleCap[pageIndex]);
							descr.setText(descrCap[pageIndex]);
							getStarted.setText("Эхлэх");
							Animation animation1 = new AlphaAnimation(1.0f, 0.0f);
							animation1.setDuration(500);
							bImg.setAnimation(animation1);
							animation1.setAnimationListener(new AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
								}
								@Override
								public void onAnimationRepeat(Animation animation) {
								}
								@Override
								public void onAnimationEnd(Animation animation) {
									bImg.setVisibility(View.GONE);
								}
							});
						}
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						title.setText(titleCap[pageIndex]);
						descr.setText(descrCap[pageIndex]);
						swiping = false;
					}
					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
				descr.startAnimation(slide2);
			}
			@Override
			public void onSwipeLeft() {
				if(swiping == true)return;
				swiping = true;
				pageIndex++;
				SwipeAnimation slide =
						new SwipeAnimation(title,0,Helper.dpToPx(-400));
				slide.setDuration(500);
				title.startAnimation(slide);

				SwipeAnimation slide2 =
						new SwipeAnimation(descr,0,Helper.dpToPx(-400));
				slide2.setDuration(500);
				slide2.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						if(pageIndex ==8) {
							SharedPreferences sharedPreferences = getSharedPreferences("com.app.ebarimt", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putString("introC", "true");
							editor.apply();
							startup();
						}else{
							if(pageIndex ==7) {
								try {
									bImg.setImageDrawable(getResources().getDrawable(bi[pageIndex - 1]));
								} catch (Exception ex) {
								}
								Animation animation1 = new AlphaAnimation(0.0f, 1.0f);
								animation1.setDuration(500);
								bImg.setAnimation(animation1);
								getStarted.setText("Невтрэх");

							}else {
								if (pageIndex > 0) {
									// Needed because going back to page 0 leaves the image GONE.
									bImg.setVisibility(View.VISIBLE);
									try {
										bImg.setImageDrawable(getResources().getDrawable(bi[pageIndex-1]));
									}catch (Exception ex){
									}
									getStarted.setText("Цааш ("+pageIndex+"/6)");
									Animation animation1 = new AlphaAnimation(0.0f, 1.0f);
									animation1.setDuration(500);
									bImg.setAnimation(animation1);
								}
							}
						}
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						if(pageIndex == 8) return;
						SwipeAnimation slide2 =
								new SwipeAnimation(descr,Helper.dpToPx(400),0);
						slide2.setDuration(500);
						descr.startAnimation(slide2);
						title.setText(titleCap[pageIndex]);
						descr.setText(descrCap[pageIndex]);
						slide2.setAnimationListener(new AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}
							@Override
							public void onAnimationRepeat(Animation animation) {
							}
							@Override
							public void onAnimationEnd(Animation animation) {
								swiping = false;
							}
						});
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
				descr.startAnimation(slide2);
			}
		};
		layout.setOnTouchListener(swipeListener);
		final ImageView logo = (ImageView)findViewById(R.id.intro_logo);
		logo.setTranslationX(width/2-Helper.dpToPx(96,this)/2f);
		logo.setTranslationY(height/2- Helper.dpToPx(96));

		Animation animation1 = new AlphaAnimation(0.0f, 1.0f);
		animation1.setDuration(2500);
		logo.setAnimation(animation1);
		animation1.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				if(entry.equals("true")) {
					// Returning entry: the logo shrinks by a factor of 1.2 and moves to 30dp,
					// 20dp, and then the start screen is built.
					TransAnimation slide =
							new TransAnimation(logo, logo.getTranslationX(), logo.getTranslationY(),
									Helper.dpToPx(30), Helper.dpToPx(20),
									logo.getScaleX(), logo.getScaleY(),
									logo.getScaleX() / 1.2f, logo.getScaleY() / 1.2f
							);
					slide.setDuration(500);
					logo.startAnimation(slide);
					slide.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							startup();
						}
					});
				}else {
					Log.d("d","sclae = "+logo.getScaleX()/1.8f);
					// First run: the logo shrinks by a factor of 1.8 and moves to 50dp from the
					// top. After that the title, description and button fade in over one second.
					TransAnimation slide =
							new TransAnimation(logo, logo.getTranslationX(), logo.getTranslationY(),
									width / 2 - Helper.dpToPx(100, getApplicationContext()) / 2f, Helper.dpToPx(50),
									logo.getScaleX(), logo.getScaleY(),
									logo.getScaleX() / 1.8f, logo.getScaleY() / 1.8f
							);
					slide.setDuration(1000);
							logo.startAnimation(slide);
					slide.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							title.setVisibility(View.VISIBLE);
							descr.setVisibility(View.VISIBLE);
							getStarted.setVisibility(View.VISIBLE);
							Animation animation1 = new AlphaAnimation(0.0f, 1.0f);
							animation1.setDuration(1000);
							title.setAnimation(animation1);

							Animation animation2 = new AlphaAnimation(0.0f, 1.0f);
							animation2.setDuration(1000);
							descr.setAnimation(animation2);

							Animation animation3 = new AlphaAnimation(0.0f, 1.0f);
							animation3.setDuration(1000);
							getStarted.setAnimation(animation3);
						}
					});
				}
			}
		});
	}
	@Override
	public void ovidCheck(){
		try {
			if (covidAsuumjObject.isNull("lastDate")) {
				ovidRd3.setVisibility(View.VISIBLE);
				ovidRd2.setVisibility(View.GONE);
			} else {
				ovidRd3.setVisibility(View.GONE);
				ovidRd2.setVisibility(View.VISIBLE);
				if(!covidAsuumjObject.isNull("lastDate")) {
					// lastDate is read as epoch milliseconds.
					String lastDate = "" + covidAsuumjObject.getLong("lastDate");
					String lastD = "";
					SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date now = new Date(Long.parseLong(lastDate));
					lastD = sdfDate.format(now);
					texts.get("lastDate").setText("Таны хамгийн сүүлд асуумж бөглөсөн хугацаа\n" + lastD);
				}
				texts.get("ovidUsers").setText(Shared.priceWithoutDecimal(Double.parseDouble("" + covidAsuumjObject.getInt("users"))));
			}
			age = covidAsuumjObject.getInt("age");
			country = covidAsuumjObject.getInt("country");
			gender = covidAsuumjObject.getInt("gender");
		}catch(Exception ex){}
	}
	@Override
	public void startup() {
		loginStart = false;
		// Status bar styling failures are ignored so the start screen still loads.
		try{
			View decor = getWindow().getDecorView();
			decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.bgs));
		}catch (Exception ex){}

		logged = false;
		setContentView(R.layout.activity_main);
		showBarcode();
		dialog = false;
		Shared.handle = "startup";
		barimtuud = null;
		firstLoad1 = true;
		SharedPreferences sharedPreferences = getSharedPreferences("com.app.ebarimt", Context.MODE_PRIVATE);
		loginname = sharedPreferences.getString("loginname", "");
		savedPassword = sharedPreferences.getString("password", "");
		saved = sharedPreferences.getString("saved","");
		cacheClear();

		login_name = loginname;
		networkCheck();
		layer = (LinearLayout)findViewById(R.id.layer);
		main = (LinearLayout)findViewById(R.id.activity);

		LinearLayout content = (LinearLayout) findViewById(R.id.content);
		content.setGravity(Gravity.NO_GRAVITY);
		content.removeAllViews();

		View v = getLayoutInflater().inflate(R.layout.startup, null);


		main =(LinearLayout)findViewById(R.id.activity);
		// A right swipe opens registration only while not logged in. A left swipe opens the QR
		// scanner with camera mode 7.
		main.setOnTouchListener(new OnSwipeTouchListener(getApplicationContext()) {
			@Override
			public void onSwipeRight() {
				if(logged==false)
				showHyBurtgel(1);
			}
			@Override
			public void onSwipeLeft() {
				Shared.cameraMode = 7;
				scanQR(null);
			}
		});
		ViewPager viewPager = (ViewPager) v.findViewById(R.id.indi_pager);
		indi_lists = new ArrayList<>();
		// Page 0 is the FAQ and page 1 the login page. Starting on item 1 lets the user swipe back
		// to the FAQ.
		indi_lists.add(R.layout.faq);
		indi_lists.add(R.layout.loginpage);
		StoryPagerAdapter adapter = new StoryPagerAdapter(this,indi_lists);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(1);
		ViewPager.OnPageChangeListener viewPagerListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {}
			@Override
			public void onPageSelected(int i) {
				// Dims every indicator to 0.3 and highlights the one for the selected page.
				for(int i1=0;i1<indis.length;i1++) {
					if (indis[i1] != null) indis[i1].setAlpha(0.3f);
				}
				if(indis[i]!=null)indis[i].setAlpha(1f);
			}
			@Override
			public void onPageScrollStateChanged(int i) {}
		};
		viewPager.setOnPageChangeListener(viewPagerListener);

		// When the feed arrives, the pager is rebuilt with one imgr page per item after the two
		// fixed pages. On a null result the initial two-page pager stays.
		UrlIndiTask feedTask = new UrlIndiTask(new mn.mta.vatps.Callback<IndiData>() {
			@Override
			public void callback(IndiData resImageIndexes) {
				if(resImageIndexes!=null){
					try {
						indiLists = resImageIndexes.getContents();
						// Counts the two fixed pages, so 3 feed items give 5 pages.
						indi_size = resImageIndexes.getTotalContent()+2;
						indi_lists = new ArrayList<>();
						indi_lists.add(R.layout.faq);
						indi_lists.add(R.layout.loginpage);
						if(resImageIndexes.getTotalContent()>0){
							for(int i=0;i<resImageIndexes.getTotalContent();i++){
								indi_lists.add(R.layout.imgr);
							}
						}
						StoryPagerAdapter adapter = new StoryPagerAdapter(MainActivity.this, indi_lists);
						viewPager.setAdapter(adapter);
						viewPager.setCurrentItem(1);

						LinearLayout indi_scroller = (LinearLayout)v.findViewById(R.id.indi_scroller);
						int[] indicatorIds = {R.id.indir1, R.id.indir2, R.id.indir3, R.id.indir4, R.id.indir5};

						// Only five indicator views exist. Those at or past indi_size are hidden,
						// e.g. indi_size 4 hides indir5. Indicator 1 starts highlighted to match
						// setCurrentItem(1).
						for (int j = 0; j < 5; j++) {
							LinearLayout indil = (LinearLayout) indi_scroller.findViewById((indicatorIds[j]));

							if (j == 1) {
								indil.setAlpha(1f);
							} else {
								indil.setAlpha(0.3f);
							}
							indis[j] = indil;
							indis[j].setVisibility(View.VISIBLE);

							if(j>=indi_size) {
								indis[j].setVisibility(View.GONE);
							}
						}
					}catch (Exception ex){
						ex.printStackTrace();
					}
				}
			}
		});
		feedTask.execute(Shared.feed_url);
		content.addView(v);
		Animation animation1 = new AlphaAnimation(0.0f, 1.0f);
		// A zero-length fade, so the content appears at once.
		animation1.setDuration(0);
		v.setAnimation(animation1);
		layerHide();
	}
	@Override
	public void register(){
		regUser();
	}

	/**
	 * Asks for confirmation. The negative button sends the "sws_action_child" command through
	 * TaskExecution, and the positive button only closes the dialog.
	 */
	public void showChildAsk(String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setTitle("Анхааруулга")
				.setMessage(message)
				.setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_info))
				.setNegativeButton("Хүсэлт илгээх", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						command = "sws_action_child";
						new TaskExecution().execute();
					}
				})
				.setPositiveButton(getString(R.string.back), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) { }
				})
				.show();
	}

    public void alertAssetSave(final RelativeLayout rel) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
        alertDialogBuilder.setTitle("Анхааруулга");
        alertDialogBuilder.setMessage("Сонгогдсон үл хөдлөх хөрөнгө албан татвараас чөлөөлөгдөнө. Та сонголтдоо итгэлтэй байна уу ?");
        alertDialogBuilder.setNeutralButton("ҮГҮЙ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setNegativeButton("ТИЙМ", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Any exception before the request starts, including JSON errors, ends without a
                // message.
                try {
                    int free = 0;
                    for (int i = 0; i < assetArray.length(); i++) {

                        JSONObject object = assetArray.getJSONObject(i);
                        // Only an isFree of exactly 1 counts as a selection. The null check has to
                        // come before the put below, because once 0 is filled in the entry no
                        // longer reads as null.
                        if (!object.isNull("isFree") && object.getInt("isFree") == 1) {
                            free++;
                        }

                        // Entries without isFree are given 0, so every asset in the posted array
                        // carries the field.
                        if (object.isNull("isFree"))
                            object.put("isFree", 0);
                    }

                    // Exactly two selections are accepted. Zero and any other count get separate
                    // messages, and rel is hidden before returning.
                    if (free == 0) {
                        rel.setVisibility(View.GONE);
                        showmsg3("Үл хөдлөх хөрөнгө сонгоогүй байна !", "Анхааруулга");
                        return;
                    } else if (free != 2) {
                        rel.setVisibility(View.GONE);
                        showmsg3("Та заавал 2 үл хөдлөх сонгох ёстой !", "Анхааруулга");
                        return;
                    }

                    String bitsonn = Shared.bits_onn(Shared.main_bits);
                    JSONObject postObj = new JSONObject();
                    // The whole asset array goes as one string under the json key, not as a nested
                    // array.
                    postObj.put("json", assetArray.toString());
                    new UrlDnoPostTask(new Callback<ReturnData>() {

                        @Override
                        public void callback(ReturnData returnData) {
                            // A null result is ignored, and no message is shown.
                            if (returnData != null) {
                                try {
                                    callCreate = false;

                                    LinearLayout msg = (LinearLayout) state_dialog.findViewById(R.id.overlay);
                                    msg.setVisibility(View.GONE);
                                    rel.setVisibility(View.GONE);
                                    if (returnData.getData() == null) { showmsg3(returnData.getMessage(), "Мэдэгдэл"); return; }

                                    JSONObject resp = (JSONObject) returnData.getData();
                                    showmsg3(resp.getString("msg"), "Мэдэгдэл");

                                    // Only status 1 or 3 closes the dialog and clears assetArray.
                                    // Any other status shows the server message but keeps the
                                    // dialog and the selection, so they can be sent again.
                                    if (resp.getInt("status") == 1 || resp.getInt("status") == 3) {

                                        serviceDetail.setVisibility(View.GONE);
                                        state_dialog.dismiss();
                                        assetArray = new JSONArray();
                                    }

                                } catch (Exception e) {

                                    // A response without msg or status ends up here.
                                    showmsg1("Хүсэлт илгээхэд алдаа гарлаа !");
                                }
                            }
                        }
                    }).execute(bitsonn + "mobile/send/assetData", access_token, postObj.toString());

                } catch (Exception e) {
                }
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void showTaxtForm() {

        final Dialog ddialog = new Dialog(MainActivity.this, R.style.CustomDialogF) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Returning true without calling super consumes every touch the dialog's views
                // leave unhandled, so Dialog's default touch handling never runs.
                return true;
            }
        };

        ddialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ddialog.setContentView(R.layout.taxfree_service);
        ddialog.getWindow().setLayout(width, height);
        ddialog.setCancelable(true);
        ddialog.setCanceledOnTouchOutside(true);

        try {

            EditText name = (EditText) ddialog.findViewById(R.id.name);
            // A missing key leaves only its own field empty.
            name.setText(profile_object.optString("fullName"));
            EditText passportId = (EditText) ddialog.findViewById(R.id.passportId);
            passportId.setText(profile_object.optString("passportNumber"));
            EditText passportExpire = (EditText) ddialog.findViewById(R.id.passportExpire);
            passportExpire.setText(profile_object.optString("expiryDate"));
            EditText passportCountry = (EditText) ddialog.findViewById(R.id.passportCountry);
            passportCountry.setText(profile_object.optString("countryName"));
            EditText passportBirth = (EditText) ddialog.findViewById(R.id.dateBirth);
            passportBirth.setText(profile_object.optString("birthDate"));

            Button ok = (Button) ddialog.findViewById(R.id.ok);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ddialog.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        ddialog.show();
    }

    /**
     * Builds and shows the payments dialog. Every call creates a new Dialog, rebinds the fields
     * that point into it and requests pay_groups.
     */
    @Override
    public void showStateDialog() {

        // The current GPS count is stored only when positive, and the badge is hidden.
        if (new_gps_open > 0){
            SharedPreferences sSharedPreferences = getSharedPreferences("com.app.ebarimt", MODE_PRIVATE);
            SharedPreferences.Editor edit = sSharedPreferences.edit();
            edit.putInt("gps_opened", new_gps_open);
            edit.apply();
            ((TextView) findViewById(R.id.badge_main_gps)).setVisibility(View.GONE);
        }

        // stateBlue stays true while this dialog is shown and is cleared in onDismiss.
        stateBlue = true;

        state_dialog = new Dialog(MainActivity.this,
                R.style.CustomDialogF) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Consuming every touch bypasses Dialog's own outside-touch handling, so a tap
                // outside does not close the dialog despite setCanceledOnTouchOutside(true); back
                // still cancels because the dialog is cancelable.
                return true;
            }
        };

        state_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // The overlay is hidden on dismiss unless pass is set.
                if (pass == false){
                    hideOverlay();
                }

                stateBlue = false;
                // reloadEbarimt is a one-shot flag: it is cleared before the reload starts, so a
                // later dismiss does not reload again.
                if (reloadEbarimt){
                    reloadEbarimt = false;
                    command = "reload";
                    new TaskExecution().execute();
                }
            }
        });

        // Window.FEATURE_NO_TITLE has to be requested before setContentView, otherwise the
        // window throws.
        state_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        state_dialog.setContentView(R.layout.state_service);
        state_dialog.getWindow().setLayout(width, height);
        state_dialog.setCancelable(true);
        state_dialog.setCanceledOnTouchOutside(true);
        LottieAnimationView animationView = state_dialog.findViewById(R.id.dialogLoading);
        animationView.setAnimation("loader.json");
        animationView.loop(true);
        animationView.playAnimation();

        Button qrCodeScan = state_dialog.findViewById(R.id.qr_code_read);

        qrCodeScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Shared.QrService = true;
                Shared.cameraMode = 3;
                scanQR(null);
            }
        });

        final ImageButton searchBack = (ImageButton)state_dialog.findViewById(R.id.searchBack);
        searchBack.setTag(1);

        stateService = (RadioButton) state_dialog.findViewById(R.id.stateService);
        stateService.setTypeface(Shared.tf[1]);
        stateService.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){

                    LinearLayout searchBadge = (LinearLayout) state_dialog.findViewById(R.id.searchBadge);
                    searchBadge.setVisibility(View.VISIBLE);
                    invoiceType = -1;

                    searchBack.setImageDrawable(getResources().getDrawable(R.drawable.backto));
                    toggleServiceSearch = -1;
                    payServices.setVisibility(View.GONE);
                    payGroups.setVisibility(View.VISIBLE);
                    listLevel = 0;

                    command = "pay_groups";
                    new TaskExecution().execute();
                }
            }
        });

        // onClick runs on every tap, even when the button is already checked, and also clears
        // activeService and object_array; the checked-change listener above runs only when the
        // state changes, so the first tap runs both handlers.
        stateService.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                LinearLayout searchBadge = (LinearLayout) state_dialog.findViewById(R.id.searchBadge);
                searchBadge.setVisibility(View.VISIBLE);
                invoiceType = -1;
                activeService = null;
                searchBack.setImageDrawable(getResources().getDrawable(R.drawable.backto));
                toggleServiceSearch = -1;
                payServices.setVisibility(View.GONE);
                payGroups.setVisibility(View.VISIBLE);
                listLevel = 0;
                object_array = new JSONArray();
                payServiceReload();
                command = "pay_groups";
                new TaskExecution().execute();
            }
        });

        statePayment = (RadioButton) state_dialog.findViewById(R.id.statePayment);
        statePayment.setTypeface(Shared.tf[1]);
        statePayment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    LinearLayout searchBadge = (LinearLayout) state_dialog.findViewById(R.id.searchBadge);
                    searchBadge.setVisibility(View.GONE);
                    // Only the invoice tab clears object_array before loading; both tabs share the
                    // pay_me_invoices command and differ only in invoiceType.
                    object_array = new JSONArray();

                    invoiceType = 2;
                    payServiceReload();
                    command = "pay_me_invoices";
                    new TaskExecution().execute();
                }
            }

        });

        stateMe = (RadioButton) state_dialog.findViewById(R.id.stateMe);
        stateMe.setTypeface(Shared.tf[1]);
        stateMe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    LinearLayout searchBadge = (LinearLayout) state_dialog.findViewById(R.id.searchBadge);
                    searchBadge.setVisibility(View.GONE);

                    invoiceType = 1;
                    payServiceReload();
                    command = "pay_me_invoices";
                    new TaskExecution().execute();
                }
            }
        });

        payServices = (ListView) state_dialog.findViewById(R.id.state_list);
        payGroups = (ListView) state_dialog.findViewById(R.id.state_list_group);

        serviceDetail = (RelativeLayout)state_dialog.findViewById(R.id.serviceDetail);
        Button backServiceDetail = (Button)state_dialog.findViewById(R.id.back);
        backServiceDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the detail also hides the overlay and re-enables the service list.
                serviceDetail.setVisibility(View.GONE);
                LinearLayout overlay = (LinearLayout)state_dialog.findViewById(R.id.overlay);
                overlay.setVisibility(View.GONE);
                payServices.setEnabled(true);
            }
        });
        backServiceDetail.setTypeface(Shared.tf[3]);

        ImageButton payServiceBack = (ImageButton)state_dialog.findViewById(R.id.paymentBack);
        payServiceBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                state_dialog.dismiss();
            }
        });

        final EditText regno = (EditText)state_dialog.findViewById(R.id.regno);
        regno.setTypeface(Shared.tf[1]);

        Button payMakeTop = (Button)state_dialog.findViewById(R.id.payment);
        payMakeTop.setTypeface(Shared.tf[3]);

        payMakeTop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    // callCreate is set only while a createInvoiceTax request is out; it is
                    // cleared in the callback, and while it is set every tap just shows the
                    // wait message.
                    if (callCreate) {
                        showmsg1("Хүсэлтийг боловсруулж байна түр хүлээнэ үү !");
                        return;
                    }

                    String regNo = regno.getText().toString();
                    if (regNo.length() == 0) {
                        showMsg("Үйлчилгээ авах иргэний регистр хоосон байна !");
                        return;
                    }
                    // isRegno 1 requires a number passing isregisterNo, isRegno 0 only requires 7
                    // to 12 characters, and any other value skips both checks. A null
                    // activeService throws here and is only logged by the outer catch.
                    if (activeService.getInt("isRegno") == 1 && !isregisterNo(regNo)) {
                        showMsg("Үйлчилгээ авах иргэний регистр алдаатай байна !");
                        return;
                    }

                    if (activeService.getInt("isRegno") == 0 ) {
                        if (regNo.length() > 12 || regNo.length() < 7) {
                            showMsg("Үйлчилгээ авах иргэний регистр алдаатай байна !");
                            return;
                        }
                    }

                    final RelativeLayout progressBar = (RelativeLayout) state_dialog.findViewById(R.id.loader);
                    progressBar.setVisibility(View.VISIBLE);
                    if (activeService.getJSONObject("category").getString("entRegno").equals("6097898") && activeService.getString("code").equals("09000009")) {
                        // At least two assets must be chosen; only then is alertAssetSave called,
                        // and it is handed the visible progress bar.
                        if (assetArray.length() == 0) {
                            progressBar.setVisibility(View.GONE);
                            showMsg("Үл хөдлөх сонгоогүй байна !");

                        } else if (assetArray.length() < 2) {
                            progressBar.setVisibility(View.GONE);
                            showMsg("Та заавал 2 үл хөдлөх сонгох ёстой !");

                        } else {
                            alertAssetSave(progressBar);
                        }

                    } else if (activeService.getJSONObject("category").getString("entRegno").equals("6097898") && activeService.getString("code").equals("01010108") && activeService.getDouble("totalAmount") == 0) {
                        final String aimag = propertyOff.getSelectedItem().toString();
                        String buudal = spinnerSum.getSelectedItem().toString();
                        final String salerRegno = sallerRegno.getText().toString();
                        final String buyerNo = buyerRegno.getText().toString();
                        String cost = propertyPrice.getText().toString();

                        // "00" is the placeholder entry and -1 means no selection; both abort with
                        // the overlay and progress bar hidden and callCreate released.
                        if (aimag.equals("00") || propertyOff.getSelectedItemPosition() == -1) {
                            showmsg1("Хөрөнгө байршиж буй аймаг/дүүрэг сонгоно уу !");
                            LinearLayout overlay = (LinearLayout) state_dialog.findViewById(R.id.overlay);
                            overlay.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            callCreate = false;
                            return;
                        } else {

                            if (buudal.equals("00") || spinnerSum.getSelectedItemPosition() == -1) {
                                showmsg1("Хөрөнгө байршиж буй сум/хороо сонгоно уу !");
                                LinearLayout overlay = (LinearLayout) state_dialog.findViewById(R.id.overlay);
                                overlay.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                callCreate = false;
                                return;
                            } else {
                                // Seller and buyer registration numbers both need at least 10
                                // characters and must pass isregisterNo.
                                if (salerRegno.length() < 10 || !isregisterNo(salerRegno)) {
                                    showmsg1("Борлуулагчийн регистр алдаатай байна !");
                                    LinearLayout overlay = (LinearLayout) state_dialog.findViewById(R.id.overlay);
                                    overlay.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                    callCreate = false;
                                    return;
                                } else {
                                    if (buyerNo.length() < 10 || !isregisterNo(buyerNo)) {
                                        showmsg1("Худалдан авагчийн регистр алдаатай байна !");
                                        LinearLayout overlay = (LinearLayout) state_dialog.findViewById(R.id.overlay);
                                        overlay.setVisibility(View.GONE);
                                        progressBar.setVisibility(View.GONE);
                                        callCreate = false;
                                        return;
                                    } else {
                                        double totalAmount = cost.length() == 0 ? 0 : Double.parseDouble(cost);
                                        if (totalAmount == 0) {
                                            showmsg1("Борлуулах үнээ оруулна уу !");
                                            LinearLayout overlay = (LinearLayout) state_dialog.findViewById(R.id.overlay);
                                            overlay.setVisibility(View.GONE);
                                            progressBar.setVisibility(View.GONE);
                                            callCreate = false;
                                            return;
                                        } else {
                                            // Set before the request starts so a second tap cannot
                                            // create a second invoice; each validation failure
                                            // above resets it to false instead.
                                            callCreate = true;
                                            String ebUrl = Shared.bits_onn(Shared.main_bits);
                                            JSONObject query = new JSONObject();
                                            query.put("officeCode", Shared.aimagCode(aimag));
                                            String sumCode = "";
                                            // mainMups holds '#'-separated "code:name" entries;
                                            // the code whose name equals the selected sum is
                                            // taken, and the last match wins. Example: "01:A#02:B"
                                            // with B selected gives "02". With no match subCode is
                                            // sent empty.
                                            for (String s : mainMups.split("#")) {
                                                if (s.split(":").length > 1) {
                                                    if (s.split(":")[1].equals(spinnerSum.getSelectedItem().toString())) {
                                                        sumCode = s.split(":")[0];
                                                    }
                                                }
                                            }
                                            query.put("subCode", sumCode);
                                            query.put("buyer", buyerNo);
                                            query.put("saller", salerRegno);
                                            query.put("phone", propertyPhone.getText());
                                            query.put("email", propertyEmail.getText());
                                            query.put("amount", Double.parseDouble(propertyPrice.getText().toString()));

                                            UrlDnoPostTask urlTas = new UrlDnoPostTask(new Callback<ReturnData>() {
                                                @Override
                                                public void callback(ReturnData result) {
                                                    callCreate = false;
                                                    LinearLayout overlay = (LinearLayout) state_dialog.findViewById(R.id.overlay);
                                                    overlay.setVisibility(View.GONE);
                                                    progressBar.setVisibility(View.GONE);
                                                    if (result != null) {
                                                        try {
                                                            if (result.getData() == null) { showmsg1(result.getMessage()); return; }

                                                            JSONObject jsonObject = (JSONObject) result.getData();
                                                            String msg = jsonObject.getString("msg");
                                                            // The msg field of the response is itself a JSON
                                                            // string and is parsed a second time; an invoiceNo
                                                            // in it marks success, otherwise its message field
                                                            // is shown.
                                                            JSONObject asObject = new JSONObject(msg);
                                                            if (!asObject.has("invoiceNo")) {
                                                                showmsg1(asObject.getString("message"));
                                                            } else {
                                                                showmsg1(asObject.getString("invoiceNo") + " дугаартай нэхэмжлэх амжилттай үүслээ !");
                                                                serviceDetail.setVisibility(View.GONE);
                                                                payServices.setEnabled(true);
                                                                // setChecked fires statePayment's listener only when
                                                                // it was not already checked; that listener reloads
                                                                // the list with invoiceType 2.
                                                                statePayment.setChecked(true);
                                                            }
                                                        } catch (Exception e) {
                                                            showmsg1("Нэхэмжлэх үүсгэхэд алдаа гарлаа !");
                                                        }
                                                    } else {
                                                        showmsg1("Нэхэмжлэх үүсгэхэд алдаа гарлаа !");
                                                    }
                                                }

                                            });
                                            urlTas.execute(ebUrl + "mobile/pay/createInvoiceTax", access_token, query.toString());
                                        }
                                    }
                                }
                            }
                        }


                    } else if (activeService.getJSONObject("category").getString("entRegno").equals("6097898") && activeService.getString("code").equals("01010108") && activeService.getDouble("totalAmount") > 0) {
                        payObject = new JSONObject();

                        payObject.put("invoiceId", activeService.getLong("invoiceId"));
                        payObject.put("serviceId", "" + activeService.getInt("id"));
                        payObject.put("payRegno", "" + profile_object.getString("regno"));
                        payObject.put("tgtRegno",
                                "" + regno.getText().toString());
                        payObject.put("qty", "1");
                        payObject.put("value", "");
                        payObject.put("offCode", "");
                        payObject.put("subCode", "");
                        payObject.put("amount", 0);

                        command = "payment_make";
                        new TaskExecution().execute();


                        // callCreate is released as soon as the payment task is started, not when
                        // it finishes.
                        callCreate = false;
                    } else if (activeService.getJSONObject("category")
                            .getString("entRegno").equals("9129359")) {


                        String name = shudAAN.getText().toString();
                        String description = shudTailbar.getText().toString();

                        // The name needs at least 3 characters, and the description needs at least
                        // 3 unless offCode is already set; a missing image is rejected next.
                        if ((name.length() < 3)
                                || (description.length() < 3 && offCode.length() == 0)) {
                            progressBar.setVisibility(View.GONE);
                            showmsg1("Мэдээлэл дутуу байна !\n"
                                    + "Та мэдээллээ үнэн зөв бодитой оруулна уу ! "
                                    + "Худалдаа эрхлэгчийн нэр, байршил, тайлбар, зургаар баталгаажуулах шаардлагатай ! ");
                            return;
                        }

                        if (imageBitmap == null) {
                            progressBar.setVisibility(View.GONE);
                            showmsg1("Тухайн гомдлыг зургаар баталгаажуулах шаардллагтай тул заавал зураг хавсаргана уу ! ");
                            return;
                        }

                        // sending blocks repeated uploads; it is set before uploadBitmapShud and is
                        // not reset in this method.
                        if (sending == false) {

                            sending = true;
                            JSONObject apiObject = new JSONObject();

                            // JSONObject.put replaces an existing key, so officeCode ends up as
                            // the selected spinner text, not the value from Shared.aimagName.
                            apiObject.put("officeCode", Shared.aimagName(offCode));
                            apiObject.put("officeCode", spinnerAimag.getSelectedItem().toString());

                            apiObject.put("name", shudAAN.getText().toString());
                            apiObject.put("description", shudTailbar.getText().toString());

                            apiObject.put("phone", profile_object.getString("phoneNo"));
                            apiObject.put("personName", profile_object.getString("lastname"));

                            uploadBitmapShud(imageBitmap, apiObject);

                        }

                    } else if (activeService.getJSONObject("category").getString("entRegno").equals("5635926")) {

                        // For serviceType 35 the service's url field holds JSON whose
                        // result.childList lists the children and their months.
                        if (activeService.getInt("serviceType") == 35) {
                            String url = activeService.getString("url");
                            JSONObject copyObject = new JSONObject(url);
                            JSONArray childResult = copyObject.getJSONObject("result").getJSONArray("childList");

                            String[] selectChild = emdStr.split(",");
                            // The emptiness check comes before any element is parsed, because
                            // splitting an empty string yields one empty element that
                            // Integer.parseInt would reject.
                            if(emdStr.length() == 0) {
                                boolean isHide = false;

                                for (int x = 0; x < childResult.length(); x++) {
                                    JSONObject childObject = childResult.getJSONObject(x);
                                    for (int y = 0; y < childObject.getJSONArray("months").length(); y++) {
                                        JSONObject monthObject = childObject.getJSONArray("months").getJSONObject(y);
                                        // If any month has status 0 or 4 the second message is
                                        // shown, otherwise the first.
                                        if (monthObject.getInt("status") == 0 || monthObject.getInt("status") == 4) {
                                            isHide = true;
                                        }
                                    }
                                }

                                String messages = "";
                                if (isHide == false) messages = "Хүсэлт илгээгдсэн байна !";
                                else messages = "Хүсэлт хоосон байна !";
                                progressBar.setVisibility(View.GONE);
                                showmsg1(messages);
                                return;

                            }else {

                                String mess = "Хүүхдийн мөнгөн хуримтлалыг мөнгөн хэлбэрээр олгоход хүүхдийн эцэг, эх, хууль ёсны асран хамгаалагч, харгалзан дэмжигч хүсэлт гаргана гэсний дагуу та хүсэлтээ илгээхээс өмнө нягтална уу\n\n";
                                for (int h = 0; h < selectChild.length; h++) {
                                    // each selection is (child position + 1) * 100 + month
                                    int selection = Integer.parseInt(selectChild[h]);
                                    // Worked example: a selection of 203 gives j = 2 - 1 = 1, the
                                    // second entry of childList, and m = 3, month 3.
                                    int j = selection / 100;
                                    j = j - 1;
                                    int m = selection % 100;
                                    JSONObject childObject = childResult.getJSONObject(j);
                                    // lastName must be non-empty, since its first letter is taken
                                    // as an initial; an empty value throws and ends in the outer
                                    // catch.
                                    String child = childObject.getString("lastName").substring(0, 1) + ". " + childObject.get("firstName");
                                    String childText = childObject.getString("bankName") + ". " + childObject.get("accountNo");
                                    mess = mess + (h + 1) + ". " + child + "\nХүсэлт гаргах сар : " + yearService + "-" + m + "\nДанс : " + childText + "\n\n";
                                }

                                showChildAsk(mess);
                            }

                        } else {

                            uploadImgs = new JSONArray();

                            int rejected = 0;
                            int unattached = 0;
                            int noChoose = 0;
                            // Each filled upload field is classified by its text: the rejection
                            // text counts as a blocker, text containing '*' as a still-required
                            // attachment, and 36-character text is sent as a fileId with the
                            // field's tag as docId. Other texts are left out of uploadImgs.
                            for (int i = 0; i < uploads.length; i++) {
                                if (uploads[i] != null) {

                                    if (uploads[i].getText() != null && uploads[i].getText().toString().equals("Шаардлага хангаагүй")) {
                                        rejected++;
                                    } else if (uploads[i].getText() != null && uploads[i].getText().toString().indexOf("*") != -1) {
                                        unattached++;
                                    } else if (uploads[i].getText() != null && uploads[i].getText().toString().length() == 36) {
                                        JSONObject imgObject = new JSONObject();
                                        imgObject.put("docId", uploads[i].getTag().toString());
                                        imgObject.put("fileId", uploads[i].getText());

                                        uploadImgs.put(imgObject);
                                    }

                                    if (uploads[i].getText() != null && uploads[i].getText().toString().equals("Шаардлага хангаагүй")) {
                                        noChoose++;
                                    }
                                }

                            }

                            // Any blocker stops the request before sws_action is started.
                            if (rejected > 0) {
                                progressBar.setVisibility(View.GONE);
                                showmsg1("Хүсэлт гаргахад ШААРДЛАГА ХАНГААГҮЙ хэсэг байгаа тул тайлбартай танилцана уу !");
                                return;
                            }

                            if (unattached > 0) {
                                progressBar.setVisibility(View.GONE);
                                showmsg1("Хүсэлт гаргахад хавсаргах шаардлагатай хэсэг байгаа тул тайлбартай танилцана уу !");
                                return;
                            }

                            if (noChoose > 0) {
                                showmsg1("Хүсэлт гаргахад ШААРДЛАГА ХАНГААГҮЙ хэсэг байгаа тул тайлбартай танилцана уу !");
                                return;
                            }

                            command = "sws_action";
                            new TaskExecution().execute();

                        }

                    } else if (activeService.getJSONObject("category").getString("entRegno").equals("6043275")) {

                        // The url field here is a JSON array, and only its first element is used.
                        JSONArray qrParse = new JSONArray(activeService.getString("url"));
                        JSONObject qrApi = qrParse.getJSONObject(0);
                        UrlTask qrTask = new UrlTask(new Callback<ReturnType<Profile>>() {
                            @Override
                            public void callback(ReturnType<Profile> result) {
                                // The dialog closes only on success, so a failed request can be
                                // sent again from the same screen.
                                if (result.isSuccess()) {
                                    showMsg("Таны хүсэлт амжилттай бүртгэгдлээ !");
                                    state_dialog.dismiss();
                                } else {
                                    showMsg("Таны хүсэлт амжилтгүй !");
                                }

                            }

                        });
                        // actn must already carry a query string, since the token is appended with
                        // '&'. Example: base?id=5 becomes base?id=5&access_token=<token>.
                        qrTask.execute(qrApi.getString("actn") + "&access_token=" + access_token);
                    } else {
                        String sumCode = "";
                        if(activeService.getJSONObject("category")
                                .getString("entRegno").equals("6263305")) {


                            // Position 0 is the placeholder entry; -1 means nothing is selected.
                            if(spinnerAimag.getSelectedItemPosition() == 0  || spinnerAimag.getSelectedItemPosition() == -1){
                                progressBar.setVisibility(View.GONE);
                                showMsg("Аймаг, дүүрэг сонгоно уу !");
                                return;
                            }

                            // Only office codes up to 20, and 32, require a spinnerSum choice and
                            // a sub code lookup; for the others sumCode stays empty. A
                            // non-numeric offCode throws and ends in the outer catch.
                            if(Integer.parseInt(offCode) <= 20 || Integer.parseInt(offCode) == 32) {
                                if (spinnerSum.getSelectedItem().toString().equals("Сум/хороо") || spinnerSum.getSelectedItemPosition() == -1) {
                                    progressBar.setVisibility(View.GONE);
                                    showMsg("Сум, хороо сонгоно уу !");
                                    return;
                                }
                            }

                            if(Integer.parseInt(offCode) > 20 && Integer.parseInt(offCode) != 32
                                    ){

                            } else {
                                // "00" is sent as the sub code when no mainMups entry matches the
                                // selected sum.
                                sumCode = "00";
                                for (String s : mainMups.split("#")) {
                                    if (s.split(":").length > 1) {
                                        if (s.split(":")[1].equals(spinnerSum.getSelectedItem().toString())) {
                                            sumCode = s.split(":")[0];
                                        }
                                    }
                                }
                            }

                            // Services 353 and 354 skip the year and period spinners and take
                            // their months from emdStr instead.
                            if(activeService.getInt("id") == 353 || activeService.getInt("id") == 354){

                            } else {
                                if(spinnerYear.getSelectedItem().toString().equals("Он сонгох") || spinnerYear.getSelectedItemPosition() == -1){
                                    showMsg("Он сонгоно уу !");
                                    progressBar.setVisibility(View.GONE);
                                    return;
                                } else {


                                    if(activeService.getInt("isQty") == 1) {
                                        if (spinnerHalf.getSelectedItem().toString().equals("Хугацаа сонгох") || spinnerHalf.getSelectedItemPosition() == -1) {
                                            showMsg("Хугацаа сонгоно уу !");
                                            progressBar.setVisibility(View.GONE);
                                            return;
                                        }
                                    }
                                }
                            }

                            int halfyear = activeService.getJSONObject("category").getInt("id");
                            String type = "";
                            String[] typeTinyint = {"00", "02", "09", "04", "18"};
                            if(halfyear == 9){
                                type = "15";
                            } else {
                                if (spinnerType.getSelectedItem().toString().equals("Даатгуулагчийн төрөл сонгох") || spinnerType.getSelectedItemPosition() == -1) {
                                    showMsg("Даатгуулагчийн төрөл сонгоно уу !");
                                    progressBar.setVisibility(View.GONE);
                                    return;
                                } else {

                                    // halfyear first holds the category id; in this branch it
                                    // becomes the half spinner position, with 0 for the first item
                                    // or for no selection.
                                    if (spinnerHalf.getSelectedItemPosition() >= 1) {
                                        halfyear = spinnerHalf.getSelectedItemPosition();
                                    } else {
                                        halfyear = 0;
                                    }
                                    // The type code is looked up by spinner position, so
                                    // spinnerType must not have more than five items; a larger
                                    // position throws and ends in the outer catch.
                                    type = typeTinyint[spinnerType.getSelectedItemPosition()];
                                }

                            }

                            if(activeService.getInt("id") == 353 || activeService.getInt("id") == 354){

                                // Either an empty month list or a zero total blocks the payment.
                                if(emdStr.equals("") || emdTotal==0) {
                                    showMsg("Төлөх саруудаа сонгоно уу !");
                                    progressBar.setVisibility(View.GONE);
                                    return;
                                } else {
                                    // Example: emdStr "101,203" with type "15" gives autoCode
                                    // "0:101,203@15", with 0 in the year position.
                                    autoCode = "0:" + emdStr + "@" + type;
                                }

                            } else {
                                // Example: year text Y, half position 2 and type "02" give
                                // "Y:2@02"; when the category id is 9 the middle part is 9 and the
                                // type is "15".
                                autoCode = spinnerYear.getSelectedItem().toString() + ":" + halfyear + "@" + type;
                            }




                        }

                        progressBar.setVisibility(View.VISIBLE);

                        // Unlike the fixed-invoice branch, this sends invoiceId "0" together with
                        // the autoCode, offCode, sumCode and emdTotal gathered for the service.
                        payObject = new JSONObject();

                        payObject.put("invoiceId", "0");
                        payObject.put("serviceId", "" + activeService.getInt("id"));
                        payObject.put("payRegno", "" + profile_object.getString("regno"));
                        payObject.put("tgtRegno",
                                "" + regno.getText().toString());
                        payObject.put("qty", "1");
                        payObject.put("value", autoCode);
                        payObject.put("offCode", offCode);
                        payObject.put("subCode", sumCode);
                        payObject.put("amount", emdTotal);

                        command = "payment_make";
                        new TaskExecution().execute();

                        callCreate = false;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        bankList = (ListView)state_dialog.findViewById(R.id.bankList);
        bankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Each bank row's tag holds the URI to open; the same string is parsed here and
                // checked by prefix below.
                Uri executeUri = Uri.parse(view.getTag().toString());

                String uri = view.getTag().toString();
                // ebarimt URIs are handled inside the app and nothing is launched.
                if (uri.startsWith("ebarimt")) {
                    showDialogButsaalt(uri);
                    return;

                } else if(uri.startsWith("golomtbank:")) {
                    try {
                        SocialPayEntity socialPayEntity = new SocialPayEntity();
                        socialPayEntity.setAmount(activeService.getString("totalAmount"));
                        socialPayEntity.setRemark(invoiceCode);
                        SocialPayBuilder socialPayBuilder = new SocialPayBuilder();
                        socialPayBuilder.generateSchema(MainActivity.this, socialPayEntity);

                        bankSelect = true;
                        return;
                    } catch (Exception e) {

                    }
                }

                Intent bankIntent = new Intent(Intent.ACTION_VIEW,executeUri);
                if (bankAppMissing(bankIntent)) return;
                // bankSelect marks that a bank app was launched from this dialog.
                bankSelect = true;
                startActivity(bankIntent);
            }
        });

        Button bankBack = (Button) state_dialog.findViewById(R.id.backBank);
        bankBack.setTypeface(Shared.tf[3]);
        bankBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinearLayout details = state_dialog.findViewById(R.id.details);
                LinearLayout banks = state_dialog.findViewById(R.id.banks);

                details.setVisibility(View.VISIBLE);
                banks.setVisibility(View.GONE);
            }
        });

        payServices.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // invoiceType 2 means the list shows invoices: the row's serviceId, serviceCode
                // and id are kept, activeService is cleared, and the service is loaded through
                // pay_invoice_service.
                if (invoiceType == 2) {
                    try {
                        JSONObject selObject = object_array.getJSONObject(position);
                        serviceId = selObject.getString("serviceId");
                        actServiceCode = selObject.getString("serviceCode");
                        activeService = null;
                        selInvId = selObject.getLong("id");
                        command = "pay_invoice_service";
                        new TaskExecution().execute();
                    } catch (Exception e) {

                    }

                } else {
                    selInvId = 0;
                    try {
                        JSONObject jsonObject = object_array.getJSONObject(position);
                        Double totalAmount = jsonObject.getDouble("totalAmount");
                        int iid = jsonObject.getInt("id");
                        int serviceCalc = jsonObject.getInt("isCalc");
                        String serviceCode = "";
                        if(jsonObject.has("code")){
                            serviceCode = jsonObject.getString("code");
                        }

                        autoQr = jsonObject.getString("serviceCode");
                        // Special service ids open their own dialogs instead of the generic
                        // detail; ids 62 and 331 do so only when calculated and still at zero
                        // amount.
                        if((iid == 62 || iid == 331) && serviceCalc > 0 && totalAmount == 0.0) {
                            showDialogAuto(iid);
                            return;

                        }
                        if(iid == 338 && serviceCalc > 0) {
                            showDialogDeclare();
                            return;
                        }

                        if(iid == 350){
                            showShudargaDialog(position);
                            return;
                        }
                        if (serviceCode.equals("01010108")) {
                            showPropertyDialog(position);
                            return;
                        }

                        if (serviceCode.equals("09000009")) {
                            showPropertyDialog(position);

                            return;
                        }

                        // A calculated service (isCalc above 0, other than 2 and 10) with zero
                        // amount has no record for the user and does not open. A JSON error above
                        // skips all these checks and the generic detail opens.
                        if (totalAmount == 0 && serviceCalc != 2 && serviceCalc > 0 && serviceCalc != 10) {
                            showMsg("Уг төрлөөр танд бүртгэл байхгүй байна !");
                            return;
                        }

                    } catch (Exception e){

                    }

                    showServiceDetail(position, null);
                }
            }

        });

        payGroups.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                try {
                    // The group list has two levels: level 0 shows groups and replaces
                    // object_array with the chosen group's categories; level 1 loads the chosen
                    // category's services and resets listLevel to 0.
                    if (listLevel == 0) {
                        JSONObject selectParse = (JSONObject) object_array.get(position);
                        object_array = selectParse.getJSONArray("payServiceCategories");

                        Collection col = new Collection();
                        int selItem = -1;
                        for (int j = 0; j < object_array.length(); j++) {
                            col.addCollection(object_array.getJSONObject(j));
                            if (object_array.getJSONObject(j).getInt("id") == selAutoServiceType) {
                                selItem = j;
                            }
                        }
                        // The preselection is one-shot: selAutoServiceType is cleared right after
                        // the scan, so a later manual open of a group does not jump into a
                        // category again.
                        selAutoServiceType = -1;
                        selOrgRegno = "";
                        emdStr = "";

                        ServiceGroupAdapter adapter = new ServiceGroupAdapter(getApplicationContext(), R.layout.service_group, col);
                        payGroups.setAdapter(adapter);
                        // listLevel is set to 1 before the programmatic performItemClick below, so
                        // that click re-enters this listener in the category branch and opens the
                        // matching category's services directly.
                        listLevel = 1;

                        if (selItem != -1) {
                            payGroups.setSelection(selItem);
                            payGroups.setItemChecked(selItem, true);
                            payGroups.performClick();
                            // The view argument is null here; the category branch reads only
                            // object_array and position, so no row view is needed.
                            payGroups.performItemClick(
                                    null,
                                    selItem,
                                    payGroups.getItemIdAtPosition(selItem));
                        }

                        searchBack.setVisibility(View.VISIBLE);

                    } else {
                        payGroups.setVisibility(View.GONE);
                        payServices.setVisibility(View.VISIBLE);
                        JSONObject selectParse = (JSONObject) object_array.get(position);
                        activeServiceType = selectParse.getInt("id");
                        activeEntRegno = ((JSONObject) object_array.get(position)).getString("entRegno");
                        searchBack.setVisibility(View.VISIBLE);
                        listLevel = 0;
                        command = "pay_services";
                        new TaskExecution().execute();
                    }
                } catch (Exception e) {

                }
            }
        });

        // Back always returns to the top group level and reloads it, whatever level was showing.
        searchBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleServiceSearch = -1;
                invoiceType = -1;
                listLevel=0;
                payServices.setVisibility(View.GONE);
                payGroups.setVisibility(View.VISIBLE);
                searchBack.setVisibility(View.GONE);

                command = "pay_groups";
                new TaskExecution().execute();
            }
        });

        RelativeLayout serviceHotDetail = (RelativeLayout)state_dialog.findViewById(R.id.serviceDetail1);
        final ViewPager pager = (ViewPager) state_dialog.findViewById(R.id.featureService);
        pager.setAdapter(new FeaturePagerAdapter(MainActivity.this));

        CirclePageIndicator mIndicator = (CirclePageIndicator) state_dialog.findViewById(R.id.circles);
        mIndicator.setFillColor(getResources().getColor(R.color.dash_bl));
        mIndicator.setViewPager(pager);


        String done = getValue("wizardDone");
        try {
            // A nationMail shorter than 10 characters counts as unset; the value "refused" also
            // hides the featured services panel.
            if(profile_object.isNull("nationMail") || profile_object.getString("nationMail").length() < 10) {
                if(profile_object.isNull("nationMail") == false && profile_object.getString("nationMail").equals("refused")) {
                    serviceHotDetail.setVisibility(View.GONE);
                }

                // A missing wizardDone value leaves wizardOpen unchanged; any value other than
                // "done" sets it once.
                if(done != null && done.equals("done") == false) {
                    if(wizardOpen == false) {
                        wizardOpen = true;

                    }
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }

        Button backBankDetail = (Button) state_dialog.findViewById(R.id.backBank1);
        backBankDetail.setTypeface(Shared.tf[3]);
        backBankDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((RelativeLayout) state_dialog.findViewById(R.id.serviceDetail1)).setVisibility(View.GONE);
            }
        });

        // The group list is requested before the dialog is shown, so the first tab starts loading
        // as it opens.
        command = "pay_groups";
        new TaskExecution().execute();
        state_dialog.show();

    }

    @SuppressLint("ResourceType")
    public void showDialogAuto(final int serviceId) {

        final AlertDialog.Builder alertDialogInfoBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.input_dialog, null);
        final EditText inputAuto = (EditText) dialogView.findViewById(R.id.numberEdit);
        alertDialogInfoBuilder.setView(dialogView);

        // With 331 the title and label text are replaced; any other value keeps the layout's own
        // text.
        if (serviceId == 331) {
            TextView msg = (TextView) dialogView.findViewById(R.id.title);
            msg.setText("Танд тээврийн хэрэгслийн торгууль төлөх нэхэмжлэх байхгүй байна.");
            TextView lbl = (TextView) dialogView.findViewById(R.id.numberLabel);
            lbl.setText("Та өөр тээврийн хэрэгслийн торгууль төлөх бол дугаарыг оруулна уу:");
        }
        // In these dialogs the positive slot holds the back action and the negative slot holds the
        // confirming action.
        alertDialogInfoBuilder.setPositiveButton(getString(R.string.back), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();

            }
        });


        alertDialogInfoBuilder.setNegativeButton(getString(R.string.pay), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String plateNo = inputAuto.getText().toString();

                // Only an entry of exactly 7 characters is accepted. Any other length leaves
                // autoCode and command untouched and shows an error.
                if (plateNo != null && plateNo.length() == 7) {
                    // Both fields are assigned before execute() so they are in place when the task
                    // starts.
                    autoCode = plateNo;
                    command = "inv_service";
                    new TaskExecution().execute();
                    dialog.dismiss();
                } else showmsg1("Таны оруулсан мэдээлэл буруу байна !");
            }
        });
        alertDialogInfoBuilder.show();
    }


    /**
     * Passes no service object, unlike showPropertyDialog, which passes activeService.
     */
    public void showShudargaDialog(final int id) {
        showServiceDetail(id, null);
    }

    public void showPropertyDialog(final int id) {
        showServiceDetail(id, activeService);
    }

    public void showDialogDeclare() {

        final AlertDialog.Builder alertDialogInfoBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.input_dialog_declare, null);

        final EditText input = (EditText) dialogView.findViewById(R.id.numberEdit);

        alertDialogInfoBuilder.setView(dialogView);


        alertDialogInfoBuilder.setPositiveButton(getString(R.string.back), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();

            }
        });


        alertDialogInfoBuilder.setNegativeButton(getString(R.string.check), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Unlike the vehicle dialog, any input is sent here, including an empty one.
                autoCode = input.getText().toString();
                command = "inv_service";
                new TaskExecution().execute();
                dialog.dismiss();
            }
        });
        alertDialogInfoBuilder.show();
    }


    @SuppressLint("ResourceType")
    public void showDialogDecimal(final Button next) {

        final AlertDialog.Builder alertDialogInfoBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.input_dialog_decimal, null);
        final EditText input = (EditText) dialogView.findViewById(R.id.numberEdit);
        alertDialogInfoBuilder.setView(dialogView);
        String utp = unitType(activeProduct);
        TextView lbl = (TextView) dialogView.findViewById(R.id.numberLabel);
        lbl.setText("Тоо хэмжээг оруулна уу ? (Хэмжих нэгж - " + utp + ")");

        alertDialogInfoBuilder.setPositiveButton(getString(R.string.back), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        alertDialogInfoBuilder.setNegativeButton(getString(R.string.save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {

                    // Empty or non-numeric input throws here, before anything is stored. The catch
                    // below then shows the error message, and prices is left unchanged.
                    unitQty = Double.parseDouble(input.getText().toString());
                    Prices entry = new Prices();
                    if (activePrice != null) {
                        // Applies a quantity tier. When qty1 is above 0 and the entered quantity
                        // reaches qty1, price1 is used; otherwise the base price is used. With
                        // qty1=10, price1=900 and price=1000, a quantity of 12 gives 900 and a
                        // quantity of 5 gives 1000. A qty1 of 0 turns the tier off.
                        entry.price = (activePrice.getDouble("qty1") > 0 && activePrice.getDouble("qty1") <= unitQty ? activePrice.getDouble("price1") : activePrice.getDouble("price"));
                        entry.qty = unitQty;
                        // The key is the part of activeProduct before the first ':'. Entering a
                        // quantity again for the same product replaces its earlier entry.
                        prices.put(activeProduct.split(":")[0], entry);
                    } else {
                        // Without an active price row, confirmCode becomes the unit price.
                        // confirmCode starts at 0.
                        entry.price = confirmCode;
                        entry.qty = unitQty;
                        prices.put(activeProduct.split(":")[0], entry);
                        producerGps(object_array, 2);
                        totalCalcPrice();
                    }
                    // When a button is given, only its label changes; otherwise the price list is
                    // refreshed and the total is recalculated.
                    if (next != null) {
                        next.setText("БАРИМТ ҮҮСГЭХ");
                    } else {
                        listFarmPrice.invalidate();
                        listFarmPrice.invalidateViews();
                        productPriceAdapter.notifyDataSetChanged();
                        totalCalcPrice();

                    }
                    dialog.dismiss();
                } catch (Exception e) {
                    showmsg1("Утга алдаатай !");
                }
            }
        });
        alertDialogInfoBuilder.show();
    }


    public void showDialogMerch() {

        final AlertDialog.Builder alertDialogInfoBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.info_dialog_merch, null);

        final EditText input = (EditText) dialogView.findViewById(R.id.numberEdit);

        alertDialogInfoBuilder.setView(dialogView);


        alertDialogInfoBuilder.setPositiveButton(getString(R.string.back), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();

            }
        });


        alertDialogInfoBuilder.setNegativeButton(getString(R.string.check), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // An offline send refused earlier must not turn this online receipt into one.
                offlineSend = false;
                autoCode = input.getText().toString();
                command = "check_merch_regno";
                new TaskExecution().execute();
                dialog.dismiss();
            }
        });
        alertDialogInfoBuilder.show();
    }

    @Override
    public void showDialogMerchAccept(final String req) {

        final AlertDialog.Builder alertDialogInfoBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.info_dialog_merch, null);
        TextView msg = (TextView) dialogView.findViewById(R.id.title);
        msg.setText("Баримтыг дараах татвар төлөгч дээр үүсгэх үү ?");

        TextView label = (TextView) dialogView.findViewById(R.id.numberLabel);
        label.setText(req);

        EditText inputH = (EditText) dialogView.findViewById(R.id.numberEdit);
        // The input is hidden because this dialog only asks the user to confirm the taxpayer shown
        // in req.
        inputH.setVisibility(View.GONE);
        alertDialogInfoBuilder.setView(dialogView);


        alertDialogInfoBuilder.setPositiveButton("ҮГҮЙ", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();

            }
        });


        alertDialogInfoBuilder.setNegativeButton("ТИЙМ", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (offlineSend) {
                    // The flag is cleared first, so the next confirmation takes the online
                    // "generate_ebarimt" path unless something sets it again.
                    offlineSend = false;
                    SharedPreferences prefs = getSharedPreferences("com.app.ebarimt", Context.MODE_PRIVATE);
                    try {
                        // find the stored offline receipt that matches the active one
                        String line;
                        // Scans the 50 stored slots "offline_0" to "offline_49"; an empty string
                        // marks a free slot. Each stored line needs at least four comma-separated
                        // fields, because fields 0 and 3 are compared against the lottery number
                        // and initial date of activeOffline. If no slot matches, offlineData keeps
                        // its earlier value and the offline task still runs.
                        for (int i = 0; i < 50; i++) {
                            line = prefs.getString("offline_" + i, "");
                            if (!line.equals("")) {
                                String[] parts = line.split(",");
                                if (parts[0].equals(activeOffline.getString("lottery_number")) && parts[3].equals(activeOffline.getString("initial_date"))) {
                                    // Rebuilds the payload as field1,field0,autoCode, and appends
                                    // fields 5 and 6 only when the line has them. For example, a
                                    // line "L1,R9,x,D1,y,Z" gives "R9,L1,<autoCode>,Z".
                                    offlineData = parts[1] + "," + parts[0] + "," + autoCode
                                            + (parts.length > 5 ? "," + parts[5] : "")
                                            + (parts.length > 6 ? "," + parts[6] : "");
                                    break;
                                }
                            }
                        }

                        command = "generate_ebarimt_offline";
                        new TaskExecution().execute();
                    } catch (Exception w) {
                    }
                } else {
                    command = "generate_ebarimt";
                    new TaskExecution().execute();

                    // The bank list is rebuilt from deepLinkList only when the pending
                    // commandBarimt contains "_noncash".
                    if (commandBarimt.indexOf("_noncash") != -1) {
                        try {
                            collection = new Collection();
                            for (int i = 0; i < deepLinkList.length(); i++) {
                                collection.addCollection(deepLinkList.getJSONObject(i));
                                Log.d("d", "deeps = " + deepLinkList.getJSONObject(i).getString("name"));
                            }
                            bankAdapter = new BankAdapter(getApplicationContext(), R.layout.bank, collection);
                            bankListB2B.setAdapter(bankAdapter);
                            bankListB2B.invalidate();
                        } catch (Exception e) {
                        }
                    }
                    // Cleared after every online confirmation, so a later confirmation does not
                    // rebuild the bank list unless commandBarimt is set again.
                    commandBarimt = "";
                }

                dialog.dismiss();
            }
        });
        alertDialogInfoBuilder.show();
    }

    public void showDialogButsaalt(final String req) {

        final AlertDialog.Builder alertDialogInfoBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.input_noatus, null);

        final EditText input = (EditText) dialogView.findViewById(R.id.numberEdit);

        alertDialogInfoBuilder.setView(dialogView);
        TextView title = (TextView) dialogView.findViewById(R.id.title);
        try {
            // req is expected to contain '#', with the balance after it. A missing '#' or a
            // missing activeService ends in the catch, and the layout's own title is kept.
            title.setText("Таны буцаан олголтоор цэнэглэгдсэн данс " + req.split("#")[1] + " төгрөгийн үлдэгдэлтэй байна. Таны авах төрийн үйлчилгээний төлбөр " + Shared.priceWithoutDecimal(activeService.getDouble("totalAmount")) + " төгрөг.");
        } catch (Exception e) {

        }
        alertDialogInfoBuilder.setPositiveButton(getString(R.string.back), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        alertDialogInfoBuilder.setNegativeButton(getString(R.string.pay), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                SharedPreferences sp = getSharedPreferences("com.app.ebarimt", Context.MODE_PRIVATE);
                String loginName = sp.getString("loginname", "");
                // Checks the saved login name against the password typed into the dialog. The
                // invoice is paid only if the check succeeds; otherwise a toast is shown.
                new CheckTask(new mn.mta.vatps.Callback<ReturnType<UserProfile>>() {
                    @Override
                    public void callback(ReturnType<UserProfile> user) {
                        if (user.isSuccess()) {
                            command = "pay_push_invoice";
                            new TaskExecution().execute();
                            hideOverlay();
                            dialog.dismiss();
                        } else {
                            Toast.makeText(MainActivity.this, "Нууц үг тохирохгүй байна", Toast.LENGTH_LONG).show();
                        }
                    }
                }).execute(loginName, input.getText().toString());
            }
        });

        alertDialogInfoBuilder.show();
    }

	@Override
	public void home() {
		try {
			getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.dash_bl));
		} catch (Exception e){
		}

		loginStart = false; inved = false;
		hideBarcode(); logged = true;
		if (lastTime == 0) {
			lastTime = System.currentTimeMillis();
		}
		if (!Shared.first_load) {
			networkCheck(); isProgressFinish = true;
			setBackground(R.color.main_bg, R.id.activity, 2);
			setToolbarItems();
			LinearLayout content = (LinearLayout) findViewById(R.id.content);
			content.removeAllViews();
			View board = getLayoutInflater().inflate(R.layout.main_board, null);
			board.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			mainView = board;
			content.addView(board);
			setHomeFooterItems(board);
			currentYearButton = (RadioButton) board.findViewById(R.id.currentYear); currentYearButton.bringToFront();
			currentYearButton.setText(yearService);
			currentYearButton.setTypeface(Shared.tf[3]);
			lastYearButton = (RadioButton) board.findViewById(R.id.lastYear); lastYearButton.bringToFront();
			lastYearButton.setTypeface(Shared.tf[3]);
			lastYearButton.setText(String.valueOf(Integer.valueOf(yearService) - 1));
			if (yearService.equals(currentYear)){
				currentYearButton.setChecked(true);
			} else {
				lastYearButton.setChecked(true);
			}
			currentYearSub = (TextView) board.findViewById(R.id.currentYearSub);
			butsaaltBtn = (RadioButton) board.findViewById(R.id.butsaaltBtn);
			sugalaaBtn = (RadioButton) board.findViewById(R.id.sugalaaBtn);
			newLottoBornLottie = (LottieAnimationView)board.findViewById(R.id.newLottoBornLottie);
			newLottoBornLottie.setAnimation(isLotteryLive == 1 ? "video.json" : "new.json");
			newLottoBornLottie.setVisibility(isLotteryLive == 1 ? View.VISIBLE : View.GONE );
			newLottoBornLottie.setLayoutParams(new LinearLayout.LayoutParams(Helper.dpToPx(72), Helper.dpToPx(24)));
			newLottoBornLottie.setTranslationX(0); newLottoBornLottie.setTranslationY(0);
			newLottoBornLottie.loop(true); newLottoBornLottie.playAnimation();

			setCaption();

			currentYearButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideNewBornLotteryView();
					setupFloatingButtons();

					selectedSeason = currentSeason;
					lastYearButton.setChecked(false);
					currentYearButton.setChecked(true);
					butsaaltBtn.setChecked(false);
					sugalaaBtn.setChecked(false);
					currentYearSub.setVisibility(View.VISIBLE);
					autoReload = false;
					((RelativeLayout) findViewById(R.id.month)).setVisibility(View.GONE);
					selMonth = "0";
					mode = ""; barimtMode = true;
					selectedYear = yearService;
					selectedYearTax = (Integer.parseInt(currentSeason) > 2) ? selectedYear : ("" + (Integer.parseInt(selectedYear) - 1));
					cacheClear();
					command = "reload";
					new TaskExecution().execute();
				}
			});

			lastYearButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideNewBornLotteryView();
					selectedSeason = "4";
					currentYearButton.setChecked(false);
					butsaaltBtn.setChecked(false);
					sugalaaBtn.setChecked(false);
					currentYearSub.setVisibility(View.GONE);
					autoReload = false;
					((RelativeLayout) findViewById(R.id.month)).setVisibility(View.GONE);
					mode = ""; barimtMode = true;
					selectedYear = String.valueOf(Integer.valueOf(yearService) - 1);
					selectedYearTax = (Integer.parseInt(selectedSeason) > 2) ? selectedYear : ("" + (Integer.parseInt(selectedYear) - 1));
					cacheClear();
					command = "reload";
					new TaskExecution().execute();
				}
			});
			butsaaltBtn.bringToFront();
			butsaaltBtn.setTypeface(Shared.tf[3]);
			butsaaltBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					hideNewBornLotteryView();
					lastYearButton.setChecked(false);
					currentYearButton.setChecked(false);
					butsaaltBtn.setChecked(true);
					sugalaaBtn.setChecked(false);
					currentYearSub.setVisibility(View.GONE);
					((RelativeLayout) findViewById(R.id.month)).setVisibility(View.GONE);
					barimtMode = false;
					mode = "promo";
					reload();
				}
			});

			sugalaaBtn.bringToFront();
			sugalaaBtn.setTypeface(Shared.tf[3]);
			sugalaaBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					gotoLotteryView();
				}
			});
			try {
				String tin_msg = getString(R.string.ttd)+":"+tin;
				((TextView)findViewById(R.id.logged)).setText(getString(R.string.hello)+" " + firstName.toUpperCase());
				((TextView)findViewById(R.id.logged)).setTypeface(Shared.tf[3]);
				((TextView) findViewById(R.id.tins)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
				try{
					ClipboardManager myClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData myClip = ClipData.newPlainText("ttd", profile_object.getString("tin"));
					myClipboard.setPrimaryClip(myClip);
							showmsg1("ТТД хуулагдлаа !");
				}catch(Exception er){
				}
				}
				});
					if (tin_msg.length() > 0) {
						((TextView) findViewById(R.id.tins)).setText(tin_msg);
						((TextView)findViewById(R.id.tins)).setTypeface(Shared.tf[3]);
						((TextView)findViewById(R.id.tins)).setVisibility(View.VISIBLE);
					}
				else
				{
				((TextView)findViewById(R.id.tins)).setVisibility(View.GONE);
			}
			} catch (Exception er) {
				
			}
			pane = (LinearLayout) board.findViewById(R.id.pane); pane.removeAllViews();
			barimtList((ViewGroup)LayoutInflater.from(this).inflate(R.layout.barimt_list, null, false));
			pane.addView(barimtuud);

			listPane = (RelativeLayout)board.findViewById(R.id.listPane);
			plusButton = (ImageButton)board.findViewById(R.id.plus_button);
			writeButton = (ImageButton)board.findViewById(R.id.write_button);
			attachButton = (ImageButton)board.findViewById(R.id.attach_button);
			// A receipt's QR read from a picture goes to showQRCode for confirmation.
			attachButton.setOnClickListener(v -> { if (profile == 0) alertAccount(); else pickImage(98); });

			plusButton.setAlpha(1f);
			writeButton.setAlpha(1f);
			writeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (profile == 0) {
							alertAccount();
						} else {
							inputLottery();
						}
					}catch (Exception er){
						er.printStackTrace();
					}
				}
			});
			getDisplaySize();
			setupFloatingButtons();
			texts.put("totalPromtionAmount", (TextView)board.findViewById(R.id.totalPromtionAmount));
			texts.put("totalLotteryAmount", (TextView)board.findViewById(R.id.totalLotteryAmount));
			texts.put("unconfirmedReceiptCount", (TextView)board.findViewById(R.id.unconfirmedReceiptCount));
			texts.put("confirmedReceiptCount", (TextView)board.findViewById(R.id.confirmedReceiptCount));
			TextView confirmedReceiptCountDesc = (TextView)board.findViewById(R.id.confirmedReceiptCountDesc);
			TextView unconfirmedReceiptCountDesc = (TextView)board.findViewById(R.id.unconfirmedReceiptCountDesc);
			confirmedReceiptCountDesc.setTypeface(Shared.tf[2]); unconfirmedReceiptCountDesc.setTypeface(Shared.tf[2]);

			TextView totalLotteryAmountDesc = (TextView)board.findViewById(R.id.totalLotteryAmountDesc);
			TextView totalPromtionAmountDesc = (TextView)board.findViewById(R.id.totalPromtionAmountDesc);
			totalLotteryAmountDesc.setTypeface(Shared.tf[2]); 	totalPromtionAmountDesc.setTypeface(Shared.tf[2]);
			texts.put("totalLotteryAmountDesc", totalLotteryAmountDesc);
			texts.put("totalPromtionAmountDesc", totalPromtionAmountDesc);
			texts.put("confirmedReceiptCountDesc", confirmedReceiptCountDesc);
			texts.put("unconfirmedReceiptCountDesc", unconfirmedReceiptCountDesc);
			// The questionnaire status that ovidCheck() fills after reload.
			ovidRd2 = board.findViewById(R.id.ovidRd2); ovidRd3 = board.findViewById(R.id.ovidRd3);
			texts.put("lastDate", (TextView)board.findViewById(R.id.lastDate));
			texts.put("ovidUsers", (TextView)board.findViewById(R.id.ovidUsers));
			try{
				if (isLotteryLive == 1 || prizedPeriodId > 0) {
					gotoLotteryView();
				}
				else {
					command = "reload";
					new TaskExecution().execute();
				}
			}catch (Exception er){
			}
			Shared.handle = "home";
		}
	}
	public void setupFloatingButtons(){

		RelativeLayout.LayoutParams plusButtonLayoutParams = (RelativeLayout.LayoutParams)plusButton.getLayoutParams();
		RelativeLayout.LayoutParams writeButtonLayoutParams = (RelativeLayout.LayoutParams)writeButton.getLayoutParams();
		plusButton.setLongClickable(true); writeButton.setLongClickable(true);
		plusButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				int width = listPane.getMeasuredWidth();
				int height = listPane.getMeasuredHeight();
				plusButton.setAlpha(1f);
				plusButton.setOnTouchListener(new MovingObject(plusButton, getApplicationContext(), width, height));
				return true;
			}
		});
		writeButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				int width = listPane.getMeasuredWidth();
				int height = listPane.getMeasuredHeight();
				writeButton.setAlpha(1f);
				writeButton.setOnTouchListener(new MovingObject(writeButton, getApplicationContext(), width, height));
				return true;
			}
		});
		listPane.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override public void onGlobalLayout() {
				int width = listPane.getMeasuredWidth();
				int height = listPane.getMeasuredHeight();
				listPane.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				// Restore the saved button positions, or place them at the bottom right
				SharedPreferences pref = getApplicationContext().getSharedPreferences("com.app.ebarimt", MODE_PRIVATE);
				String xyplus = pref.getString("xyplus", "");
				String xywrite = pref.getString("xywrite", "");
				if (xyplus.length() > 0){
					String[] xyplus_array = xyplus.split(",");
					plusButtonLayoutParams.leftMargin = Integer.parseInt(xyplus_array[0]);
					plusButtonLayoutParams.topMargin = Integer.parseInt(xyplus_array[1]);
				}
				else{
					plusButtonLayoutParams.leftMargin = Shared.width - Helper.dpToPx(60);
					plusButtonLayoutParams.topMargin = height - Helper.dpToPx(55);
				}
				plusButton.setLayoutParams(plusButtonLayoutParams);

				if (xywrite.length() > 0){
					String[] xywrite_array = xywrite.split(",");
					writeButtonLayoutParams.leftMargin = Integer.parseInt(xywrite_array[0]);
					writeButtonLayoutParams.topMargin = Integer.parseInt(xywrite_array[1]);
				}
				else{
					writeButtonLayoutParams.leftMargin = Shared.width - Helper.dpToPx(120);
					writeButtonLayoutParams.topMargin = height - Helper.dpToPx(55);
				}
				writeButton.setLayoutParams(writeButtonLayoutParams);
			}
		});
		plusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Shared.cameraMode = 1;
					if (profile == 0) {
						alertAccount();
					} else {
						Shared.cameraMode = 1;
						scanQR(null);
					}
				}catch (Exception er){
					er.printStackTrace();
				}
			}
		});
	}

	public void checkMsg(){
		try {
			String msg = sugalaa_object.getString("announcement");
			if (msg != null && msg.length() > 4) {
				final String alink = sugalaa_object.getString("alink");
				SharedPreferences pref = getSharedPreferences("com.app.ebarimt", MODE_PRIVATE);
				if (!pref.getString("message", "").equals(msg)) {
					SharedPreferences.Editor editor = getSharedPreferences("com.app.ebarimt", MODE_PRIVATE).edit();
					editor.putString("message", msg);
					editor.commit();
					// A new announcement is shown once; its link opens from the dialog's button.
					infoDialog("Мэдэгдэл", msg, alink);
				}
			}
		}catch(Exception err){
		}
	}
	public void loginCheck(){
		if ( loginStart ) return;
		loginStart = true;
		login_name = user_name.getText().toString().trim();
		pass_value = password.getText().toString().trim();
		if (isAuth) {
			SharedPreferences pref = getSharedPreferences("com.app.ebarimt", MODE_PRIVATE);
			login_name = pref.getString("loginname", "");
			pass_value = pref.getString("password", "");
			isAuth = false;
		}
		SharedPreferences prefs = getSharedPreferences("com.app.ebarimt", MODE_PRIVATE);
		isFinger = prefs.getBoolean("finger", false);
		
		if (pass_value.length() == 0 && isFinger) {
			
			// The fingerprint's success calls loginCheck again, which must get past the guard.
			loginStart = false;
			startFingerPrint();
		}
		else{
			
			command = "login";
			new TaskExecution().execute();
		}
	}
	@Override
	public void onClick(View view) {
		Object tag = view.getTag();
		if (tag != null) {
			if (tag.equals("login")) {
				loginCheck();
			}
			if (tag.equals("finger")) {
				startFingerPrint();
			}
			if (tag.equals("by_qr_code")) {
				try {
					
					Shared.cameraMode = 1;
					if (!is_profile_ok(profile_object)) {
						alertAccount();
					} else {
						Shared.cameraMode = 1; scanQR(null);
					}
				}catch (Exception er){
					er.printStackTrace();
				}
			}
			if (tag.equals("by_auto")) {
				showHyalbarBurtgel();
			}
			if (tag.equals("by_gomdol")) {
				pass = true; compLotteryNo="";
				showComplain(null);
			}
			if (tag.equals("by_lottery")) {
				try {
					if (!is_profile_ok(profile_object)) {
						alertAccount();
					} else {
						inputLottery();
					}
				}catch(Exception er){
					er.printStackTrace();
				}
			}
			if (tag.equals("by_tax")) {
				showTax();
			}
			if (tag.equals("show_account")) {
				try {
					profileCall();
				}catch(Exception er){}
				showStateDialog();
			}
			if (tag.equals("back")) {
				layerHide();
			}
			if (tag.equals("exit")) {
				exitDialog();
			}
			if (tag.equals("menu")) {
				rightMenu();
			}
			if (tag.equals("register")) {
				register();
			}
		}
	}

	private void startFingerPrint() {
		 try {
	                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	                    DeviceHelper.startFingerPrint(MainActivity.this, new Callback<Boolean>() {
	                        @Override
	                        public void callback(Boolean data) {
	                            if (data) {
	                                isAuth = true;
	                                loginCheck();
				    }
	                        }
	                    });
	                }
	            }catch (Exception er){
	            }
    }

	private void cancelFingerPrint() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			DeviceHelper.cancelFingerPrint();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		if (Shared.handle.equals("home")) {
				sugalaaHide();
		}
		return true;
	}

	@Override
	public void onMapReady(final GoogleMap googleMap) {
		try {
			if (gomdol_map == true) {
				this.googleMap = googleMap;

				this.markerComp = new LatLng(47.91918, 106.917929);
				googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(markerComp, 12.0f));
				googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				googleMap.addMarker(new MarkerOptions().position(markerComp).title("")
						.snippet("Бизнес эрхлэгчийн байршил")
						.icon(BitmapDescriptorFactory
								.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE))
				);
				// Keep the marker at the camera centre after each move
				googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
					@Override
					public void onCameraIdle() {
						MainActivity.this.googleMap.clear();
						markerComp = new LatLng(MainActivity.this.googleMap.getCameraPosition().target.latitude, MainActivity.this.googleMap.getCameraPosition().target.longitude);
						googleMap
								.addMarker(new MarkerOptions().position(markerComp).title("")
										.snippet("Бизнес эрхлэгчийн байршил")
										.icon(BitmapDescriptorFactory
												.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE))
								);
					}
				});
				requestMap();
			}
		}catch (Exception er){er.printStackTrace();}
	}

    @Override
    public void showWebDialog(String url, String title) {
        // This tests the boolean field named dialog, not the local Dialog declared below. While
        // that flag is set, no dialog is built. From the next line on, the name means the local
        // Dialog for the rest of the method.
        if (dialog) return;
        layerShow();
        final Dialog dialog = new Dialog(MainActivity.this, R.style.CustomDialog) {
            // Returning true consumes every touch that reaches the dialog itself. Together with
            // setCanceledOnTouchOutside(false), a tap outside the content never closes it.
            public boolean onTouchEvent(MotionEvent event) {
                return true;
            }
        };

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                layerHide();
            }
        });

        // requestWindowFeature must come before setContentView, or Android throws. setLayout then
        // sizes the window from the width and height fields.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.wb_dialog);
        dialog.getWindow().setLayout(width, height);

        ((TextView) dialog.findViewById(R.id.wb_title)).setTypeface(Shared.tf[2]);
        ((TextView) dialog.findViewById(R.id.wb_title)).setText("Ундшиж байна түр хүлээнэ үү ...");

        LinearLayout dialog_bg = (LinearLayout) dialog.findViewById(R.id.dialog_bg);
        dialog_bg.setOnTouchListener(new OnSwipeTouchListener(MainActivity.this) {
            // layerHide() also runs from the dismiss listener, so this path calls it twice. Swipe
            // left relies on the listener alone.
            public void onSwipeRight() {
                layerHide();
                dialog.dismiss();
            }

            public void onSwipeLeft() {
                dialog.dismiss();
            }
        });

        ImageView backDash = (ImageView) dialog.findViewById(R.id.backDash);
        backDash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layerHide();
                dialog.dismiss();
            }
        });

        final WebView web = (WebView) dialog.findViewById(R.id.web);
        web.getSettings().setLoadWithOverviewMode(true);
        web.getSettings().setUseWideViewPort(true);

        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links are loaded inside this same WebView. Returning true stops the system from
                // handing them to another app.
                view.loadUrl(url);
                return true;
            }

            // Every finished page, including followed links, replaces the waiting text with the
            // given title.
            @Override
            public void onPageFinished(WebView view, String url) {
                ((TextView) dialog.findViewById(R.id.wb_title)).setText(title);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // the default handling cancels the load
                super.onReceivedSslError(view, handler, error);
            }
        });

        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setDomStorageEnabled(true);
        web.getSettings().setDatabaseEnabled(true);
        web.getSettings().setBuiltInZoomControls(true);
        web.getSettings().setSupportZoom(true);
        web.getSettings().setGeolocationEnabled(true);
        web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        web.loadUrl(url);

        web.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
            }

            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Location is granted only to the site of the page this dialog opened; a site that a
                // followed link leads to is refused. Passing false for retain means the answer is
                // not stored, so the prompt is answered again on each request.
                Uri page = Uri.parse(url), asker = Uri.parse(origin);
                callback.invoke(origin, asker.getAuthority() != null && asker.getAuthority().equals(page.getAuthority())
                        && asker.getScheme().equals(page.getScheme()), false);
            }
        });
        // The back key closes the dialog, but taps outside it do not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        Log.d("d", "url = " + url);
        dialog.show();
    }

    @Override
    public void showImgDialog(String url, String title) {
        if (dialog) return;
        layerShow();
        final Dialog dialog = new Dialog(MainActivity.this, R.style.CustomDialog) {
            public boolean onTouchEvent(MotionEvent event) {
                return true;
            }
        };

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                layerHide();
            }
        });

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.img_dialog);
        dialog.getWindow().setLayout(width, height);

        ((TextView) dialog.findViewById(R.id.wb_title)).setTypeface(Shared.tf[2]);
        ((TextView) dialog.findViewById(R.id.wb_title)).setText("");

        LinearLayout dialog_bg = (LinearLayout) dialog.findViewById(R.id.dialog_bg);
        dialog_bg.setOnTouchListener(new OnSwipeTouchListener(MainActivity.this) {
            public void onSwipeRight() {
                layerHide();
                dialog.dismiss();
            }

            public void onSwipeLeft() {
                dialog.dismiss();
            }
        });

        ImageView backDash = (ImageView) dialog.findViewById(R.id.backDash);
        backDash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layerHide();
                dialog.dismiss();
            }
        });

        ImageView image = (ImageView) dialog.findViewById(R.id.img);
        new DownloadImageTask(image).execute(url);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void showNewsDialog() {
        if (dialog) return;
        final Dialog dialog = new Dialog(MainActivity.this, R.style.CustomDialog2) {
            public boolean onTouchEvent(MotionEvent event) {
                return true;
            }
        };

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                layerHide();
            }
        });

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.nw_dialog);
        dialog.getWindow().setLayout(width, height);
        LinearLayout dialog_bg = (LinearLayout) dialog.findViewById(R.id.dialog_bg);
        dialog_bg.setOnTouchListener(new OnSwipeTouchListener(MainActivity.this) {
            public void onSwipeRight() {
                layerHide();
                dialog.dismiss();
            }

            public void onSwipeLeft() {
                layerHide();
                dialog.dismiss();
            }
        });

        LinearLayout nw_right = (LinearLayout) dialog.findViewById(R.id.nw_right);
        nw_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layerHide();
                dialog.dismiss();
            }
        });

        ((TextView) dialog.findViewById(R.id.nw_title)).setTypeface(Shared.tf[2]);
        ListView list = (ListView) dialog.findViewById(R.id.list);

        Collection collection = new Collection();
        // If "messages" is missing or an element is not an object, the list keeps the items added
        // before the failure. An absent array gives an empty list.
        try {
            JSONArray news = messageService.getJSONArray("messages");
            for (int i = 0; i < news.length(); i++) {
                collection.addCollection((JSONObject) news.get(i));
            }
        } catch (Exception e) {
        }
        list.setAdapter(new NewsAdapter(MainActivity.this, R.layout.news, collection));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // This relies on each row view carrying its JSONObject as the tag. A different
                    // tag, or a failure inside showMessage, is swallowed and the tap does nothing.
                    showMessage((JSONObject) view.getTag());
                } catch (Exception ex) {
                }

            }
        });

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void showDashDialog() {
        if (dialog) return;
        dialogDismiss.sendEmptyMessage(100);
        final Dialog dialog = new Dialog(MainActivity.this, R.style.CustomDialog1) {
            public boolean onTouchEvent(MotionEvent event) {
                return true;
            }
        };
        showOverlay(dialog);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                hideOverlay();
                // barimtuud may not exist yet, so it is only re-laid out when present.
                if (barimtuud != null) barimtuud.requestLayout();
            }
        });

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dash_dialog);
        // The dash dialog always spans the full screen height.
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT);

        LinearLayout overlay = (LinearLayout) dialog.findViewById(R.id.overlay);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                hideOverlay();
            }
        });

        LinearLayout charter = (LinearLayout) dialog.findViewById(R.id.charter);
        charter.removeAllViews();
        try {
            // The array is copied through toString() and parsed again, so appending the synthetic
            // current entry does not change the list held in barimtObject.
            JSONArray promotions = new JSONArray(barimtObject.getJSONArray("promotionListDTO").toString());
            // This synthetic entry has periodId -1. It stands for the running total, gets the
            // bar_clear_item layout, and is labelled as active instead of with a period.
            JSONObject current = new JSONObject();
            current.put("periodId", -1);
            current.put("promoAmt", barimtObject.getDouble("totalPromtionAmount"));
            promotions.put(current);
            // chart shows at most the last four periods plus the current amount
            int first = promotions.length() >= 5 ? (promotions.length() - 4) : 0;
            // The maximum is taken only over the drawn entries, so the bars are scaled against the
            // visible window.
            double max = 0.0;
            // Only the last four entries are drawn, and the final one is always the synthetic one.
            // With 7 entries the loop starts at 3 and draws entries 3 to 6. With fewer than 5
            // entries, all of them are drawn.
            for (int i = first; i < promotions.length(); i++) {
                JSONObject j = (JSONObject) (promotions.get(i));
                if (max < j.getDouble("promoAmt")) max = j.getDouble("promoAmt");
            }
            for (int i = first; i < promotions.length(); i++) {
                JSONObject entry = (JSONObject) (promotions.get(i));
                collection.addCollection(entry);
                View v = getLayoutInflater().inflate(entry.getInt("periodId") == -1 ? R.layout.bar_clear_item : R.layout.bar_item, null);
                LinearLayout itemer = (LinearLayout) v.findViewById(R.id.itemer);
                TableRow.LayoutParams lparam = new TableRow.LayoutParams(0, Helper.dpToPx(150 + 20));
                // Width 0 with weight 1 splits the row evenly between however many bars are drawn.
                lparam.weight = 1;
                itemer.setLayoutParams(lparam);

                LinearLayout chart = (LinearLayout) v.findViewById(R.id.chart);
                int w = Helper.dpToPx(24);
                // The bar height in dp equals its percent of the largest drawn amount, so the
                // tallest bar is 100 dp. For example, 30000 against a maximum of 120000 gives 25,
                // which is 25 dp.
                int percent = (int) (entry.getDouble("promoAmt") * 100.0 / max);
                chart.setLayoutParams(new TableRow.LayoutParams(w, Helper.dpToPx(percent)));

                TextView text1 = (TextView) v.findViewById(R.id.text1);
                text1.setText(Shared.priceWithoutDecimal(entry.getDouble("promoAmt")) + " ₮");
                text1.setTypeface(Shared.tf[2]);
                TextView text2 = (TextView) v.findViewById(R.id.text2);
                if (entry.getInt("periodId") == -1) {
                    text2.setText("(" + getString(R.string.active) + ")");
                } else {
                    // Ids below 5 show a single number in parentheses: id 3 gives "(2018)". Ids of
                    // 5 and above are quarters, four to a year: id 7 gives (2/4)+2020 and 7%4,
                    // which is "2020-3", id 8 gives "2020-4" and id 9 gives "2021-1".
                    text2.setText("(" + (entry.getInt("periodId") + 2015) + ")");
                    if (entry.getInt("periodId") >= 5) {
                        text2.setText((((entry.getInt("periodId") - 5) / 4) + 2020) + "-" + (((entry.getInt("periodId") % 4)) == 0 ? 4 : (entry.getInt("periodId") % 4)));
                    }
                }
                text2.setTypeface(Shared.tf[2]);
                charter.addView(v);
            }
        } catch (Exception ex) {
        }

        LinearLayout dialog_bg = (LinearLayout) dialog.findViewById(R.id.dialog_bg);
        dialog_bg.setOnTouchListener(new OnSwipeTouchListener(MainActivity.this) {
            public void onSwipeBottom() {
                dialog.dismiss();
                hideOverlay();
            }
        });

        // These views belong to this dialog instance, so entries stored here point at a new set of
        // views on every opening.
        texts.put("house", (TextView) dialog.findViewById(R.id.house));
        texts.put("car", (TextView) dialog.findViewById(R.id.car));
        texts.put("food", (TextView) dialog.findViewById(R.id.food));
        texts.put("household", (TextView) dialog.findViewById(R.id.household));
        texts.put("communication", (TextView) dialog.findViewById(R.id.communication));
        texts.put("picnic", (TextView) dialog.findViewById(R.id.picnic));
        texts.put("edu", (TextView) dialog.findViewById(R.id.edu));
        texts.put("health", (TextView) dialog.findViewById(R.id.health));

        ((TextView) dialog.findViewById(R.id.status1)).setTypeface(Shared.tf[2]);
        ((TextView) dialog.findViewById(R.id.status2)).setTypeface(Shared.tf[2]);
        ((TextView) dialog.findViewById(R.id.status3)).setTypeface(Shared.tf[2]);
        ((TextView) dialog.findViewById(R.id.status4)).setTypeface(Shared.tf[2]);
        ((TextView) dialog.findViewById(R.id.status5)).setTypeface(Shared.tf[2]);
        ((TextView) dialog.findViewById(R.id.status6)).setTypeface(Shared.tf[2]);
        ((TextView) dialog.findViewById(R.id.status7)).setTypeface(Shared.tf[2]);
        ((TextView) dialog.findViewById(R.id.status8)).setTypeface(Shared.tf[2]);

        ((TextView) dialog.findViewById(R.id.barimtang)).setTypeface(Shared.tf[2]);
        ((TextView) dialog.findViewById(R.id.barimttur)).setTypeface(Shared.tf[2]);

        try {
            JSONArray list = barimtObject.getJSONArray("mobileTempReceiptDTOList");
            // Statuses other than 1, 3, 4, 6, 9 and 11 are not counted. A missing or non-integer
            // receipt_status in any entry ends the block before any label is set. The labels then
            // keep their layout text.
            int registerd = 0, register = 0, error = 0, put = 0, putting = 0, ded = 0;
            for (int i = 0; i < list.length(); i++) {
                JSONObject j = list.getJSONObject(i);
                if (j.getInt("receipt_status") == 1)
                    register++;
                if (j.getInt("receipt_status") == 3) registerd++;
                if (j.getInt("receipt_status") == 4) error++;
                if (j.getInt("receipt_status") == 6) put++;
                if (j.getInt("receipt_status") == 9) ded++;
                if (j.getInt("receipt_status") == 11) putting++;
            }

            ((TextView) dialog.findViewById(R.id.status1)).setText("" + (barimtObject.getInt("confirmedReceiptCount") + barimtObject.getInt("unconfirmedReceiptCount")));
            ((TextView) dialog.findViewById(R.id.status2)).setText("" + barimtObject.getInt("confirmedReceiptCount"));
            ((TextView) dialog.findViewById(R.id.status3)).setText("" + register);
            ((TextView) dialog.findViewById(R.id.status4)).setText("" + registerd);

            ((TextView) dialog.findViewById(R.id.status8)).setText("" + ded);

            ((TextView) dialog.findViewById(R.id.status5)).setText("" + error);
            ((TextView) dialog.findViewById(R.id.status6)).setText("" + putting);
            ((TextView) dialog.findViewById(R.id.status7)).setText("" + put);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // These are fields, not locals. They refer to this dialog's views until the dash dialog is
        // opened again.
        byQr = (TextView) dialog.findViewById(R.id.byQr);
        byQr.setTypeface(Shared.tf[2]);
        byHy = (TextView) dialog.findViewById(R.id.byHy);
        byHy.setTypeface(Shared.tf[2]);
        bySms = (TextView) dialog.findViewById(R.id.bySms);
        bySms.setTypeface(Shared.tf[2]);
        byHandle = (TextView) dialog.findViewById(R.id.byHandle);
        byHandle.setTypeface(Shared.tf[2]);

        callCategory();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        showOverlay(dialog);
        dialog.show();

        // The task starts after show(), so the dialog is already visible while it runs.
        command = "source_type";
        new TaskExecution().execute();
    }

    public void inputLottery() {
        if (dialog) return;
        final Dialog dialog = new Dialog(MainActivity.this, R.style.CustomDialog1) {
            public boolean onTouchEvent(MotionEvent event) {
                return true;
            }
        };
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                hideOverlay();
            }
        });

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.input_lottery);
        dialog.getWindow().setLayout(width, height);

        LinearLayout dialog_bg = (LinearLayout) dialog.findViewById(R.id.dialog_bg);
        dialog_bg.setOnTouchListener(new OnSwipeTouchListener(MainActivity.this) {
            public void onSwipeRight() {
                hideOverlay();
                dialog.dismiss();
            }

            public void onSwipeLeft() {
                dialog.dismiss();
            }
        });

        showOverlay(dialog);

        ((TextView) dialog.findViewById(R.id.input_lot_title)).setTypeface(Shared.tf[3]);
        ((TextView) dialog.findViewById(R.id.input_lot_descr)).setTypeface(Shared.tf[2]);
        final EditText lottery_no = (EditText) dialog.findViewById(R.id.lottery_no);
        lottery_no.setAllCaps(true);
        final EditText amount = (EditText) dialog.findViewById(R.id.amount);
        final EditText ddtd1 = (EditText) dialog.findViewById(R.id.ddtd1);
        ((TextView) dialog.findViewById(R.id.toggleTitle)).setTypeface(Shared.tf[2]);
        lottery_no.setTypeface(Shared.tf[4]);
        lottery_no.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // At two characters the keyboard switches to digits. Below two it returns to text.
                // The first two characters can therefore be letters and the rest are typed as
                // numbers.
                if (lottery_no.getText().length() == 2) {
                    lottery_no.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                if (lottery_no.getText().length() < 2) {
                    lottery_no.setInputType(InputType.TYPE_CLASS_TEXT);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String yourText = s.toString();
                // setText() fires this watcher again. The second pass sees text that is already
                // upper case and stops, so there is no loop. setSelection puts the cursor back at
                // the end after setText.
                if (!yourText.equals(yourText.toUpperCase())) {
                    yourText = yourText.toUpperCase();
                    lottery_no.setText(yourText);
                    lottery_no.setSelection(lottery_no.length());
                }
            }
        });
        amount.setTypeface(Shared.tf[2]);
        ddtd1.setTypeface(Shared.tf[2]);
        final ToggleButton onoff = (ToggleButton) dialog.findViewById(R.id.toggle);
        onoff.setTypeface(Shared.tf[4]);
        onoff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching mode clears the field so a number typed in one format is never sent as
                // the other.
                if (onoff.isChecked()) {
                    lottery_no.setText("");
                    lottery_no.setHint("ДДТД");
                    lottery_no.setInputType(InputType.TYPE_CLASS_NUMBER);
                    onoff.setBackgroundDrawable(getResources().getDrawable(R.drawable.on));
                } else {
                    lottery_no.setText("");
                    lottery_no.setHint("Сугалааны №");
                    lottery_no.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_CLASS_TEXT);
                    onoff.setBackgroundDrawable(getResources().getDrawable(R.drawable.off));
                }
            }
        });

        Button ok = (Button) dialog.findViewById(R.id.ok);
        ok.setTypeface(Shared.tf[3]);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String temp_lotteryNo = lottery_no.getText().toString().toUpperCase().trim();
                    // In lottery mode the trimmed text must be exactly 10 characters. Spaces
                    // inside it count toward the 10, because they are removed only after this
                    // check.
                    if (!onoff.isChecked() && temp_lotteryNo.length() != 10) {
                        Toast.makeText(MainActivity.this, "Сугалааны дугаар буруу байна !", Toast.LENGTH_LONG).show();
                        return;
                    }
                    temp_lotteryNo = temp_lotteryNo.replaceAll(" ", "");
                    if (onoff.isChecked() == false) {
                        // The first press on a number that isPrized accepts only reveals ddtd1 and
                        // stops. Once ddtd1 is visible, the next press goes on to send.
                        if (isPrized(temp_lotteryNo) && ddtd1.getVisibility() == View.GONE) {
                            ddtd1.setVisibility(View.VISIBLE);
                            ddtd1.setSelectAllOnFocus(true);
                            ddtd1.setBackgroundDrawable(getResources().getDrawable(R.drawable.input_text_error));
                            return;
                        }
                    } else {
                        // In DDTD mode the raw text, untrimmed and with spaces, must have at least
                        // 20 characters.
                        if (lottery_no.getText().toString().length() < 20) {
                            Toast.makeText(MainActivity.this, "ДДТ-ийн дугаар дутуу байна !", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    // A fresh object is built on each press. In ДДТД mode only ddtd is set; a
                    // lottery number goes with the ДДТД typed into ddtd1 for a prized number.
                    send_value = new JSONObject();
                    send_value.put("access_token", access_token);
                    if (onoff.isChecked() == false) {
                        send_value.put("lottery_number", temp_lotteryNo);
                        send_value.put("ddtd", ddtd1.getText().toString().replaceAll(" ", ""));
                    } else {
                        send_value.put("lottery_number", "");
                        send_value.put("ddtd", temp_lotteryNo);
                    }
                    // An empty or non-numeric amount throws here, and the catch below keeps the
                    // dialog open with a message.
                    send_value.put("total_amount", Double.parseDouble(amount.getText().toString()));
                } catch (NumberFormatException e) {
                    Toast.makeText(MainActivity.this, "Худалдан авалтын дүн хоосон байна !", Toast.LENGTH_LONG).show();
                    return;
                } catch (Exception e) {
                }
                // The dialog closes before the request starts.
                layerHide();
                dialog.dismiss();
                // The command is chosen from the toggle state at the time of the press. It must be
                // set before execute() because it is assigned just before the task starts.
                if (onoff.isChecked()) {
                    command = "send_ddtd";
                    new TaskExecution().execute();
                } else {
                    command = "send_lottery";
                    new TaskExecution().execute();
                }
            }
        });

        Button back = (Button) dialog.findViewById(R.id.back);
        back.setTypeface(Shared.tf[3]);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideOverlay();
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

	/**
	 * A number counts as prized when its trimmed text ends with any comma-separated entry of
	 * Shared.prized. A list with no comma never matches, and neither does a number under 8
	 * characters, measured before trimming. With entries "123,45", "XY12345645" matches because it
	 * ends with "45".
	 */
	public boolean isPrized(String lotteryNumber) {
		if (Shared.prized == null || Shared.prized.length() == 0 || Shared.prized.indexOf(",") == -1
				|| lotteryNumber.length() < 8)
			return false;

		String[] array = Shared.prized.split(",");
		String ln = lotteryNumber.trim();
		for (int i = 0; i < array.length; i++) {
			if (ln.endsWith(array[i])) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Turns both Java null and the literal text "null" into an empty string, so a JSON null never
	 * shows up as the word "null" in a field.
	 */
	public String isnull(String str) {
		return (str == null || "null".equals(str)) ? "" : str;
	}

	@Override
	public void showAccount() {
		if (dialog) {
			return;
		}
		dialogDismiss.sendEmptyMessage(100);
		// Consumes touches that no child view handles, so taps on the dialog body do nothing.
		// Swipes still reach dialog_bg through its own listener.
		final Dialog dialog = new Dialog(MainActivity.this, R.style.CustomDialog1) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				return true;
			}
		};

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				hideOverlay();
				layerHide();
			}
		});

		// This replaces the listener set just above. A Dialog keeps only one dismiss listener, so
		// this one is what runs on every dismiss path.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				layerHide();
				hideOverlay();
			}
		});
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.account);
		dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		LinearLayout dlg = (LinearLayout) dialog.findViewById(R.id.dialog_bg);
		dlg.setOnTouchListener(new OnSwipeTouchListener(MainActivity.this) {
			@Override
			public void onSwipeRight() {
				hideOverlay();
				dialog.dismiss();
			}

			@Override
			public void onSwipeLeft() {
				dialog.dismiss();
			}
		});
		// If a required profile key is missing, getString throws and the rest of the form setup is
		// skipped. The back and exit buttons below are still wired because they sit outside this
		// try.
		try {
			isProgressFinish = true;
			progress = (ProgressBar) dialog.findViewById(R.id.lottery_progress);
			progress.setBackgroundColor(Color.GREEN);
			progress.setProgressTintList(ColorStateList.valueOf(Color.RED));
			progress.setProgress(15);
			progress.setVisibility(View.INVISIBLE);
			lotteryOtp = (TextView) dialog.findViewById(R.id.lottery_otp);

			profile_check();

			try {
				// Either flag being 1 marks the user as foreign. If a key is missing, the
				// exception leaves foreign at its earlier value.
				foreign = profile_object.getInt("foreign") == 1 || (profile_object.getInt("isTaxFree") == 1);
			} catch (Exception ex) {
			}

			final EditText lname = (EditText) dialog.findViewById(R.id.login_name);
			// Removing the key listener makes the login name read-only while it stays visible.
			lname.setKeyListener(null);
			lname.setTypeface(Shared.tf[2]);
			if (profile_object.has("loginName") && !profile_object.isNull("loginName")) {
				lname.setVisibility(View.VISIBLE);
				lname.setText(profile_object.getString("loginName"));
			} else
				lname.setVisibility(View.GONE);

			final EditText firstname = (EditText) dialog.findViewById(R.id.firstname);
			// Only firstname tolerates a missing key here. The other fields call getString
			// directly and drop into the outer catch.
			firstname.setText((profile_object.isNull("firstname")) ? "" : isnull(profile_object.getString("firstname")));
			firstname.setTypeface(Shared.tf[2]);
			// Foreign users get no error marking at load. While typing, they are checked with
			// isForeignName (Cyrillic or Latin) instead of isName.
			if (foreign) {
				firstname.setBackgroundDrawable(getResources().getDrawable(R.drawable.input_text));
			} else {
				firstname.setBackgroundDrawable((isName(
						(!profile_object.isNull("firstname")) ? profile_object.getString("firstname") : ""))
								? getResources().getDrawable(R.drawable.input_text)
								: getResources().getDrawable(R.drawable.input_text_error));

			}
			firstname.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence sequence, int i, int b, int c) {
					// foreign is read on every keystroke, so toggling the checkbox changes the
					// rule for later edits but does not recolour text already entered.
					if (foreign) {
						if (!isForeignName(sequence.toString())) {
							showmsg("Зөвхөн кирилл, латин үсгээр бичихийг анхаарна уу !");
						}
						firstname.setBackgroundDrawable(isForeignName(sequence.toString())
								? getResources().getDrawable(R.drawable.input_text)
								: getResources().getDrawable(R.drawable.input_text_error));
					} else {
						if (!isName(sequence.toString())) {
							showmsg("Зөвхөн кирилл үсгээр бичихийг анхаарна уу !");
						}
						firstname.setBackgroundDrawable(isName(sequence.toString())
								? getResources().getDrawable(R.drawable.input_text)
								: getResources().getDrawable(R.drawable.input_text_error));
					}

				}

				@Override
				public void beforeTextChanged(CharSequence sequence, int i, int b, int c) {

				}

				@Override
				public void afterTextChanged(Editable sequence) {

				}
			});

			final EditText surname = (EditText) dialog.findViewById(R.id.lastname);
			surname.setText(isnull(profile_object.getString("lastname")));
			surname.setTypeface(Shared.tf[2]);
			if (foreign) {
				surname.setBackgroundDrawable(getResources().getDrawable(R.drawable.input_text));
			} else {
				surname.setBackgroundDrawable(isName(profile_object.getString("lastname"))
						? getResources().getDrawable(R.drawable.input_text)
						: getResources().getDrawable(R.drawable.input_text_error));
			}
			surname.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence sequence, int i, int b, int c) {
					if (foreign) {
						if (!isForeignName(sequence.toString())) {
							showmsg("Зөвхөн кирилл, латин үсгээр бичихийг анхаарна уу !");
						}
						surname.setBackgroundDrawable(isForeignName(sequence.toString())
								? getResources().getDrawable(R.drawable.input_text)
								: getResources().getDrawable(R.drawable.input_text_error));
					} else {
						if (!isName(sequence.toString())) {
							showmsg("Зөвхөн кирилл үсгээр бичихийг анхаарна уу !");
						}
						surname.setBackgroundDrawable(isName(sequence.toString())
								? getResources().getDrawable(R.drawable.input_text)
								: getResources().getDrawable(R.drawable.input_text_error));
					}
				}

				@Override
				public void beforeTextChanged(CharSequence sequence, int i, int b, int c) {

				}

				@Override
				public void afterTextChanged(Editable sequence) {

				}
			});

			final EditText register = (EditText) dialog.findViewById(R.id.register);
			register.setText(isnull(profile_object.getString("regno")));
			register.setTypeface(Shared.tf[2]);
			if (foreign) {
				register.setBackgroundDrawable(getResources().getDrawable(R.drawable.input_text));
			} else {
				register.setBackgroundDrawable(isregisterNo(profile_object.getString("regno"))
						? getResources().getDrawable(R.drawable.input_text)
						: getResources().getDrawable(R.drawable.input_text_error));
			}
			// A register number that is already stored is locked and cannot be edited.
			if (register.getText() != null && register.getText().toString().length() > 0) {
				register.setEnabled(false);
			}
			register.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence sequence, int i, int b, int c) {
					// Foreign users get no register validation while typing.
					if (!foreign) {
						if (!isregisterNo(sequence.toString())) {
							showmsg("Зөвхөн кирилл үсэг, тоо оролцуулан бичихийг анхаарна уу !");
						}
						register.setBackgroundDrawable(isregisterNo(sequence.toString())
								? getResources().getDrawable(R.drawable.input_text)
								: getResources().getDrawable(R.drawable.input_text_error));
					}
				}

				@Override
				public void beforeTextChanged(CharSequence sequence, int i, int b, int c) {

				}

				@Override
				public void afterTextChanged(Editable sequence) {

				}
			});

			final Spinner bankname = (Spinner) dialog.findViewById(R.id.bank);
			bankname.setBackgroundDrawable(isBankId(profile_object.getString("bankId"))
					? getResources().getDrawable(R.drawable.input_text)
					: getResources().getDrawable(R.drawable.input_text_error));
			bankname.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					// Any non-empty selection clears the error background. The initial colour
					// comes from bankId, not from the selected item.
					if (bankname.getSelectedItem().toString().length() > 0) {
						bankname.setBackgroundDrawable(getResources().getDrawable(R.drawable.input_text));
					}
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item,
					getResources().getStringArray(R.array.banks)) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					((TextView) view).setTypeface(Shared.tf[2]);
					return view;
				}

				@Override
				public View getDropDownView(int position, View convertView, ViewGroup parent) {
					View view = super.getDropDownView(position, convertView, parent);
					((TextView) view).setTypeface(Shared.tf[2]);
					return view;
				}
			};
			bankname.setAdapter(adapter);
			bankname.setSelection(
					((ArrayAdapter<String>) bankname.getAdapter()).getPosition(profile_object.getString("bankName")));

			final EditText account_no = (EditText) dialog.findViewById(R.id.account_no);
			account_no.setText(isnull(profile_object.getString("accNumber")));
			account_no.setTypeface(Shared.tf[2]);
			// At load, the account is also shown as valid when isdoubleAccount() is true. The
			// watcher below checks only isaccountNumber.
			account_no.setBackgroundDrawable(
					(isaccountNumber(profile_object.getString("accNumber")) || isdoubleAccount())
							? getResources().getDrawable(R.drawable.input_text)
							: getResources().getDrawable(R.drawable.input_text_error));
			account_no.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence sequence, int i, int b, int c) {
					if (!isaccountNumber(sequence.toString())) {
						showmsg(
								"Зөвхөн тоо оролцуулан бичихийг анхаарна уу ! Банкны үнэн зөв данс байх ёстой. 9-12 оронтой тоо байна.");
					}
					account_no.setBackgroundDrawable(isaccountNumber(sequence.toString())
							? getResources().getDrawable(R.drawable.input_text)
							: getResources().getDrawable(R.drawable.input_text_error));
				}

				@Override
				public void beforeTextChanged(CharSequence sequence, int i, int b, int c) {

				}

				@Override
				public void afterTextChanged(Editable sequence) {

				}
			});

			final EditText phone = (EditText) dialog.findViewById(R.id.phone);
			phone.setText(isnull(profile_object.getString("phoneNo")));
			phone.setTypeface(Shared.tf[2]);
			phone.setBackgroundDrawable(isphoneNumber(profile_object.getString("phoneNo"))
					? getResources().getDrawable(R.drawable.input_text)
					: getResources().getDrawable(R.drawable.input_text_error));
			phone.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence sequence, int i, int b, int c) {
					if (!isphoneNumber(sequence.toString())) {
						showmsg("Зөвхөн гар утасны дугаар оруулна уу ! 8 оронтой байх.");
					}
					phone.setBackgroundDrawable(isphoneNumber(sequence.toString())
							? getResources().getDrawable(R.drawable.input_text)
							: getResources().getDrawable(R.drawable.input_text_error));
				}

				@Override
				public void beforeTextChanged(CharSequence sequence, int i, int b, int c) {

				}

				@Override
				public void afterTextChanged(Editable sequence) {

				}
			});

			final EditText email = (EditText) dialog.findViewById(R.id.email);
			email.setText(isnull(profile_object.getString("email")));
			email.setTypeface(Shared.tf[2]);

			final EditText password = (EditText) dialog.findViewById(R.id.account_password);
			// On the Done action, hide the keyboard and consume the event. Other actions fall
			// through to the default handling.
			password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						try {
							InputMethodManager imm = (InputMethodManager) getSystemService(
									Context.INPUT_METHOD_SERVICE);
							if (imm != null && getCurrentFocus() != null) {
								imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						return true;
					}
					return false;
				}
			});

			final CheckBox checkforeign = (CheckBox) dialog.findViewById(R.id.foreign);
			checkforeign.setChecked(foreign);
			checkforeign.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						foreign = isChecked;
					} catch (Exception ex) {
					}
				}
			});

			// Эзэмшигчийн бүртгэл хадгалах
			Button ok = (Button) dialog.findViewById(R.id.ok);
			ok.setTypeface(Shared.tf[4]);
			ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Only the password and email block saving. Fields marked with the error
					// background are still sent as typed.
					if (password.getText().toString().length() == 0) {
						Toast.makeText(MainActivity.this, "Нууц үг оруулна уу !", Toast.LENGTH_LONG).show();
					} else if (!isEmail(email.getText().toString())) {
						Toast.makeText(MainActivity.this, "Имэйл алдаатай байна", Toast.LENGTH_LONG).show();
					} else {
						updateProfile(account_no.getText().toString(), phone.getText().toString(),
								email.getText().toString(), firstname.getText().toString(),
								surname.getText().toString(), register.getText().toString(),
								Shared.bankValue(bankname.getSelectedItem().toString()),
								bankname.getSelectedItem().toString(), checkforeign.isChecked() ? 1 : 0,
								password.getText().toString());
						hideOverlay();
						dialog.dismiss();
					}
				}
			});
		} catch (Exception ex) {

			ex.printStackTrace();
		}

		Button back = (Button) dialog.findViewById(R.id.back);
		back.setTypeface(Shared.tf[4]);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideOverlay();
				dialog.dismiss();
			}
		});

		Button exit = (Button) dialog.findViewById(R.id.exit);
		exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Exit hides the layer, closes the dialog and then runs startup().
				layerHide();
				dialog.dismiss();
				startup();
			}
		});

		dialog.setCancelable(true);
		// The back key closes the dialog, but a touch outside it does not.
		dialog.setCanceledOnTouchOutside(false);
		showOverlay(dialog);
		dialog.show();
	}

	public void showOfflineBarimt(JSONObject activeOffline) throws Exception {
		// Kept in a field because the button callbacks below read it after this method returns.
		this.activeOffline = activeOffline;
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.input_dialog_offline, null);
		final EditText input = (EditText) dialogView.findViewById(R.id.numberEdit);

		alert.setView(dialogView);

		TextView label = (TextView) dialogView.findViewById(R.id.numberLabel);
		// getString throws if total_amount or merchantName is missing, before the dialog is shown.
		label.setText("Худалдан авалтын дүн: " + activeOffline.getString("total_amount")
				+ "₮ \n\n Гүйлгээний тэмдэглэл: " + activeOffline.getString("merchantName")
				+ " \n\nХудалдан авагч байгууллагын регистрийн дугаарыг оруулж ИЛГЭЭХ дарна уу ?");

		alert.setPositiveButton(getString(R.string.back), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		alert.setNeutralButton(getString(R.string.remove), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Both calls open the same preferences file, so edits made through editor are what
				// settings reads next time.
				SharedPreferences settings = getSharedPreferences("com.app.ebarimt", MODE_PRIVATE);
				SharedPreferences.Editor editor = getSharedPreferences("com.app.ebarimt", MODE_PRIVATE).edit();
				try {
					// clear the stored offline receipt that matches the active one
					for (int i = 0; i < 50; i++) {
						// Stored receipts live in slots offline_0 to offline_49 as comma-separated
						// text. Field 0 holds the lottery number and field 3 the initial date.
						// Only the first matching slot is cleared.
						String offline = settings.getString("offline_" + i, "");
						if (!offline.equals("")) {
							String[] splits = offline.split(",");
							if (splits[0].equals(MainActivity.this.activeOffline.getString("lottery_number"))
									&& splits[3].equals(MainActivity.this.activeOffline.getString("initial_date"))) {
								editor.putString("offline_" + i, "");
								editor.apply();
								break;
							}
						}
					}
					// Refreshes the list after removal. Any exception above, such as an entry with
					// fewer than four fields, skips this refresh silently.
					mode = "";
					barimtMode = true;
					command = "confirm_lottery_list";
					new TaskExecution().execute();
				} catch (Exception ex) {
				}
				dialog.cancel();
			}
		});

		alert.setNegativeButton(getString(R.string.send), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The typed register number goes unchecked into autoCode. check_merch_regno runs
				// with offlineSend set so the task knows this came from the offline dialog.
				offlineSend = true;
				autoCode = input.getText().toString();
				command = "check_merch_regno";
				new TaskExecution().execute();
				dialog.dismiss();
			}
		});
		alert.show();
	}

	/**
	 * Returns the first entry whose code equals the given one. Returns null when nothing matches,
	 * when the array is null, or when an entry scanned before the match has no code.
	 */
	public JSONObject getPriceFarm(String code, JSONArray priceFarmArray) {
		try {
			for (int i = 0; i < priceFarmArray.length(); i++) {
				JSONObject farmObject = priceFarmArray.getJSONObject(i);
				if (farmObject.getString("code").equals(code))
					return farmObject;
			}
		} catch (Exception ex) {

		}
		return null;
	}

    /**
     * Fetches the paid-tax message for lastTaxYear and shows it in talarhal_text. A null or empty
     * message leaves the current text in place.
     */
    public void showTaxPayed() {
        new TaxDnoTask(new Callback<TaxData>() {
            @Override
            public void callback(TaxData taxData) {
                if (taxData != null && taxData.getMsg() != null && taxData.getMsg().length() > 0) {
                    talarhal_text.setText(taxData.getMsg());
                }

            }
        }).execute(Shared.bits_onn(Shared.main_bits) + "mobile/info/getTaxPayed?access_token=" + access_token + "&year=" + lastTaxYear);
    }

    @Override
    public void showTax() {
        // Re-entry guard: while the tax dialog is open, further calls do nothing. The flag is
        // cleared only in the dismiss listener.
        if (dialog) {
            return;
        }
        dialogDismiss.sendEmptyMessage(100);
        dialog = true;
        // Returning true consumes every touch that reaches the dialog itself. Closing is left to
        // the back button, the overlay and the cancel settings below.
        tax_dialog = new Dialog(MainActivity.this, R.style.CustomDialog1) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return true;
            }
        };
        tax_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                hideOverlay();
                taxpanel = false;
                dialog = false;
                civilId = "";
                lastCivilId = "";
                Shared.cameraMode = -1;

                layerHide();
            }
        });

        // A Dialog keeps a single dismiss listener, so this one replaces the listener set just
        // above and is the one that runs.
        tax_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                layerHide();
                taxpanel = false;
                dialog = false;
                civilId = "";
                lastCivilId = "";
                Shared.cameraMode = -1;
                hideOverlay();
            }
        });
        tax_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        tax_dialog.setContentView(R.layout.tax_admin);
        tax_dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT);
        tax_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        payed = tax_dialog.findViewById(R.id.payedTax);
        barimt = tax_dialog.findViewById(R.id.barimt);
        report = tax_dialog.findViewById(R.id.report);
        payed.setTypeface(Shared.tf[3]);
        barimt.setTypeface(Shared.tf[3]);
        report.setTypeface(Shared.tf[3]);

        payed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    taxViewPager.setCurrentItem(0);
                }
            }
        });
        barimt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    taxViewPager.setCurrentItem(1);
                }
            }
        });
        report.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    taxViewPager.setCurrentItem(2);
                }
            }
        });
        taxViewPager = tax_dialog.findViewById(R.id.taxViewPager);
        taxViewPager.setAdapter(new CustomPagerAdapterTaxShower(MainActivity.this));
        CirclePageIndicator titleIndicatorTaxViewPager = tax_dialog.findViewById(R.id.circlesTaxViewPager);
        titleIndicatorTaxViewPager.setFillColor(getResources().getColor(R.color.dash_bl));
        titleIndicatorTaxViewPager.setViewPager(taxViewPager);
        titleIndicatorTaxViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Checking a tab button fires its listener, which moves the pager to the same
                // page. The two stay in step without looping.
                if (position == 0) {
                    payed.setChecked(true);
                }
                if (position == 1) {
                    barimt.setChecked(true);
                }
                if (position ==2) {
                    report.setChecked(true);

                }
                taxTabRefresh();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });


        taxId = tax_dialog.findViewById(R.id.taxId);
        taxId.setTypeface(Shared.tf[3]);


        titleTaxId = tax_dialog.findViewById(R.id.titleTaxId);
        titleTaxId.setTypeface(Shared.tf[2]);
        loader = tax_dialog.findViewById(R.id.loader);
        LottieAnimationView lottieAnimationView = tax_dialog.findViewById(R.id.loadingLottie);
        lottieAnimationView.setAnimation("loader.json");
        lottieAnimationView.loop(true);
        lottieAnimationView.playAnimation();


        ImageButton rotate = tax_dialog.findViewById(R.id.rotate);
        LinearLayout expand = tax_dialog.findViewById(R.id.expand);

        expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Toggles the arrow between 0 and 180 degrees (180 - 0 = 180, 180 - 180 = 0). This
                // only alternates if the rotation starts at one of those two values.
                rotate.setRotation(180 - rotate.getRotation());
                if (rotate.getRotation() == 180) {
                    ((LinearLayout) tax_dialog.findViewById(R.id.tax_registration)).setVisibility(View.VISIBLE);
                    ((LinearLayout) tax_dialog.findViewById(R.id.tax_payed)).setVisibility(View.GONE);
                    command = "balance_admin";
                    new TaskExecution().execute();
                } else {
                    ((LinearLayout) tax_dialog.findViewById(R.id.tax_registration)).setVisibility(View.GONE);
                    ((LinearLayout) tax_dialog.findViewById(R.id.tax_payed)).setVisibility(View.VISIBLE);
                }
            }
        });
        taxPanel = tax_dialog.findViewById(R.id.tax_panel);
        viewPagerLayout = tax_dialog.findViewById(R.id.viewPagerLayout);
        tax_pager = tax_dialog.findViewById(R.id.pager);
        tax_pager.setAdapter(new CustomPagerAdapter(MainActivity.this));
        CirclePageIndicator titleIndicator1 = tax_dialog.findViewById(R.id.indicator);
        titleIndicator1.setFillColor(getResources().getColor(R.color.dash_bl));
        titleIndicator1.setViewPager(tax_pager);


        SharedPreferences settings = getSharedPreferences("com.app.ebarimt", Context.MODE_PRIVATE);
        String civilSet = settings.getString("civil_set", "false");
        if (civilSet.equals("true")) {
            tax_pager.setCurrentItem(0);
        } else {
            tax_pager.setCurrentItem(0);
        }
        // Opens on page 1 when there are inbox items, unless act1 starts with "tax_report".
        if (inboxCnt > 0 && !act1.startsWith("tax_report")) {
            tax_pager.setCurrentItem(1);
        } else {
            try {
                if (profile_object == null) {
                    profileCall();
                }
                // JSONObject.getString throws when the key is absent rather than returning null,
                // so this passes whenever marketQr exists. Any exception here, including a null
                // profile_object, is swallowed and the pager keeps its page.
                if ((profile_object.getString("marketQr") != null) || (qrr_obj != null && qrr_obj.getString("data") != null)) {
                    tax_pager.setCurrentItem(0);
                }
            } catch (Exception e) {

            }


        }


        RadioButton currentYear = tax_dialog.findViewById(R.id.currentYear);
        RadioButton lastYear = tax_dialog.findViewById(R.id.lastYear);
        currentYear.setTypeface(Shared.tf[3]);
        currentYear.setText(yearService);
        // parseInt throws on non-numeric selectedYearTax or yearService, which aborts building the
        // dialog.
        currentYear.setChecked(Integer.parseInt(selectedYearTax) == Integer.parseInt(yearService));


        // The listeners are attached after the initial setChecked calls, so setting up the dialog
        // starts no fetch. The taxpanel check also blocks fetches until that flag is set.
        currentYear.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    if (taxpanel) {
                        loader.setVisibility(View.VISIBLE);
                        selectedYearTax = buttonView.getText().toString();
                        command = "tax_admin";
                        new TaskExecution().execute();
                    }
                }
            }
        });
        lastYear.setTypeface(Shared.tf[3]);
        // Label is one less than yearService, e.g. "10" becomes "9". Its text is what becomes
        // selectedYearTax when it is checked.
        lastYear.setText(String.valueOf(Integer.valueOf(yearService) - 1));
        lastYear.setChecked(Integer.parseInt(selectedYearTax) == Integer.parseInt(yearService) - 1);
        lastYear.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    if (taxpanel) {
                        loader.setVisibility(View.VISIBLE);
                        selectedYearTax = buttonView.getText().toString();
                        command = "tax_admin";
                        new TaskExecution().execute();
                    }
                }
            }
        });


        Button back = tax_dialog.findViewById(R.id.back);
        back.setTypeface(Shared.tf[4]);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideOverlay();
                tax_dialog.dismiss();
            }
        });

        LinearLayout overlay = tax_dialog.findViewById(R.id.overlay);
        overlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tax_dialog.dismiss();
                hideOverlay();

            }
        });
        tax_dialog.setCancelable(true);
        tax_dialog.setCanceledOnTouchOutside(true);
        showOverlay(tax_dialog);
        // Resets the mode flags and loads the lottery confirmation list before the dialog becomes
        // visible.
        mode = "";
        barimtMode = true;
        command = "confirm_lottery_list";
        new TaskExecution().execute();
        tax_dialog.show();


    }


    /**
     * Validates the entered profile. On success it copies the values into profile_object and sends
     * a profile_update. On failure it shows a single toast naming one invalid field.
     */
    private void updateProfile(String accNumber, String phoneNo, String email, String firstname, String lastname, String registerNo, String bank, String bankStr, int isForeign, String password) {

        try {
            // Replaces the shared object and send_value fields on every call, even when validation
            // fails.
            object = new JSONObject();
            object.put("accNumber", accNumber);
            object.put("phoneNo", phoneNo);
            object.put("email", email);
            object.put("firstname", firstname);
            object.put("regno", registerNo);
            object.put("lastname", lastname);
            object.put("isPrimary", 1);
            object.put("bankId", bank);
            object.put("bankName", bankStr);
            object.put("isForeign", isForeign);
            object.put("access_token", access_token);
            object.put("password", password);

            send_value = object;

            // If profile_object is null or any key is missing, the exception is caught at the
            // bottom and nothing is shown to the user.
            if (is_profile_ok(send_value)) {

                profile_object.put("bankId", send_value.getString("bankId"));
                profile_object.put("firstname", send_value.getString("firstname"));
                profile_object.put("regno", send_value.getString("regno"));

                profile_object.put("lastname", send_value.getString("lastname"));
                profile_object.put("bankName", send_value.getString("bankName"));

                profile_object.put("phoneNo", send_value.getString("phoneNo"));
                profile_object.put("email", send_value.getString("email"));
                profile_object.put("accNumber", send_value.getString("accNumber"));
                // Stored under "foreign", not "isForeign", in the local profile.
                profile_object.put("foreign", send_value.getInt("isForeign"));
                profile_object.put("password", send_value.getString("password"));

                profile_check();

                command = "profile_update";
                new TaskExecution().execute();
            } else {
                // Later failing checks override earlier messages
                String error = "Мэдээлэл алдаатай байна !";
                // The foreign branch checks no register number, and the local branch checks no
                // foreign-name format. Bank selection is checked last, so it wins when several
                // fields fail.
                if (foreign) {
                    if (!isForeignName(object.getString("firstname"))) {
                        error = "Нэр алдаатай байна";
                    }
                    if (!isForeignName(object.getString("lastname"))) {
                        error = "Овог алдаатай байна";
                    }
                    if (!isphoneNumber(object.getString("phoneNo"))) {

                        error = "Утас алдаатай байна";
                    }
                    if (!isEmail(object.getString("email"))) {
                        error = "Имэйл алдаатай байна";

                    }
                    if (!isaccountNumber(object.getString("accNumber"))) {
                        error = "Данс алдаатай байна";
                    }
                    if (!isBankId(object.getString("bankId"))) {
                        error = "Банк сонгоогүй байна";
                    }
                } else {
                    if (!isEmail(object.getString("email"))) {
                        error = "Имэйл алдаатай байна";
                    }
                    if (!isphoneNumber(object.getString("phoneNo"))) {
                        error = "Утас алдаатай байна";

                    }
                    if (!isaccountNumber(object.getString("accNumber"))) {
                        error = "Данс алдаатай байна";

                    }
                    if (!isregisterNo(object.getString("regno"))) {
                        error = "Регистр алдаатай байна";

                    }


                    if (!isName(object.getString("firstname"))) {
                        error = "Нэр алдаатай байна";

                    }
                    if (!isName(object.getString("lastname"))) {
                        error = "Овог алдаатай байна";
                    }
                    if (!isBankId(object.getString("bankId"))) {
                        error = "Банк сонгоогүй байна";
                    }


                }
                Toast.makeText(MainActivity.this, error, Toast.LENGTH_LONG).show();
            }

        } catch (Exception ex) {
        }
    }

    @Override
    public void showQRCode(String qrString) {
        layerShow();
        // Shows the scanned QR string for confirmation. Only the OK button sends it to the server.
        final Dialog dialog = new Dialog(MainActivity.this, R.style.CustomDialog) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return true;
            }
        };
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                layerHide();
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.qr_dialog);
        // Dialog is 90% of the screen width, e.g. 1080 → 972 px. Multiplying before dividing keeps
        // integer precision.
        dialog.getWindow().setLayout((width * 90) / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout dialog_bg = dialog.findViewById(R.id.dialog_bg);


        dialog_bg.setOnTouchListener(new OnSwipeTouchListener(MainActivity.this) {
            public void onSwipeRight() {
                layerHide();
                dialog.dismiss();
            }

            // No layerHide call here, but the dismiss listener hides the layer on every close.
            public void onSwipeLeft() {
                dialog.dismiss();
            }
        });
        Button ok = dialog.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                layerHide();
                dialog.dismiss();


                try {
                    // Built after dismissing, so the dialog is gone whether or not the request
                    // succeeds. JSON errors are swallowed and nothing is sent.
                    send_value = new JSONObject();

                    send_value.put("accessToken", access_token);
                    send_value.put("data", qrString);
                    command = "send_qr";
                    new TaskExecution().execute();
                } catch (Exception e) {
                }
            }
        });
        Button back = dialog.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                layerHide();
                dialog.dismiss();
            }
        });

        dialog.setCancelable(true);
        // Unlike the other dialogs, a tap outside does not close this one, so the user must choose
        // OK or back.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void showHyBurtgel(int theme) {
        layerShow();

        // Theme 1 selects CustomDialog2. Any other value uses CustomDialog.
        final Dialog dialog = new Dialog(MainActivity.this, theme == 1 ? R.style.CustomDialog2 : R.style.CustomDialog) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return true;
            }
        };
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                layerHide();
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.hy_dialog);
        dialog.getWindow().setLayout((width * 90) / 100, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout dialog_bg = dialog.findViewById(R.id.dialog_bg);
        // login_name is read fresh on every open and is the content of both the barcode and the QR
        // code.
        login_name = getValue("login_name");

        dialog_bg.setOnTouchListener(new OnSwipeTouchListener(MainActivity.this) {
            public void onSwipeRight() {
                layerHide();
                dialog.dismiss();
            }

            public void onSwipeLeft() {
                layerHide();
                dialog.dismiss();
            }
        });


        // Also set on the activity's layer, so a swipe outside the dialog closes it too. This
        // listener stays on layer after the dialog closes.
        layer.setOnTouchListener(new OnSwipeTouchListener(MainActivity.this) {
            public void onSwipeRight() {
                layerHide();
                dialog.dismiss();
            }

            public void onSwipeLeft() {
                layerHide();
                dialog.dismiss();
            }
        });


        Button changeQR = dialog.findViewById(R.id.qr_bar);
        changeQR.setTypeface(Shared.tf[2]);
        changeQR.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ImageView imageViewQrCode = dialog.findViewById(R.id.qrcode);
                ImageView imageViewBarCode = dialog.findViewById(R.id.barcode);

                // Swaps which code is visible. The QR bitmap is re-encoded at 200 px each time the
                // view switches to it, and an encoding failure leaves the image blank but still
                // visible.
                if (imageViewBarCode.getVisibility() == View.VISIBLE) {
                    imageViewQrCode.setVisibility(View.VISIBLE);
                    try {
                        QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(
                                login_name, null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), 200);
                        imageViewQrCode.setImageBitmap(qrCodeEncoder.encodeAsBitmap());
                    } catch (Exception e) {
                    }

                    imageViewBarCode.setVisibility(View.GONE);

                } else {

                    imageViewBarCode.setVisibility(View.VISIBLE);
                    imageViewQrCode.setVisibility(View.GONE);

                }
            }
        });

        TextView infoBar = dialog.findViewById(R.id.infoBar);
        infoBar.setTypeface(Shared.tf[2]);

        ImageView barCode = dialog.findViewById(R.id.barcode);
        try {
            // Barcode is three screen widths wide and 700 px tall, e.g. width 1080 → 3240 × 700.
            // On a WriterException only the stack trace is printed and the image stays empty.
            barCode.setImageBitmap(encodeAsBitmap(login_name, BarcodeFormat.CODE_128, width * 3, 700));
        } catch (WriterException e) {
            e.printStackTrace();
        }

        TextView hy_title = dialog.findViewById(R.id.hy_title);
        hy_title.setTypeface(Shared.tf[2]);
        Button back = dialog.findViewById(R.id.back);
        back.setTypeface(Shared.tf[2]);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                layerHide();
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

	@Override
	public void showComplain(final JSONObject object) {
		
		// The dialog is built once and reused. Listeners, adapters and the final views captured
		// below are wired only on this first pass. Later calls go to the else branch, which only
		// resets field values and visibility.
		if (complainDialog == null) {
			gomdol_map = true;
			// Touches that no child view handles end here and return true without calling the
			// default Dialog handling, so the default touch-outside handling does not run from
			// this path.
			complainDialog = new Dialog(this, R.style.CustomDialog1) {
				@Override
				public boolean onTouchEvent(MotionEvent event) {
					return true;
				}
			};
			// Every way of closing the dialog hides the overlay, including back-press cancels and
			// outside taps.
			complainDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					hideOverlay();
				}
			});
			complainDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			complainDialog.setContentView(R.layout.input_complain);
			showOverlay(complainDialog);
			complainDialog.getWindow().setLayout(width , LinearLayout.LayoutParams.MATCH_PARENT);
			
				LinearLayout overlay = (LinearLayout) complainDialog.findViewById(R.id.overlay);
				overlay.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						complainDialog.dismiss();
						hideOverlay();
					}
				});
			
			compScroll = (ScrollView) complainDialog.findViewById(R.id.compScroll);
			ImageView imagetrans  = (ImageView) complainDialog.findViewById(R.id.imagetrans);
			// Keeps the scroll view from taking over touches meant for the map
			imagetrans.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					// A DOWN or MOVE tells the scroll view not to intercept and returns false, so
					// the map under this transparent image still gets the gesture. UP releases the
					// scroll view again and consumes the event.
					int action = event.getAction();
					switch (action) {
					case MotionEvent.ACTION_DOWN:
						compScroll.requestDisallowInterceptTouchEvent(true);
						return false;
					case MotionEvent.ACTION_UP:
						compScroll.requestDisallowInterceptTouchEvent(false);
						return true;
					case MotionEvent.ACTION_MOVE:
						compScroll.requestDisallowInterceptTouchEvent(true);
						return false;
					default:
						return true;
					}
				}
			});

			final TextView input_comp_descr = (TextView) complainDialog.findViewById(R.id.input_comp_descr);
			final TextView input_comp_label1 = (TextView) complainDialog.findViewById(R.id.input_comp_label1);
			final TextView input_comp_label2 = (TextView) complainDialog.findViewById(R.id.input_comp_label2);
			final TextView input_comp_label3 = (TextView) complainDialog.findViewById(R.id.input_comp_label3);
			input_comp_descr.setTypeface(Shared.tf[2]);
			input_comp_label1.setTypeface(Shared.tf[2]);
			input_comp_label2.setTypeface(Shared.tf[2]);
			input_comp_label3.setTypeface(Shared.tf[2]);
			final EditText phone_no = (EditText)  complainDialog.findViewById(R.id.phone_no);
			phone_no.setTypeface(Shared.tf[2]);
			final EditText ner1 = (EditText)  complainDialog.findViewById(R.id.ner);
			ner1.setTypeface(Shared.tf[2]);
			// The profile may lack these keys; a missing one leaves only its own field empty.
			try {
				phone_no.setText(profile_object.optString("phoneNo"));
				ner1.setText(profile_object.optString("lastname"));
			} catch (Exception e) {
			}		
			
			final EditText aner = (EditText)  complainDialog.findViewById(R.id.aner);
			aner.setTypeface(Shared.tf[2]);
			final EditText complainDescr = (EditText)  complainDialog.findViewById(R.id.complainDescr);
			complainDescr.setTypeface(Shared.tf[2]);
			final Spinner complainType = (Spinner)  complainDialog.findViewById(R.id.complainType);

			officeCode   = (Spinner) complainDialog.findViewById(R.id.officeCode);
			subofficeCode   = (Spinner) complainDialog.findViewById(R.id.subOffCode);
			// Fetched suboffice data is cached in maps, keyed by office code. A cached office
			// calls sumDone() directly, and an uncached one starts the "sums" task. The spinner
			// also fires this on setAdapter and setSelection, not only on user picks.
			officeCode.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int pos,long id) {
					offCode =  Shared.aimagCode(officeCode.getSelectedItem().toString());
					if (maps == null) {
						maps = new HashMap<>();
					}
					if (maps.containsKey(offCode)) {
						sums = maps.get(offCode);
						sumDone();
					}else {
						command = "sums";
						new TaskExecution().execute();
					}
				}

				public void onNothingSelected(AdapterView<?> adapterView) {
					return;
				}
			});
			// A lottery number longer than one character chooses the complainType list. Otherwise
			// complainType1 is used. The same rule is repeated when the dialog is reused.
			complainType.setAdapter(new ArrayAdapter<CharSequence>(this, R.layout.spinner, getResources().getStringArray(compLotteryNo != null && compLotteryNo.length() > 1 ? R.array.complainType:R.array.complainType1)) {
				public View getView(int position, View convertView, ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					((TextView) v).setTypeface(Shared.tf[2]);
					((TextView) v).setTextColor(getResources().getColor(R.color.black));
					return v;
				}
				public View getDropDownView(int position, View convertView, ViewGroup parent) {
					View v = super.getDropDownView(position, convertView, parent);
					((TextView) v).setTypeface(Shared.tf[2]);
					((TextView) v).setTextColor(getResources().getColor(R.color.black));
					// Padding is in pixels and is applied to every dropdown row.
					v.setPadding(30, 40, 60, 40);
					return v;
				}
			});

			final EditText dansNo = (EditText)  complainDialog.findViewById(R.id.dans);
			dansNo.setTypeface(Shared.tf[3]);
			final Spinner bankId = (Spinner)  complainDialog.findViewById(R.id.bankId);
			bankId.setAdapter(new ArrayAdapter<CharSequence>(this, R.layout.spinner, getResources().getStringArray(R.array.banks)) {
				public View getView(int position, View convertView, ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					((TextView) v).setTypeface(Shared.tf[2]);
					((TextView) v).setTextColor(getResources().getColor(R.color.black));
					return v;
				}
				public View getDropDownView(int position, View convertView, ViewGroup parent) {
					View v = super.getDropDownView(position, convertView, parent);
					((TextView) v).setTypeface(Shared.tf[2]);
					((TextView) v).setTextColor(getResources().getColor(R.color.black));
					v.setPadding(30, 40, 60, 40);
					return v;
				}
			});
			ArrayAdapter<CharSequence> aimagAdapter = new ArrayAdapter<CharSequence>(this, R.layout.spinner, getResources().getStringArray(R.array.officeCode)) {
				public View getView(int position, View convertView, ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					((TextView) v).setTypeface(Shared.tf[2]);
					((TextView) v).setTextColor(getResources().getColor(R.color.black));
					return v;
				}
				public View getDropDownView(int position, View convertView, ViewGroup parent) {
					View v = super.getDropDownView(position, convertView, parent);
					((TextView) v).setTypeface(Shared.tf[2]);
					v.setPadding(30, 40, 60, 40);
					((TextView) v).setTextColor(getResources().getColor(R.color.black));
					return v;
				}
			};
			officeCode.setAdapter(aimagAdapter);
			
			
			ArrayAdapter<CharSequence> sumAdapter = new ArrayAdapter<CharSequence>(this, R.layout.spinner, getResources().getStringArray(R.array.subOffCode)) {
				public View getView(int position, View convertView, ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					((TextView) v).setTypeface(Shared.tf[2]);
					((TextView) v).setTextColor(getResources().getColor(R.color.black));
					return v;
				}
				public View getDropDownView(int position, View convertView, ViewGroup parent) {
					View v = super.getDropDownView(position, convertView, parent);
					((TextView) v).setTypeface(Shared.tf[2]);
					((TextView) v).setTextColor(getResources().getColor(R.color.black));
					v.setPadding(30, 40, 60, 40);
					return v;
				}
			};
			subofficeCode.setAdapter(sumAdapter);
			
			
			
			final TextView input_comp_descr8 = (TextView) complainDialog.findViewById(R.id.input_comp_descr8);
			input_comp_descr8.setTypeface(Shared.tf[2]);
			

			// The map is looked up through the activity's fragment manager, and onMapReady is
			// delivered to this activity.
			SupportMapFragment map = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapper);
			map.getMapAsync(this);
			mapped = true;
			
			// The layout that holds the map (R.id.mapped); the boolean field mapped set just above is a
			// separate flag.
			RelativeLayout mapLayout = (RelativeLayout) complainDialog.findViewById(R.id.mapped);
			
			// There are three modes. A lottery number of exactly ACT_LENGTH characters hides the
			// map, office and description. Any other non-empty number is a printed-receipt
			// complaint with no map. An empty or null number shows the full manual form with the
			// map marker.
			if (compLotteryNo != null && compLotteryNo.length() == ACT_LENGTH) {
				((TextView) complainDialog.findViewById(R.id.aaner_title)).setText("Тэмдгийн дугаар:");
				mapLayout.setVisibility(View.GONE);
				aner.setText(compLotteryNo);
				aner.setEnabled(false);
				complainType.setEnabled(false);
				// Position 8 must stay aligned with the skip of the name check in the OK handler.
				complainType.setSelection(8);
				((RelativeLayout) complainDialog.findViewById(R.id.off1)).setVisibility(View.GONE);
				((RelativeLayout) complainDialog.findViewById(R.id.off2)).setVisibility(View.GONE);
				((RelativeLayout) complainDialog.findViewById(R.id.descr_relav)).setVisibility(View.GONE);
				((RelativeLayout) complainDialog.findViewById(R.id.off3)).setVisibility(View.GONE);
				((RelativeLayout) complainDialog.findViewById(R.id.off4)).setVisibility(View.GONE);
				((TextView) complainDialog.findViewById(R.id.input_comp_descr1)).setVisibility(View.GONE);
			}				
			else if(compLotteryNo != null && compLotteryNo.length() > 0 ){
				mapLayout.setVisibility(View.GONE);
				aner.setText("БАРИМТ ХЭВЛЭСЭН ААН");
				aner.setEnabled(false);
				try {
					complainType.setEnabled(true);
					// Receipt status 13 or 14 preselects position 7 and shows the merchant name
					// instead of the placeholder. Status 14 then moves to position 9 and locks the
					// spinner. Any other status selects position 2. A missing key throws and
					// leaves the earlier selection.
					if (object.getInt("receipt_status") == 13 || object.getInt("receipt_status") == 14) {
						complainType.setSelection(7);
						if (object.getInt("receipt_status") == 14) {
							complainType.setSelection(9);
							complainType.setEnabled(false);
						}
						aner.setText(object.getString("merchantName1"));	
					}else {
						complainType.setSelection(2);	
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				((RelativeLayout) complainDialog.findViewById(R.id.off1)).setVisibility(View.GONE);
				((RelativeLayout) complainDialog.findViewById(R.id.off2)).setVisibility(View.GONE);
				((RelativeLayout) complainDialog.findViewById(R.id.off3)).setVisibility(View.GONE);
				((RelativeLayout) complainDialog.findViewById(R.id.off4)).setVisibility(View.GONE);
				((TextView) complainDialog.findViewById(R.id.input_comp_descr1)).setVisibility(View.GONE);
			}
			else {	
				aner.setText("");
				// A preset company name selects the office whose code matches offCode. Both values
				// are then cleared so the preset applies to this opening only. The selection
				// listener recomputes offCode afterwards.
				if (actAner != null && actAner.length() > 0) {
					aner.setText(actAner);
					aner.setEnabled(false);
					String[] offi = getResources().getStringArray(R.array.officeCode);
					for (int i = 0; i < offi.length; i++) {
						if (offCode.equals(Shared.aimagCode(offi[i]))) {
							officeCode.setSelection(i);
						}
					}
					offCode = "";
					actAner = "";
				}else {
					aner.setEnabled(true);
					officeCode.setSelection(0);
				}
				
				complainType.setSelection(0);
				((RelativeLayout) complainDialog.findViewById(R.id.off1)).setVisibility(View.VISIBLE);
				((RelativeLayout) complainDialog.findViewById(R.id.off2)).setVisibility(View.VISIBLE);
				((RelativeLayout) complainDialog.findViewById(R.id.off3)).setVisibility(View.VISIBLE);
				((RelativeLayout) complainDialog.findViewById(R.id.off4)).setVisibility(View.VISIBLE);
				((TextView) complainDialog.findViewById(R.id.input_comp_descr1)).setVisibility(View.VISIBLE);
				((TextView) complainDialog.findViewById(R.id.input_comp_descr1)).setTypeface(Shared.tf[3]);
				complainDescr.setVisibility(View.VISIBLE);
				complainDescr.setTypeface(Shared.tf[3]);
				dansNo.setTypeface(Shared.tf[3]);
				
						
			}
			Button ok = (Button) complainDialog.findViewById(R.id.ok);
			ok.setTypeface(Shared.tf[3]);
			ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Each validation failure shows a message and returns, which leaves the dialog
					// open. Once validation passes, the dialog is dismissed and alerts() runs; if
					// building the JSON throws, the dialog stays open and nothing is sent.
					complainObject = new JSONObject();
					try {
						boolean hasLotteryNo = compLotteryNo != null && compLotteryNo.length() > 0;
						// Position 0 is the placeholder entry, and -1 means nothing is selected.
						if (complainType.getSelectedItemPosition() == 0 || complainType.getSelectedItemPosition() == -1) {
							showMsg("Гомдлын төрөл сонгоно уу !");
							return;
						}
						
						if (!hasLotteryNo) {
							if (officeCode.getSelectedItemPosition() == 0 || officeCode.getSelectedItemPosition() == -1) {
								showMsg("Аймаг, дүүрэг сонгоно уу !");
								return;
							}
							// This literal must match the placeholder label of the suboffice list,
							// or an unchosen suboffice passes.
							if (subofficeCode.getSelectedItem().toString().equals("Сум/хороо")) {
								showMsg("Сум, хороо сонгоно уу !");
								return;
							}
						}
						if (aner.getText() == null || aner.getText().length() == 0) {
							showMsg("ААН-ын нэр оруулна уу !");
							return;
						}
						
						// The Cyrillic-name check is skipped at position 8. That is the act mode,
						// where aner holds the stamp number rather than a name.
						if (!isName(aner.getText().toString()) && complainType.getSelectedItemPosition() != 8) {
							showMsg("ААН-ын нэгжийн нэрийг кирил үсгээр оруулна уу !");
							return;
						}
						
						if (!hasLotteryNo && (complainDescr.getText() == null || complainDescr.getText().length() == 0)) {
							showMsg("Тайлбар оруулна уу !");
							return;
						}
						
						if (aner.getText().toString().equals(ner1.getText().toString())) {
							showMsg("ААН нэр гомдол гаргагчийн нэртэй ижил байна !");
							return;
						}
						
						int pos = complainType.getSelectedItemPosition();
						// In act (stamp) mode the type is always 0; a receipt's type is the one chosen.
						// Otherwise positions above 6 read complainTypeId and the rest read
						// complainTypeId1. For example, position 3 sends complainTypeId1[3] and
						// position 8 sends complainTypeId[8].
						int compType = hasLotteryNo && compLotteryNo.length() == ACT_LENGTH ? 0 : pos > 6 ? Integer.parseInt(getResources().getStringArray(R.array.complainTypeId)[pos]): Integer.parseInt(getResources().getStringArray(R.array.complainTypeId1)[pos]);
						// An empty lottery number is sent as "-".
						complainObject.put("lotteryNo", hasLotteryNo ? compLotteryNo : "-");
						complainObject.put("fullname", ner1.getText());
						complainObject.put("phoneno", phone_no.getText());
						complainObject.put("taxpayer_name", aner.getText());
						complainObject.put("bank_name", bankId.getSelectedItem().toString());
						complainObject.put("bank_account", dansNo.getText());
						complainObject.put("accSid", profile_object.optLong("accSid"));
						complainObject.put("office_code", Shared.aimagCode(officeCode.getSelectedItem().toString()));
						// mainMups holds "code:name" entries separated by '#'
						String[] entries = mainMups.split("#");
						String subOffCode = "00";
						for (int j = 0; j < entries.length; j++) {
							if (entries[j].split(":").length > 1 && entries[j].split(":")[1].equals(subofficeCode.getSelectedItem().toString())) {
								subOffCode = entries[j].split(":")[0];
							}
						}
						String desc = complainDescr.getText().toString();
						// This default is reachable only for lottery complaints, because the
						// manual form requires a description.
						if (desc == null|| desc.length() == 0) {
							desc = "ААН ИЛГЭЭГЭЭГҮЙ";
						}
						// A four-character code keeps only its last two characters, so "0512"
						// becomes "12". Other lengths are sent unchanged.
						subOffCode = subOffCode.length() == 4 ? subOffCode.substring(2, 4): subOffCode;
						complainObject.put("suboffice_code", subOffCode);
						if (complainObject.getString("office_code").equals("00") && complainObject.getString("suboffice_code").equals("00")) {
						}
						complainObject.put("type",  compType + "");
						complainObject.put("desc", desc);
						complainObject.put("recType", "7");
						// Lottery complaints send 0,0, and so does a manual one whose map has not
						// yet set markerComp.
						if (compLotteryNo != null && compLotteryNo.length() > 0 || markerComp == null) {
							complainObject.put("lat", 0);
							complainObject.put("lng", 0);
						}else {	
							complainObject.put("lat", markerComp.latitude);
							complainObject.put("lng", markerComp.longitude);
						}
						// This replaces the numeric accSid put earlier with a string, and "0" is
						// sent when the profile value is null.
						complainObject.put("accSid", profile_object.isNull("accSid") ? "" + 0 : profile_object.getLong("accSid") + "");

						Log.d("d", "complain = " + complainObject.toString());
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					layerHide();
				    complainDialog.dismiss();
					alerts();
				}
			});
			Button back = (Button) complainDialog.findViewById(R.id.back);
			back.setTypeface(Shared.tf[3]);
			back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					layerHide();
				 	complainDialog.dismiss();
				}
			});
			complainDialog.setCancelable(true);
			complainDialog.setCanceledOnTouchOutside(true);
			complainDialog.show();
		} else {
			// The type adapter is rebuilt on reuse because the lottery number, and so the list,
			// may differ from the last opening.
			EditText aner = (EditText) complainDialog.findViewById(R.id.aner);
			aner.setText("");
			ArrayAdapter<CharSequence> complainTypeAdapter = new ArrayAdapter<CharSequence>(this,
					R.layout.spinner, getResources().getStringArray(
							compLotteryNo != null
									&& compLotteryNo.length() > 1 ? R.array.complainType
									: R.array.complainType1)) {
				public View getView(int position, View convertView,
						ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					((TextView) v).setTypeface(Shared.tf[2]);
					((TextView) v).setTextColor(getResources().getColor(R.color.black));
					return v;
				}

				public View getDropDownView(int position, View convertView, ViewGroup parent) {
					View v = super.getDropDownView(position, convertView, parent);
					((TextView) v).setTypeface(Shared.tf[2]);
					((TextView) v).setTextColor(getResources().getColor(R.color.black));
					v.setPadding(30, 40, 60, 40);
					return v;
				}
			};
			ImageView imagetrans  = (ImageView) complainDialog.findViewById(R.id.imagetrans);
			// This re-attaches the same scroll-versus-map touch handling on each reuse.
			imagetrans.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					int action = event.getAction();
					switch (action) {
					case MotionEvent.ACTION_DOWN:
						compScroll.requestDisallowInterceptTouchEvent(true);
						return false;
					case MotionEvent.ACTION_UP:
						compScroll.requestDisallowInterceptTouchEvent(false);
						return true;
					case MotionEvent.ACTION_MOVE:
						compScroll.requestDisallowInterceptTouchEvent(true);
						return false;
					default:
						return true;
					}
				}
			});
			final EditText complainDescr = (EditText)  complainDialog.findViewById(R.id.complainDescr);
			complainDescr.setText("");

			// The spinner fields are refreshed so the selection listener and OK handler read this
			// dialog's spinners.
			officeCode   = (Spinner) complainDialog.findViewById(R.id.officeCode);
			subofficeCode   = (Spinner) complainDialog.findViewById(R.id.subOffCode);
			officeCode.setSelection(0);
			subofficeCode.setSelection(0);
			officeCode.setVisibility(View.VISIBLE);
			officeCode.setVisibility(View.VISIBLE);

			final Spinner complainType = (Spinner) complainDialog.findViewById(R.id.complainType);
			((TextView) complainDialog.findViewById(R.id.input_comp_descr1)).setVisibility(View.VISIBLE);
			complainType.setAdapter(complainTypeAdapter);
			complainType.setSelection(0);
			
			RelativeLayout mapLayout = (RelativeLayout) complainDialog.findViewById(R.id.mapped);
			// The map, the rows and the fields are shown and enabled by default, as for a manual
			// complaint, and hidden or locked again below for lottery and stamp complaints.
			mapLayout.setVisibility(View.VISIBLE);
			aner.setEnabled(true);
			complainType.setEnabled(true);
			((TextView) complainDialog.findViewById(R.id.aaner_title)).setText("Аж ахуйн нэгжийн нэр:");
			for (int id : new int[]{R.id.off1, R.id.off2, R.id.off3, R.id.off4, R.id.descr_relav}) {
				complainDialog.findViewById(id).setVisibility(View.VISIBLE);
			}
			
			
			if (compLotteryNo != null && compLotteryNo.length() == ACT_LENGTH) {
				((TextView) complainDialog.findViewById(R.id.aaner_title)).setText("Тэмдгийн дугаар:");
				mapLayout.setVisibility(View.GONE);
				aner.setText(compLotteryNo);
				aner.setEnabled(false);
				complainType.setEnabled(false);
				complainType.setSelection(8);
				((RelativeLayout) complainDialog.findViewById(R.id.off1)).setVisibility(View.GONE);
				((RelativeLayout) complainDialog.findViewById(R.id.off2)).setVisibility(View.GONE);
				((RelativeLayout) complainDialog.findViewById(R.id.descr_relav)).setVisibility(View.GONE);
				((RelativeLayout) complainDialog.findViewById(R.id.off3)).setVisibility(View.GONE);
				((RelativeLayout) complainDialog.findViewById(R.id.off4)).setVisibility(View.GONE);
				((TextView) complainDialog.findViewById(R.id.input_comp_descr1)).setVisibility(View.GONE);
			}else{
				if(compLotteryNo != null && compLotteryNo.length() > 0 ){
					mapLayout.setVisibility(View.GONE);
					aner.setText("БАРИМТ ХЭВЛЭСЭН ААН");
					aner.setEnabled(false);
					try {
						complainType.setEnabled(true);
						if (object.getInt("receipt_status") == 13 || object.getInt("receipt_status") == 14) {
							complainType.setSelection(7);
							if (object.getInt("receipt_status") == 14) {
								complainType.setEnabled(false);
								complainType.setSelection(9);
							}
							aner.setText(object.getString("merchantName1"));	
						}else {
							complainType.setSelection(2);	
						}
					} catch (Exception e) {}
					((RelativeLayout) complainDialog.findViewById(R.id.off1)).setVisibility(View.GONE);
					((RelativeLayout) complainDialog.findViewById(R.id.off2)).setVisibility(View.GONE);


					aner.setText("БАРИМТ ХЭВЛЭСЭН ААН");
					((TextView) complainDialog.findViewById(R.id.input_comp_descr1)).setVisibility(View.GONE);
					aner.setEnabled(false);
					try {
						complainType.setEnabled(true);
						if (object.getInt("receipt_status") == 13 || object.getInt("receipt_status") == 14) {
							complainType.setSelection(7);
							if (object.getInt("receipt_status") == 14) {
								complainType.setSelection(9);
								complainType.setEnabled(false);
							}
							aner.setText(object.getString("merchantName1"));	
						}else {
							complainType.setSelection(2);	
						}
					} catch (Exception e) {}
					((RelativeLayout) complainDialog.findViewById(R.id.off1)).setVisibility(View.GONE);
					((RelativeLayout) complainDialog.findViewById(R.id.off2)).setVisibility(View.GONE);
					((RelativeLayout) complainDialog.findViewById(R.id.off3)).setVisibility(View.GONE);
					((RelativeLayout) complainDialog.findViewById(R.id.off4)).setVisibility(View.GONE);
				}
			}
			complainDialog.show();
		}
		// This runs after every show, on both the first and the reuse paths.
		showOverlay(complainDialog);
	}

    @Override
    public void showHyalbarBurtgel() {

        final Dialog dialog = new Dialog(this, R.style.CustomDialog1) {
            // Returning true consumes every touch, so Dialog's own cancel-on-outside-touch never
            // runs even though setCanceledOnTouchOutside(true) is set. Closing by tapping outside
            // goes through the overlay click listener instead.
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return true;
            }
        };
        // Paired with hideOverlay() in the dismiss listener, so every way of closing the dialog
        // removes the overlay.
        showOverlay(dialog);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hideOverlay();
            }
        });

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.input_hyalbar);
        dialog.getWindow().setLayout(width, LinearLayout.LayoutParams.MATCH_PARENT);

        LinearLayout over_lay = (LinearLayout) dialog.findViewById(R.id.overlay);
        over_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                hideOverlay();
            }
        });
        // cardLength selects the input mode that the text watcher and the save handler both read: 16
        // for card numbers, 7 for vehicle plates.
        cardLength = 16;

        final TextView card_title_text = (TextView) dialog.findViewById(R.id.card_title_text);
        final TextView bcard = (TextView) dialog.findViewById(R.id.bcard);
        final TextView bcard_title = (TextView) dialog.findViewById(R.id.bcard_title);

        final LinearLayout ustart = (LinearLayout) dialog.findViewById(R.id.ustart);
        final LinearLayout hyalbar = (LinearLayout) dialog.findViewById(R.id.umoney);
        final LinearLayout carreg = (LinearLayout) dialog.findViewById(R.id.carreg);
        final LinearLayout hyal_start = (LinearLayout) dialog.findViewById(R.id.hyal_start);
        final LinearLayout hyal_panels = (LinearLayout) dialog.findViewById(R.id.hyal_panels);

        final Button saveButton = (Button) dialog.findViewById(R.id.ok);


        final View.OnClickListener ustartClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveButton.setText(getString(R.string.more));
                ustart.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_button_selector));
                hyalbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.shadowed3));
                carreg.setBackgroundDrawable(getResources().getDrawable(R.drawable.shadowed3));
                hyal_start.setVisibility(View.VISIBLE);
                hyal_panels.setVisibility(View.GONE);
            }
        };
        ustart.setOnClickListener(ustartClick);

        View.OnClickListener hyalbarClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hyal_start.setVisibility(View.GONE);
                hyal_panels.setVisibility(View.VISIBLE);
                saveButton.setText(getString(R.string.save));
                card_title_text.setText("Картын дугаар");
                cardNo.setHint("XXXX XXXX XXXX XXXX");
                // Switching panels resets the length so that grouping resumes for card numbers
                // after the vehicle panel.
                cardLength = 16;
                bcard.setText("Бүртгэгдсэн картууд");
                bcard_title.setText("Таны бүртгүүлсэн мэдээлэлд үндэслэн таны худалдан авсан бараа, ажил үйлчилгээнд олгох цахим төлбөрийн баримтыг автоматаар баталгаажуулах тул үнэн зөв байдалд анхаарна уу !");
                cardNo.setInputType(InputType.TYPE_CLASS_NUMBER);
                ((RelativeLayout) dialog.findViewById(R.id.off2)).setVisibility(View.VISIBLE);
                hyalbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_button_selector));
                carreg.setBackgroundDrawable(getResources().getDrawable(R.drawable.shadowed3));
                ustart.setBackgroundDrawable(getResources().getDrawable(R.drawable.shadowed3));


                // Each panel switch reloads the registered list through the shared command field.
                command = "get_card";
                new TaskExecution().execute();
            }
        };
        hyalbar.setOnClickListener(hyalbarClick);
        carreg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hyal_start.setVisibility(View.GONE);
                hyal_panels.setVisibility(View.VISIBLE);
                saveButton.setText(getString(R.string.save));
                card_title_text.setText("Тээврийн хэрэгслийн дугаар");
                cardNo.setHint("0000УБА");
                // A plate such as "0000УБА" has 7 characters, and only this panel shows the
                // card-type row (off2) hidden.
                cardLength = 7;
                cardNo.setAllCaps(true);
                bcard.setText("Бүртгэгдсэн тээврийн хэрэгсэл");
                bcard_title.setText("Таны бүртгүүлсэн тээврийн хэрэгслийн бүртгэл дээр үндэслэн тээврийн хэрэгслийн татвар, төлбөр хураамжийн мэдээллийг танд илгээх болно !");
                ((RelativeLayout) dialog.findViewById(R.id.off2)).setVisibility(View.GONE);
                cardNo.setInputType(InputType.TYPE_CLASS_TEXT);
                carreg.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_button_selector));
                hyalbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.shadowed3));
                ustart.setBackgroundDrawable(getResources().getDrawable(R.drawable.shadowed3));
                command = "get_card";
                new TaskExecution().execute();


            }
        });
        // cardNo is assigned after the click listeners are created. This works because they only
        // run on user clicks, after show().
        cardNo = (EditText) dialog.findViewById(R.id.cardNos);

        // groups card digits into blocks of four separated by spaces
        cardNo.addTextChangedListener(new TextWatcher() {

            private static final char space = ' ';

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Vehicle plates (length 7) are typed free-form, so only card numbers get grouped
                // into blocks of four.
                if (cardLength==7) return;
                int i = 0;
                while (i < s.length()) {
                    // Keeps only spaces at indexes 4, 9, 14 that are not the last character. Every
                    // other space is removed, including a trailing one, so backspacing "1234 5" to
                    // "1234 " leaves "1234".
                    if (space == s.charAt(i) && (((i + 1) % 5) != 0 || i + 1 == s.length())) {
                        s.delete(i, i + 1);
                    } else {
                        i++;
                    }
                }
                String digits = "0123456789";
                // Inserts a space at indexes 4, 9, 14 when a digit sits there. Example: "12345678"
                // becomes "1234 5678", and the loop stops because index 9 equals the new length.
                // Inserting into the Editable runs this watcher again, and that second pass
                // changes nothing because the spaces are already at the kept positions.
                i = 4;
                while (i < s.length()) {
                    if (digits.indexOf(s.charAt(i)) >= 0) {
                        s.insert(i, " ");
                    }
                    i = i + 5;
                }
            }
        });

        cardTypes = (Spinner) dialog.findViewById(R.id.cardType);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner, getResources().getStringArray(R.array.cardTypes)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView textView = (TextView) v;
                textView.setTypeface(Shared.tf[2]);
                textView.setTextColor(getResources().getColor(R.color.black));
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                ((TextView) v).setTypeface(Shared.tf[2]);
                ((TextView) v).setTextColor(getResources().getColor(R.color.black));
                v.setPadding(30, 40, 60, 40);
                return v;
            }
        };
        cardTypes.setAdapter(spinnerArrayAdapter);

        ((TextView) dialog.findViewById(R.id.bcard)).setTypeface(Shared.tf[2]);

        pows = (LinearLayout) dialog.findViewById(R.id.pow);
        saveButton.setTypeface(Shared.tf[2]);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    // The button reads "more" only while the start panel is shown (set by
                    // ustartClick). In that state it opens the web page instead of submitting.
                    if (saveButton.getText().toString().equals(getString(R.string.more))){
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://ebarimt.mn/easy")));
                        return;
                    }
                    // The spinner position is sent as the card type, except for vehicle plates,
                    // which always send type 9.
                    int type=cardTypes.getSelectedItemPosition();

                    String id = (cardNo.getText().toString()).toUpperCase();
                    // cardLength is 7 only after the vehicle panel was chosen. The length check runs
                    // on the uppercased text.
                    if (cardLength==7){
                        if (id.length() < 7) {
                            showMsg("Тээврийн хэрэгслийн дугаар бүтэн оруулна уу !");
                            return;
                        }else{
                            type = 9;
                        }
                    }
                    // A card number is cardLength (16) digits; grouping spaces are not counted.
                    if (cardLength==16){
                        if (id.replace(" ", "").length() < cardLength) {
                            showMsg("Картын дугаар бүтэн оруулна уу !");
                            return;
                        }else if (cardTypes.getSelectedItemPosition()<1){
                            showMsg("Картын төрөл сонгоно уу !");
                            return;
                        }
                    }
                    // A new JSONObject is built for each submission, so no fields carry over from
                    // an earlier send.
                    send_value = new JSONObject();
                    send_value.put("cardNo", id);
                    send_value.put("type", type);
                    command = "send_card";
                    new TaskExecution().execute();

                } catch (Exception e) {

                }
            }
        });
        Button backButton = (Button) dialog.findViewById(R.id.back);
        backButton.setTypeface(Shared.tf[2]);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layerHide();
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // The first list load runs as soon as the dialog is visible, before any panel is chosen.
        command = "get_card";
        new TaskExecution().execute();
    }

    @Override
    public void showActBurtgel(final JSONObject object) {

        final Dialog dialog = new Dialog(this, R.style.CustomDialog1) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return true;
            }
        };
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hideOverlay();
            }
        });

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.input_act);
        dialog.getWindow().setLayout(width, LinearLayout.LayoutParams.MATCH_PARENT);

        LinearLayout over_lay = (LinearLayout) dialog.findViewById(R.id.overlay);
        over_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                hideOverlay();
            }
        });
        // getString and getInt throw if a key is missing. The remaining fields and the complaint
        // handler are then skipped, but the dialog is still shown.
        try {

            TextView barcode_a = (TextView) dialog.findViewById(R.id.barcode_a);
            TextView prodname_a = (TextView) dialog.findViewById(R.id.prodname_a);
            TextView prodtype_a = (TextView) dialog.findViewById(R.id.prodtype_a);
            TextView size_a = (TextView) dialog.findViewById(R.id.size_a);
            TextView where_a = (TextView) dialog.findViewById(R.id.where_a);
            TextView garal_a = (TextView) dialog.findViewById(R.id.garal_a);
            TextView printed_a = (TextView) dialog.findViewById(R.id.printed_a);
            TextView tax_a = (TextView) dialog.findViewById(R.id.tax_a);

            barcode_a.setText(object.getString("barCode"));
            barcode_a.setTypeface(Shared.tf[2]);
            prodname_a.setText(object.getString("prodName"));
            prodname_a.setTypeface(Shared.tf[2]);
            prodtype_a.setText(object.getString("prodType"));
            prodtype_a.setTypeface(Shared.tf[2]);
            size_a.setText(object.getString("size"));
            size_a.setTypeface(Shared.tf[2]);
            where_a.setText(object.getString("eximType"));
            where_a.setTypeface(Shared.tf[2]);
            garal_a.setText(object.getString("entName"));
            garal_a.setTypeface(Shared.tf[2]);
            printed_a.setText(object.getString("printedDate"));
            printed_a.setTypeface(Shared.tf[2]);
            tax_a.setText(object.getInt("taxAmt") + " төг");
            tax_a.setTypeface(Shared.tf[2]);
            LinearLayout gomdol_medeeleh = (LinearLayout) dialog.findViewById(R.id.gomdol_medeeleh);
            gomdol_medeeleh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The details dialog closes before the complaint flow starts. pass, actAner
                    // and compLotteryNo are set before showComplain so it can read them.
                    dialog.dismiss();
                    try {
                        pass=true;
                        actAner=object.getString("entName");
                        compLotteryNo=object.getString("stockQr");
                        showComplain(null);
                    }catch (Exception ex){

                    }
                }
            });
        }catch (Exception ex){
            ex.printStackTrace();
        }
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }

    public void offlineSave(final Dialog mdialog) {
        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(MainActivity.this);


        LayoutInflater factory = getLayoutInflater();

        final View textEntryView = factory.inflate(R.layout.input_dialog_offline, null);

        final EditText input = (EditText) textEntryView.findViewById(R.id.numberEdit);

        builder.setView(textEntryView);
        builder.setPositiveButton(getString(R.string.back),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        // The negative button is the one that saves. The positive button only cancels.
        builder.setNegativeButton(getString(R.string.save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (input.getText().toString().length() == 0) {
                    showmsg1("Гүйлгээний тайлбар оруулна уу !");
                    return;
                } else {
                    SharedPreferences prefs = getSharedPreferences("com.app.ebarimt", Context.MODE_PRIVATE);
                    SharedPreferences.Editor ed = getSharedPreferences("com.app.ebarimt", Context.MODE_PRIVATE).edit();
                    // Offline records live in slots offline_0 to offline_49, and each save takes
                    // the first empty slot. The break ensures one record is written per save. The
                    // "full" message appears only when slot 49 is reached and was already
                    // occupied.
                    for (int i = 0; i < 50; i++) {
                        String record = prefs.getString("offline_" + i, "");
                        if (record.equals("")) {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            Date d = new Date(System.currentTimeMillis());
                            String loginname = prefs.getString("loginname", "");
                            // The record is these seven values joined by commas, in this order.
                            // Anything reading the slots back depends on this field order, so
                            // the note's own commas become spaces.
                            ed.putString("offline_" + i, civilId + "," + confirmCode + "," + input.getText().toString().replace(",", " ")
                                    + "," + sdf.format(d) + "," + loginname + "," + unitQty + "," + activeProduct
                            );
                            ed.apply();
                            showmsg1("Оффлайн баримт амжилттай хадгалагдлаа ! Та сүлжээнд орсны дараа нэвтэрч ороод Татвар цэснээс илгээнэ үү !");
                            break;
                        }
                        if (i == 49)
                            showmsg1("Оффлайн горимд 50 гүйлгээ хадгалах боломжтой !");
                    }

                }
                // mdialog is the caller's dialog, if any. It closes only after the save attempt.
                dialog.dismiss();
                if (mdialog != null)
                    mdialog.dismiss();

            }
        });
        builder.show();

    }

    // Sets up the GPS payment dialog with three panels: numPad for the amount, dansInfo, and
    // deepLinks holding the bank list. prev and next find the current step by checking visibility
    // in the order numPad, dansInfo, deepLinks, and the first visible one wins.
    @Override
    public void showGPSPay(final Dialog dialog, final JSONArray object) {
        final TextView confirmText = (TextView) dialog.findViewById(R.id.confirmCoder);
        confirmText.setTypeface(Shared.tf[3]);
        // Each opening of the dialog starts from an amount of 0 and no quantity.
        confirmCode = 0;
        unitQty = 0;

        Button numBack = (Button) dialog.findViewById(R.id.numBack);
        // The keypad listener tells backspace apart by the button's text, so this label must stay
        // "<". Any other text falls through to Integer.parseInt and throws NumberFormatException.
        numBack.setText("<");

        int[] numButtons = {R.id.num0, R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num5, R.id.num6, R.id.num7, R.id.num8, R.id.num9, R.id.numBack, R.id.numC};
        for (int i = 0; i < numButtons.length; i++) {
            Button numButton = (Button) dialog.findViewById(numButtons[i]);
            numButton.setTypeface(Shared.tf[3]);
            numButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Button key = (Button) v;

                    // The key's action is chosen by its label: "C" clears, "<" drops the last
                    // digit, and any other label must be a digit to append.
                    if (key.getText().toString().equals("C"))
                        confirmCode = 0;
                    else if (key.getText().toString().equals("<")) {
                        // Integer division drops the last digit, so 1234 becomes 123 and 0 stays
                        // 0.
                        confirmCode = confirmCode / 10;
                    } else {
                        // Stop accepting digits before the amount can overflow an int
                        if (confirmCode > 100000000)
                            return;
                        // The guard still lets one digit through at exactly 100000000, so the
                        // largest value that can be typed is 1000000009. That fits in an int, and
                        // next rejects anything above 1000000000.
                        confirmCode = (confirmCode * 10) + Integer.parseInt(key.getText().toString());
                    }
                    confirmText.setText(Shared.priceWithoutDecimal(new Double(confirmCode)) + " ₮");
                }
            });
        }

        showOverlay(dialog);

        final Button next = (Button) dialog.findViewById(R.id.next);

        Button prev = (Button) dialog.findViewById(R.id.prev);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((LinearLayout) dialog.findViewById(R.id.numPad)).getVisibility() == View.VISIBLE) {
                    // On the pad, back hands over to producerGps(object, 2) in unit-price mode and
                    // otherwise closes the dialog.
                    if (MainActivity.this.civilId.length() == 12)
                        producerGps(object, 2);
                    else
                        dialog.dismiss();
                } else if (((LinearLayout) dialog.findViewById(R.id.dansInfo)).getVisibility() == View.VISIBLE) {
                    ((TextView) dialog.findViewById(R.id.payTitle)).setText("ТӨЛӨХ ДҮН ОРУУЛАХ");
                    ((LinearLayout) dialog.findViewById(R.id.numPad)).setVisibility(View.VISIBLE);
                    ((LinearLayout) dialog.findViewById(R.id.dansInfo)).setVisibility(View.GONE);
                    next.setVisibility(View.VISIBLE);
                    // Returning to the pad always clears the amount, matching the "0 ₮" shown.
                    confirmCode = 0;
                    confirmText.setText("0 ₮");
                } else if (((RelativeLayout) dialog.findViewById(R.id.deepLinks)).getVisibility() == View.VISIBLE) {
                    // cashMode 1 means deepLinks was opened from the amount confirmation, so back
                    // returns to a cleared pad. With cashMode 0, back returns to dansInfo.
                    if (cashMode == 0) {
                        ((TextView) dialog.findViewById(R.id.payTitle)).setText("Хүлээн авагчийн мэдээлэл");
                        ((LinearLayout) dialog.findViewById(R.id.dansInfo)).setVisibility(View.VISIBLE);
                        ((RelativeLayout) dialog.findViewById(R.id.deepLinks)).setVisibility(View.GONE);
                        next.setVisibility(View.VISIBLE);
                    } else {
                        ((TextView) dialog.findViewById(R.id.payTitle)).setText("ТӨЛӨХ ДҮН ОРУУЛАХ");
                        ((LinearLayout) dialog.findViewById(R.id.numPad)).setVisibility(View.VISIBLE);
                        ((LinearLayout) dialog.findViewById(R.id.dansInfo)).setVisibility(View.GONE);
                        ((RelativeLayout) dialog.findViewById(R.id.deepLinks)).setVisibility(View.GONE);
                        next.setVisibility(View.VISIBLE);
                        confirmCode = 0;
                        confirmText.setText("0 ₮");
                    }

                }
            }
        });

        // A 12-character civilId switches the pad to unit-price entry. The next label doubles as
        // the mode flag because next's click handler compares against this exact text, so both
        // strings must change together.
        if (civilId.length() == 12) {
            next.setText("ТОО, ХЭМЖЭЭ");
            ((TextView) dialog.findViewById(R.id.payTitle)).setText("НЭГЖИЙН ҮНЭ ОРУУЛАХ");
        }
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inclusive range 300 to 1000000000 is checked before any routing. It
                // therefore also applies to the unit price in unit-price mode and to the dansInfo
                // step.
                if (confirmCode < 300) {
                    showmsg1("Худалдан авалтын дүн 300 төгрөгөөс дээш оруулна уу !");
                    return;
                } else if (confirmCode > 1000000000) {
                    showmsg1("Худалдан авалтын дүн 1 тэрбум төгрөгөөс ихгүй байна !");
                    return;
                }

                if (next.getText().toString().equals("ТОО, ХЭМЖЭЭ")) {

                    showDialogDecimal(next);


                } else {

                    if (((LinearLayout) dialog.findViewById(R.id.numPad)).getVisibility() == View.VISIBLE) {


                        String text = "Таны худалдан авалтын дүн: " + Shared.priceWithoutDecimal(new Double(confirmCode)) + "₮\n\n" + "Худалдан авалтын дүн зөв бол та БАРИМТ ҮҮСГЭХ товчийг дарна уу ?";

                        // With a quantity, the message shows unit price, quantity and their
                        // product, so the user confirms the total that will be sent.
                        if (unitQty > 0) {

                            text = "Таны худалдан авалтын дүн: " + Shared.priceWithoutDecimal(new Double(confirmCode)) + "₮ * " + unitQty + " = " + Shared.priceWithoutDecimal(new Double((confirmCode * unitQty))) + "\n\n" + "Худалдан авалтын дүн зөв бол та БАРИМТ ҮҮСГЭХ товчийг дарна уу ?";

                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle("ГҮЙЛГЭЭ БАТАЛГААЖУУЛАХ");
                        builder.setMessage(text);
                        builder.setPositiveButton("БАРИМТ ҮҮСГЭХ", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog1, int which) {
                                dialog1.dismiss();

                                // With no object the amount goes to offlineSave. No payment
                                // request is built, and the panels are left as they are.
                                if (object == null) {

                                    offlineSave(dialog);


                                } else {
                                    try {
                                        // Set before the panels switch so that prev on deepLinks
                                        // later returns to the pad instead of to dansInfo.
                                        cashMode = 1;
                                        next.setVisibility(View.INVISIBLE);
                                        ((LinearLayout) dialog.findViewById(R.id.numPad)).setVisibility(View.GONE);
                                        ((LinearLayout) dialog.findViewById(R.id.dansInfo)).setVisibility(View.GONE);
                                        ((RelativeLayout) dialog.findViewById(R.id.deepLinks)).setVisibility(View.VISIBLE);
                                        ((TextView) dialog.findViewById(R.id.payTitle)).setText("Баримтын төрөл сонгоно уу");


                                        bankListB2B = (ListView) dialog.findViewById(R.id.bankList);
                                        bankListB2B.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                                            @SuppressWarnings("ResultOfMethodCallIgnored")
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                                // The tag both selects the action and, in the last
                                                // branch, is the link that gets opened. It is parsed
                                                // up front, but only that branch uses uri.
                                                Uri uri = Uri.parse(view.getTag().toString());

                                                String tag = view.getTag().toString();


                                                // Only this listener records the chosen tag in
                                                // deepUrl and commandBarimt.
                                                deepUrl = tag;
                                                commandBarimt = deepUrl;

                                                // "bybarcode" and "bybarcode_cash" start receipt
                                                // generation and leave the list as it is.
                                                // "bybarcode_noncash" starts it too, then replaces
                                                // the list with the entries of deepLinkList.
                                                if (tag.equals("bybarcode") || tag.equals("bybarcode_cash")) {

                                                    ((RelativeLayout) gpsDialog.findViewById(R.id.loader)).setVisibility(View.VISIBLE);
                                                    gpsLoading();

                                                    command = "generate_ebarimt";

                                                    new TaskExecution().execute();


                                                } else if (tag.equals("bybarcode_noncash")) {

                                                    try {
                                                        ((RelativeLayout) gpsDialog.findViewById(R.id.loader)).setVisibility(View.VISIBLE);
                                                        gpsLoading();


                                                        command = "generate_ebarimt";

                                                        new TaskExecution().execute();

                                                        collection = new Collection();
                                                        for (int i = 0; i < deepLinkList.length(); i++) {
                                                            collection.addCollection(deepLinkList.getJSONObject(i));

                                                        }

                                                        bankAdapter = new BankAdapter(getApplicationContext(),
                                                                R.layout.bank, collection);
                                                        bankListB2B.setAdapter(bankAdapter);
                                                        bankListB2B.invalidate();


                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }


                                                } else if (tag.startsWith("bybarmerch")) {
                                                    // Any tag starting with "bybarmerch" opens the
                                                    // merchant dialog. The dansInfo listener matches
                                                    // only the exact tag.
                                                    showDialogMerch();
                                                } else if (tag.startsWith("ebarimt")) {
                                                    showDialogButsaalt(tag);
                                                } else {
                                                    // A "golomtbank:" tag goes to SocialPay with
                                                    // the confirmed total as the amount and
                                                    // invoiceCode as the remark. Returning on success
                                                    // skips the link fallback.
                                                    if (tag.startsWith("golomtbank:")) {
                                                        try {

                                                            SocialPayEntity entity = new SocialPayEntity();

                                                            entity.setAmount("" + confirmCode);
                                                            entity.setRemark(invoiceCode);

                                                            SocialPayBuilder socialPayBuilder = new SocialPayBuilder();
                                                            socialPayBuilder.generateSchema(MainActivity.this, entity);

                                                            bankSelect = true;
                                                            return;
                                                        } catch (Exception ex) {

                                                        }
                                                    }

                                                    // Falls back to opening the link when SocialPay fails
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                                                    if (bankAppMissing(intent)) return;

                                                    // bankSelect is set on every hand-off to SocialPay
                                                    // or to an external app.
                                                    bankSelect = true;
                                                    startActivity(intent);


                                                }
                                            }


                                        });


                                        ((RelativeLayout) dialog.findViewById(R.id.loader)).setVisibility(View.VISIBLE);
                                        gpsLoading();

                                        // After this line confirmCode holds the total, not the
                                        // unit price, and that total is sent as "qty" below. For
                                        // example, 1500 per unit with unitQty 3 becomes 4500.
                                        // Going back to the pad through prev resets it to 0, so
                                        // that path never multiplies the total a second time.
                                        if (unitQty > 0) confirmCode = (int) (confirmCode * unitQty);

                                        payObject = new JSONObject();
                                        // The first element's "url" field is itself a JSON string.
                                        // Its "id" becomes serviceId, and the raw string is sent
                                        // again as "value". A missing field or bad JSON throws and
                                        // is only logged, after the panels have switched and the
                                        // loader is shown.
                                        JSONObject urlJson = new JSONObject(object.getJSONObject(0).getString("url"));
                                        // invoiceId is "3" only when civilId has 12 characters and
                                        // activeProduct starts with "04". Every other case sends
                                        // "2", and the dansInfo path always does.
                                        payObject.put("invoiceId", (civilId.length() == 12 && activeProduct.startsWith("04")) ? "3" : "2");
                                        payObject.put("serviceId", urlJson.getInt("id"));
                                        payObject.put("payRegno", "" + profile_object.getString("regno"));
                                        payObject.put("tgtRegno", gpsRegno);
                                        payObject.put("qty", confirmCode);
                                        payObject.put("value", object.getJSONObject(0).getString("url"));
                                        payObject.put("offCode", "0");
                                        payObject.put("subCode", "0");
                                        payObject.put("product", activeProduct);

                                        command = "payment_make_b2b";
                                        new TaskExecution().execute();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        });
                        // Editing keeps the pad open and clears the amount so it is typed again
                        // from 0.
                        builder.setNeutralButton("ДҮН ЗАСВАРЛАХ", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog1, int which) {
                                dialog1.dismiss();
                                confirmCode = 0;
                                confirmText.setText("0 ₮");
                            }
                        });


                        builder.create().show();


                    } else if (((LinearLayout) dialog.findViewById(R.id.dansInfo)).getVisibility() == View.VISIBLE) {
                        ((LinearLayout) dialog.findViewById(R.id.dansInfo)).setVisibility(View.GONE);
                        ((RelativeLayout) dialog.findViewById(R.id.deepLinks)).setVisibility(View.VISIBLE);
                        ((TextView) dialog.findViewById(R.id.payTitle)).setText("Баримтын төрөл сонгоно уу");


                        // From dansInfo the receipt list opens directly, with no confirmation
                        // dialog and no change to cashMode.
                        bankListB2B = (ListView) dialog.findViewById(R.id.bankList);
                        bankListB2B.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                            @SuppressWarnings("ResultOfMethodCallIgnored")
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                Uri uri = Uri.parse(view.getTag().toString());

                                String tag = view.getTag().toString();

                                Log.d("d", "tagg1 = " + tag);


                                if (tag.equals("bybarcode") || tag.equals("bybarcode_cash")) {

                                    ((RelativeLayout) gpsDialog.findViewById(R.id.loader)).setVisibility(View.VISIBLE);
                                    gpsLoading();

                                    command = "generate_ebarimt";

                                    new TaskExecution().execute();


                                } else if (tag.equals("bybarcode_noncash")) {
                                    Log.d("d", "adasdfsadf");
                                    // Here "bybarcode_noncash" only refills the list from
                                    // deepLinkList and does not start receipt generation.
                                    try {

                                        collection = new Collection();
                                        for (int i = 0; i < deepLinkList.length(); i++) {
                                            collection.addCollection(deepLinkList.getJSONObject(i));
                                            Log.d("d", "deeps = " + deepLinkList.getJSONObject(i).getString("name"));

                                        }

                                        bankAdapter = new BankAdapter(getApplicationContext(),
                                                R.layout.bank, collection);
                                        bankListB2B.setAdapter(bankAdapter);
                                        bankListB2B.invalidate();


                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }


                                } else if (tag.equals("bybarmerch")) {
                                    showDialogMerch();
                                } else if (tag.startsWith("ebarimt")) {
                                    showDialogButsaalt(tag);
                                } else {
                                    if (tag.startsWith("golomtbank:")) {
                                        try {

                                            SocialPayEntity entity = new SocialPayEntity();

                                            entity.setAmount("" + confirmCode);
                                            entity.setRemark(invoiceCode);

                                            SocialPayBuilder socialPayBuilder = new SocialPayBuilder();
                                            socialPayBuilder.generateSchema(MainActivity.this, entity);

                                            bankSelect = true;
                                            return;
                                        } catch (Exception ex) {

                                        }
                                    }

                                    // Falls back to opening the link when SocialPay fails
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                                    if (bankAppMissing(intent)) return;

                                    bankSelect = true;
                                    startActivity(intent);


                                }
                            }


                        });

                        // This request sends confirmCode as entered, without unitQty. It sends
                        // invoiceId "2", serviceId as a string, and no product field.
                        try {

                            ((RelativeLayout) dialog.findViewById(R.id.loader)).setVisibility(View.VISIBLE);
                            gpsLoading();

                            payObject = new JSONObject();
                            JSONObject urlJson = new JSONObject(object.getJSONObject(0).getString("url"));
                            payObject.put("invoiceId", "2");
                            payObject.put("serviceId", "" + urlJson.getString("id"));
                            payObject.put("payRegno", "" + profile_object.getString("regno"));
                            payObject.put("tgtRegno", gpsRegno);
                            payObject.put("qty", confirmCode);
                            payObject.put("value", object.getJSONObject(0).getString("url"));
                            payObject.put("offCode", "0");
                            payObject.put("subCode", "0");

                            command = "payment_make_b2b";
                            new TaskExecution().execute();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                }
            }
        });
    }

    @Override
    public void showGPSBurtgel(final JSONArray object) {
        // The later steps (showDialogDecimal, the product level's back) read the array shown from
        // object_array, so a scan with no server data leaves it null too.
        object_array = object;
        gpsDialog = new Dialog(this, R.style.CustomDialog1) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Touches not taken by a child view are swallowed here, so Dialog's own
                // outside-touch cancel never runs. Closing by tapping outside goes through the
                // overlay view's click listener instead, and setCanceledOnTouchOutside below has
                // no effect through touches.
                return true;
            }
        };
        // The overlay shown before the dialog is hidden on any dismissal, including the ones made
        // from the inner click listeners.
        gpsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                hideOverlay();
            }
        });
        showOverlay(gpsDialog);
        gpsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        gpsDialog.setContentView(R.layout.input_gps);
        // The dialog width follows the `width` field, and its height fills the screen.
        gpsDialog.getWindow().setLayout(width, LinearLayout.LayoutParams.MATCH_PARENT);

        LinearLayout overlay = gpsDialog.findViewById(R.id.overlay);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gpsDialog.dismiss();
                hideOverlay();
            }
        });

        try {
            if (object != null) {
                TextView civil_id = gpsDialog.findViewById(R.id.civil_id);
                TextView isnoat = gpsDialog.findViewById(R.id.isnoat);
                TextView isnxat = gpsDialog.findViewById(R.id.isnxat);
                TextView alba = gpsDialog.findViewById(R.id.alba);

                // Only the first element of the array is used.
                final JSONObject obj = object.getJSONObject(0);
                gpsRegno = obj.getJSONObject("payOrganization").getString("entRegno");
                civil_id.setText(obj.getJSONObject("payOrganization").getString("civilId"));
                civil_id.setTypeface(Shared.tf[2]);


                // A tax flag of 1 shows "yes"; any other number shows "no".
                String noat = obj.getJSONObject("payOrganization").getInt("isNoat") == 1 ? "ТИЙМ" : "ҮГҮЙ";
                isnoat.setText(noat);
                isnoat.setTypeface(Shared.tf[2]);

                String nxat = obj.getJSONObject("payOrganization").getInt("isNxat") == 1 ? "ТИЙМ" : "ҮГҮЙ";
                isnxat.setText(nxat);
                isnxat.setTypeface(Shared.tf[2]);


                String officeName = obj.getJSONObject("payOrganization").isNull("officeName") ? "Тодорхойгүй" : obj.getJSONObject("payOrganization").getString("officeName");
                alba.setText(officeName);
                alba.setTypeface(Shared.tf[2]);

                LinearLayout gomdol_medeeleh = gpsDialog.findViewById(R.id.gomdol_medeeleh);
                gomdol_medeeleh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gpsDialog.dismiss();
                        try {
                            // The complaint screen takes the organisation's civil id and its
                            // market district and office codes from the first array element. Any
                            // JSON error is ignored and the complaint screen is not opened.
                            pass = true;
                            actAner = obj.getJSONObject("payOrganization").getString("civilId");
                            offCode = obj.getJSONObject("payOrganization").getJSONObject("payMarket").getString("distCode");
                            subCode = obj.getJSONObject("payOrganization").getJSONObject("payMarket").getString("khoCode");
                            showComplain(null);
                        } catch (Exception e) {
                        }
                    }
                });


                LinearLayout ebarimt_awah = gpsDialog.findViewById(R.id.ebarimt_awah);

                try {
                    // The receipt button is hidden only when payMarket.ebarimt is 0. A missing key
                    // or a parse error leaves it visible.
                    if (obj.getJSONObject("payOrganization").getJSONObject("payMarket").getInt("ebarimt") == 0) {
                        ebarimt_awah.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                }

                ebarimt_awah.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (civilId.length() == 12) {
                            producerGps(object, 1);
                        } else {
                            gpsDialog.setContentView(R.layout.input_numpad);
                            showGPSPay(gpsDialog, object);
                        }
                    }
                });

            } else {
                producerGps(object, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        gpsDialog.setCancelable(true);
        gpsDialog.setCanceledOnTouchOutside(true);
        gpsDialog.show();

        // After showing, the content is replaced at once: a 12-character civilId goes to product
        // selection, and any other length goes to the numpad. With a null array, producerGps is
        // called a second time here.
        if (civilId.length() == 12) {
            producerGps(object, 1);
        } else {
            gpsDialog.setContentView(R.layout.input_numpad);
            showGPSPay(gpsDialog, object);
        }
    }

    @Override
    public void producerGps(final JSONArray object, final int level) {
        gpsDialog.setContentView(R.layout.input_producter);
        initSubs();
        listFarmPrice = (ListView) gpsDialog.findViewById(R.id.producter);
        String[] mol = getResources().getStringArray(R.array.mol);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mol);
        listFarmPrice.setAdapter(adapter);
        // The list tag holds the level shown: 1 = categories, 2 = products of the chosen category
        listFarmPrice.setTag(level);

        // Level 1 starts a new purchase, so the running totals and chosen items are cleared. Level
        // 2 keeps them.
        if (level == 1) {
            totalQrBarimtQty = 0.0;
            totalQrBarimt = 0.0;
            prices = new HashMap<>();
        }

        // Level 2 needs subIndex from an earlier category choice.
        if (level == 2) {
            productPriceAdapter = new ProductPriceAdapter(this, R.layout.product_with_price, subs[subIndex]);
            listFarmPrice.setTag(2);
            listFarmPrice.setAdapter(productPriceAdapter);
        }

        listFarmPrice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                int currentLevel = Integer.parseInt(listFarmPrice.getTag().toString());

                if (currentLevel == 1) {
                    subIndex = position;
                    productPriceAdapter = new ProductPriceAdapter(MainActivity.this, R.layout.product_with_price, subs[subIndex]);
                    listFarmPrice.setTag(2);
                    listFarmPrice.setAdapter(productPriceAdapter);
                } else if (currentLevel == 2) {
                    activeProduct = subs[subIndex][position];
                    try {
                        // This local array hides the `prices` map field inside the try block. It
                        // holds the farm prices of the qr_object entry with code "0000000", and
                        // the last matching entry wins.
                        JSONArray prices = new JSONArray();
                        if (qr_object != null) {
                            for (int t = 0; t < qr_object.length(); t++) {
                                if (qr_object.getJSONObject(t).getString("code").equals("0000000")) {
                                    prices = qr_object.getJSONObject(t).getJSONArray("payFarmPrices");
                                }
                            }
                            // The price lookup uses only the part of the product string before the
                            // first ':'. If qr_object is null, activePrice keeps whatever value it
                            // had before this click.
                            activePrice = getPriceFarm(activeProduct.split(":")[0], prices);
                        }

                        // A known price goes to the decimal quantity dialog. Without a price, the
                        // flow falls back to the numpad.
                        if (activePrice != null) {
                            showDialogDecimal(null);
                        } else {
                            gpsDialog.setContentView(R.layout.input_numpad);
                            if (offlineCnt() > 0) {
                                TextView offlineCnt = (TextView) gpsDialog.findViewById(R.id.offlineCnt);
                                offlineCnt.setText("Хадгалагдсан гүйлгээ (" + offlineCnt() + ")");
                            }
                            showGPSPay(gpsDialog, object);
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        nextTotal = (Button) gpsDialog.findViewById(R.id.nextTotal);
        nextTotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The total must be at least 300 before it can be confirmed.
                if (totalQrBarimt < 300) {
                    showmsg1("Худалдан авалтын дүн 300 төгрөгөөс дээш оруулна уу !");
                } else if (totalQrBarimt > 1000000000) {
                    showmsg1("Худалдан авалтын дүн 1 тэрбум төгрөгөөс ихгүй байна !");
                } else if (totalQrBarimt > 0) {
                    String msg = "Таны худалдан авалтын дүн: " + Shared.priceWithoutDecimal(totalQrBarimt) + " ₮\n"
                            + "Тоо хэмжээ:" + Shared.priceWithoutDecimal(totalQrBarimtQty) +
                            "\n\nХудалдан авалтын дүн зөв бол та БАРИМТ ҮҮСГЭХ товчийг дарна уу ?";

                    AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
                    alert.setTitle("ГҮЙЛГЭЭ БАТАЛГААЖУУЛАХ");
                    alert.setMessage(msg);

                    alert.setPositiveButton("БАРИМТ ҮҮСГЭХ", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            // A null service array means there is no server data to pay against,
                            // so the receipt is stored offline, with the products' total and quantity.
                            if (object == null) {
                                confirmCode = (int) totalQrBarimt;
                                unitQty = totalQrBarimtQty;
                                offlineSave(gpsDialog);
                            } else {
                                try {
                                    // cashMode is set to 1 only after the purchase is confirmed
                                    // against a service.
                                    cashMode = 1;
                                    gpsDialog.setContentView(R.layout.input_numpad);
                                    showGPSPay(gpsDialog, object);
                                    String products = "";
                                    // HashMap order is unspecified, so the items can appear in any
                                    // order. Each entry becomes "key:qty:price," and the string
                                    // keeps a trailing comma, e.g. "A1:2.0:500.0,B3:1.0:300.0,".
                                    Iterator<Map.Entry<String, Prices>> itr2 = prices.entrySet().iterator();
                                    while (itr2.hasNext()) {
                                        Map.Entry<String, Prices> entry = itr2.next();
                                        String key = entry.getKey();
                                        Prices value = entry.getValue();
                                        products += key + ":" + value.qty + ":" + value.price + ",";
                                    }

                                    LinearLayout numPad = gpsDialog.findViewById(R.id.numPad);
                                    numPad.setVisibility(View.GONE);

                                    Button next = gpsDialog.findViewById(R.id.next);
                                    next.setVisibility(View.GONE);

                                    Button prev = gpsDialog.findViewById(R.id.prev);
                                    prev.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Going back reopens the product level of the last
                                            // chosen category, using object_array.
                                            producerGps(object_array, 2);
                                        }
                                    });

                                    LinearLayout dansInfo = gpsDialog.findViewById(R.id.dansInfo);
                                    dansInfo.setVisibility(View.GONE);

                                    RelativeLayout deepLinks = gpsDialog.findViewById(R.id.deepLinks);
                                    deepLinks.setVisibility(View.VISIBLE);

                                    TextView payTitle = gpsDialog.findViewById(R.id.payTitle);
                                    payTitle.setText("Баримтын төрөл сонгоно уу");

                                    bankListB2B = (ListView) gpsDialog.findViewById(R.id.bankList);
                                    bankListB2B.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                                            // Each bank row's tag holds either a plain command
                                            // word or a deep link URI. The checks below pick the
                                            // action by exact match first, then by prefix.
                                            Uri uri = Uri.parse(row.getTag().toString());
                                            deepUrl = row.getTag().toString();
                                            commandBarimt = deepUrl;
                                            if (deepUrl.equals("bybarcode") || deepUrl.equals("bybarcode_cash")) {
                                                RelativeLayout loader = (RelativeLayout) gpsDialog.findViewById(R.id.loader);
                                                loader.setVisibility(View.VISIBLE);

                                                gpsLoading();

                                                command = "generate_ebarimt";

                                                new TaskExecution().execute();
                                            } else if (deepUrl.equals("bybarcode_noncash")) {
                                                try {
                                                    RelativeLayout loader = (RelativeLayout) gpsDialog.findViewById(R.id.loader);
                                                    loader.setVisibility(View.VISIBLE);

                                                    gpsLoading();
                                                    // The bank list is rebuilt from deepLinkList right
                                                    // after the receipt task starts, so the user can
                                                    // choose how to pay.
                                                    command = "generate_ebarimt";
                                                    new TaskExecution().execute();


                                                    collection = new Collection();
                                                    for (int i = 0; i < deepLinkList.length(); i++) {
                                                        collection.addCollection(deepLinkList.getJSONObject(i));
                                                    }
                                                    bankAdapter = new BankAdapter(getApplicationContext(), R.layout.bank, collection);
                                                    bankListB2B.setAdapter(bankAdapter);
                                                    bankListB2B.invalidate();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } else if (deepUrl.startsWith("bybarmerch")) {
                                                showDialogMerch();
                                            } else if (deepUrl.startsWith("ebarimt")) {
                                                showDialogButsaalt(deepUrl);
                                            } else {
                                                // Golomt links go through the SocialPay plugin with
                                                // the products' total and invoice code. If that
                                                // throws, the code falls through and opens the link
                                                // as a plain URI.
                                                if (deepUrl.startsWith("golomtbank:")) {
                                                    try {
                                                        SocialPayEntity socialPayEntity = new SocialPayEntity();
                                                        socialPayEntity.setAmount("" + totalQrBarimt);
                                                        socialPayEntity.setRemark(invoiceCode);
                                                        new SocialPayBuilder().generateSchema(MainActivity.this, socialPayEntity);
                                                        // bankSelect is set to true whenever control is
                                                        // handed to an outside payment app.
                                                        bankSelect = true;
                                                        return;
                                                    } catch (Exception e) {
                                                        // falls back to opening the link directly
                                                    }
                                                }
                                                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                                if (bankAppMissing(it)) return;
                                                bankSelect = true;
                                                startActivity(it);
                                            }

                                        }
                                    });

                                    RelativeLayout loader = (RelativeLayout) gpsDialog.findViewById(R.id.loader);
                                    loader.setVisibility(View.VISIBLE);

                                    gpsLoading();

                                    payObject = new JSONObject();
                                    // The "url" field of the first element is itself JSON text,
                                    // and the service id is parsed out of it.
                                    JSONObject ser = new JSONObject(object.getJSONObject(0).getString("url"));
                                    // The invoice id depends on civilId: "3" for a 12-character
                                    // civilId, "2" for any other length.
                                    payObject.put("invoiceId", civilId.length() == 12 ? "3" : "2");
                                    payObject.put("serviceId", ser.getInt("id"));
                                    payObject.put("payRegno", "" + profile_object.getString("regno"));
                                    payObject.put("tgtRegno", gpsRegno);
                                    payObject.put("qty", totalQrBarimtQty);
                                    payObject.put("amount", totalQrBarimt);
                                    // This value and the prev button both read object_array, not
                                    // the `object` argument.
                                    payObject.put("value", object_array.getJSONObject(0).getString("url"));
                                    payObject.put("offCode", "0");
                                    payObject.put("subCode", "0");
                                    payObject.put("product", products);

                                    // Each TaskExecution is started right after `command` is set,
                                    // as at every launch in this class.
                                    command = "payment_make_b2b";
                                    Log.d("d", "dd = " + payObject.toString());

                                    new TaskExecution().execute();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                    // Editing the amount only closes the confirmation, and the chosen items stay
                    // in place.
                    alert.setNeutralButton("ДҮН ЗАСВАРЛАХ", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
                    alert.create().show();
                } else {
                    showmsg("Худалдан авалтын дүн хоосон байна !");
                }
            }
        });


        totalCalcPrice();

        Button prev = (Button) gpsDialog.findViewById(R.id.prev);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentLevel = Integer.parseInt(listFarmPrice.getTag().toString());
                // On the category level, back closes the dialog. On the product level, it drops
                // every chosen item and the totals, not just the category, then shows the
                // categories again.
                if (currentLevel == 1) {
                    gpsDialog.dismiss();
                } else {
                    totalQrBarimtQty = 0.0;
                    totalQrBarimt = 0.0;
                    prices = new HashMap<>();
                    totalCalcPrice();

                    String[] mol = getResources().getStringArray(R.array.mol);
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1, mol);
                    listFarmPrice.setAdapter(adapter);
                    listFarmPrice.setTag(1);
                }
            }
        });
    }

    public void alerts() {
        new AlertDialog.Builder(this).setTitle("Анхааруулга")
                .setMessage("Таны ирүүлсэн гомдлын дагуу ''ЗӨРЧИЛ ШАЛГАН ШИЙДВЭРЛЭХ ТУХАЙ ХУУЛЬ''-ийн 3.2 дугаар зүйлийн 4-т заасны дагуу харьяа татварын албанаас дуудаж тайлбар авахыг анхаарна уу !")
                .setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_info))
                .setPositiveButton("Тийм", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The complaint is sent only after the user agrees to the notice. "No"
                        // closes the dialog without sending.
                        command = "send_complain";
                        new TaskExecution().execute();
                    }
                })
                .setNegativeButton("Үгүй", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    public void infoDialog(String title, String detail, final String url) {
        // The dialog field is set by layerShow and cleared by layerHide, so a second dialog is
        // refused while one is open. After the next line, the local dialog hides this field.
        if (dialog) return;
        layerShow();
        final Dialog dialog = new Dialog(this, R.style.CustomDialog) {
            // Consumes every touch the content view does not take, so the default touch-outside
            // handling in Dialog.onTouchEvent is not run.
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return true;
            }
        };
        // Every way of closing (back key, swipe, button) ends here, so the dim layer is always
        // removed once.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                layerHide();
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.info_dialog);
        // 90% of the screen width, e.g. 1080 px gives a 972 px wide dialog.
        dialog.getWindow().setLayout(width * 90 / 100, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout dialogBg = dialog.findViewById(R.id.dialog_bg);
        dialogBg.setOnTouchListener(new OnSwipeTouchListener(this) {
            // Swipe right hides the layer before dismissing; swipe left relies on the dismiss
            // listener alone.
            public void onSwipeRight() {
                layerHide();
                dialog.dismiss();
            }

            @Override
            public void onSwipeLeft() {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        TextView info_title = dialog.findViewById(R.id.info_title);
        info_title.setText(title + "\n\n" + detail);

        Button dialogButton = dialog.findViewById(R.id.close);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layerHide();
                dialog.dismiss();
                // Only a URL starting with "http" (which also covers "https") opens the browser;
                // null or any other value just closes.
                if (url != null && url.startsWith("http")) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                }
            }
        });
        dialog.show();
    }

    public void exitDialog() {
        // Same one-dialog-at-a-time guard as infoDialog.
        if (dialog) return;
        layerShow();
        final Dialog dialog = new Dialog(this, R.style.CustomDialog) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return true;
            }
        };
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                layerHide();
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_dialog);
        dialog.getWindow().setLayout(width * 90 / 100, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout dialogBg = dialog.findViewById(R.id.dialog_bg);
        dialogBg.setOnTouchListener(new OnSwipeTouchListener(this) {
            public void onSwipeRight() {
                layerHide();
                dialog.dismiss();
            }

            @Override
            public void onSwipeLeft() {
                dialog.dismiss();
            }
        });
        Button ok = dialog.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layerHide();
                dialog.dismiss();
                // Confirming clears Shared.first_load before startup() rebuilds the screen.
                Shared.first_load = false;
                startup();
            }
        });
        Button back = dialog.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layerHide();
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        // Unlike the info dialog, an outside tap is not meant to close this one; only the buttons,
        // swipes or back key do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void layerHide() {
        // Null-guarded because it can run from a dismiss listener; layerShow has no guard and
        // needs layer and main already set.
        if (layer != null && main != null) {
            dialog = false;
            layer.setVisibility(View.GONE);
            AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    main.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // Zero-length animation: main is hidden here and made visible only from
            // onAnimationEnd, not directly.
            fadeIn.setDuration(0);
            layer.setAlpha(0.0f);
            main.setVisibility(View.GONE);
            main.setAnimation(fadeIn);
        }
    }

    @Override
    public void layerShow() {
        dialog = true;
        layer.setAlpha(1.0f);
        layer.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps main's layout space, so nothing shifts under the
        // overlay.
        main.setVisibility(View.INVISIBLE);

    }

    @Override
    public void showBalanceData() {

    }

    // Damped oscillation curve used for bounce animations.
    public class MyBounceInterpolator implements Interpolator {
        private double mAmplitude;
        private double mFrequency;

        public MyBounceInterpolator(double amplitude, double frequency) {
            mAmplitude = amplitude;
            mFrequency = frequency;
        }

        public float getInterpolation(float time) {
            return (float) (-1 * Math.pow(Math.E, -time / mAmplitude) * Math.cos(mFrequency * time) + 1);
        }
    }

    /**
     * One page per ModelObject value, each inflated from the same total_view layout.
     */
    class TotalPagerAdapter extends PagerAdapter {
        private Context mContext;
        public TotalPagerAdapter(Context context) {
            mContext = context;
        }
        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.total_view, collection, false);
            collection.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object object) {
            collection.removeView((View) object);
        }

        @Override
        public int getCount() {
            return ModelObject.values().length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * position must be below getCount(), or values()[position] throws.
         */
        public CharSequence getPageTitle(int position) {
            ModelObject customPagerEnum = ModelObject.values()[position];
            return mContext.getString(customPagerEnum.getTitleResId());
        }
    }

    /**
     * Each entry in pages is a layout resource id; the constructor takes a raw List, so any
     * non-Integer entry fails only when a page is built.
     */
    class StoryPagerAdapter extends PagerAdapter {
        private Context mContext;
        private List<Integer> pages;

        public StoryPagerAdapter(Context context, List pages) {
            mContext = context;
            this.pages = pages;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            ViewGroup layout = (ViewGroup) inflater.inflate(pages.get(position), collection, false);
            // The Integer unboxes here, so this compares resource id values, not references.
            if (pages.get(position) == R.layout.imgr) {
                try {
                    ImageView myImage = layout.findViewById(R.id.imgr_view);
                    // Image pages map to indiLists two places back, so page 2 uses the first
                    // entry. Any failure, such as an index out of range, leaves the image empty.
                    new DownloadImageTask(myImage).execute(indiLists.get(position - 2).getUrl());
                } catch (Exception e) {

                }
            }

            if (pages.get(position) == R.layout.faq) {
                try {
                    getWindow().setStatusBarColor(ContextCompat.getColor(MainActivity.this, R.color.liveBlueDark1));
                } catch (Exception e) {

                }
                TextView leftTitle = layout.findViewById(R.id.leftTitle);
                leftTitle.setTypeface(Shared.tf[3]);
                TextView leftTitle1 = layout.findViewById(R.id.leftTitle1);
                leftTitle1.setTypeface(Shared.tf[3]);

                TextView tv = layout.findViewById(R.id.left1);
                tv.setTypeface(Shared.tf[0]);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Each FAQ link puts the activity root back at x = 0 before leaving for
                        // the browser.
                        LinearLayout parent = findViewById(R.id.activity);
                        parent.setX(0);
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/pay-receipt-ind"));
                        startActivity(browserIntent);

                    }
                });
                tv = layout.findViewById(R.id.left2);
                tv.setTypeface(Shared.tf[0]);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        LinearLayout parent = findViewById(R.id.activity);
                        parent.setX(0);
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/receipts"));
                        startActivity(browserIntent);

                    }
                });

                tv = layout.findViewById(R.id.left3);
                tv.setTypeface(Shared.tf[0]);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        LinearLayout parent = findViewById(R.id.activity);
                        parent.setX(0);
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/receipt-check"));
                        startActivity(browserIntent);

                    }
                });

                tv = layout.findViewById(R.id.left4);
                tv.setTypeface(Shared.tf[0]);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        LinearLayout parent = findViewById(R.id.activity);
                        parent.setX(0);
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/citizen-ind"));
                        startActivity(browserIntent);

                    }
                });

                tv = layout.findViewById(R.id.left5);
                tv.setTypeface(Shared.tf[0]);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        LinearLayout parent = findViewById(R.id.activity);
                        parent.setX(0);
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/foreign-ind"));
                        startActivity(browserIntent);

                    }
                });

                LinearLayout ll = layout.findViewById(R.id.left6);
                ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Shared.cameraMode = 7;
                        scanQR(null);
                    }
                });
                TextView left66 = layout.findViewById(R.id.left66);
                left66.setTypeface(Shared.tf[0]);
                left66 = layout.findViewById(R.id.left661);
                left66.setTypeface(Shared.tf[0]);


            } else if (pages.get(position) == R.layout.loginpage) {

                LinearLayout footer_layout = layout.findViewById(R.id.footer_layout);
                final ImageButton langSelect = layout.findViewById(R.id.langSelect);
                languagePref = LocaleHelper.getLanguage(getApplicationContext());
                // An empty language preference shows the English icon; any other value shows the
                // Mongolian one.
                if (languagePref.equals("")) {
                    langSelect.setBackground(getResources().getDrawable(R.drawable.eng));
                } else {
                    langSelect.setBackground(getResources().getDrawable(R.drawable.mon));
                }
                langSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Toggles between "" and "mn"; startup() then rebuilds the screen in the
                        // new locale.
                        languagePref = languagePref.equals("") ? "mn" : "";
                        LocaleHelper.setLocale(MainActivity.this, languagePref);
                        startup();

                    }
                });
                TextView tv = layout.findViewById(R.id.passwordMart);
                tv.setTypeface(Shared.tf[4]);

                tv = layout.findViewById(R.id.help);
                tv.setTypeface(Shared.tf[4]);


                tv = layout.findViewById(R.id.passwordMart);
                tv.setTypeface(Shared.tf[3]);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recoverUser();
                    }
                });

                tv = layout.findViewById(R.id.leftTitle2);
                tv.setTypeface(Shared.tf[3]);

                final ImageView imageBar = layout.findViewById(R.id.barcode);
                final ImageView imageQR = layout.findViewById(R.id.qrcode);

                RelativeLayout rl = layout.findViewById(R.id.hyalbar_pane);
                // The barcode pane is hidden by default and shown only when the stored name passes
                // the check below.
                rl.setVisibility(View.GONE);
                try {
                    login_name = getValue("login_name");
                    // Requires login_name to be exactly 8 characters and loginname to start with
                    // "1". A null login_name skips the pane.
                    if (login_name != null && login_name.length() == 8 && loginname.startsWith("1")){
                        RelativeLayout brl = layout.findViewById(R.id.hyalbar_pane);
                        brl.setVisibility(View.VISIBLE);
                        ((TextView)(layout.findViewById(R.id.leftTitle2))).setText(login_name);
                        // Barcode is 40% of the screen width and a third of that in height, e.g.
                        // 1080 px gives 432 x 144.
                        Bitmap bitmap = encodeAsBitmap(login_name, BarcodeFormat.CODE_128, (int) (width*0.4f), (int) (width*0.4f) / 3);
                        imageBar.setImageBitmap(bitmap);
                        QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(login_name, null,"TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), 130);
                        Bitmap bitmap1 = qrCodeEncoder.encodeAsBitmap();
                        imageQR.setImageBitmap(bitmap1);
                    }else{

                        imageBar.setVisibility(View.GONE);
                        tv = layout.findViewById(R.id.leftTitle2);
                        tv.setVisibility(View.GONE);

                    }
                } catch (WriterException e) {
                    e.printStackTrace();
                }


                tv = layout.findViewById(R.id.help);
                tv.setTypeface(Shared.tf[3]);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://messenger.com/t/examplepage"));
                        startActivity(browserIntent);
                    }
                });

                tv = layout.findViewById(R.id.login);
                tv.setTypeface(Shared.tf[3]);


                Button b = layout.findViewById(R.id.finger_button);

                // Same preference file and key as used further down; this value of isFinger is
                // overwritten when that later read succeeds.
                SharedPreferences pref = mContext.getSharedPreferences("com.app.ebarimt", MODE_PRIVATE);
                try {
                    isFinger = pref.getBoolean("finger", false);
                } catch (Exception e) {

                }

                b.setOnClickListener(MainActivity.this);

                b = layout.findViewById(R.id.login);
                b.setOnClickListener(MainActivity.this);

                b = layout.findViewById(R.id.register);
                b.setTypeface(Shared.tf[3]);
                b.setOnClickListener(MainActivity.this);

                tv = layout.findViewById(R.id.data_free);
                tv.setTypeface(Shared.tf[0]);

                // Raw display width in pixels; below 800 the logo shrinks from 130 to 100 scaled
                // units.
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int displayWidth = size.x;

                try {
                    // A null login_name throws here and is caught. Only 8-character names starting
                    // with "11" or "12" hide the barcode.
                    if ((login_name.startsWith("11") || login_name.startsWith("12"))) {
                        if (login_name.length() == 8) hideBarcode();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                ImageView iv = layout.findViewById(R.id.logo_startup);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(scaleWidth(130), scaleHeight(130));
                iv.setLayoutParams(params);
                if (displayWidth < 800) {
                    params = new LinearLayout.LayoutParams(scaleWidth(100), scaleHeight(100));
                    iv.setLayoutParams(params);
                }


                TextView labelUsername = layout.findViewById(R.id.loginTitle);
                labelUsername.setTypeface(Shared.tf[4]);
                tv = layout.findViewById(R.id.passTitle);
                tv.setTypeface(Shared.tf[4]);


                LinearLayout civil = layout.findViewById(R.id.civilLogin);
                civil.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Shared.cameraMode = 12;
                        scanQR(null);
                    }
                });

                user_name = layout.findViewById(R.id.user_name);
                user_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (!hasFocus) {
                            footer_layout.setVisibility(View.VISIBLE);
                        }

                    }
                });


                password = layout.findViewById(R.id.password);
                user_name.setTypeface(Shared.tf[3]);
                password.setTypeface(Shared.tf[3]);
                password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (!hasFocus) {
                            footer_layout.setVisibility(View.VISIBLE);
                        }

                    }
                });

                SharedPreferences preferences1 = getApplicationContext().getSharedPreferences("com.app.ebarimt", MODE_PRIVATE);
                isFingerRemember = layout.findViewById(R.id.finger_remember);
                isFingerRemember.setTypeface(Shared.tf[3]);
                // The fingerprint option is shown only on API 23 and above and when the device
                // supports it.
                isFingerRemember.setVisibility((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        DeviceHelper.isSupportFingerPrint(MainActivity.this)) ? View.VISIBLE : View.GONE);

                try {
                    isFinger = preferences1.getBoolean("finger", false);
                    if (isFinger) {
                        // With fingerprint enabled, the stored password is not shown; the field
                        // only carries a hint.
                        password.setText("");
                        password.setHint("Энд дарж нэвтрэх");
                    }
                } catch (Exception e) {

                }

                // Set before the change listener is attached below, so this initial value does not
                // rewrite the preference.
                isFingerRemember.setChecked(isFinger);

                if (isFinger) {
                    // Fingerprint prompt starts automatically unless isBack is set.
                    if (!isBack) {
                        startFingerPrint();
                    }
                } else {
                    password.setText(savedPassword);
                }

                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_USER_PRESENT);
                if (unlockReceiver == null) registerReceiver(unlockReceiver = new PhoneUnlockedReceiver(), intentFilter);


                // Filled before the TextWatcher is added below, so this initial text does not
                // clear the password or fingerprint state.
                user_name.setText(loginname);
                password.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isBack = false;
                    }
                });
                password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                        boolean handled = false;
                        // On Done the keyboard is hidden and the action consumed; other actions
                        // return false for default handling.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            try {
                                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (inputManager != null) {
                                    if (getCurrentFocus() != null) {
                                        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            handled = true;
                        }
                        return handled;
                    }
                });


                passSave = layout.findViewById(R.id.passwordSave);

                // Constant-first comparison, so a null saved leaves the box unchecked.
                if ("true".equals(saved)) {
                    passSave.setChecked(true);
                }
                passSave.setTypeface(Shared.tf[3]);

                // A view holds one click listener, so this one replaces the earlier one on
                // password.
                password.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isFinger) {
                            startFingerPrint();
                        }
                    }
                });

                passSave.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    }
                });


                // The checkbox writes the "finger" preference immediately on every change.
                // Unchecking also restores savedPassword into the field if it is non-empty.
                isFingerRemember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (!isChecked && savedPassword != null && savedPassword.length() > 0) {
                            password.setText(savedPassword);
                        }
                        if (isChecked) {
                            SharedPreferences preferences = getSharedPreferences("com.app.ebarimt", MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("finger", true);
                            editor.apply();
                        } else {
                            SharedPreferences preferences = getSharedPreferences("com.app.ebarimt", MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("finger", false);
                            editor.apply();
                        }
                    }
                });


                // Any edit to the user name clears the password and resets isAuth. Unchecking the
                // fingerprint box also triggers the listener above, so "finger" is saved as false.
                user_name.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        password.setText("");
                        isFingerRemember.setChecked(false);
                        isAuth = false;
                    }
                });
            }

            // The inflated view itself is the page key, which is why isViewFromObject compares
            // identity.
            collection.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object object) {
            collection.removeView((View) object);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public CharSequence getPageTitle(int position) {
            // Story pages have no titles.
            return "";
        }
    }

    /*
     * Builds the pages of the main screen: page 0 holds the tax overview, the market QR code
     * and the farm price editor; the other pages hold the receipts waiting for confirmation.
     */
    class CustomPagerAdapter extends PagerAdapter {

        private Context mContext;

        public CustomPagerAdapter(Context context) {
            mContext = context;
        }

        @Override
        public Object instantiateItem(final ViewGroup collection, int position) {
            // Page order follows ModelObject order. getCount keeps position within values().
            ModelObject modelObject = ModelObject.values()[position];
            // mContext must be set before the first page is built, since inflation and page titles
            // use it.
            LayoutInflater inflater = LayoutInflater.from(mContext);
            ViewGroup layout = (ViewGroup) inflater.inflate(modelObject.getLayoutResId(), collection, false);
            switch (position) {
                case 0:     //ТАЛАРХАЛ
                    // These activity fields are reassigned whenever page 0 is instantiated again.
                    // They always point at the most recently built page.
                    talarhal_view = (LinearLayout) layout.findViewById(R.id.talarhal_view);
                    talarhal_text = (TextView) layout.findViewById(R.id.talarhal_text);
                    talarhal_text.setTypeface(Shared.tf[4]);

                    last2Year = (RadioButton) layout.findViewById(R.id.last2Year);
                    last1Year = (RadioButton) layout.findViewById(R.id.last1Year);
                    last0Year = (RadioButton) layout.findViewById(R.id.last0Year);
                    // lastTaxYear starts at the current year until a year button is checked.
                    lastTaxYear = currentYear;
                    // currentYear must parse as an integer. This code is outside any try, so a
                    // non-numeric value throws out of instantiateItem. For a currentYear of Y the
                    // buttons read Y-2, Y-1 and Y.
                    last2Year.setText(Integer.parseInt(currentYear) - 2 + "");
                    last1Year.setText(Integer.parseInt(currentYear) - 1 + "");
                    last0Year.setText(Integer.parseInt(currentYear) + "");

                    // showTaxPayed runs on both check and uncheck. lastTaxYear changes only when a
                    // button becomes checked.
                    last2Year.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                            if (isChecked) lastTaxYear = last2Year.getText().toString();
                            showTaxPayed();
                        }
                    });

                    last0Year.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                            if (isChecked) lastTaxYear = last0Year.getText().toString();
                            showTaxPayed();
                        }
                    });

                    last1Year.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                            if (isChecked) lastTaxYear = last1Year.getText().toString();
                            showTaxPayed();
                        }
                    });

                    // Fills the tax figures once for the initial year before any button is
                    // touched.
                    showTaxPayed();

                    Button btnTaxScan = (Button) layout.findViewById(R.id.info2);
                    btnTaxScan.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clears the previous scan and tax state before the scanner opens, so
                            // an earlier result is not reused. taxpanel and cameraMode 4 are set
                            // for the scan that follows.
                            Shared.scannedData = "";
                            civilId = "";
                            taxStr = "";
                            lastCivilId = "";
                            taxpanel = true;
                            Shared.cameraMode = 4;
                            // Passing null starts the scan with no originating view.
                            scanQR(null);
                        }
                    });
                    btnTaxScan.setTypeface(Shared.tf[4]);

                    TextView info4 = (TextView) layout.findViewById(R.id.info4);
                    info4.setTypeface(Shared.tf[4]);
                    TextView info1 = (TextView) layout.findViewById(R.id.info1);
                    info1.setTypeface(Shared.tf[0]);

                    TextView info3 = (TextView) layout.findViewById(R.id.info3);
                    info3.setTypeface(Shared.tf[4]);

                    LottieAnimationView lottieAnimationView = (LottieAnimationView) layout.findViewById(R.id.idScan);
                    // The animation is loaded from the assets and loops until the page is
                    // destroyed.
                    lottieAnimationView.setAnimation("idscan.json");
                    lottieAnimationView.loop(true);
                    lottieAnimationView.playAnimation();

                    ImageView iconImage = (ImageView) layout.findViewById(R.id.qrcode);

                    try {
                        String qrData = "";

                        // Data from qrr_obj, when present and not null, replaces the profile's
                        // marketQr. An empty result leads to the QR-generation branch below.
                        if (profile_object.has("marketQr") && !profile_object.isNull("marketQr"))
                            qrData = profile_object.getString("marketQr");
                        if (qrr_obj != null && qrr_obj.has("data") && !qrr_obj.isNull("data"))
                            qrData = qrr_obj.getString("data");

                        JSONArray marketQRDTOS;
                        if (profile_object.isNull("marketQRDTOS")) {
                            marketQRDTOS = new JSONArray();
                        } else {
                            marketQRDTOS = profile_object.getJSONArray("marketQRDTOS");
                        }

                        // the farm price editor is only built when a market QR code exists
                        boolean setPriceButtons = true;
                        // Builds the market QR image, the market spinner and the price editor
                        // switch from the profile.
                        if (qrData.length() > 0 && marketQRDTOS.length() >= 0) {
                            try {
                                // A marketTypeCode of "0000000" encodes the tin instead of the
                                // market QR. A missing key throws here, and the catch below then
                                // skips the QR image, the spinner and the visibility switch.
                                if (profile_object.getString("marketTypeCode").equals("0000000")) {
                                    qrData = profile_object.getString("tin");
                                }

                                QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(qrData, null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), 130);
                                Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
                                iconImage.setImageBitmap(bitmap);
                                // The image is drawn at 20% opacity while marketTypeCode is null,
                                // and fully opaque otherwise.
                                iconImage.setAlpha(
                                        profile_object.isNull("marketTypeCode") ? 0.2f : 1
                                );
                                final Spinner spinnerMarket = (Spinner) layout.findViewById(R.id.spinnerMarket);
                                JSONArray markets = profile_object.getJSONArray("markets");
                                String marketNames = "Сонгох#";

                                // mainMupsMarket and marketNames share one indexing. A "0:Сонгох"
                                // placeholder sits at index 0, so spinner index i corresponds to
                                // markets[i - 1]. With markets
                                // [{type:"A",name:"X"},{type:"B",name:"Y"}], marketNames is "Сонгох#X#Y#",
                                // mainMupsMarket is "0:Сонгох#A:X#B:Y#", and a marketTypeCode of
                                // "B" gives marketsel 2.
                                mainMupsMarket = "0:Сонгох#";
                                marketsel = 0;
                                for (int i = 0; i < markets.length(); i++) {
                                    // The type:name pairs feed mainMupsMarket, while marketNames holds
                                    // names only for display.
                                    String marketEntry = ((JSONObject) markets.get(i)).getString("type") + ":" + ((JSONObject) markets.get(i)).getString("name") + "#";
                                    marketNames += ((JSONObject) markets.get(i)).getString("name") + "#";
                                    mainMupsMarket += marketEntry;
                                    if (!profile_object.isNull("marketTypeCode") && profile_object.getString("marketTypeCode").equals(((JSONObject) markets.get(i)).getString("type"))) {
                                        marketsel = i + 1;
                                    }
                                }

                                // String.split drops trailing empty strings. So "Сонгох#X#Y#"
                                // yields three entries, not four, and the list size is
                                // markets.length() + 1.
                                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner, marketNames.split("#")) {
                                    @Override
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        View view = super.getView(position, convertView, parent);
                                        ((TextView) view).setTypeface(Shared.tf[2]);
                                        return view;
                                    }

                                    @Override
                                    public View getDropDownView(int position, View convertView, ViewGroup parent) {

                                        View view = super.getDropDownView(position, convertView, parent);
                                        ((TextView) view).setTypeface(Shared.tf[2]);
                                        view.setPadding(30, 40, 60, 40);
                                        return view;
                                    }
                                };

                                // pricesSet is shown only for marketTypeCode "0000000". If the key
                                // is missing, the catch leaves its visibility as the layout sets
                                // it.
                                final LinearLayout pricesSet = (LinearLayout) layout.findViewById(R.id.pricesSet);
                                try {
                                    if (profile_object.getString("marketTypeCode").equals("0000000")) {
                                        pricesSet.setVisibility(View.VISIBLE);
                                    } else {
                                        pricesSet.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {
                                }

                                spinnerMarket.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                        try {
                                            // The spinner fires once when first laid out. Because
                                            // marketsel already holds the index passed to
                                            // setSelection, that first call matches this guard and
                                            // sends no marketSet request. Only a real change by
                                            // the user gets past it.
                                            if (marketsel != i) {
                                                marketsel = i;
                                                JSONArray markets = profile_object.getJSONArray("markets");
                                                for (int j = 0; j < markets.length(); j++) {
                                                    JSONObject currentMarket = markets.getJSONObject(j);
                                                    // The match is by display name, and the loop does
                                                    // not break. Each market sharing the selected name
                                                    // sets selMarkType and starts its own request.
                                                    if (currentMarket.getString("name").equals(spinnerMarket.getSelectedItem().toString())) {
                                                        selMarkType = currentMarket;
                                                        // The chosen type is kept, so the redraw below is drawn at full opacity.
                                                        profile_object.put("marketTypeCode", currentMarket.getString("type"));
                                                        command = "marketSet";
                                                        // TaskExecution reads command and selMarkType from
                                                        // fields. Both must be assigned before execute, as
                                                        // they are here.
                                                        new TaskExecution().execute();

                                                        // On reselection the QR is redrawn at size 74,
                                                        // compared with 130 on first build. The "0000000"
                                                        // type encodes the tin and shows the price editor.
                                                        // Other types encode the profile's marketQr, not
                                                        // qrr_obj data, and hide the editor.
                                                        if (currentMarket.getString("type").equals("0000000")) {
                                                            QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(profile_object.getString("tin"), null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), 74);
                                                            Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
                                                            iconImage.setImageBitmap(bitmap);
                                                            iconImage.setAlpha(
                                                                    profile_object.isNull("marketTypeCode") ? 0.2f : 1
                                                            );
                                                            pricesSet.setVisibility(View.VISIBLE);


                                                        } else {
                                                            QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(profile_object.getString("marketQr"), null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), 74);
                                                            Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
                                                            iconImage.setImageBitmap(bitmap);
                                                            iconImage.setAlpha(
                                                                    profile_object.isNull("marketTypeCode") ? 0.2f : 1
                                                            );
                                                            pricesSet.setVisibility(View.GONE);
                                                        }
                                                    }
                                                }
                                            }

                                        } catch (Exception e) {

                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                });

                                spinnerMarket.setAdapter(dataAdapter);
                                // Passing false selects the entry without animation. The stored
                                // marketsel equals this index, so the listener attached above
                                // treats the first callback as no change.
                                spinnerMarket.setSelection(marketsel, false);
                            } catch (Exception e) {
                            }
                        } else {
                            LinearLayout qrView = (LinearLayout) layout.findViewById(R.id.qr_view);
                            qrView.setVisibility(View.VISIBLE);
                            TextView info11 = (TextView) layout.findViewById(R.id.info11);
                            info11.setVisibility(View.VISIBLE);

                            TextView info12 = (TextView) layout.findViewById(R.id.info12);
                            info12.setVisibility(View.GONE);
                            RelativeLayout spinnerQrMarketType = (RelativeLayout) layout.findViewById(R.id.spinnerQrMarketType);
                            spinnerQrMarketType.setVisibility(View.GONE);

                            Button genQr = (Button) layout.findViewById(R.id.qrgen);
                            genQr.setVisibility(View.VISIBLE);

                            // Any QR data or any entry in marketQRDTOS hides the generate button
                            // and its hint texts.
                            if (qrData.length() > 0 || marketQRDTOS.length() > 0) {
                                ((Button) layout.findViewById(R.id.qrgen)).setVisibility(View.GONE);
                                ((TextView) layout.findViewById(R.id.info10)).setVisibility(View.GONE);
                                ((TextView) layout.findViewById(R.id.info11)).setVisibility(View.GONE);
                                ((TextView) layout.findViewById(R.id.info12)).setVisibility(View.GONE);
                            }

                            ((Button) layout.findViewById(R.id.qrgen)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // create_qr_code runs through TaskExecution, which reads the
                                    // command field.
                                    command = "create_qr_code";
                                    new TaskExecution().execute();
                                }
                            });

                            // Without QR data the farm price editor is not built, and the generate
                            // view is shown instead.
                            setPriceButtons = false;
                        }

                        // Builds the farm price editor: one toggle per product group, then a price
                        // row per sub-product of the checked group.
                        if (setPriceButtons) {
                            TextView info10 = (TextView) layout.findViewById(R.id.info10);
                            info10.setVisibility(View.GONE);
                            Button genQR = (Button) layout.findViewById(R.id.qrgen);
                            genQR.setVisibility(View.GONE);
                            RelativeLayout spinnerQrMarketType = (RelativeLayout) layout.findViewById(R.id.spinnerQrMarketType);
                            spinnerQrMarketType.setVisibility(View.VISIBLE);

                            LinearLayout farmProductList = (LinearLayout) layout.findViewById(R.id.farmProducts);
                            // Clears earlier rows so rebuilding page 0 does not duplicate the
                            // product buttons.
                            farmProductList.removeAllViews();
                            // A missing payFarmPrices key throws, and the outer catch skips the
                            // rest of the editor.
                            final JSONArray prices = profile_object.getJSONArray("payFarmPrices");


                            final String[] items = getResources().getStringArray(R.array.mol);

                            // The array has ten slots, and every entry of R.array.mol is stored by
                            // index. The resource must therefore hold at most ten items, and subs
                            // must have an entry for each index.
                            buttonsToggles = new RadioButton[10];

                            for (int i = 0; i < items.length; i++) {
                                final View view = getLayoutInflater().inflate(R.layout.product_sel, null);
                                final RadioButton button = (RadioButton) view.findViewById(R.id.p1);
                                button.setText(items[i]);
                                button.setTag(i);
                                buttonsToggles[i] = button;
                                farmProductList.addView(view);
                            }

                            // Must run before any product button is checked. The check listener
                            // reads subs by the button's tag index.
                            initSubs();

                            final LinearLayout farmProductPriceList = (LinearLayout) layout.findViewById(R.id.farmProductPriceList);
                            final LinearLayout farmPriceSave = (LinearLayout) layout.findViewById(R.id.farmPriceSave);

                            Button farmPriceSaveBtn = (Button) layout.findViewById(R.id.farmPriceSaveBtn);
                            // Hides the keyboard before sending. farm_price_set then runs through
                            // TaskExecution with the prices held in profile_object.
                            farmPriceSaveBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hideSoftKeyboard(MainActivity.this, v);
                                    command = "farm_price_set";
                                    new TaskExecution().execute();
                                }
                            });


                            for (int i = 0; i < items.length; i++) {
                                final RadioButton button = buttonsToggles[i];

                                button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                                        // The buttons sit in separately inflated rows rather than
                                        // one RadioGroup. Exclusivity is therefore kept by hand:
                                        // every other button is unchecked, and their own listeners
                                        // then run with isChecked false.
                                        for (int i = 0; i < items.length; i++) {
                                            if (buttonsToggles[i] != compoundButton) {
                                                buttonsToggles[i].setChecked(false);
                                            }
                                        }
                                        compoundButton.setChecked(isChecked);

                                        // Only the checked button rebuilds the price list. The
                                        // unchecked callbacks caused by the loop above leave it
                                        // alone.
                                        if (isChecked) {
                                            farmProductPriceList.removeAllViews();
                                            farmPriceSave.setVisibility(View.VISIBLE);
                                            // The tag set at creation is the index into items, and
                                            // it selects the sub-product list. Each entry has the
                                            // form "code:name".
                                            for (int i = 0; i < subs[Integer.parseInt(compoundButton.getTag().toString())].length; i++) {
                                                String subStr = subs[Integer.parseInt(compoundButton.getTag().toString())][i];
                                                final View view = getLayoutInflater().inflate(R.layout.product_sel_price, null);
                                                TextView productName = (TextView) view.findViewById(R.id.productName);
                                                productName.setText(subStr.split(":")[1]);

                                                final EditText jijigUne = (EditText) view.findViewById(R.id.jijig);
                                                final EditText buunUne = (EditText) view.findViewById(R.id.buun);
                                                TextView buunTitle = (TextView) view.findViewById(R.id.buunTitle);
                                                final EditText buunToo = (EditText) view.findViewById(R.id.buunToo);

                                                // Each field is tagged "code_N": 0 writes "price", 1
                                                // writes "price1", and 2 writes "qty1". For sub
                                                // "123:Name" the tags are "123_0", "123_1" and
                                                // "123_2". A code must contain neither ":" nor "_",
                                                // or the later splits pick the wrong parts.
                                                jijigUne.setTag(subStr.split(":")[0] + "_0");
                                                buunUne.setTag(subStr.split(":")[0] + "_1");
                                                buunToo.setTag(subStr.split(":")[0] + "_2");

                                                buunTitle.setText("Бөөний доод хэмжээ(" + unitType(subStr.split(":")[0]) + ")");

                                                // Focus listeners run on both gaining and losing
                                                // focus, so the current text is stored each time.
                                                // A cleared price is stored empty, as the quantity
                                                // field stores it; for a code with no entry yet,
                                                // empty or non-numeric text makes parseDouble throw,
                                                // the catch swallows it, and nothing is stored.
                                                jijigUne.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                                    @Override
                                                    public void onFocusChange(View view, boolean hasFocus) {
                                                        String tag = view.getTag().toString();
                                                        String value = ((EditText) view).getText().toString();
                                                        String[] tags = tag.split("_");
                                                        JSONObject getPriceObject = getPriceFarm(tags[0], prices);
                                                        try {
                                                            if (getPriceObject != null) {
                                                                if (tags[1].equals("0")) {
                                                                    getPriceObject.put("price", value.isEmpty() ? "" : Double.parseDouble(value));
                                                                }
                                                                if (tags[1].equals("1")) {
                                                                    getPriceObject.put("price1", Double.parseDouble(value));
                                                                }
                                                                if (tags[1].equals("2")) {
                                                                    getPriceObject.put("qty1", Double.parseDouble(value));
                                                                }
                                                            } else {
                                                                // No entry exists yet for this code, so a new object
                                                                // holding only the code and this one field is
                                                                // appended to prices.
                                                                final JSONObject newPrice = new JSONObject();
                                                                newPrice.put("code", tags[0]);
                                                                if (tags[1].equals("0")) {
                                                                    newPrice.put("price", Double.parseDouble(value));
                                                                }
                                                                if (tags[1].equals("1")) {
                                                                    newPrice.put("price1", Double.parseDouble(value));
                                                                }
                                                                if (tags[1].equals("2")) {
                                                                    newPrice.put("qty1", Double.parseDouble(value));
                                                                }
                                                                // prices is the array returned by
                                                                // profile_object.getJSONArray, so appending here
                                                                // changes the profile's payFarmPrices in place.
                                                                prices.put(newPrice);
                                                            }
                                                        } catch (Exception e) {
                                                        }
                                                        Log.d("d", "edit text = " + prices.toString());
                                                    }
                                                });

                                                buunUne.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                                    @Override
                                                    public void onFocusChange(View view, boolean hasFocus) {
                                                        String tag = view.getTag().toString();
                                                        String value = ((EditText) view).getText().toString();
                                                        String[] tags = tag.split("_");
                                                        JSONObject getPriceObject = getPriceFarm(tags[0], prices);
                                                        try {
                                                            if (getPriceObject != null) {
                                                                if (tags[1].equals("0")) {
                                                                    getPriceObject.put("price", Double.parseDouble(value));
                                                                }
                                                                if (tags[1].equals("1")) {
                                                                    getPriceObject.put("price1", Double.parseDouble(value));
                                                                }
                                                                if (tags[1].equals("2")) {
                                                                    getPriceObject.put("qty1", Double.parseDouble(value));
                                                                }
                                                            } else {
                                                                final JSONObject newPrice = new JSONObject();
                                                                newPrice.put("code", tags[0]);
                                                                if (tags[1].equals("0")) {
                                                                    newPrice.put("price", Double.parseDouble(value));
                                                                }
                                                                if (tags[1].equals("1")) {
                                                                    newPrice.put("price1", Double.parseDouble(value));
                                                                }
                                                                if (tags[1].equals("2")) {
                                                                    newPrice.put("qty1", Double.parseDouble(value));
                                                                }
                                                                prices.put(newPrice);
                                                            }
                                                        } catch (Exception e) {
                                                        }
                                                        Log.d("d", "edit text = " + prices.toString());
                                                        try {
                                                            // Stores the same array object back under
                                                            // payFarmPrices. Edits made through the other fields
                                                            // already live in this array.
                                                            profile_object.put("payFarmPrices", prices);
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                });

                                                buunUne.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                                    @Override
                                                    public void onFocusChange(View view, boolean hasFocus) {
                                                        String tag = view.getTag().toString();
                                                        String value = ((EditText) view).getText().toString();
                                                        String[] tags = tag.split("_");
                                                        JSONObject getPriceObject = getPriceFarm(tags[0], prices);
                                                        try {
                                                            if (getPriceObject != null) {
                                                                if (tags[1].equals("0")) {
                                                                    getPriceObject.put("price", Double.parseDouble(value));
                                                                }
                                                                if (tags[1].equals("1")) {
                                                                    getPriceObject.put("price1", value.isEmpty() ? "" : Double.parseDouble(value));
                                                                }
                                                                if (tags[1].equals("2")) {
                                                                    getPriceObject.put("qty1", Double.parseDouble(value));
                                                                }
                                                            } else {
                                                                final JSONObject newPrice = new JSONObject();
                                                                newPrice.put("code", tags[0]);
                                                                if (tags[1].equals("0")) {
                                                                    newPrice.put("price", Double.parseDouble(value));
                                                                }
                                                                if (tags[1].equals("1")) {
                                                                    newPrice.put("price1", Double.parseDouble(value));
                                                                }
                                                                if (tags[1].equals("2")) {
                                                                    newPrice.put("qty1", Double.parseDouble(value));
                                                                }
                                                                prices.put(newPrice);
                                                            }
                                                        } catch (Exception e) {
                                                        }
                                                        Log.d("d", "edit text = " + prices.toString());
                                                        try {
                                                            profile_object.put("payFarmPrices", prices);
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                });

                                                // This field stores the raw text rather than a
                                                // parsed number. An empty entry is therefore kept as
                                                // an empty string instead of being skipped.
                                                buunToo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                                    @Override
                                                    public void onFocusChange(View view, boolean hasFocus) {
                                                        String tag = view.getTag().toString();
                                                        String value = ((EditText) view).getText().toString();
                                                        String[] tags = tag.split("_");
                                                        JSONObject getPriceObject = getPriceFarm(tags[0], prices);
                                                        try {
                                                            if (getPriceObject != null) {
                                                                if (tags[1].equals("0")) {
                                                                    getPriceObject.put("price", value);
                                                                }
                                                                if (tags[1].equals("1")) {
                                                                    getPriceObject.put("price1", value);
                                                                }
                                                                if (tags[1].equals("2")) {
                                                                    getPriceObject.put("qty1", value);
                                                                }
                                                            } else {
                                                                final JSONObject newPrice = new JSONObject();
                                                                newPrice.put("code", tags[0]);
                                                                if (tags[1].equals("0")) {
                                                                    newPrice.put("price", value);
                                                                }
                                                                if (tags[1].equals("1")) {
                                                                    newPrice.put("price1", value);
                                                                }
                                                                if (tags[1].equals("2")) {
                                                                    newPrice.put("qty1", value);
                                                                }
                                                                prices.put(newPrice);
                                                            }
                                                        } catch (Exception e) {
                                                        }
                                                        try {
                                                            profile_object.put("payFarmPrices", prices);
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                });

                                                // Prefills the three fields from any saved entry for
                                                // this code. The getString calls run in the order
                                                // price, price1, qty1, so a missing key leaves that
                                                // field and the ones after it empty. A numeric 1500
                                                // comes back as "1500.0".
                                                JSONObject getPriceObject = getPriceFarm(subStr.split(":")[0], prices);

                                                if (getPriceObject != null) {
                                                    try {
                                                        jijigUne.setText(getPriceObject.getString("price"));
                                                        buunUne.setText(getPriceObject.getString("price1"));
                                                        buunToo.setText(getPriceObject.getString("qty1"));
                                                    } catch (Exception e) {
                                                    }
                                                }
                                                farmProductPriceList.addView(view);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        // After a failure the page is still added with whatever was built before
                        // the exception.
                        e.printStackTrace();
                    }
                    break;
                default:
                    ((TextView) layout.findViewById(R.id.info4)).setTypeface(Shared.tf[4]);
                    ((TextView) layout.findViewById(R.id.info1)).setTypeface(Shared.tf[4]);
                    // Only page 1 holds the confirmation list. Later pages get just the typefaces
                    // on info4 and info1.
                    if (position == 1) {     //receipts waiting for confirmation
                        markets = (LinearLayout) layout.findViewById(R.id.markets);
                        barimtuudTax = (SwipeMenuListView) layout.findViewById(R.id.barimtuudTax);
                        barimtuudTax.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                                try {
                                    // The tapped row's position indexes taxObject directly, so the
                                    // list must show taxObject in the same order.
                                    confirmObject = taxObject.getJSONObject(position);
                                    // Source 99 receipts open their own view, and the confirmation
                                    // dialog is not shown.
                                    if (confirmObject.getInt("source") == 99) {
                                        showOfflineBarimt(confirmObject);
                                        return;
                                    }
                                    String message = "Худалдан авалтын дүн: " + Shared.priceWithoutDecimal(confirmObject.getDouble("total_amount")) + "₮ \n\n" +
                                            " Баримт №: " + confirmObject.getString("lottery_number") + " \n\n"
                                            + " Бүртгэгдсэн огноо: " + confirmObject.getString("initial_date") + "\n\n"

                                            + " Жич: Хэрэв та энэхүү борлуулалтыг зөвшөөрч байвал БАТАЛГААЖУУЛАХ дарснаар төлбөрийн баримт худалдан авагч дээр бүртгэгдэнэ. Зөвшөөрөөгүй тохиолдолд төлбөрийн баримт цуцлагдах бөгөөд худалдан авагч талд буцаагдсан төлөвт шилжихийг анхаарна уу !";

                                    // Sources 16 and 14 replace the default text. Amount, number
                                    // and date are read the same way, and a missing key throws
                                    // into the catch below.
                                    if (confirmObject.getInt("source") == 16) {
                                        message = "Худалдан авалтын дүн: " + Shared.priceWithoutDecimal(confirmObject.getDouble("total_amount")) + "₮ \n\n" +
                                                " Баримт №: " + confirmObject.getString("lottery_number") + " \n\n"
                                                + " Бүртгэгдсэн огноо: " + confirmObject.getString("initial_date") + "\n\n"

                                                + " Жич: Хэрэв та энэхүү ЦУЦЛАХ хүсэлтийг зөвшөөрч байвал БАТАЛГААЖУУЛАХ дарснаар төлбөрийн баримт цуцлагдана. Зөвшөөрөөгүй тохиолдолд төлбөрийн баримт цуцлагдахгүй болохыг анхаарна уу !";

                                    }
                                    if (confirmObject.getInt("source") == 14) {
                                        message = "Баримтын дүн: " + Shared.priceWithoutDecimal(confirmObject.getDouble("total_amount")) + "₮ \n\n" +
                                                " Баримтын төрөл: " + confirmObject.getString("lottery_number") + "\n\n"
                                                + " Бүртгэгдсэн огноо: " + confirmObject.getString("initial_date") + " \n\n"
                                                + " Жич: Хэрэв та энэхүү төлбөрийн баримтыг зөвшөөрч байвал БАТАЛГААЖУУЛАХ дарснаар бараа, ажил үйлчилгээний төрлөөс хамаарч таны ХХОАТ болон бүртгэгдэнэ.";
                                    }
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                    builder.setTitle("ТӨЛБӨРИЙН БАРИМТЫН БАТАЛГААЖУУЛАЛТ");
                                    builder.setMessage(message);
                                    builder.setPositiveButton("Баталгаажуулах", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Accepting sends confirm_receipt with status 1.
                                            // Rejecting sends the same command with 13. Both act
                                            // on confirmObject.
                                            isAcceptedReturnRequest = 1;
                                            command = "confirm_receipt";
                                            new TaskExecution().execute();

                                        }
                                    });
                                    // The neutral button only closes the dialog and sends nothing.
                                    builder.setNeutralButton(getString(R.string.back), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.setNegativeButton("Цуцлах", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            isAcceptedReturnRequest = 13;
                                            command = "confirm_receipt";
                                            new TaskExecution().execute();
                                        }
                                    });
                                    AlertDialog dialog = builder.create();
                                    dialog.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    break;
            }

            // ViewPager requires the page to be added here. The same layout is returned as its
            // key, which isViewFromObject compares by identity.
            collection.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            // Removes the page built by instantiateItem. Its fields stay set until the page is
            // built again.
            collection.removeView((View) view);
        }

        @Override
        public int getCount() {
            return ModelObject.values().length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            ModelObject customPagerEnum = ModelObject.values()[position];
            // Titles come from the ModelObject entry at the same position as the page.
            return mContext.getString(customPagerEnum.getTitleResId());
        }

    }
}
