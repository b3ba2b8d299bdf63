package mn.mta.vatps;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import java.util.HashMap;
import org.json.JSONObject;

public class MainActivity extends BaseActivity  implements OnMapReadyCallback {
	Dialog complainDialog;
	LatLng markerComp;
	boolean mapped = false;
	boolean gomdol_map = false;

	@Override
	public void showComplain(final JSONObject object) {
		
		// The dialog is built once and reused. Listeners, adapters and the final views captured
		// below are wired only on this first pass. Later calls go to the else branch, which only
		// resets field values and visibility.
		if (complainDialog == null) {
			gomdol_map = true;
			// Touches that no child view handles end here and return true without calling the
			// default Dialog handling, so the default touch-outside handling does not run from
			// this path.
			complainDialog = new Dialog(this, R.style.CustomDialog1) {
				@Override
				public boolean onTouchEvent(MotionEvent event) {
					return true;
				}
			};
			// Every way of closing the dialog hides the overlay, including back-press cancels and
			// outside taps.
			complainDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					hideOverlay();
				}
			});
			complainDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			complainDialog.setContentView(R.layout.input_complain);
			showOverlay(complainDialog);
			complainDialog.getWindow().setLayout(width , LinearLayout.LayoutParams.MATCH_PARENT);
			LinearLayout mainCont1 = (LinearLayout) complainDialog.findViewById(R.id.dialog_bg);
			
				LinearLayout background1 = (LinearLayout) complainDialog.findViewById(R.id.overlay);
				background1.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						complainDialog.dismiss();
						hideOverlay();
					}
				});
			
			compScroll = (ScrollView) complainDialog.findViewById(R.id.compScroll);
			ImageView imagetrans  = (ImageView) complainDialog.findViewById(R.id.imagetrans);
			// Keeps the scroll view from taking over touches meant for the map
			imagetrans.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					// A DOWN or MOVE tells the scroll view not to intercept and returns false, so
					// the map under this transparent image still gets the gesture. UP releases the
					// scroll view again and consumes the event.
					int action = event.getAction();
					switch (action) {
					case MotionEvent.ACTION_DOWN:
						compScroll.requestDisallowInterceptTouchEvent(true);
						return false;
					case MotionEvent.ACTION_UP:
						compScroll.requestDisallowInterceptTouchEvent(false);
						return true;
					case MotionEvent.ACTION_MOVE:
						compScroll.requestDisallowInterceptTouchEvent(true);
						return false;
					default:
						return true;
					}
				}
			});

			final TextView input_comp_descr = (TextView) complainDialog.findViewById(R.id.input_comp_descr);
			final TextView input_comp_label1 = (TextView) complainDialog.findViewById(R.id.input_comp_label1);
			final TextView input_comp_label2 = (TextView) complainDialog.findViewById(R.id.input_comp_label2);
			final TextView input_comp_label3 = (TextView) complainDialog.findViewById(R.id.input_comp_label3);
			input_comp_descr.setTypeface(Shared.tf[2]);
			input_comp_label1.setTypeface(Shared.tf[2]);
			input_comp_label2.setTypeface(Shared.tf[2]);
			input_comp_label3.setTypeface(Shared.tf[2]);
			final EditText phone_no = (EditText)  complainDialog.findViewById(R.id.phone_no);
			phone_no.setTypeface(Shared.tf[2]);
			final EditText ner1 = (EditText)  complainDialog.findViewById(R.id.ner);
			ner1.setTypeface(Shared.tf[2]);
			// The profile may lack these keys, and the exception is ignored. If "phoneNo" is
			// missing, the throw also skips the last name.
			try {
				phone_no.setText(profile_object.getString("phoneNo"));
				ner1.setText(profile_object.getString("lastname"));
			} catch (Exception e) {
			}		
			
			final EditText aner = (EditText)  complainDialog.findViewById(R.id.aner);
			aner.setTypeface(Shared.tf[2]);
			final EditText complainDescr = (EditText)  complainDialog.findViewById(R.id.complainDescr);
			complainDescr.setTypeface(Shared.tf[2]);
			final Spinner complainType = (Spinner)  complainDialog.findViewById(R.id.complainType);

			officeCode   = (Spinner) complainDialog.findViewById(R.id.officeCode);
			subofficeCode   = (Spinner) complainDialog.findViewById(R.id.subOffCode);
			// Fetched suboffice data is cached in maps, keyed by office code. A cached office
			// calls sumDone() directly, and an uncached one starts the "sums" task. The spinner
			// also fires this on setAdapter and setSelection, not only on user picks.
			officeCode.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int pos,long id) {
					offCode =  Shared.aimagCode(officeCode.getSelectedItem().toString());
					if (maps == null) {
						maps = new HashMap<>();
					}
					if (maps.containsKey(offCode)) {
						sums = maps.get(offCode);
						sumDone();
					}else {
						command = "sums";
						new TaskExecution().execute();
					}
				}

				public void onNothingSelected(AdapterView<?> adapterView) {
					return;
				}
			});
			// A lottery number longer than one character chooses the complainType list. Otherwise
			// complainType1 is used. The same rule is repeated when the dialog is reused.
			complainType.setAdapter(new ArrayAdapter<CharSequence>(this, R.layout.spinner, getResources().getStringArray(compLotteryNo != null && compLotteryNo.length() > 1 ? R.array.complainType:R.array.complainType1)) {
				public View getView(int position, View convertView, ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					((TextView) v).setTypeface(Shared.tf[2]);
					((TextView) v).setTextColor(getResources().getColor(R.color.black));
					return v;
				}
				public View getDropDownView(int position, View convertView, ViewGroup parent) {
					View v = super.getDropDownView(position, convertView, parent);
					((TextView) v).setTypeface(Shared.tf[2]);
					((TextView) v).setTextColor(getResources().getColor(R.color.black));
					// Padding is in pixels and is applied to every dropdown row.
					v.setPadding(30, 40, 60, 40);
					return v;
				}
			});

			final EditText dansNo = (EditText)  complainDialog.findViewById(R.id.dans);
			dansNo.setTypeface(Shared.tf[3]);
			final Spinner bankId = (Spinner)  complainDialog.findViewById(R.id.bankId);
			bankId.setAdapter(new ArrayAdapter<CharSequence>(this, R.layout.spinner, getResources().getStringArray(R.array.banks)) {
				public View getView(int position, View convertView, ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					((TextView) v).setTypeface(Shared.tf[2]);
					((TextView) v).setTextColor(getResources().getColor(R.color.black));
					return v;
				}
				public View getDropDownView(int position, View convertView, ViewGroup parent) {
					View v = super.getDropDownView(position, convertView, parent);
					((TextView) v).setTypeface(Shared.tf[2]);
					((TextView) v).setTextColor(getResources().getColor(R.color.black));
					v.setPadding(30, 40, 60, 40);
					return v;
				}
			});
			ArrayAdapter<CharSequence> aimagAdapter = new ArrayAdapter<CharSequence>(this, R.layout.spinner, getResources().getStringArray(R.array.officeCode)) {
				public View getView(int position, View convertView, ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					((TextView) v).setTypeface(Shared.tf[2]);
					((TextView) v).setTextColor(getResources().getColor(R.color.black));
					return v;
				}
				public View getDropDownView(int position, View convertView, ViewGroup parent) {
					View v = super.getDropDownView(position, convertView, parent);
					((TextView) v).setTypeface(Shared.tf[2]);
					v.setPadding(30, 40, 60, 40);
					((TextView) v).setTextColor(getResources().getColor(R.color.black));
					return v;
				}
			};
			officeCode.setAdapter(aimagAdapter);
			
			
			ArrayAdapter<CharSequence> sumAdapter = new ArrayAdapter<CharSequence>(this, R.layout.spinner, getResources().getStringArray(R.array.subOffCode)) {
				public View getView(int position, View convertView, ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					((TextView) v).setTypeface(Shared.tf[2]);
					((TextView) v).setTextColor(getResources().getColor(R.color.black));
					return v;
				}
				public View getDropDownView(int position, View convertView, ViewGroup parent) {
					View v = super.getDropDownView(position, convertView, parent);
					((TextView) v).setTypeface(Shared.tf[2]);
					((TextView) v).setTextColor(getResources().getColor(R.color.black));
					v.setPadding(30, 40, 60, 40);
					return v;
				}
			};
			subofficeCode.setAdapter(sumAdapter);
			
			
			
			final TextView input_comp_descr8 = (TextView) complainDialog.findViewById(R.id.input_comp_descr8);
			input_comp_descr8.setTypeface(Shared.tf[2]);
			

			// The map is looked up through the activity's fragment manager, and onMapReady is
			// delivered to this activity.
			SupportMapFragment map = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapper);
			map.getMapAsync(this);
			mapped = true;
			
			// This local layout shadows the boolean field of the same name for the rest of the
			// block.
			RelativeLayout mapped = (RelativeLayout) complainDialog.findViewById(R.id.mapped);
			
			// There are three modes. A lottery number of exactly ACT_LENTGH characters hides the
			// map, office and description. Any other non-empty number is a printed-receipt
			// complaint with no map. An empty or null number shows the full manual form with the
			// map marker.
			if (compLotteryNo != null && compLotteryNo.length() == ACT_LENTGH) {
				((TextView) complainDialog.findViewById(R.id.aaner_title)).setText("Тэмдгийн дугаар:");
				mapped.setVisibility(View.GONE);
				aner.setText(compLotteryNo);
				aner.setEnabled(false);
				complainType.setEnabled(false);
				// Position 8 must stay aligned with the skip of the name check in the OK handler.
				complainType.setSelection(8);
				((RelativeLayout) complainDialog.findViewById(R.id.off1)).setVisibility(View.GONE);
				((RelativeLayout) complainDialog.findViewById(R.id.off2)).setVisibility(View.GONE);
				((RelativeLayout) complainDialog.findViewById(R.id.descr_relav)).setVisibility(View.GONE);
				((RelativeLayout) complainDialog.findViewById(R.id.off3)).setVisibility(View.GONE);
				((RelativeLayout) complainDialog.findViewById(R.id.off4)).setVisibility(View.GONE);
				((TextView) complainDialog.findViewById(R.id.input_comp_descr1)).setVisibility(View.GONE);
			}				
			else if(compLotteryNo != null && compLotteryNo.length() > 0 ){
				mapped.setVisibility(View.GONE);
				aner.setText("БАРИМТ ХЭВЛЭСЭН ААН");
				aner.setEnabled(false);
				try {
					complainType.setEnabled(true);
					// Receipt status 13 or 14 preselects position 7 and shows the merchant name
					// instead of the placeholder. Status 14 then moves to position 9 and locks the
					// spinner. Any other status selects position 2. A missing key throws and
					// leaves the earlier selection.
					if (object.getInt("receipt_status") == 13 || object.getInt("receipt_status") == 14) {
						complainType.setSelection(7);
						if (object.getInt("receipt_status") == 14) {
							complainType.setSelection(9);
							complainType.setEnabled(false);
						}
						aner.setText(object.getString("merchantName1"));	
					}else {
						complainType.setSelection(2);	
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				((RelativeLayout) complainDialog.findViewById(R.id.off1)).setVisibility(View.GONE);
				((RelativeLayout) complainDialog.findViewById(R.id.off2)).setVisibility(View.GONE);
				((RelativeLayout) complainDialog.findViewById(R.id.off3)).setVisibility(View.GONE);
				((RelativeLayout) complainDialog.findViewById(R.id.off4)).setVisibility(View.GONE);
				((TextView) complainDialog.findViewById(R.id.input_comp_descr1)).setVisibility(View.GONE);
			}
			else {	
				aner.setText("");
				// A preset company name selects the office whose code matches offCode. Both values
				// are then cleared so the preset applies to this opening only. The selection
				// listener recomputes offCode afterwards.
				if (actAner != null && actAner.length() > 0) {
					aner.setText(actAner);
					aner.setEnabled(false);
					String[] offi = getResources().getStringArray(R.array.officeCode);
					for (int i = 0; i < offi.length; i++) {
						if (offCode.equals(Shared.aimagCode(offi[i]))) {
							officeCode.setSelection(i);
						}
					}
					offCode = "";
					actAner = "";
				}else {
					aner.setEnabled(true);
					officeCode.setSelection(0);
				}
				
				complainType.setSelection(0);
				((RelativeLayout) complainDialog.findViewById(R.id.off1)).setVisibility(View.VISIBLE);
				((RelativeLayout) complainDialog.findViewById(R.id.off2)).setVisibility(View.VISIBLE);
				((RelativeLayout) complainDialog.findViewById(R.id.off3)).setVisibility(View.VISIBLE);
				((RelativeLayout) complainDialog.findViewById(R.id.off4)).setVisibility(View.VISIBLE);
				((TextView) complainDialog.findViewById(R.id.input_comp_descr1)).setVisibility(View.VISIBLE);
				((TextView) complainDialog.findViewById(R.id.input_comp_descr1)).setTypeface(Shared.tf[3]);
				complainDescr.setVisibility(View.VISIBLE);
				complainDescr.setTypeface(Shared.tf[3]);
				dansNo.setTypeface(Shared.tf[3]);
				
						
			}
			Button ok = (Button) complainDialog.findViewById(R.id.ok);
			ok.setTypeface(Shared.tf[3]);
			ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Each validation failure shows a message and returns, which leaves the dialog
					// open. Once validation passes, the dialog is dismissed and alerts() runs even
					// if building the JSON throws.
					complainObject = new JSONObject();
					try {
						boolean act = compLotteryNo != null && compLotteryNo.length() > 0;
						// Position 0 is the placeholder entry, and -1 means nothing is selected.
						if (complainType.getSelectedItemPosition() == 0 || complainType.getSelectedItemPosition() == -1) {
							showMsg("Гомдлын төрөл сонгоно уу !");
							return;
						}
						
						if (!act) {
							if (officeCode.getSelectedItemPosition() == 0 || officeCode.getSelectedItemPosition() == -1) {
								showMsg("Аймаг, дүүрэг сонгоно уу !");
								return;
							}
							// This literal must match the placeholder label of the suboffice list,
							// or an unchosen suboffice passes.
							if (subofficeCode.getSelectedItem().toString().equals("Сум/хороо")) {
								showMsg("Сум, хороо сонгоно уу !");
								return;
							}
						}
						if (aner.getText() == null || aner.getText().length() == 0) {
							showMsg("ААН-ын нэр оруулна уу !");
							return;
						}
						
						// The Cyrillic-name check is skipped at position 8. That is the act mode,
						// where aner holds the stamp number rather than a name.
						if (!isName(aner.getText().toString()) && complainType.getSelectedItemPosition() != 8) {
							showMsg("ААН-ын нэгжийн нэрийг кирил үсгээр оруулна уу !");
							return;
						}
						
						if (!act && (complainDescr.getText() == null || complainDescr.getText().length() == 0)) {
							showMsg("Тайлбар оруулна уу !");
							return;
						}
						
						if (aner.getText().toString().equals(ner1.getText().toString())) {
							showMsg("ААН нэр гомдол гаргагчийн нэртэй ижил байна !");
							return;
						}
						
						int pos = complainType.getSelectedItemPosition();
						// In act mode the type is always 0. Otherwise positions above 6 read
						// complainTypeId and the rest read complainTypeId1. For example, position
						// 3 sends complainTypeId1[3] and position 8 sends complainTypeId[8].
						int compType = act ? 0 : pos > 6 ? Integer.parseInt(getResources().getStringArray(R.array.complainTypeId)[pos]): Integer.parseInt(getResources().getStringArray(R.array.complainTypeId1)[pos]);
						// An empty lottery number is sent as "-".
						complainObject.put("lotteryNo", compLotteryNo.length() == 0 ? "-": compLotteryNo);
						complainObject.put("fullname", ner1.getText());
						complainObject.put("phoneno", phone_no.getText());
						complainObject.put("taxpayer_name", aner.getText());
						complainObject.put("bank_name", bankId.getSelectedItem().toString());
						complainObject.put("bank_account", dansNo.getText());
						complainObject.put("accSid", profile_object.getLong("accSid"));
						complainObject.put("office_code", Shared.aimagCode(officeCode.getSelectedItem().toString()));
						// mainMups holds "code:name" entries separated by '#'
						String[] test = mainMups.split("#");
						String subOffCode = "00";
						for (int j = 0; j < test.length; j++) {
							if (test[j].split(":").length > 1 && test[j].split(":")[1].equals(subofficeCode.getSelectedItem().toString())) {
								subOffCode = test[j].split(":")[0];
							}
						}
						String desc = complainDescr.getText().toString();
						// This default is reachable only for lottery complaints, because the
						// manual form requires a description.
						if (desc == null|| desc.length() == 0) {
							desc = "ААН ИЛГЭЭГЭЭГҮЙ";
						}
						// A four-character code keeps only its last two characters, so "0512"
						// becomes "12". Other lengths are sent unchanged.
						subOffCode = subOffCode.length() == 4 ? subOffCode.substring(2, 4): subOffCode;
						complainObject.put("suboffice_code", subOffCode);
						if (complainObject.getString("office_code").equals("00") && complainObject.getString("suboffice_code").equals("00")) {
						}
						complainObject.put("type",  compType + "");
						complainObject.put("desc", desc);
						complainObject.put("recType", "7");
						// Lottery complaints send 0,0. The manual form relies on markerComp having
						// been set from the map.
						if (compLotteryNo != null && compLotteryNo.length() > 0) {
							complainObject.put("lat", 0);
							complainObject.put("lng", 0);
						}else {	
							complainObject.put("lat", markerComp.latitude);
							complainObject.put("lng", markerComp.longitude);
						}
						// This replaces the numeric accSid put earlier with a string, and "0" is
						// sent when the profile value is null.
						complainObject.put("accSid", profile_object.isNull("accSid") ? "" + 0 : profile_object.getLong("accSid") + "");

						Log.d("d", "complain = " + complainObject.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					layerHide();
				    complainDialog.dismiss();
					alerts();
				}
			});
			Button back1 = (Button) complainDialog.findViewById(R.id.back);
			back1.setTypeface(Shared.tf[3]);
			back1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					layerHide();
				 	complainDialog.dismiss();
				}
			});
			complainDialog.setCancelable(true);
			complainDialog.setCanceledOnTouchOutside(true);
			complainDialog.show();
		} else {
			// The type adapter is rebuilt on reuse because the lottery number, and so the list,
			// may differ from the last opening.
			EditText aner = (EditText) complainDialog.findViewById(R.id.aner);
			aner.setText("");
			ArrayAdapter<CharSequence> complainTypeAdapter = new ArrayAdapter<CharSequence>(this,
					R.layout.spinner, getResources().getStringArray(
							compLotteryNo != null
									&& compLotteryNo.length() > 1 ? R.array.complainType
									: R.array.complainType1)) {
				public View getView(int position, View convertView,
						ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					((TextView) v).setTypeface(Shared.tf[2]);
					((TextView) v).setTextColor(getResources().getColor(R.color.black));
					return v;
				}

				public View getDropDownView(int position, View convertView, ViewGroup parent) {
					View v = super.getDropDownView(position, convertView, parent);
					((TextView) v).setTypeface(Shared.tf[2]);
					((TextView) v).setTextColor(getResources().getColor(R.color.black));
					v.setPadding(30, 40, 60, 40);
					return v;
				}
			};
			ImageView imagetrans  = (ImageView) complainDialog.findViewById(R.id.imagetrans);
			// This re-attaches the same scroll-versus-map touch handling on each reuse.
			imagetrans.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					int action = event.getAction();
					switch (action) {
					case MotionEvent.ACTION_DOWN:
						compScroll.requestDisallowInterceptTouchEvent(true);
						return false;
					case MotionEvent.ACTION_UP:
						compScroll.requestDisallowInterceptTouchEvent(false);
						return true;
					case MotionEvent.ACTION_MOVE:
						compScroll.requestDisallowInterceptTouchEvent(true);
						return false;
					default:
						return true;
					}
				}
			});
			final EditText complainDescr = (EditText)  complainDialog.findViewById(R.id.complainDescr);
			complainDescr.setText("");

			// The spinner fields are refreshed so the selection listener and OK handler read this
			// dialog's spinners.
			officeCode   = (Spinner) complainDialog.findViewById(R.id.officeCode);
			subofficeCode   = (Spinner) complainDialog.findViewById(R.id.subOffCode);
			officeCode.setSelection(0);
			subofficeCode.setSelection(0);
			officeCode.setVisibility(View.VISIBLE);
			officeCode.setVisibility(View.VISIBLE);

			final Spinner complainType1 = (Spinner) complainDialog.findViewById(R.id.complainType);
			((TextView) complainDialog.findViewById(R.id.input_comp_descr1)).setVisibility(View.VISIBLE);
			complainType1.setAdapter(complainTypeAdapter);
			complainType1.setSelection(0);
			
			RelativeLayout mapped = (RelativeLayout) complainDialog.findViewById(R.id.mapped);
			// The map is shown by default and hidden again below for lottery complaints.
			mapped.setVisibility(View.VISIBLE);
			
			
			if (compLotteryNo != null && compLotteryNo.length() == ACT_LENTGH) {
				((TextView) complainDialog.findViewById(R.id.aaner_title)).setText("Тэмдгийн дугаар:");
				mapped.setVisibility(View.GONE);
				aner.setText(compLotteryNo);
				aner.setEnabled(false);
				complainType1.setEnabled(false);
				complainType1.setSelection(8);
				((RelativeLayout) complainDialog.findViewById(R.id.off1)).setVisibility(View.GONE);
				((RelativeLayout) complainDialog.findViewById(R.id.off2)).setVisibility(View.GONE);
				((RelativeLayout) complainDialog.findViewById(R.id.descr_relav)).setVisibility(View.GONE);
				((TextView) complainDialog.findViewById(R.id.input_comp_descr1)).setVisibility(View.GONE);
			}else{
				if(compLotteryNo != null && compLotteryNo.length() > 0 ){
					mapped.setVisibility(View.GONE);
					aner.setText("БАРИМТ ХЭВЛЭСЭН ААН");
					aner.setEnabled(false);
					try {
						complainType1.setEnabled(true);
						if (object.getInt("receipt_status") == 13 || object.getInt("receipt_status") == 14) {
							complainType1.setSelection(7);
							if (object.getInt("receipt_status") == 14) {
								complainType1.setEnabled(false);
								complainType1.setSelection(9);
							}
							aner.setText(object.getString("merchantName1"));	
						}else {
							complainType1.setSelection(2);	
						}
					} catch (Exception e) {}
					((RelativeLayout) complainDialog.findViewById(R.id.off1)).setVisibility(View.GONE);
					((RelativeLayout) complainDialog.findViewById(R.id.off2)).setVisibility(View.GONE);


					aner.setText("БАРИМТ ХЭВЛЭСЭН ААН");
					((TextView) complainDialog.findViewById(R.id.input_comp_descr1)).setVisibility(View.GONE);
					aner.setEnabled(false);
					try {
						complainType1.setEnabled(true);
						if (object.getInt("receipt_status") == 13 || object.getInt("receipt_status") == 14) {
							complainType1.setSelection(7);
							if (object.getInt("receipt_status") == 14) {
								complainType1.setSelection(9);
								complainType1.setEnabled(false);
							}
							aner.setText(object.getString("merchantName1"));	
						}else {
							complainType1.setSelection(2);	
						}
					} catch (Exception e) {}
					((RelativeLayout) complainDialog.findViewById(R.id.off1)).setVisibility(View.GONE);
					((RelativeLayout) complainDialog.findViewById(R.id.off2)).setVisibility(View.GONE);
				}
			}
			complainDialog.show();
		}
		// This runs after every show, on both the first and the reuse paths.
		showOverlay(complainDialog);
	}

}
