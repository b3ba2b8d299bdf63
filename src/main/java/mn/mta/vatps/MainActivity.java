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
        Context context = MainActivity.this;
        SharedPreferences preferences = context.getSharedPreferences("com.app.ebarimt", Context.MODE_PRIVATE);
        String introCompleted = preferences.getString("introC", "");
        cacheClear();

		// This lifts all StrictMode thread checks for this thread. It is set before
		// startup()/home() so nothing they run on the main thread gets flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        if(Shared.handle.equals("startup")) {
            startup();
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
	public void onResume() {
		super.onResume();
		Context context = MainActivity.this;
		SharedPreferences preferences = context.getSharedPreferences("com.app.ebarimt", Context.MODE_PRIVATE);
		String introCompleted = preferences.getString("introC", "");

		// 600000 ms is 10 minutes. On the first resume lastActiveTime is still 0, so the gap is
		// huge and startup() runs again once the intro is done. Math.abs also treats a clock set
		// backwards as an absence. Returning here leaves any Shared.scannedData unhandled.
		if(Math.abs(System.currentTimeMillis() - lastActiveTime) > 600000 && introCompleted.equals("true")) {
			layerHide();
			resetlotto();
			Shared.first_load = false;
			startup();
			return;
		} else {
			// civilId is overwritten on every resume that does not time out, even with an empty
			// scan.
			civilId  = Shared.scannedData;
			if(Shared.scannedData.length() > 0) {
				// Mode 12 accepts only exactly 12 characters, and scannedData is not cleared here.
				if(Shared.cameraMode == 12) {
					if(civilId.length() == 12) {
						user_name.setText(civilId);
						isFingerRemember.setChecked(false);
						isAuth = false;
					}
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

						TaskExecution exec = new TaskExecution();
						exec.execute();
					} catch (Exception ex) {}
				} else if(Shared.cameraMode == 3) {
					// Resetting QrService after dispatch keeps a later resume from sending
					// qr_service again.
					if(Shared.QrService == true) {
						command = "qr_service";
						TaskExecution exec = new TaskExecution();
						exec.execute();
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
					TaskExecution exec = new TaskExecution();
					exec.execute();
					// -1 matches none of the modes above, so any scannedData still set on a later
					// resume takes the final qr_login branch.
					Shared.cameraMode = -1;
				} else {
					access_token = Shared.scannedData;
					new JSONLoader();
					Shared.bits_onn(Shared.main_bits);
					command = "qr_login";
					TaskExecution exec = new TaskExecution();
					exec.execute();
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
				TaskExecution exec = new TaskExecution();
				exec.execute();
			}
		}
	}

}
