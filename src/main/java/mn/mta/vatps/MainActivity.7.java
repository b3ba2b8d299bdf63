package mn.mta.vatps;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.google.android.gms.maps.OnMapReadyCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements OnMapReadyCallback {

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
                error.getPrimaryError();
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
                // Location is granted to any origin that asks. Passing false for retain means the
                // answer is not stored, so the prompt is answered again on each request.
                callback.invoke(origin, true, false);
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
                JSONObject j = (JSONObject) (news.get(i));
                collection.addCollection(j);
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
                    JSONObject obj = (JSONObject) view.getTag();
                    showMessage(obj);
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
            JSONArray obj = new JSONArray(barimtObject.getJSONArray("promotionListDTO").toString());
            // This synthetic entry has periodId -1. It stands for the running total, gets the
            // bar_clear_item layout, and is labelled as active instead of with a period.
            JSONObject cat = new JSONObject();
            cat.put("periodId", -1);
            cat.put("promoAmt", barimtObject.getDouble("totalPromtionAmount"));
            obj.put(cat);
            // chart shows at most the last four periods plus the current amount
            int sistem = obj.length() >= 5 ? (obj.length() - 4) : 0;
            // The maximum is taken only over the drawn entries, so the bars are scaled against the
            // visible window.
            double max = 0.0;
            // Only the last four entries are drawn, and the final one is always the synthetic one.
            // With 7 entries the loop starts at 3 and draws entries 3 to 6. With fewer than 5
            // entries, all of them are drawn.
            for (int i = sistem; i < obj.length(); i++) {
                JSONObject j = (JSONObject) (obj.get(i));
                if (max < j.getDouble("promoAmt")) max = j.getDouble("promoAmt");
            }
            for (int i = sistem; i < obj.length(); i++) {
                JSONObject j1 = (JSONObject) (obj.get(i));
                collection.addCollection(j1);
                View v = getLayoutInflater().inflate(j1.getInt("periodId") == -1 ? R.layout.bar_clear_item : R.layout.bar_item, null);
                LinearLayout itemer = (LinearLayout) v.findViewById(R.id.itemer);
                int h = Helper.dpToPx(150 + 20);
                TableRow.LayoutParams lparam = new TableRow.LayoutParams(0, h);
                // Width 0 with weight 1 splits the row evenly between however many bars are drawn.
                lparam.weight = 1;
                itemer.setLayoutParams(lparam);

                LinearLayout chart = (LinearLayout) v.findViewById(R.id.chart);
                int w = Helper.dpToPx(24);
                // The bar height in dp equals its percent of the largest drawn amount, so the
                // tallest bar is 100 dp. For example, 30000 against a maximum of 120000 gives 25,
                // which is 25 dp.
                int percent = (int) (j1.getDouble("promoAmt") * 100.0 / max);
                int h1 = Helper.dpToPx(percent);
                TableRow.LayoutParams lp = new TableRow.LayoutParams(w, h1);
                chart.setLayoutParams(lp);

                TextView text1 = (TextView) v.findViewById(R.id.text1);
                text1.setText(Shared.priceWithoutDecimal(j1.getDouble("promoAmt")) + " ₮");
                text1.setTypeface(Shared.tf[2]);
                TextView text2 = (TextView) v.findViewById(R.id.text2);
                if (j1.getInt("periodId") == -1) {
                    text2.setText("(" + getString(R.string.active) + ")");
                } else {
                    // Ids below 5 show a single number in parentheses: id 3 gives "(2018)". Ids of
                    // 5 and above show two numbers: id 7 gives (3/5)+2020 and 7%5+1, which is
                    // "2020-3", and id 10 gives "2021-1".
                    text2.setText("(" + (j1.getInt("periodId") + 2015) + ")");
                    if (j1.getInt("periodId") >= 5) {
                        text2.setText((((j1.getInt("periodId") - 4) / 5) + 2020) + "-" + (((j1.getInt("periodId") % 5)) + 1 == 0 ? 4 : (j1.getInt("periodId") % 5) + 1));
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
                j.getInt("receipt_status");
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
                    // A fresh object is built on each press. Exactly one of lottery_number and
                    // ddtd is non-empty, depending on the toggle.
                    send_value = new JSONObject();
                    send_value.put("access_token", access_token);
                    if (onoff.isChecked() == false) {
                        send_value.put("lottery_number", temp_lotteryNo);
                        send_value.put("ddtd", "");
                    } else {
                        send_value.put("lottery_number", "");
                        send_value.put("ddtd", temp_lotteryNo);
                    }
                    // A non-numeric amount throws here. The empty catch then lets the dialog close
                    // and the request start, with send_value lacking total_amount.
                    send_value.put("total_amount", Double.parseDouble(amount.getText().toString()));
                } catch (Exception e) {
                }
                // The dialog closes before the request starts, whether or not the fields above
                // were filled.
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
}
