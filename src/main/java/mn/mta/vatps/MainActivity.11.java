package mn.mta.vatps;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.android.gms.maps.OnMapReadyCallback;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * Stored as the second field of each offline record. It stays 0 unless set elsewhere.
     */
    public int confirmCode = 0;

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
        Window window = dialog.getWindow();
        window.setLayout(width, LinearLayout.LayoutParams.MATCH_PARENT);

        LinearLayout rlDialog = (LinearLayout) dialog.findViewById(R.id.dialog_bg);
        LinearLayout over_lay = (LinearLayout) dialog.findViewById(R.id.overlay);
        over_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                hideOverlay();
            }
        });
        // cardLen1 selects the input mode that the text watcher and the save handler both read: 16
        // for card numbers, 7 for vehicle plates.
        cardLen1 = 16;

        final TextView card_title_text = (TextView) dialog.findViewById(R.id.card_title_text);
        final TextView bcard = (TextView) dialog.findViewById(R.id.bcard);
        final TextView bcard_title = (TextView) dialog.findViewById(R.id.bcard_title);

        final LinearLayout ustart = (LinearLayout) dialog.findViewById(R.id.ustart);
        final LinearLayout hyalbar = (LinearLayout) dialog.findViewById(R.id.umoney);
        final LinearLayout carreg = (LinearLayout) dialog.findViewById(R.id.carreg);
        final LinearLayout hyal_start = (LinearLayout) dialog.findViewById(R.id.hyal_start);
        final LinearLayout hyal_panels = (LinearLayout) dialog.findViewById(R.id.hyal_panels);

        final Button saveButton = (Button) dialog.findViewById(R.id.ok);

        final Button okButton = saveButton;


        final View.OnClickListener ustartClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                okButton.setText(getString(R.string.more));
                ustart.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_button_selector));
                hyalbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.shadowed3));
                carreg.setBackgroundDrawable(getResources().getDrawable(R.drawable.shadowed3));
                hyal_start.setVisibility(View.VISIBLE);
                hyal_panels.setVisibility(View.GONE);
            }
        };
        ustart.setOnClickListener(ustartClick);

        View.OnClickListener hyalbarClickAlt = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hyal_start.setVisibility(View.GONE);
                hyal_panels.setVisibility(View.VISIBLE);
                saveButton.setText(getString(R.string.save));
                card_title_text.setText("Картын дугаар");
                cardNo.setHint("XXXX XXXX XXXX XXXX");
                // Switching panels resets the length so that grouping resumes for card numbers
                // after the vehicle panel.
                cardLen1 = 16;
                bcard.setText("Бүртгэгдсэн картууд");
                bcard_title.setText("Таны бүртгүүлсэн мэдээлэлд үндэслэн таны худалдан авсан бараа, ажил үйлчилгээнд олгох цахим төлбөрийн баримтыг автоматаар баталгаажуулах тул үнэн зөв байдалд анхаарна уу !");
                cardNo.setInputType(InputType.TYPE_CLASS_NUMBER);
                RelativeLayout r = (RelativeLayout) dialog.findViewById(R.id.off2);
                r.setVisibility(View.VISIBLE);
                hyalbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_button_selector));
                carreg.setBackgroundDrawable(getResources().getDrawable(R.drawable.shadowed3));
                ustart.setBackgroundDrawable(getResources().getDrawable(R.drawable.shadowed3));


                // Each panel switch reloads the registered list through the shared command field.
                command = "get_card";
                new TaskExecution().execute();
            }
        };
        hyalbar.setOnClickListener(hyalbarClickAlt);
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
                cardLen1 = 7;
                cardNo.setAllCaps(true);
                bcard.setText("Бүртгэгдсэн тээврийн хэрэгсэл");
                bcard_title.setText("Таны бүртгүүлсэн тээврийн хэрэгслийн бүртгэл дээр үндэслэн тээврийн хэрэгслийн татвар, төлбөр хураамжийн мэдээллийг танд илгээх болно !");
                RelativeLayout r = (RelativeLayout) dialog.findViewById(R.id.off2);
                r.setVisibility(View.GONE);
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
                if (cardLen1==7) return;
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
                String datas = "0123456789";
                // Inserts a space at indexes 4, 9, 14 when a digit sits there. Example: "12345678"
                // becomes "1234 5678", and the loop stops because index 9 equals the new length.
                // Inserting into the Editable runs this watcher again, and that second pass
                // changes nothing because the spaces are already at the kept positions.
                i = 4;
                while (i < s.length()) {
                    if (datas.indexOf(s.charAt(i)) >= 0) {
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
                        Intent myIntent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://ebarimt.mn/easy"));
                        startActivity(myIntent2);
                        return;
                    }
                    // The spinner position is sent as the card type, except for vehicle plates,
                    // which always send type 9.
                    int type=cardTypes.getSelectedItemPosition();

                    String id = (cardNo.getText().toString()).toUpperCase();
                    // cardLen1 is 7 only after the vehicle panel was chosen. The length check runs
                    // on the uppercased text.
                    if (cardLen1==7){
                        if (id.length() < 7) {
                            showMsg("Тээврийн хэрэгслийн дугаар бүтэн оруулна уу !");
                            return;
                        }else{
                            type = 9;
                        }
                    }
                    if (cardLen1==19){
                        if (id.length() < 19) {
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
        Window window = dialog.getWindow();
        window.setLayout(width, LinearLayout.LayoutParams.MATCH_PARENT);

        LinearLayout rlDialog = (LinearLayout) dialog.findViewById(R.id.dialog_bg);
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
                        String p = prefs.getString("offline_" + i, "");
                        if (p.equals("")) {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm");
                            long da = System.currentTimeMillis();
                            Date d = new Date(da);
                            String loginname = prefs.getString("loginname", "");
                            // The record is these seven values joined by commas, in this order.
                            // Anything reading the slots back depends on this field order.
                            ed.putString("offline_" + i, civilId + "," + confirmCode + "," + input.getText().toString()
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



}
