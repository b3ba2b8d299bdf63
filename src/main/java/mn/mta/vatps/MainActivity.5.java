package mn.mta.vatps;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.maps.OnMapReadyCallback;
import mn.mta.vatps.dto.UserProfile;
import mn.mta.vatps.task.CheckTask;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements OnMapReadyCallback {
    public int confirmCode = 0;

    @SuppressLint("ResourceType")
    public void showDialogAuto(final int lotteryMill) {

        final AlertDialog.Builder alertDialogInfoBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.input_dialog, null);
        final EditText inputAuto = (EditText) dialogView.findViewById(R.id.numberEdit);
        alertDialogInfoBuilder.setView(dialogView);

        // With 331 the title and label text are replaced; any other value keeps the layout's own
        // text.
        if (lotteryMill == 331) {
            TextView msg = (TextView) dialogView.findViewById(R.id.title);
            msg.setText("Танд тээврийн хэрэгслийн торгууль төлөх нэхэмжлэх байхгүй байна.");
            TextView lbl = (TextView) dialogView.findViewById(R.id.numberLabel);
            lbl.setText("Та өөр тээврийн хэрэгслийн торгууль төлөх бол дугаарыг оруулна уу:");
        }
        // In these dialogs the positive slot holds the back action and the negative slot holds the
        // confirming action.
        alertDialogInfoBuilder.setPositiveButton(getString(R.string.back), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();

            }
        });


        alertDialogInfoBuilder.setNegativeButton(getString(R.string.pay), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String acard = inputAuto.getText().toString();

                // Only an entry of exactly 7 characters is accepted. Any other length leaves
                // autoCode and command untouched and shows an error.
                if (acard != null && acard.length() == 7) {
                    // Both fields are assigned before execute() so they are in place when the task
                    // starts.
                    autoCode = acard;
                    command = "inv_service";
                    new TaskExecution().execute();
                    dialog.dismiss();
                } else showmsg1("Таны оруулсан мэдээлэл буруу байна !");
            }
        });
        alertDialogInfoBuilder.show();
    }


    /**
     * Passes no service object, unlike showPropertyDialog, which passes activeService.
     */
    public void showShudargaDialog(final int id) {
        showServiceDetail(id, null);
    }

    public void showPropertyDialog(final int id) {
        showServiceDetail(id, activeService);
    }

    public void showDialogDeclare() {

        final AlertDialog.Builder alertDialogInfoBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.input_dialog_declare, null);

        final EditText input = (EditText) dialogView.findViewById(R.id.numberEdit);

        alertDialogInfoBuilder.setView(dialogView);


        alertDialogInfoBuilder.setPositiveButton(getString(R.string.back), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();

            }
        });


        alertDialogInfoBuilder.setNegativeButton(getString(R.string.check), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Unlike the vehicle dialog, any input is sent here, including an empty one.
                autoCode = input.getText().toString();
                command = "inv_service";
                new TaskExecution().execute();
                dialog.dismiss();
            }
        });
        alertDialogInfoBuilder.show();
    }


    @SuppressLint("ResourceType")
    public void showDialogDecimal(final Button next) {

        final AlertDialog.Builder alertDialogInfoBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.input_dialog_decimal, null);
        final EditText input = (EditText) dialogView.findViewById(R.id.numberEdit);
        alertDialogInfoBuilder.setView(dialogView);
        String utp = unitType(activeProduct);
        TextView lbl = (TextView) dialogView.findViewById(R.id.numberLabel);
        lbl.setText("Тоо хэмжээг оруулна уу ? (Хэмжих нэгж - " + utp + ")");

        alertDialogInfoBuilder.setPositiveButton(getString(R.string.back), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        alertDialogInfoBuilder.setNegativeButton(getString(R.string.save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {

                    // Empty or non-numeric input throws here, before anything is stored. The catch
                    // below then shows the error message, and prices is left unchanged.
                    unitQty = Double.parseDouble(input.getText().toString());
                    Prices prices = new Prices();
                    if (activePrice != null) {
                        // Applies a quantity tier. When qty1 is above 0 and the entered quantity
                        // reaches qty1, price1 is used; otherwise the base price is used. With
                        // qty1=10, price1=900 and price=1000, a quantity of 12 gives 900 and a
                        // quantity of 5 gives 1000. A qty1 of 0 turns the tier off.
                        prices.price = (activePrice.getDouble("qty1") > 0 && activePrice.getDouble("qty1") <= unitQty ? activePrice.getDouble("price1") : activePrice.getDouble("price"));
                        prices.qty = unitQty;
                        // The key is the part of activeProduct before the first ':'. Entering a
                        // quantity again for the same product replaces its earlier entry.
                        MainActivity.this.prices.put(activeProduct.split(":")[0], prices);
                    } else {
                        // Without an active price row, confirmCode becomes the unit price.
                        // confirmCode starts at 0.
                        prices.price = confirmCode;
                        prices.qty = unitQty;
                        MainActivity.this.prices.put(activeProduct.split(":")[0], prices);
                        producerGps(object_array, 2);
                        totalCalcPrice();
                    }
                    // When a button is given, only its label changes; otherwise the price list is
                    // refreshed and the total is recalculated.
                    if (next != null) {
                        next.setText("БАРИМТ ҮҮСГЭХ");
                    } else {
                        listFarmPrice.invalidate();
                        listFarmPrice.invalidateViews();
                        productPriceAdapter.notifyDataSetChanged();
                        totalCalcPrice();

                    }
                    dialog.dismiss();
                } catch (Exception e) {
                    showmsg1("Утга алдаатай !");
                }
            }
        });
        alertDialogInfoBuilder.show();
    }


    public void showDialogMerch() {

        final AlertDialog.Builder alertDialogInfoBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.info_dialog_merch, null);

        final EditText input = (EditText) dialogView.findViewById(R.id.numberEdit);

        alertDialogInfoBuilder.setView(dialogView);


        alertDialogInfoBuilder.setPositiveButton(getString(R.string.back), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();

            }
        });


        alertDialogInfoBuilder.setNegativeButton(getString(R.string.check), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                autoCode = input.getText().toString();
                command = "check_merch_regno";
                new TaskExecution().execute();
                dialog.dismiss();
            }
        });
        alertDialogInfoBuilder.show();
    }

    @Override
    public void showDialogMerchAccept(final String req) {

        final AlertDialog.Builder alertDialogInfoBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.info_dialog_merch, null);
        TextView msg = (TextView) dialogView.findViewById(R.id.title);
        msg.setText("Баримтыг дараах татвар төлөгч дээр үүсгэх үү ?");

        TextView title = (TextView) dialogView.findViewById(R.id.numberLabel);
        title.setText(req);

        EditText inputH = (EditText) dialogView.findViewById(R.id.numberEdit);
        // The input is hidden because this dialog only asks the user to confirm the taxpayer shown
        // in req.
        inputH.setVisibility(View.GONE);
        alertDialogInfoBuilder.setView(dialogView);


        alertDialogInfoBuilder.setPositiveButton("ҮГҮЙ", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();

            }
        });


        alertDialogInfoBuilder.setNegativeButton("ТИЙМ", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (offlineSend) {
                    // The flag is cleared first, so the next confirmation takes the online
                    // "generate_ebarimt" path unless something sets it again.
                    offlineSend = false;
                    SharedPreferences colorPrefs = getSharedPreferences("com.app.ebarimt", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = getSharedPreferences("com.app.ebarimt", Context.MODE_PRIVATE).edit();
                    try {
                        // find the stored offline receipt that matches the active one
                        String line;
                        // Scans the 50 stored slots "offline_0" to "offline_49"; an empty string
                        // marks a free slot. Each stored line needs at least four comma-separated
                        // fields, because fields 0 and 3 are compared against the lottery number
                        // and initial date of activeOffline. If no slot matches, offlineData keeps
                        // its earlier value and the offline task still runs.
                        for (int i = 0; i < 50; i++) {
                            line = colorPrefs.getString("offline_" + i, "");
                            if (!line.equals("")) {
                                String[] parts = line.split(",");
                                if (parts[0].equals(activeOffline.getString("lottery_number")) && parts[3].equals(activeOffline.getString("initial_date"))) {
                                    // Rebuilds the payload as field1,field0,autoCode, and appends
                                    // fields 5 and 6 only when the line has them. For example, a
                                    // line "L1,R9,x,D1,y,Z" gives "R9,L1,<autoCode>,Z".
                                    offlineData = parts[1] + "," + parts[0] + "," + autoCode
                                            + (parts.length > 5 ? "," + parts[5] : "")
                                            + (parts.length > 6 ? "," + parts[6] : "");
                                    break;
                                }
                            }
                        }

                        command = "generate_ebarimt_offline";
                        new TaskExecution().execute();
                    } catch (Exception w) {
                    }
                } else {
                    command = "generate_ebarimt";
                    new TaskExecution().execute();

                    // The bank list is rebuilt from deepLinkList only when the pending
                    // commandBarimt contains "_noncash".
                    if (commandBarimt.indexOf("_noncash") != -1) {
                        try {
                            collection = new Collection();
                            for (int i = 0; i < deepLinkList.length(); i++) {
                                collection.addCollection(deepLinkList.getJSONObject(i));
                                Log.d("d", "deeps = " + deepLinkList.getJSONObject(i).getString("name"));
                            }
                            bankAdapter = new BankAdapter(getApplicationContext(), R.layout.bank, collection);
                            bankListB2B.setAdapter(bankAdapter);
                            bankListB2B.invalidate();
                        } catch (Exception e) {
                        }
                    }
                    // Cleared after every online confirmation, so a later confirmation does not
                    // rebuild the bank list unless commandBarimt is set again.
                    commandBarimt = "";
                }

                dialog.dismiss();
            }
        });
        alertDialogInfoBuilder.show();
    }

    public void showDialogButsaalt(final String req) {

        final AlertDialog.Builder alertDialogInfoBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.input_noatus, null);

        final EditText input = (EditText) dialogView.findViewById(R.id.numberEdit);

        alertDialogInfoBuilder.setView(dialogView);
        TextView title = (TextView) dialogView.findViewById(R.id.title);
        try {
            // req is expected to contain '#', with the balance after it. A missing '#' or a
            // missing activeService ends in the catch, and the layout's own title is kept.
            title.setText("Таны буцаан олголтоор цэнэглэгдсэн данс " + req.split("#")[1] + " төгрөгийн үлдэгдэлтэй байна. Таны авах төрийн үйлчилгээний төлбөр " + Shared.priceWithoutDecimal(activeService.getDouble("totalAmount")) + " төгрөг.");
        } catch (Exception e) {

        }
        alertDialogInfoBuilder.setPositiveButton(getString(R.string.back), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        alertDialogInfoBuilder.setNegativeButton(getString(R.string.pay), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                SharedPreferences sp = getSharedPreferences("com.app.ebarimt", Context.MODE_PRIVATE);
                String credential = sp.getString("loginname", "");
                // Checks the saved login name against the password typed into the dialog. The
                // invoice is paid only if the check succeeds; otherwise a toast is shown.
                new CheckTask(new mn.mta.vatps.Callback<ReturnType<UserProfile>>() {
                    @Override
                    public void callback(ReturnType<UserProfile> user) {
                        if (user.isSuccess()) {
                            command = "pay_push_invoice";
                            new TaskExecution().execute();
                            hideOverlay();
                            dialog.dismiss();
                        } else {
                            Toast.makeText(MainActivity.this, "Нууц үг тохирохгүй байна", Toast.LENGTH_LONG).show();
                        }
                    }
                }).execute(credential, input.getText().toString());
            }
        });

        alertDialogInfoBuilder.show();
    }


}
