package mn.mta.vatps;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

import mn.egolomt.socailpayplugin.SocialPayBuilder;
import mn.egolomt.socailpayplugin.SocialPayEntity;
import mn.mta.vatps.dto.Profile;
import mn.mta.vatps.task.UrlDnoPostTask;
import mn.mta.vatps.task.UrlTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Requests from this activity set the shared command field and then start a new TaskExecution;
 * every handler below keeps that order.
 */
public class MainActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * wizardOpen is set once, when the profile has no usable nationMail and the wizard is not
     * marked done.
     */
    public boolean wizardOpen = false;
    public boolean bankSelect = false;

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

        // Feature 1 is Window.FEATURE_NO_TITLE; it has to be requested before setContentView,
        // otherwise the window throws.
        state_dialog.requestWindowFeature(1);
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
                    // cleared in the callback only when a result arrives, and while it is set
                    // every tap just shows the wait message.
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
                        final String row = propertyOff.getSelectedItem().toString();
                        String buudal = spinnerSum.getSelectedItem().toString();
                        final String salerRegno = sallerRegno.getText().toString();
                        final String buyerNo = buyerRegno.getText().toString();
                        String cost = propertyPrice.getText().toString();

                        // "00" is the placeholder entry and -1 means no selection; both abort with
                        // the overlay and progress bar hidden and callCreate released.
                        if (row.equals("00") || propertyOff.getSelectedItemPosition() == -1) {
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
                                        double totalAmount = Double.parseDouble(cost);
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
                                            query.put("officeCode", Shared.aimagCode(row));
                                            String mountSum = "";
                                            // mainMups holds '#'-separated "code:name" entries;
                                            // the code whose name equals the selected sum is
                                            // taken, and the last match wins. Example: "01:A#02:B"
                                            // with B selected gives "02". With no match subCode is
                                            // sent empty.
                                            for (String s : mainMups.split("#")) {
                                                if (s.split(":").length > 1) {
                                                    if (s.split(":")[1].equals(spinnerSum.getSelectedItem().toString())) {
                                                        mountSum = s.split(":")[0];
                                                    }
                                                }
                                            }
                                            query.put("subCode", mountSum);
                                            query.put("buyer", buyerNo);
                                            query.put("saller", salerRegno);
                                            query.put("phone", propertyPhone.getText());
                                            query.put("email", propertyEmail.getText());
                                            query.put("amount", Double.parseDouble(propertyPrice.getText().toString()));

                                            UrlDnoPostTask urlTas = new UrlDnoPostTask(new Callback<ReturnData>() {
                                                @Override
                                                public void callback(ReturnData result) {
                                                    if (result != null) {
                                                        try {
                                                            callCreate = false;
                                                            LinearLayout overlay = (LinearLayout) state_dialog.findViewById(R.id.overlay);
                                                            overlay.setVisibility(View.GONE);
                                                            progressBar.setVisibility(View.GONE);

                                                            JSONObject jsonObject = (JSONObject) result.getData();
                                                            String url = jsonObject.getString("msg");
                                                            // The msg field of the response is itself a JSON
                                                            // string and is parsed a second time; an invoiceNo
                                                            // in it marks success, otherwise its message field
                                                            // is shown.
                                                            JSONObject asObject = new JSONObject(url);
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


                        String tailbar = shudAAN.getText().toString();
                        String main = shudTailbar.getText().toString();

                        // The name needs at least 3 characters, and the description needs at least
                        // 3 unless offCode is already set; a missing image is rejected next.
                        if ((tailbar.length() < 3)
                                || (main.length() < 3 && offCode.length() == 0)) {
                            showmsg1("Мэдээлэл дутуу байна !\n"
                                    + "Та мэдээллээ үнэн зөв бодитой оруулна уу ! "
                                    + "Худалдаа эрхлэгчийн нэр, байршил, тайлбар, зургаар баталгаажуулах шаардлагатай ! ");
                            return;
                        }

                        if (imageBitmap == null) {
                            showmsg1("Тухайн гомдлыг зургаар баталгаажуулах шаардллагтай тул заавал зураг хавсаргана уу ! ");
                            return;
                        }

                        // sendr blocks repeated uploads; it is set before uploadBitmapShud and is
                        // not reset in this method.
                        if (sendr == false) {

                            sendr = true;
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
                                showmsg1(messages);
                                return;

                            }else {

                                String mess = "Хүүхдийн мөнгөн хуримтлалыг мөнгөн хэлбэрээр олгоход хүүхдийн эцэг, эх, хууль ёсны асран хамгаалагч, харгалзан дэмжигч хүсэлт гаргана гэсний дагуу та хүсэлтээ илгээхээс өмнө нягтална уу\n\n";
                                for (int h = 0; h < selectChild.length; h++) {
                                    // each selection is (child position + 1) * 100 + month
                                    int hoy = Integer.parseInt(selectChild[h]);
                                    // Worked example: a selection of 203 gives j = 2 - 1 = 1, the
                                    // second entry of childList, and m = 3, month 3.
                                    int j = hoy / 100;
                                    j = j - 1;
                                    int m = hoy % 100;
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

                            int noEmpty = 0;
                            int removeBack = 0;
                            int noChoose = 0;
                            // Each filled upload field is classified by its text: the rejection
                            // text counts as a blocker, text containing '*' as a still-required
                            // attachment, and 36-character text is sent as a fileId with the
                            // field's tag as docId. Other texts are left out of uploadImgs.
                            for (int i = 0; i < uploads.length; i++) {
                                if (uploads[i] != null) {

                                    if (uploads[i].getText() != null && uploads[i].getText().toString().equals("Шаардлага хангаагүй")) {
                                        noEmpty++;
                                    } else if (uploads[i].getText() != null && uploads[i].getText().toString().indexOf("*") != -1) {
                                        removeBack++;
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
                            if (noEmpty > 0) {
                                showmsg1("Хүсэлт гаргахад ШААРДЛАГА ХАНГААГҮЙ хэсэг байгаа тул тайлбартай танилцана уу !");
                                return;
                            }

                            if (removeBack > 0) {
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
                        String mountName = "";
                        if(activeService.getJSONObject("category")
                                .getString("entRegno").equals("6263305")) {


                            // Position 0 is the placeholder entry; -1 means nothing is selected.
                            if(spinnerAimag.getSelectedItemPosition() == 0  || spinnerAimag.getSelectedItemPosition() == -1){
                                progressBar.setVisibility(View.VISIBLE);
                                showMsg("Аймаг, дүүрэг сонгоно уу !");
                                return;
                            }

                            // Only office codes up to 20, and 32, require a spinnerSum choice and
                            // a sub code lookup; for the others mountName stays empty. A
                            // non-numeric offCode throws and ends in the outer catch.
                            if(Integer.parseInt(offCode) <= 20 || Integer.parseInt(offCode) == 32) {
                                if (spinnerSum.getSelectedItem().toString().equals("Сум/хороо") || spinnerSum.getSelectedItemPosition() == -1) {
                                    progressBar.setVisibility(View.VISIBLE);
                                    showMsg("Сум, хороо сонгоно уу !");
                                    return;
                                }
                            }

                            if(Integer.parseInt(offCode) > 20 && Integer.parseInt(offCode) != 32
                                    ){

                            } else {
                                // "00" is sent as the sub code when no mainMups entry matches the
                                // selected sum.
                                mountName = "00";
                                for (String s : mainMups.split("#")) {
                                    if (s.split(":").length > 1) {
                                        if (s.split(":")[1].equals(spinnerSum.getSelectedItem().toString())) {
                                            mountName = s.split(":")[0];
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
                        // the autoCode, offCode, mountName and emdTotal gathered for the service.
                        payObject = new JSONObject();

                        payObject.put("invoiceId", "0");
                        payObject.put("serviceId", "" + activeService.getInt("id"));
                        payObject.put("payRegno", "" + profile_object.getString("regno"));
                        payObject.put("tgtRegno",
                                "" + regno.getText().toString());
                        payObject.put("qty", "1");
                        payObject.put("value", autoCode);
                        payObject.put("offCode", offCode);
                        payObject.put("subCode", mountName);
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
                    } catch (Exception e) {

                    }
                }

                Intent bankIntent = new Intent(Intent.ACTION_VIEW,executeUri);
                PackageManager packageManager = getPackageManager();
                List<ResolveInfo> ril = packageManager.queryIntentActivities(bankIntent, 0);
                int size = ril.size();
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

}
