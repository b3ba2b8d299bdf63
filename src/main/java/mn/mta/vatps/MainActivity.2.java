package mn.mta.vatps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import com.google.android.gms.maps.OnMapReadyCallback;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import mn.mta.vatps.task.UrlIndiTask;

public class MainActivity extends BaseActivity implements OnMapReadyCallback {
	public String[] titleCap = {"Сайн байна уу !","","","","","","",""};
	/**
	 * Intro page counter. 0 is the greeting, 1 to 6 show bi[0] to bi[5] with "(n/6)" on the
	 * button, 7 shows bi[6] with the final label, and 8 ends the intro.
	 */
	int pageIndex=0;
	/**
	 * True while a page transition runs. Taps and swipes return at once while it is set, so
	 * pageIndex moves by exactly one per finished transition.
	 */
	boolean swiping = false;
	public boolean logged = false;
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
		final OnSwipeTouchListener o = new OnSwipeTouchListener(this) {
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
									int v = View.GONE;
									bImg.setVisibility(v);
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
		layout.setOnTouchListener(o);
		final ImageView logo = (ImageView)findViewById(R.id.intro_logo);
		logo.setTranslationX(width/2-Helper.pxTodp(96,this)/2f);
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
									width / 2 - Helper.pxTodp(100, getApplicationContext()) / 2f, Helper.dpToPx(50),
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
					SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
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
		password1 = sharedPreferences.getString("password", "");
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
				shoqHyBurtgel(1);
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
		UrlIndiTask getVersionTask = new UrlIndiTask(new mn.mta.vatps.Callback<IndiData>() {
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
						int[] i = {R.id.indir1, R.id.indir2, R.id.indir3, R.id.indir4, R.id.indir5};

						// Only five indicator views exist. Those at or past indi_size are hidden,
						// e.g. indi_size 4 hides indir5. Indicator 1 starts highlighted to match
						// setCurrentItem(1).
						for (int j = 0; j < 5; j++) {
							LinearLayout indil = (LinearLayout) indi_scroller.findViewById((i[j]));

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
		getVersionTask.execute("https://mobile.receipts.example/api/feed");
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
}
