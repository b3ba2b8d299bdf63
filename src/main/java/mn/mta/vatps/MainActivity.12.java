package mn.mta.vatps;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.maps.OnMapReadyCallback;

import mn.egolomt.socailpayplugin.SocialPayBuilder;
import mn.egolomt.socailpayplugin.SocialPayEntity;

import org.json.JSONArray;
import org.json.JSONObject;

// This file is one section of the larger MainActivity class. It holds the GPS payment dialog
// setup and its button handling. The members below are declared elsewhere in the class and
// are used here:
//   public void showDialogDecimal(Button next)
//   public void showDialogMerch()
//   public void showDialogButsaalt(String s)
//   public void offlineSave(Dialog mdialog)
//   public void producerGps(JSONArray object, int i)
@SuppressWarnings({"ResultOfMethodCallIgnored", "WeakerAccess"})
public class MainActivity extends BaseActivity implements OnMapReadyCallback {
    // Becomes true once payment is handed to SocialPay or an external app.
    public boolean bankSelect = false;
    // The amount typed on the pad, in whole tögrög. After confirmation with unitQty > 0 it holds
    // the total.
    public int confirmCode = 0;

    // 0 until deepLinks is reached from the amount confirmation, then 1. It decides where prev
    // goes from deepLinks.
    public int cashMode = 0;

