package mn.mta.vatps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.viewpager.widget.PagerAdapter;

import com.airbnb.lottie.LottieAnimationView;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.barcode.util.QRCodeEncoder;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.zxing.BarcodeFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements OnMapReadyCallback {

    /*
     * Builds the pages of the main screen: page 0 holds the tax overview, the market QR code
     * and the farm price editor; the other pages hold the receipts waiting for confirmation.
     */
    class CustomPagerAdapter extends PagerAdapter {

        private Context mContext;

        @Override
        public Object instantiateItem(final ViewGroup collection, int position) {
            // Page order follows ModelObject order. getCount keeps position within values().
            ModelObject modelObject = ModelObject.values()[position];
            // mContext must be set before the first page is built, since inflation and page titles
            // use it.
            LayoutInflater inflater = LayoutInflater.from(mContext);
            ViewGroup layout = (ViewGroup) inflater.inflate(modelObject.getLayoutResId(), collection, false);
            switch (position) {
                case 0:     //ТАЛАРХАЛ
                    // These activity fields are reassigned whenever page 0 is instantiated again.
                    // They always point at the most recently built page.
                    talarhal_view = (LinearLayout) layout.findViewById(R.id.talarhal_view);
                    talarhal_text = (TextView) layout.findViewById(R.id.talarhal_text);
                    talarhal_text.setTypeface(Shared.tf[4]);

                    last2Year = (RadioButton) layout.findViewById(R.id.last2Year);
                    last1Year = (RadioButton) layout.findViewById(R.id.last1Year);
                    last0Year = (RadioButton) layout.findViewById(R.id.last0Year);
                    // lastTaxYear starts at the current year until a year button is checked.
                    lastTaxYear = currentYear;
                    // currentYear must parse as an integer. This code is outside any try, so a
                    // non-numeric value throws out of instantiateItem. For a currentYear of Y the
                    // buttons read Y-2, Y-1 and Y.
                    last2Year.setText(Integer.parseInt(currentYear) - 2 + "");
                    last1Year.setText(Integer.parseInt(currentYear) - 1 + "");
                    last0Year.setText(Integer.parseInt(currentYear) + "");

                    // showTaxPayed runs on both check and uncheck. lastTaxYear changes only when a
                    // button becomes checked.
                    last2Year.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                            if (isChecked) lastTaxYear = last2Year.getText().toString();
                            showTaxPayed();
                        }
                    });

                    last0Year.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                            if (isChecked) lastTaxYear = last0Year.getText().toString();
                            showTaxPayed();
                        }
                    });

                    last1Year.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                            if (isChecked) lastTaxYear = last1Year.getText().toString();
                            showTaxPayed();
                        }
                    });

                    // Fills the tax figures once for the initial year before any button is
                    // touched.
                    showTaxPayed();

                    Button btnTaxScan = (Button) layout.findViewById(R.id.info2);
                    btnTaxScan.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clears the previous scan and tax state before the scanner opens, so
                            // an earlier result is not reused. taxpanel and cameraMode 4 are set
                            // for the scan that follows.
                            Shared.scannedData = "";
                            civilId = "";
                            taxStr = "";
                            lastCivilId = "";
                            taxpanel = true;
                            Shared.cameraMode = 4;
                            // Passing null starts the scan with no originating view.
                            scanQR(null);
                        }
                    });
                    btnTaxScan.setTypeface(Shared.tf[4]);

                    TextView info4 = (TextView) layout.findViewById(R.id.info4);
                    info4.setTypeface(Shared.tf[4]);
                    TextView info1 = (TextView) layout.findViewById(R.id.info1);
                    info1.setTypeface(Shared.tf[0]);

                    TextView info3 = (TextView) layout.findViewById(R.id.info3);
                    info3.setTypeface(Shared.tf[4]);

                    LottieAnimationView lottieAnimationView = (LottieAnimationView) layout.findViewById(R.id.idScan);
                    // The animation is loaded from the assets and loops until the page is
                    // destroyed.
                    lottieAnimationView.setAnimation("idscan.json");
                    lottieAnimationView.loop(true);
                    lottieAnimationView.playAnimation();

                    ImageView iconImage = (ImageView) layout.findViewById(R.id.qrcode);

                    try {
                        String qrData = "";

                        // Data from qrr_obj, when present and not null, replaces the profile's
                        // marketQr. An empty result leads to the QR-generation branch below.
                        if (profile_object.has("marketQr") && !profile_object.isNull("marketQr"))
                            qrData = profile_object.getString("marketQr");
                        if (qrr_obj != null && qrr_obj.has("data") && !qrr_obj.isNull("data"))
                            qrData = qrr_obj.getString("data");

                        JSONArray marketQRDTOS;
                        if (profile_object.isNull("marketQRDTOS")) {
                            marketQRDTOS = new JSONArray();
                        } else {
                            marketQRDTOS = profile_object.getJSONArray("marketQRDTOS");
                        }

                        // the farm price editor is only built when a market QR code exists
                        boolean setPriceButtons = true;
                        // Builds the market QR image, the market spinner and the price editor
                        // switch from the profile.
                        if (qrData.length() > 0 && marketQRDTOS.length() >= 0) {
                            try {
                                // A marketTypeCode of "0000000" encodes the tin instead of the
                                // market QR. A missing key throws here, and the catch below then
                                // skips the QR image, the spinner and the visibility switch.
                                if (profile_object.getString("marketTypeCode").equals("0000000")) {
                                    qrData = profile_object.getString("tin");
                                }

                                QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(qrData, null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), 130);
                                Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
                                iconImage.setImageBitmap(bitmap);
                                // The image is drawn at 20% opacity while marketTypeCode is null,
                                // and fully opaque otherwise.
                                iconImage.setAlpha(
                                        profile_object.isNull("marketTypeCode") ? 0.2f : 1
                                );
                                final Spinner spinnerMarket = (Spinner) layout.findViewById(R.id.spinnerMarket);
                                JSONArray markets = profile_object.getJSONArray("markets");
                                String arr = "Сонгох#";

                                // mainMupsMarket and arr share one indexing. A "0:Сонгох"
                                // placeholder sits at index 0, so spinner index i corresponds to
                                // markets[i - 1]. With markets
                                // [{type:"A",name:"X"},{type:"B",name:"Y"}], arr is "Сонгох#X#Y#",
                                // mainMupsMarket is "0:Сонгох#A:X#B:Y#", and a marketTypeCode of
                                // "B" gives marketsel 2.
                                mainMupsMarket = "0:Сонгох#";
                                marketsel = 0;
                                for (int i = 0; i < markets.length(); i++) {
                                    // The type:name pairs feed mainMupsMarket, while arr holds
                                    // names only for display.
                                    String tmp = ((JSONObject) markets.get(i)).getString("type") + ":" + ((JSONObject) markets.get(i)).getString("name") + "#";
                                    arr += ((JSONObject) markets.get(i)).getString("name") + "#";
                                    mainMupsMarket += tmp;
                                    if (!profile_object.isNull("marketTypeCode") && profile_object.getString("marketTypeCode").equals(((JSONObject) markets.get(i)).getString("type"))) {
                                        marketsel = i + 1;
                                    }
                                }

                                // String.split drops trailing empty strings. So "Сонгох#X#Y#"
                                // yields three entries, not four, and the list size is
                                // markets.length() + 1.
                                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner, arr.split("#")) {
                                    @Override
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        View view = super.getView(position, convertView, parent);
                                        ((TextView) view).setTypeface(Shared.tf[2]);
                                        return view;
                                    }

                                    @Override
                                    public View getDropDownView(int position, View convertView, ViewGroup parent) {

                                        View view = super.getDropDownView(position, convertView, parent);
                                        ((TextView) view).setTypeface(Shared.tf[2]);
                                        view.setPadding(30, 40, 60, 40);
                                        return view;
                                    }
                                };

                                // pricesSet is shown only for marketTypeCode "0000000". If the key
                                // is missing, the catch leaves its visibility as the layout sets
                                // it.
                                final LinearLayout pricesSet = (LinearLayout) layout.findViewById(R.id.pricesSet);
                                try {
                                    if (profile_object.getString("marketTypeCode").equals("0000000")) {
                                        pricesSet.setVisibility(View.VISIBLE);
                                    } else {
                                        pricesSet.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {
                                }

                                spinnerMarket.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                        try {
                                            // The spinner fires once when first laid out. Because
                                            // marketsel already holds the index passed to
                                            // setSelection, that first call matches this guard and
                                            // sends no marketSet request. Only a real change by
                                            // the user gets past it.
                                            if (marketsel != i) {
                                                marketsel = i;
                                                JSONArray markets = profile_object.getJSONArray("markets");
                                                for (int j = 0; j < markets.length(); j++) {
                                                    JSONObject currentMarket = markets.getJSONObject(j);
                                                    // The match is by display name, and the loop does
                                                    // not break. Each market sharing the selected name
                                                    // sets selMarkType and starts its own request.
                                                    if (currentMarket.getString("name").equals(spinnerMarket.getSelectedItem().toString())) {
                                                        selMarkType = currentMarket;
                                                        command = "marketSet";
                                                        // TaskExecution reads command and selMarkType from
                                                        // fields. Both must be assigned before execute, as
                                                        // they are here.
                                                        new TaskExecution().execute();

                                                        // On reselection the QR is redrawn at size 74,
                                                        // compared with 130 on first build. The "0000000"
                                                        // type encodes the tin and shows the price editor.
                                                        // Other types encode the profile's marketQr, not
                                                        // qrr_obj data, and hide the editor.
                                                        if (currentMarket.getString("type").equals("0000000")) {
                                                            QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(profile_object.getString("tin"), null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), 74);
                                                            Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
                                                            iconImage.setImageBitmap(bitmap);
                                                            iconImage.setAlpha(
                                                                    profile_object.isNull("marketTypeCode") ? 0.2f : 1
                                                            );
                                                            pricesSet.setVisibility(View.VISIBLE);


                                                        } else {
                                                            QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(profile_object.getString("marketQr"), null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), 74);
                                                            Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
                                                            iconImage.setImageBitmap(bitmap);
                                                            iconImage.setAlpha(
                                                                    profile_object.isNull("marketTypeCode") ? 0.2f : 1
                                                            );
                                                            pricesSet.setVisibility(View.GONE);
                                                        }
                                                    }
                                                }
                                            }

                                        } catch (Exception e) {

                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                });

                                spinnerMarket.setAdapter(dataAdapter);
                                // Passing false selects the entry without animation. The stored
                                // marketsel equals this index, so the listener attached above
                                // treats the first callback as no change.
                                spinnerMarket.setSelection(marketsel, false);
                            } catch (Exception e) {
                            }
                        } else {
                            LinearLayout qrView = (LinearLayout) layout.findViewById(R.id.qr_view);
                            qrView.setVisibility(View.VISIBLE);
                            TextView info11 = (TextView) layout.findViewById(R.id.info11);
                            info11.setVisibility(View.VISIBLE);

                            TextView info12 = (TextView) layout.findViewById(R.id.info12);
                            info12.setVisibility(View.GONE);
                            RelativeLayout spinnerQrMarketType = (RelativeLayout) layout.findViewById(R.id.spinnerQrMarketType);
                            spinnerQrMarketType.setVisibility(View.GONE);

                            Button genQr = (Button) layout.findViewById(R.id.qrgen);
                            genQr.setVisibility(View.VISIBLE);

                            // Any QR data or any entry in marketQRDTOS hides the generate button
                            // and its hint texts.
                            if (qrData.length() > 0 || marketQRDTOS.length() > 0) {
                                ((Button) layout.findViewById(R.id.qrgen)).setVisibility(View.GONE);
                                ((TextView) layout.findViewById(R.id.info10)).setVisibility(View.GONE);
                                ((TextView) layout.findViewById(R.id.info11)).setVisibility(View.GONE);
                                ((TextView) layout.findViewById(R.id.info12)).setVisibility(View.GONE);
                            }

                            ((Button) layout.findViewById(R.id.qrgen)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // create_qr_code runs through TaskExecution, which reads the
                                    // command field.
                                    command = "create_qr_code";
                                    new TaskExecution().execute();
                                }
                            });

                            // Without QR data the farm price editor is not built, and the generate
                            // view is shown instead.
                            setPriceButtons = false;
                        }

                        // Builds the farm price editor: one toggle per product group, then a price
                        // row per sub-product of the checked group.
                        if (setPriceButtons) {
                            TextView info10 = (TextView) layout.findViewById(R.id.info10);
                            info10.setVisibility(View.GONE);
                            Button genQR = (Button) layout.findViewById(R.id.qrgen);
                            genQR.setVisibility(View.GONE);
                            RelativeLayout spinnerQrMarketType = (RelativeLayout) layout.findViewById(R.id.spinnerQrMarketType);
                            spinnerQrMarketType.setVisibility(View.VISIBLE);

                            LinearLayout farmProductList = (LinearLayout) layout.findViewById(R.id.farmProducts);
                            // Clears earlier rows so rebuilding page 0 does not duplicate the
                            // product buttons.
                            farmProductList.removeAllViews();
                            // A missing payFarmPrices key throws, and the outer catch skips the
                            // rest of the editor.
                            final JSONArray prices = profile_object.getJSONArray("payFarmPrices");


                            final String[] items = getResources().getStringArray(R.array.mol);

                            // The array has ten slots, and every entry of R.array.mol is stored by
                            // index. The resource must therefore hold at most ten items, and subs
                            // must have an entry for each index.
                            buttonsToggles = new RadioButton[10];

                            for (int i = 0; i < items.length; i++) {
                                final View view = getLayoutInflater().inflate(R.layout.product_sel, null);
                                final RadioButton button = (RadioButton) view.findViewById(R.id.p1);
                                button.setText(items[i]);
                                button.setTag(i);
                                buttonsToggles[i] = button;
                                farmProductList.addView(view);
                            }

                            // Must run before any product button is checked. The check listener
                            // reads subs by the button's tag index.
                            initSubs();

                            final LinearLayout farmProductPriceList = (LinearLayout) layout.findViewById(R.id.farmProductPriceList);
                            final LinearLayout farmPriceSave = (LinearLayout) layout.findViewById(R.id.farmPriceSave);

                            Button farmPriceSaveBtn = (Button) layout.findViewById(R.id.farmPriceSaveBtn);
                            // Hides the keyboard before sending. farm_price_set then runs through
                            // TaskExecution with the prices held in profile_object.
                            farmPriceSaveBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hideSoftKeyboard(MainActivity.this, v);
                                    command = "farm_price_set";
                                    new TaskExecution().execute();
                                }
                            });


                            for (int i = 0; i < items.length; i++) {
                                final RadioButton button = buttonsToggles[i];

                                button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                        // The buttons sit in separately inflated rows rather than
                                        // one RadioGroup. Exclusivity is therefore kept by hand:
                                        // every other button is unchecked, and their own listeners
                                        // then run with b false.
                                        for (int i = 0; i < items.length; i++) {
                                            if (buttonsToggles[i] != compoundButton) {
                                                RadioButton button1 = buttonsToggles[i];
                                                button1.setChecked(false);
                                            }
                                        }
                                        compoundButton.setChecked(b);

                                        // Only the checked button rebuilds the price list. The
                                        // unchecked callbacks caused by the loop above leave it
                                        // alone.
                                        if (b) {
                                            farmProductPriceList.removeAllViews();
                                            farmPriceSave.setVisibility(View.VISIBLE);
                                            // The tag set at creation is the index into items, and
                                            // it selects the sub-product list. Each entry has the
                                            // form "code:name".
                                            for (int i = 0; i < subs[Integer.parseInt(compoundButton.getTag().toString())].length; i++) {
                                                String subStr = subs[Integer.parseInt(compoundButton.getTag().toString())][i];
                                                final View view = getLayoutInflater().inflate(R.layout.product_sel_price, null);
                                                TextView productName = (TextView) view.findViewById(R.id.productName);
                                                productName.setText(subStr.split(":")[1]);

                                                final EditText jijigUne = (EditText) view.findViewById(R.id.jijig);
                                                final EditText buunUne = (EditText) view.findViewById(R.id.buun);
                                                TextView buunTitle = (TextView) view.findViewById(R.id.buunTitle);
                                                final EditText buunToo = (EditText) view.findViewById(R.id.buunToo);

                                                // Each field is tagged "code_N": 0 writes "price", 1
                                                // writes "price1", and 2 writes "qty1". For sub
                                                // "123:Name" the tags are "123_0", "123_1" and
                                                // "123_2". A code must contain neither ":" nor "_",
                                                // or the later splits pick the wrong parts.
                                                jijigUne.setTag(subStr.split(":")[0] + "_0");
                                                buunUne.setTag(subStr.split(":")[0] + "_1");
                                                buunToo.setTag(subStr.split(":")[0] + "_2");

                                                buunTitle.setText("Бөөний доод хэмжээ(" + unitType(subStr.split(":")[0]) + ")");

                                                // Focus listeners run on both gaining and losing
                                                // focus, so the current text is stored each time.
                                                // Empty or non-numeric text makes parseDouble throw,
                                                // the catch swallows it, and nothing is stored for
                                                // that field.
                                                jijigUne.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                                    @Override
                                                    public void onFocusChange(View view, boolean b) {
                                                        String tag = view.getTag().toString();
                                                        String value = ((EditText) view).getText().toString();
                                                        String[] tags = tag.split("_");
                                                        JSONObject getPriceObject = getPriceFarm(tags[0], prices);
                                                        try {
                                                            if (getPriceObject != null) {
                                                                if (tags[1].equals("0")) {
                                                                    getPriceObject.put("price", Double.parseDouble(value));
                                                                }
                                                                if (tags[1].equals("1")) {
                                                                    getPriceObject.put("price1", Double.parseDouble(value));
                                                                }
                                                                if (tags[1].equals("2")) {
                                                                    getPriceObject.put("qty1", Double.parseDouble(value));
                                                                }
                                                            } else {
                                                                // No entry exists yet for this code, so a new object
                                                                // holding only the code and this one field is
                                                                // appended to prices.
                                                                final JSONObject newPrice = new JSONObject();
                                                                newPrice.put("code", tags[0]);
                                                                if (tags[1].equals("0")) {
                                                                    newPrice.put("price", Double.parseDouble(value));
                                                                }
                                                                if (tags[1].equals("1")) {
                                                                    newPrice.put("price1", Double.parseDouble(value));
                                                                }
                                                                if (tags[1].equals("2")) {
                                                                    newPrice.put("qty1", Double.parseDouble(value));
                                                                }
                                                                // prices is the array returned by
                                                                // profile_object.getJSONArray, so appending here
                                                                // changes the profile's payFarmPrices in place.
                                                                prices.put(newPrice);
                                                            }
                                                        } catch (Exception e) {
                                                        }
                                                        Log.d("d", "edit text = " + prices.toString());
                                                    }
                                                });

                                                buunUne.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                                    @Override
                                                    public void onFocusChange(View view, boolean b) {
                                                        String tag = view.getTag().toString();
                                                        String value = ((EditText) view).getText().toString();
                                                        String[] tags = tag.split("_");
                                                        JSONObject getPriceObject = getPriceFarm(tags[0], prices);
                                                        try {
                                                            if (getPriceObject != null) {
                                                                if (tags[1].equals("0")) {
                                                                    getPriceObject.put("price", Double.parseDouble(value));
                                                                }
                                                                if (tags[1].equals("1")) {
                                                                    getPriceObject.put("price1", Double.parseDouble(value));
                                                                }
                                                                if (tags[1].equals("2")) {
                                                                    getPriceObject.put("qty1", Double.parseDouble(value));
                                                                }
                                                            } else {
                                                                final JSONObject newPrice = new JSONObject();
                                                                newPrice.put("code", tags[0]);
                                                                if (tags[1].equals("0")) {
                                                                    newPrice.put("price", Double.parseDouble(value));
                                                                }
                                                                if (tags[1].equals("1")) {
                                                                    newPrice.put("price1", Double.parseDouble(value));
                                                                }
                                                                if (tags[1].equals("2")) {
                                                                    newPrice.put("qty1", Double.parseDouble(value));
                                                                }
                                                                prices.put(newPrice);
                                                            }
                                                        } catch (Exception e) {
                                                        }
                                                        Log.d("d", "edit text = " + prices.toString());
                                                        try {
                                                            // Stores the same array object back under
                                                            // payFarmPrices. Edits made through the other fields
                                                            // already live in this array.
                                                            profile_object.put("payFarmPrices", prices);
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                });

                                                buunUne.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                                    @Override
                                                    public void onFocusChange(View view, boolean b) {
                                                        String tag = view.getTag().toString();
                                                        String value = ((EditText) view).getText().toString();
                                                        String[] tags = tag.split("_");
                                                        JSONObject getPriceObject = getPriceFarm(tags[0], prices);
                                                        try {
                                                            if (getPriceObject != null) {
                                                                if (tags[1].equals("0")) {
                                                                    getPriceObject.put("price", Double.parseDouble(value));
                                                                }
                                                                if (tags[1].equals("1")) {
                                                                    getPriceObject.put("price1", Double.parseDouble(value));
                                                                }
                                                                if (tags[1].equals("2")) {
                                                                    getPriceObject.put("qty1", Double.parseDouble(value));
                                                                }
                                                            } else {
                                                                final JSONObject newPrice = new JSONObject();
                                                                newPrice.put("code", tags[0]);
                                                                if (tags[1].equals("0")) {
                                                                    newPrice.put("price", Double.parseDouble(value));
                                                                }
                                                                if (tags[1].equals("1")) {
                                                                    newPrice.put("price1", Double.parseDouble(value));
                                                                }
                                                                if (tags[1].equals("2")) {
                                                                    newPrice.put("qty1", Double.parseDouble(value));
                                                                }
                                                                prices.put(newPrice);
                                                            }
                                                        } catch (Exception e) {
                                                        }
                                                        Log.d("d", "edit text = " + prices.toString());
                                                        try {
                                                            profile_object.put("payFarmPrices", prices);
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                });

                                                // This field stores the raw text rather than a
                                                // parsed number. An empty entry is therefore kept as
                                                // an empty string instead of being skipped.
                                                buunToo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                                    @Override
                                                    public void onFocusChange(View view, boolean b) {
                                                        String tag = view.getTag().toString();
                                                        String value = ((EditText) view).getText().toString();
                                                        String[] tags = tag.split("_");
                                                        JSONObject getPriceObject = getPriceFarm(tags[0], prices);
                                                        try {
                                                            if (getPriceObject != null) {
                                                                if (tags[1].equals("0")) {
                                                                    getPriceObject.put("price", value);
                                                                }
                                                                if (tags[1].equals("1")) {
                                                                    getPriceObject.put("price1", value);
                                                                }
                                                                if (tags[1].equals("2")) {
                                                                    getPriceObject.put("qty1", value);
                                                                }
                                                            } else {
                                                                final JSONObject newPrice = new JSONObject();
                                                                newPrice.put("code", tags[0]);
                                                                if (tags[1].equals("0")) {
                                                                    newPrice.put("price", value);
                                                                }
                                                                if (tags[1].equals("1")) {
                                                                    newPrice.put("price1", value);
                                                                }
                                                                if (tags[1].equals("2")) {
                                                                    newPrice.put("qty1", value);
                                                                }
                                                                prices.put(newPrice);
                                                            }
                                                        } catch (Exception e) {
                                                        }
                                                        try {
                                                            profile_object.put("payFarmPrices", prices);
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                });

                                                // Prefills the three fields from any saved entry for
                                                // this code. The getString calls run in the order
                                                // price, price1, qty1, so a missing key leaves that
                                                // field and the ones after it empty. A numeric 1500
                                                // comes back as "1500.0".
                                                JSONObject getPriceObject = getPriceFarm(subStr.split(":")[0], prices);

                                                if (getPriceObject != null) {
                                                    try {
                                                        jijigUne.setText(getPriceObject.getString("price"));
                                                        buunUne.setText(getPriceObject.getString("price1"));
                                                        buunToo.setText(getPriceObject.getString("qty1"));
                                                    } catch (Exception e) {
                                                    }
                                                }
                                                farmProductPriceList.addView(view);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        // After a failure the page is still added with whatever was built before
                        // the exception.
                        e.printStackTrace();
                    }
                    break;
                default:
                    ((TextView) layout.findViewById(R.id.info4)).setTypeface(Shared.tf[4]);
                    ((TextView) layout.findViewById(R.id.info1)).setTypeface(Shared.tf[4]);
                    // Only page 1 holds the confirmation list. Later pages get just the typefaces
                    // on info4 and info1.
                    if (position == 1) {     //receipts waiting for confirmation
                        markets = (LinearLayout) layout.findViewById(R.id.markets);
                        barimtuudTax = (SwipeMenuListView) layout.findViewById(R.id.barimtuudTax);
                        barimtuudTax.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                                try {
                                    // The tapped row's position indexes taxObject directly, so the
                                    // list must show taxObject in the same order.
                                    confirmObject = taxObject.getJSONObject(position);
                                    // Source 99 receipts open their own view, and the confirmation
                                    // dialog is not shown.
                                    if (confirmObject.getInt("source") == 99) {
                                        showOfflineBarimt(confirmObject);
                                        return;
                                    }
                                    String message = "Худалдан авалтын дүн: " + Shared.priceWithoutDecimal(confirmObject.getDouble("total_amount")) + "₮ \n\n" +
                                            " Баримт №: " + confirmObject.getString("lottery_number") + " \n\n"
                                            + " Бүртгэгдсэн огноо: " + confirmObject.getString("initial_date") + "\n\n"

                                            + " Жич: Хэрэв та энэхүү борлуулалтыг зөвшөөрч байвал БАТАЛГААЖУУЛАХ дарснаар төлбөрийн баримт худалдан авагч дээр бүртгэгдэнэ. Зөвшөөрөөгүй тохиолдолд төлбөрийн баримт цуцлагдах бөгөөд худалдан авагч талд буцаагдсан төлөвт шилжихийг анхаарна уу !";

                                    // Sources 16 and 14 replace the default text. Amount, number
                                    // and date are read the same way, and a missing key throws
                                    // into the catch below.
                                    if (confirmObject.getInt("source") == 16) {
                                        message = "Худалдан авалтын дүн: " + Shared.priceWithoutDecimal(confirmObject.getDouble("total_amount")) + "₮ \n\n" +
                                                " Баримт №: " + confirmObject.getString("lottery_number") + " \n\n"
                                                + " Бүртгэгдсэн огноо: " + confirmObject.getString("initial_date") + "\n\n"

                                                + " Жич: Хэрэв та энэхүү ЦУЦЛАХ хүсэлтийг зөвшөөрч байвал БАТАЛГААЖУУЛАХ дарснаар төлбөрийн баримт цуцлагдана. Зөвшөөрөөгүй тохиолдолд төлбөрийн баримт цуцлагдахгүй болохыг анхаарна уу !";

                                    }
                                    if (confirmObject.getInt("source") == 14) {
                                        message = "Баримтын дүн: " + Shared.priceWithoutDecimal(confirmObject.getDouble("total_amount")) + "₮ \n\n" +
                                                " Баримтын төрөл: " + confirmObject.getString("lottery_number") + "\n\n"
                                                + " Бүртгэгдсэн огноо: " + confirmObject.getString("initial_date") + " \n\n"
                                                + " Жич: Хэрэв та энэхүү төлбөрийн баримтыг зөвшөөрч байвал БАТАЛГААЖУУЛАХ дарснаар бараа, ажил үйлчилгээний төрлөөс хамаарч таны ХХОАТ болон бүртгэгдэнэ.";
                                    }
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                    builder.setTitle("ТӨЛБӨРИЙН БАРИМТЫН БАТАЛГААЖУУЛАЛТ");
                                    builder.setMessage(message);
                                    builder.setPositiveButton("Баталгаажуулах", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Accepting sends confirm_receipt with status 1.
                                            // Rejecting sends the same command with 13. Both act
                                            // on confirmObject.
                                            isAcceptedReturnRequest = 1;
                                            command = "confirm_receipt";
                                            new TaskExecution().execute();

                                        }
                                    });
                                    // The neutral button only closes the dialog and sends nothing.
                                    builder.setNeutralButton(getString(R.string.back), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.setNegativeButton("Цуцлах", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            isAcceptedReturnRequest = 13;
                                            command = "confirm_receipt";
                                            new TaskExecution().execute();
                                        }
                                    });
                                    AlertDialog dialog = builder.create();
                                    dialog.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    break;
            }

            // ViewPager requires the page to be added here. The same layout is returned as its
            // key, which isViewFromObject compares by identity.
            collection.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            // Removes the page built by instantiateItem. Its fields stay set until the page is
            // built again.
            collection.removeView((View) view);
        }

        @Override
        public int getCount() {
            return ModelObject.values().length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            ModelObject customPagerEnum = ModelObject.values()[position];
            // Titles come from the ModelObject entry at the same position as the page.
            return mContext.getString(customPagerEnum.getTitleResId());
        }

    }

}
