package mn.mta.vatps;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.barcode.util.QRCodeEncoder;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.viewpagerindicator.CirclePageIndicator;
import mn.mta.vatps.task.TaxDnoTask;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements OnMapReadyCallback {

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
        LinearLayout dialog_bg = tax_dialog.findViewById(R.id.dialog_bg);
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
            public void onPageSelected(int i) {
                // Checking a tab button fires its listener, which moves the pager to the same
                // page. The two stay in step without looping.
                if (i == 0) {
                    payed.setChecked(true);
                }
                if (i == 1) {
                    barimt.setChecked(true);
                }
                if (i ==2) {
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
        String ver = settings.getString("civil_set", "false");
        if (ver.equals("true")) {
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

        LinearLayout overlayhy = tax_dialog.findViewById(R.id.overlay);
        overlayhy.setOnClickListener(new View.OnClickListener() {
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
                        error = "Овог алдаатай байна";
                    }
                    if (!isForeignName(object.getString("lastname"))) {
                        error = "Нэр алдаатай байна";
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
    public void shoqQRCode(String qrString) {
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
        Button logout = dialog.findViewById(R.id.ok);
        logout.setOnClickListener(new View.OnClickListener() {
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
    public void shoqHyBurtgel(int theme) {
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
                        Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
                        imageViewQrCode.setImageBitmap(bitmap);
                    } catch (Exception e) {
                    }

                    imageViewBarCode.setVisibility(View.GONE);

                } else {

                    imageViewBarCode.setVisibility(View.VISIBLE);
                    imageViewQrCode.setVisibility(View.GONE);

                }
            }
        });

        TextView pnsh = dialog.findViewById(R.id.infoBar);
        pnsh.setTypeface(Shared.tf[2]);

        ImageView barCode = dialog.findViewById(R.id.barcode);
        Bitmap bitmap = null;
        try {
            // Barcode is three screen widths wide and 700 px tall, e.g. width 1080 → 3240 × 700.
            // On a WriterException only the stack trace is printed and the image stays empty.
            bitmap = encodeAsBitmap(login_name, BarcodeFormat.CODE_128, width * 3, 700);
            barCode.setImageBitmap(bitmap);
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

}
