package mn.mta.vatps;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import com.barcode.util.QRCodeEncoder;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import java.util.List;
import mn.mta.vatps.devices.DeviceHelper;
import mn.mta.vatps.devices.PhoneUnlockedReceiver;

/**
 * Main screen activity that builds the info and exit dialogs, the dimming layer behind them, and
 * the pager pages including the login page.
 */
public class MainActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * Mirrors the "finger" flag in the "com.app.ebarimt" preferences; it is reloaded whenever the
     * login page is built.
     */
    boolean isFinger = false;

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
            AlphaAnimation p = new AlphaAnimation(0.0f, 1.0f);
            p.setAnimationListener(new Animation.AnimationListener() {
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
            p.setDuration(0);
            layer.setAlpha(0.0f);
            main.setVisibility(View.GONE);
            main.setAnimation(p);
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
                LinearLayout leftMenulayout = layout.findViewById(R.id.leftMenulayout);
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
                int htm = size.x;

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
                if (htm < 800) {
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
                    public void onFocusChange(View view, boolean b) {
                        if (!b) {
                            footer_layout.setVisibility(View.VISIBLE);
                        }

                    }
                });


                password = layout.findViewById(R.id.password);
                user_name.setTypeface(Shared.tf[3]);
                password.setTypeface(Shared.tf[3]);
                password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (!b) {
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
                    password.setText(password1);
                }

                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_USER_PRESENT);
                registerReceiver(new PhoneUnlockedReceiver(), intentFilter);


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
                // Unchecking also restores password1 into the field if it is non-empty.
                isFingerRemember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (!isChecked && password1 != null && password1.length() > 0) {
                            password.setText(password1);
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
}
