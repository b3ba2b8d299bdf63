package mn.mta.vatps;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.maps.OnMapReadyCallback;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import mn.egolomt.socailpayplugin.SocialPayBuilder;
import mn.egolomt.socailpayplugin.SocialPayEntity;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements OnMapReadyCallback {
    public boolean bankSelect = false;
    public int cashMode = 0;

    @Override
    public void showGPSBurtgel(final JSONArray object) {
        gpsDialog = new Dialog(this, R.style.CustomDialog1) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Touches not taken by a child view are swallowed here, so Dialog's own
                // outside-touch cancel never runs. Closing by tapping outside goes through the
                // overlay view's click listener instead, and setCanceledOnTouchOutside below has
                // no effect through touches.
                return true;
            }
        };
        // The overlay shown before the dialog is hidden on any dismissal, including the ones made
        // from the inner click listeners.
        gpsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                hideOverlay();
            }
        });
        showOverlay(gpsDialog);
        gpsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        gpsDialog.setContentView(R.layout.input_gps);
        // The dialog width follows the `width` field, and its height fills the screen.
        gpsDialog.getWindow().setLayout(width, LinearLayout.LayoutParams.MATCH_PARENT);

        LinearLayout dialog_bg = gpsDialog.findViewById(R.id.dialog_bg);

        LinearLayout overlay = gpsDialog.findViewById(R.id.overlay);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gpsDialog.dismiss();
                hideOverlay();
            }
        });

        try {
            if (object != null) {
                TextView civil_id = gpsDialog.findViewById(R.id.civil_id);
                TextView isnoat = gpsDialog.findViewById(R.id.isnoat);
                TextView isnxat = gpsDialog.findViewById(R.id.isnxat);
                TextView alba = gpsDialog.findViewById(R.id.alba);

                // Only the first element of the array is used.
                final JSONObject obj = object.getJSONObject(0);
                gpsRegno = obj.getJSONObject("payOrganization").getString("entRegno");
                civil_id.setText(obj.getJSONObject("payOrganization").getString("civilId"));
                civil_id.setTypeface(Shared.tf[2]);


                // A tax flag of 1 shows "yes"; any other number shows "no".
                String noat = obj.getJSONObject("payOrganization").getInt("isNoat") == 1 ? "ТИЙМ" : "ҮГҮЙ";
                isnoat.setText(noat);
                isnoat.setTypeface(Shared.tf[2]);

                String nxat = obj.getJSONObject("payOrganization").getInt("isNxat") == 1 ? "ТИЙМ" : "ҮГҮЙ";
                isnxat.setText(nxat);
                isnxat.setTypeface(Shared.tf[2]);


                String ao = obj.getJSONObject("payOrganization").getString("officeName") == null ? "Тодорхойгүй" : obj.getJSONObject("payOrganization").getString("officeName");
                alba.setText(ao);
                alba.setTypeface(Shared.tf[2]);

                LinearLayout gomdol_medeeleh = gpsDialog.findViewById(R.id.gomdol_medeeleh);
                gomdol_medeeleh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gpsDialog.dismiss();
                        try {
                            // The complaint screen takes the organisation's civil id and its
                            // market district and office codes from the first array element. Any
                            // JSON error is ignored and the complaint screen is not opened.
                            pass = true;
                            actAner = obj.getJSONObject("payOrganization").getString("civilId");
                            offCode = obj.getJSONObject("payOrganization").getJSONObject("payMarket").getString("distCode");
                            subCode = obj.getJSONObject("payOrganization").getJSONObject("payMarket").getString("khoCode");
                            showComplain(null);
                        } catch (Exception e) {
                        }
                    }
                });


                LinearLayout ebarimt_awah = gpsDialog.findViewById(R.id.ebarimt_awah);

                try {
                    // The receipt button is hidden only when payMarket.ebarimt is 0. A missing key
                    // or a parse error leaves it visible.
                    if (obj.getJSONObject("payOrganization").getJSONObject("payMarket").getInt("ebarimt") == 0) {
                        ebarimt_awah.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                }

                ebarimt_awah.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (civilId.length() == 12) {
                            producerGps(object, 1);
                        } else {
                            gpsDialog.setContentView(R.layout.input_numpad);
                            showGPSPay(gpsDialog, object);
                        }
                    }
                });

            } else {
                producerGps(object, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        gpsDialog.setCancelable(true);
        gpsDialog.setCanceledOnTouchOutside(true);
        gpsDialog.show();

        // After showing, the content is replaced at once: a 12-character civilId goes to product
        // selection, and any other length goes to the numpad. With a null array, producerGps is
        // called a second time here.
        if (civilId.length() == 12) {
            producerGps(object, 1);
        } else {
            gpsDialog.setContentView(R.layout.input_numpad);
            showGPSPay(gpsDialog, object);
        }
    }

    @Override
    public void producerGps(final JSONArray object, final int id) {
        gpsDialog.setContentView(R.layout.input_producter);
        initSubs();
        listFarmPrice = (ListView) gpsDialog.findViewById(R.id.producter);
        String[] mol = getResources().getStringArray(R.array.mol);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mol);
        listFarmPrice.setAdapter(adapter);
        // The list tag holds the level shown: 1 = categories, 2 = products of the chosen category
        listFarmPrice.setTag(id);

        // Level 1 starts a new purchase, so the running totals and chosen items are cleared. Level
        // 2 keeps them.
        if (id == 1) {
            totalQrBarimtQty = 0.0;
            totalQrBarimt = 0.0;
            prices = new HashMap<>();
        }

        // Level 2 needs subIndex from an earlier category choice.
        if (id == 2) {
            productPriceAdapter = new ProductPriceAdapter(this, R.layout.product_with_price, subs[subIndex]);
            listFarmPrice.setTag(2);
            listFarmPrice.setAdapter(productPriceAdapter);
        }

        listFarmPrice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                int to = Integer.parseInt(listFarmPrice.getTag().toString());

                if (to == 1) {
                    subIndex = position;
                    productPriceAdapter = new ProductPriceAdapter(MainActivity.this, R.layout.product_with_price, subs[subIndex]);
                    listFarmPrice.setTag(2);
                    listFarmPrice.setAdapter(productPriceAdapter);
                } else if (to == 2) {
                    activeProduct = subs[subIndex][position];
                    try {
                        // This local array hides the `prices` map field inside the try block. It
                        // holds the farm prices of the qr_object entry with code "0000000", and
                        // the last matching entry wins.
                        JSONArray prices = new JSONArray();
                        if (qr_object != null) {
                            for (int t = 0; t < qr_object.length(); t++) {
                                if (qr_object.getJSONObject(t).getString("code").equals("0000000")) {
                                    prices = qr_object.getJSONObject(t).getJSONArray("payFarmPrices");
                                }
                            }
                            // The price lookup uses only the part of the product string before the
                            // first ':'. If qr_object is null, activePrice keeps whatever value it
                            // had before this click.
                            activePrice = getPriceFarm(activeProduct.split(":")[0], prices);
                        }

                        // A known price goes to the decimal quantity dialog. Without a price, the
                        // flow falls back to the numpad.
                        if (activePrice != null) {
                            showDialogDecimal(null);
                        } else {
                            gpsDialog.setContentView(R.layout.input_numpad);
                            if (offlineCnt() > 0) {
                                TextView offlineCnt = (TextView) gpsDialog.findViewById(R.id.offlineCnt);
                                offlineCnt.setText("Хадгалагдсан гүйлгээ (" + offlineCnt() + ")");
                            }
                            showGPSPay(gpsDialog, object);
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        nextTotal = (Button) gpsDialog.findViewById(R.id.nextTotal);
        nextTotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The total must be at least 300 before it can be confirmed.
                if (totalQrBarimt < 300) {
                    showmsg1("Худалдан авалтын дүн 300 төгрөгөөс дээш оруулна уу !");
                } else if (totalQrBarimt > 100000000) {
                    showmsg1("Худалдан авалтын дүн 1 тэрбум төгрөгөөс ихгүй байна !");
                } else if (totalQrBarimt > 0) {
                    String msg = "Таны худалдан авалтын дүн: " + Shared.priceWithoutDecimal(new Double(totalQrBarimt)) + " ₮\n"
                            + "Тоо хэмжээ:" + Shared.priceWithoutDecimal(totalQrBarimtQty) +
                            "\n\nХудалдан авалтын дүн зөв бол та БАРИМТ ҮҮСГЭХ товчийг дарна уу ?";

                    AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
                    alert.setTitle("ГҮЙЛГЭЭ БАТАЛГААЖУУЛАХ");
                    alert.setMessage(msg);

                    alert.setPositiveButton("БАРИМТ ҮҮСГЭХ", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            // A null service array means there is no server data to pay against,
                            // so the receipt is stored offline.
                            if (object == null) {
                                offlineSave(gpsDialog);
                            } else {
                                try {
                                    // cashMode is set to 1 only after the purchase is confirmed
                                    // against a service.
                                    cashMode = 1;
                                    gpsDialog.setContentView(R.layout.input_numpad);
                                    showGPSPay(gpsDialog, object);
                                    String products = "";
                                    // HashMap order is unspecified, so the items can appear in any
                                    // order. Each entry becomes "key:qty:price," and the string
                                    // keeps a trailing comma, e.g. "A1:2.0:500.0,B3:1.0:300.0,".
                                    Iterator<Map.Entry<String, Prices>> itr2 = prices.entrySet().iterator();
                                    while (itr2.hasNext()) {
                                        Map.Entry<String, Prices> entry = itr2.next();
                                        String key = entry.getKey();
                                        Prices value = entry.getValue();
                                        products += key + ":" + value.qty + ":" + value.price + ",";
                                    }

                                    LinearLayout numPad = gpsDialog.findViewById(R.id.numPad);
                                    numPad.setVisibility(View.GONE);

                                    Button next = gpsDialog.findViewById(R.id.next);
                                    next.setVisibility(View.GONE);

                                    Button prev = gpsDialog.findViewById(R.id.prev);
                                    prev.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Going back reopens the product level of the last
                                            // chosen category, using object_array.
                                            producerGps(object_array, 2);
                                        }
                                    });

                                    LinearLayout dansInfo = gpsDialog.findViewById(R.id.dansInfo);
                                    dansInfo.setVisibility(View.GONE);

                                    RelativeLayout deepLinks = gpsDialog.findViewById(R.id.deepLinks);
                                    deepLinks.setVisibility(View.VISIBLE);

                                    TextView payTitle = gpsDialog.findViewById(R.id.payTitle);
                                    payTitle.setText("Баримтын төрөл сонгоно уу");

                                    bankListB2B = (ListView) gpsDialog.findViewById(R.id.bankList);
                                    bankListB2B.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                                            // Each bank row's tag holds either a plain command
                                            // word or a deep link URI. The checks below pick the
                                            // action by exact match first, then by prefix.
                                            Uri uri = Uri.parse(arg1.getTag().toString());
                                            deepUrl = arg1.getTag().toString();
                                            commandBarimt = deepUrl;
                                            if (deepUrl.equals("bybarcode") || deepUrl.equals("bybarcode_cash")) {
                                                RelativeLayout loader = (RelativeLayout) gpsDialog.findViewById(R.id.loader);
                                                loader.setVisibility(View.VISIBLE);

                                                gpsLoading();

                                                command = "generate_ebarimt";

                                                new TaskExecution().execute();
                                            } else if (deepUrl.equals("bybarcode_noncash")) {
                                                try {
                                                    RelativeLayout loader = (RelativeLayout) gpsDialog.findViewById(R.id.loader);
                                                    loader.setVisibility(View.VISIBLE);

                                                    gpsLoading();
                                                    // The bank list is rebuilt from deepLinkList right
                                                    // after the receipt task starts, so the user can
                                                    // choose how to pay.
                                                    command = "generate_ebarimt";
                                                    new TaskExecution().execute();


                                                    collection = new Collection();
                                                    for (int i = 0; i < deepLinkList.length(); i++) {
                                                        collection.addCollection(deepLinkList.getJSONObject(i));
                                                    }
                                                    bankAdapter = new BankAdapter(getApplicationContext(), R.layout.bank, collection);
                                                    bankListB2B.setAdapter(bankAdapter);
                                                    bankListB2B.invalidate();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } else if (deepUrl.startsWith("bybarmerch")) {
                                                showDialogMerch();
                                            } else if (deepUrl.startsWith("ebarimt")) {
                                                showDialogButsaalt(deepUrl);
                                            } else {
                                                // Golomt links go through the SocialPay plugin with
                                                // the service total and invoice code. If that
                                                // throws, the code falls through and opens the link
                                                // as a plain URI.
                                                if (deepUrl.startsWith("golomtbank:")) {
                                                    try {
                                                        SocialPayEntity socialPayEntity = new SocialPayEntity();
                                                        socialPayEntity.setAmount(activeService.getString("totalAmount"));
                                                        socialPayEntity.setRemark(invoiceCode);
                                                        new SocialPayBuilder().generateSchema(MainActivity.this, socialPayEntity);
                                                        // bankSelect is set to true whenever control is
                                                        // handed to an outside payment app.
                                                        bankSelect = true;
                                                        return;
                                                    } catch (Exception e) {
                                                        // falls back to opening the link directly
                                                    }
                                                }
                                                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                                getPackageManager().queryIntentActivities(it, 0).size();
                                                bankSelect = true;
                                                startActivity(it);
                                            }

                                        }
                                    });

                                    RelativeLayout loader = (RelativeLayout) gpsDialog.findViewById(R.id.loader);
                                    loader.setVisibility(View.VISIBLE);

                                    gpsLoading();

                                    payObject = new JSONObject();
                                    // The "url" field of the first element is itself JSON text,
                                    // and the service id is parsed out of it.
                                    JSONObject ser = new JSONObject(object.getJSONObject(0).getString("url"));
                                    // The invoice id depends on civilId: "3" for a 12-character
                                    // civilId, "2" for any other length.
                                    payObject.put("invoiceId", civilId.length() == 12 ? "3" : "2");
                                    payObject.put("serviceId", ser.getInt("id"));
                                    payObject.put("payRegno", "" + profile_object.getString("regno"));
                                    payObject.put("tgtRegno", gpsRegno);
                                    payObject.put("qty", totalQrBarimtQty);
                                    payObject.put("amount", totalQrBarimt);
                                    // This value and the prev button both read object_array, not
                                    // the `object` argument.
                                    payObject.put("value", object_array.getJSONObject(0).getString("url"));
                                    payObject.put("offCode", "0");
                                    payObject.put("subCode", "0");
                                    payObject.put("product", products);

                                    // Each TaskExecution is started right after `command` is set,
                                    // as at every launch in this class.
                                    command = "payment_make_b2b";
                                    Log.d("d", "dd = " + payObject.toString());

                                    new TaskExecution().execute();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                    // Editing the amount only closes the confirmation, and the chosen items stay
                    // in place.
                    alert.setNeutralButton("ДҮН ЗАСВАРЛАХ", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
                    alert.create().show();
                } else {
                    showmsg("Худалдан авалтын дүн хоосон байна !");
                }
            }
        });


        totalCalcPrice();

        Button prev = (Button) gpsDialog.findViewById(R.id.prev);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int to = Integer.parseInt(listFarmPrice.getTag().toString());
                // On the category level, back closes the dialog. On the product level, it drops
                // every chosen item and the totals, not just the category, then shows the
                // categories again.
                if (to == 1) {
                    gpsDialog.dismiss();
                } else {
                    totalQrBarimtQty = 0.0;
                    totalQrBarimt = 0.0;
                    prices = new HashMap<>();
                    totalCalcPrice();

                    String[] mol = getResources().getStringArray(R.array.mol);
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1, mol);
                    listFarmPrice.setAdapter(adapter);
                    listFarmPrice.setTag(1);
                }
            }
        });
    }

    public void alerts() {
        new AlertDialog.Builder(this).setTitle("Анхааруулга")
                .setMessage("Таны ирүүлсэн гомдлын дагуу ''ЗӨРЧИЛ ШАЛГАН ШИЙДВЭРЛЭХ ТУХАЙ ХУУЛЬ''-ийн 3.2 дугаар зүйлийн 4-т заасны дагуу харьяа татварын албанаас дуудаж тайлбар авахыг анхаарна уу !")
                .setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_info))
                .setPositiveButton("Тийм", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The complaint is sent only after the user agrees to the notice. "No"
                        // closes the dialog without sending.
                        command = "send_complain";
                        new TaskExecution().execute();
                    }
                })
                .setNegativeButton("Үгүй", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

}
