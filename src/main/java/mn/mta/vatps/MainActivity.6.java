package mn.mta.vatps;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import mn.mta.vatps.devices.DeviceHelper;

public class MainActivity extends BaseActivity implements OnMapReadyCallback {
	GoogleMap googleMap;
	public boolean logged = false;
	public long lastTime = 0;
	boolean gomdol_map = false, isFinger = false;
	LatLng markerComp;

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
			View x = getLayoutInflater().inflate(R.layout.main_board, null);
			x.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
			mainView = x;
			content.addView(x);
			setHomeFooterItems(x);
			currentYearButton = (RadioButton) x.findViewById(R.id.currentYear); currentYearButton.bringToFront();
			currentYearButton.setText(yearService);
			currentYearButton.setTypeface(Shared.tf[3]);
			lastYearButton = (RadioButton) x.findViewById(R.id.lastYear); lastYearButton.bringToFront();
			lastYearButton.setTypeface(Shared.tf[3]);
			lastYearButton.setText(String.valueOf(Integer.valueOf(yearService) - 1));
			if (yearService.equals(currentYear)){
				currentYearButton.setChecked(true);
			} else {
				lastYearButton.setChecked(true);
			}
			currentYearSub = (TextView) x.findViewById(R.id.currentYearSub);
			butsaaltBtn = (RadioButton) x.findViewById(R.id.butsaaltBtn);
			sugalaaBtn = (RadioButton) x.findViewById(R.id.sugalaaBtn);
			newLottoBornLottie = (LottieAnimationView)x.findViewById(R.id.newLottoBornLottie);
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
					p01Set();

					selectedSeason = selectedSeason1;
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
					selectedYearTax = (Integer.parseInt(selectedSeason1) > 2) ? selectedYear : ("" + (Integer.parseInt(selectedYear) - 1));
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
					selectedYearTax = (Integer.parseInt(selectedSeason1) > 2) ? selectedYear : ("" + (Integer.parseInt(selectedYear) - 1));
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
			pane = (LinearLayout) x.findViewById(R.id.pane); pane.removeAllViews();
			barimtList((ViewGroup)LayoutInflater.from(this).inflate(R.layout.barimt_list, null, false));
			pane.addView(barimtuud);

			listPane = (RelativeLayout)x.findViewById(R.id.listPane);
			p0 = (ImageButton)x.findViewById(R.id.plus_button);
			p1 = (ImageButton)x.findViewById(R.id.write_button);
			p2 = (ImageButton)x.findViewById(R.id.attach_button);

			int r = p0.getLayoutParams().width;
			int r1 = p0.getLayoutParams().height;
			p0.getLayoutParams();
			Animation enlarge = AnimationUtils.loadAnimation(this, R.anim.circle_bounce);
			Animation _enlarge = AnimationUtils.loadAnimation(this, R.anim.circle_bounce1);
			Animation reEnlarge = AnimationUtils.loadAnimation(this, R.anim.circle_bounce2);

			p0.setAlpha(1f);
			p1.setAlpha(1f);
			p1.setOnClickListener(new View.OnClickListener() {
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
			p01Set();
			texts.put("totalPromtionAmount", (TextView)x.findViewById(R.id.totalPromtionAmount));
			texts.put("totalLotteryAmount", (TextView)x.findViewById(R.id.totalLotteryAmount));
			texts.put("unconfirmedReceiptCount", (TextView)x.findViewById(R.id.unconfirmedReceiptCount));
			texts.put("confirmedReceiptCount", (TextView)x.findViewById(R.id.confirmedReceiptCount));
			TextView confirmedReceiptCountDesc = (TextView)x.findViewById(R.id.confirmedReceiptCountDesc);
			TextView unconfirmedReceiptCountDesc = (TextView)x.findViewById(R.id.unconfirmedReceiptCountDesc);
			confirmedReceiptCountDesc.setTypeface(Shared.tf[2]); unconfirmedReceiptCountDesc.setTypeface(Shared.tf[2]);

			TextView totalLotteryAmountDesc = (TextView)x.findViewById(R.id.totalLotteryAmountDesc);
			TextView totalPromtionAmountDesc = (TextView)x.findViewById(R.id.totalPromtionAmountDesc);
			totalLotteryAmountDesc.setTypeface(Shared.tf[2]); 	totalPromtionAmountDesc.setTypeface(Shared.tf[2]);
			texts.put("totalLotteryAmountDesc", totalLotteryAmountDesc);
			texts.put("totalPromtionAmountDesc", totalPromtionAmountDesc);
			texts.put("confirmedReceiptCountDesc", confirmedReceiptCountDesc);
			texts.put("unconfirmedReceiptCountDesc", unconfirmedReceiptCountDesc);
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
	public void p01Set(){

		RelativeLayout.LayoutParams plusButtonLayoutParams = (RelativeLayout.LayoutParams)p0.getLayoutParams();
		RelativeLayout.LayoutParams writeButtonLayoutParams = (RelativeLayout.LayoutParams)p1.getLayoutParams();
		p0.setLongClickable(true); p1.setLongClickable(true);
		p0.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				int width = listPane.getMeasuredWidth();
				int height = listPane.getMeasuredHeight();
				p0.setAlpha(1f);
				p0.setOnTouchListener(new MovingObject(p0, getApplicationContext(), width, height));
				return true;
			}
		});
		p1.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				int width = listPane.getMeasuredWidth();
				int height = listPane.getMeasuredHeight();
				p1.setAlpha(1f);
				p1.setOnTouchListener(new MovingObject(p1, getApplicationContext(), width, height));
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
				p0.setLayoutParams(plusButtonLayoutParams);

				if (xywrite.length() > 0){
					String[] xywrite_array = xywrite.split(",");
					writeButtonLayoutParams.leftMargin = Integer.parseInt(xywrite_array[0]);
					writeButtonLayoutParams.topMargin = Integer.parseInt(xywrite_array[1]);
				}
				else{
					writeButtonLayoutParams.leftMargin = Shared.width - Helper.dpToPx(120);
					writeButtonLayoutParams.topMargin = height - Helper.dpToPx(55);
				}
				p1.setLayoutParams(writeButtonLayoutParams);
			}
		});
		p0.setOnClickListener(new View.OnClickListener() {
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
}