    // Sets up the GPS payment dialog with three panels: numPad for the amount, dansInfo, and
    // deepLinks holding the bank list. prev and next find the current step by checking visibility
    // in the order numPad, dansInfo, deepLinks, and the first visible one wins.
    @Override
    public void showGPSPay(final Dialog dialog, final JSONArray object) {
        final TextView confirmText = (TextView) dialog.findViewById(R.id.confirmCoder);
        confirmText.setTypeface(Shared.tf[3]);
        // Each opening of the dialog starts from an amount of 0.
        confirmCode = 0;

        Button numBack = (Button) dialog.findViewById(R.id.numBack);
        // The keypad listener tells backspace apart by the button's text, so this label must stay
        // "<". Any other text falls through to Integer.parseInt and throws NumberFormatException.
        numBack.setText("<");

        int[] numButtons = {R.id.num0, R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num5, R.id.num6, R.id.num7, R.id.num8, R.id.num9, R.id.numBack, R.id.numC};
        // 12 is the length of numButtons; the two must match.
        for (int i = 0; i < 12; i++) {
            Button tmpButton = (Button) dialog.findViewById(numButtons[i]);
            tmpButton.setTypeface(Shared.tf[3]);
            tmpButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Button tmp = (Button) v;

                    // The key's action is chosen by its label: "C" clears, "<" drops the last
                    // digit, and any other label must be a digit to append.
                    if (tmp.getText().toString().equals("C"))
                        confirmCode = 0;
                    else if (tmp.getText().toString().equals("<")) {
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
                        confirmCode = (confirmCode * 10) + Integer.parseInt(tmp.getText().toString());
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

                        AlertDialog.Builder dato = new AlertDialog.Builder(MainActivity.this);
                        dato.setTitle("ГҮЙЛГЭЭ БАТАЛГААЖУУЛАХ");
                        dato.setMessage(text);
                        dato.setPositiveButton("БАРИМТ ҮҮСГЭХ", new DialogInterface.OnClickListener() {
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

                                                String tmp2 = view.getTag().toString();


                                                // Only this listener records the chosen tag in
                                                // deepUrl and commandBarimt.
                                                deepUrl = tmp2;
                                                commandBarimt = deepUrl;

                                                // "bybarcode" and "bybarcode_cash" start receipt
                                                // generation and leave the list as it is.
                                                // "bybarcode_noncash" starts it too, then replaces
                                                // the list with the entries of deepLinkList.
                                                if (tmp2.equals("bybarcode") || tmp2.equals("bybarcode_cash")) {

                                                    ((RelativeLayout) gpsDialog.findViewById(R.id.loader)).setVisibility(View.VISIBLE);
                                                    gpsLoading();

                                                    command = "generate_ebarimt";

                                                    new TaskExecution().execute();


                                                } else if (tmp2.equals("bybarcode_noncash")) {

                                                    try {
                                                        ((RelativeLayout) gpsDialog.findViewById(R.id.loader)).setVisibility(View.VISIBLE);
                                                        gpsLoading();


                                                        command = "generate_ebarimt";

                                                        new TaskExecution().execute();

                                                        collection = new Collection();
                                                        for (int az = 0; az < deepLinkList.length(); az++) {
                                                            collection.addCollection(deepLinkList.getJSONObject(az));

                                                        }

                                                        bankAdapter = new BankAdapter(getApplicationContext(),
                                                                R.layout.bank, collection);
                                                        bankListB2B.setAdapter(bankAdapter);
                                                        bankListB2B.invalidate();


                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }


                                                } else if (tmp2.startsWith("bybarmerch")) {
                                                    // Any tag starting with "bybarmerch" opens the
                                                    // merchant dialog. The dansInfo listener matches
                                                    // only the exact tag.
                                                    showDialogMerch();
                                                } else if (tmp2.startsWith("ebarimt")) {
                                                    showDialogButsaalt(tmp2);
                                                } else {
                                                    // A "golomtbank:" tag goes to SocialPay with
                                                    // activeService's totalAmount as the amount and
                                                    // invoiceCode as the remark. Returning on success
                                                    // skips the link fallback.
                                                    if (tmp2.startsWith("golomtbank:")) {
                                                        try {

                                                            SocialPayEntity entity = new SocialPayEntity();

                                                            entity.setAmount(activeService.getString("totalAmount"));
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

                                                    getPackageManager().queryIntentActivities(intent, 0).size();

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
                                        JSONObject tmpp = new JSONObject(object.getJSONObject(0).getString("url"));
                                        // invoiceId is "3" only when civilId has 12 characters and
                                        // activeProduct starts with "04". Every other case sends
                                        // "2", and the dansInfo path always does.
                                        payObject.put("invoiceId", (civilId.length() == 12 && activeProduct.startsWith("04")) ? "3" : "2");
                                        payObject.put("serviceId", tmpp.getInt("id"));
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
                        dato.setNeutralButton("ДҮН ЗАСВАРЛАХ", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog1, int which) {
                                dialog1.dismiss();
                                confirmCode = 0;
                                confirmText.setText("0 ₮");
                            }
                        });


                        dato.create().show();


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

                                String tmp2 = view.getTag().toString();

                                Log.d("d", "tagg1 = " + tmp2);


                                if (tmp2.equals("bybarcode") || tmp2.equals("bybarcode_cash")) {

                                    ((RelativeLayout) gpsDialog.findViewById(R.id.loader)).setVisibility(View.VISIBLE);
                                    gpsLoading();

                                    command = "generate_ebarimt";

                                    new TaskExecution().execute();


                                } else if (tmp2.equals("bybarcode_noncash")) {
                                    Log.d("d", "adasdfsadf");
                                    // Here "bybarcode_noncash" only refills the list from
                                    // deepLinkList and does not start receipt generation.
                                    try {

                                        collection = new Collection();
                                        for (int az = 0; az < deepLinkList.length(); az++) {
                                            collection.addCollection(deepLinkList.getJSONObject(az));
                                            Log.d("d", "deeps = " + deepLinkList.getJSONObject(az).getString("name"));

                                        }

                                        bankAdapter = new BankAdapter(getApplicationContext(),
                                                R.layout.bank, collection);
                                        bankListB2B.setAdapter(bankAdapter);
                                        bankListB2B.invalidate();


                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }


                                } else if (tmp2.equals("bybarmerch")) {
                                    showDialogMerch();
                                } else if (tmp2.startsWith("ebarimt")) {
                                    showDialogButsaalt(tmp2);
                                } else {
                                    if (tmp2.startsWith("golomtbank:")) {
                                        try {

                                            SocialPayEntity entity = new SocialPayEntity();

                                            entity.setAmount(activeService.getString("totalAmount"));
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

                                    getPackageManager().queryIntentActivities(intent, 0).size();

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
                            JSONObject tmpp = new JSONObject(object.getJSONObject(0).getString("url"));
                            payObject.put("invoiceId", "2");
                            payObject.put("serviceId", "" + tmpp.getString("id"));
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
}
