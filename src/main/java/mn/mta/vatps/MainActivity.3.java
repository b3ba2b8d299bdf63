package mn.mta.vatps;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.google.android.gms.maps.OnMapReadyCallback;
import mn.mta.vatps.task.UrlDnoPostTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements OnMapReadyCallback {

    public void alertAssetSave(final RelativeLayout rel) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
        alertDialogBuilder.setTitle("Анхааруулга");
        alertDialogBuilder.setMessage("Сонгогдсон үл хөдлөх хөрөнгө албан татвараас чөлөөлөгдөнө. Та сонголтдоо итгэлтэй байна уу ?");
        alertDialogBuilder.setNeutralButton("ҮГҮЙ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });
        alertDialogBuilder.setNegativeButton("ТИЙМ", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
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

                                    JSONObject resp = (JSONObject) returnData.getData();
                                    final String text = resp.getString("msg");
                                    showmsg3(text, "Мэдэгдэл");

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
            // getString throws if a key is missing. The fields after it and the ok listener then
            // stay unset, but the dialog is still shown.
            name.setText(profile_object.getString("fullName"));
            EditText passportId = (EditText) ddialog.findViewById(R.id.passportId);
            passportId.setText(profile_object.getString("passportNumber"));
            EditText passportExpire = (EditText) ddialog.findViewById(R.id.passportExpire);
            passportExpire.setText(profile_object.getString("expiryDate"));
            EditText passportCountry = (EditText) ddialog.findViewById(R.id.passportCountry);
            passportCountry.setText(profile_object.getString("countryName"));
            EditText passportBirth = (EditText) ddialog.findViewById(R.id.dateBirth);
            passportBirth.setText(profile_object.getString("birthDate"));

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
}
