package mn.mta.vatps;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.maps.OnMapReadyCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements OnMapReadyCallback{

	/**
	 * A number counts as prized when its trimmed text ends with any comma-separated entry of
	 * Shared.prized. A list with no comma never matches, and neither does a number under 8
	 * characters, measured before trimming. With entries "123,45", "XY12345645" matches because it
	 * ends with "45".
	 */
	public boolean isPrized(String lotteryNumber) {
		if (Shared.prized == null || Shared.prized.length() == 0 || Shared.prized.indexOf(",") == -1
				|| lotteryNumber.length() < 8)
			return false;

		String[] array = Shared.prized.split(",");
		String ln = lotteryNumber.trim();
		for (int i = 0; i < array.length; i++) {
			String t = array[i];
			if (ln.endsWith(t)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Turns both Java null and the literal text "null" into an empty string, so a JSON null never
	 * shows up as the word "null" in a field.
	 */
	public String isnull(String str) {
		return (str == null || "null".equals(str)) ? "" : str;
	}

	@Override
	public void showAccount() {
		if (dialog) {
			return;
		}
		dialogDismiss.sendEmptyMessage(100);
		// Consumes touches that no child view handles, so taps on the dialog body do nothing.
		// Swipes still reach dialog_bg through its own listener.
		final Dialog dialog = new Dialog(MainActivity.this, R.style.CustomDialog1) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				return true;
			}
		};

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				hideOverlay();
				layerHide();
			}
		});

		// This replaces the listener set just above. A Dialog keeps only one dismiss listener, so
		// this one is what runs on every dismiss path.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				layerHide();
				hideOverlay();
			}
		});
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.account);
		dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		LinearLayout dlg = (LinearLayout) dialog.findViewById(R.id.dialog_bg);
		dlg.setOnTouchListener(new OnSwipeTouchListener(MainActivity.this) {
			@Override
			public void onSwipeRight() {
				hideOverlay();
				dialog.dismiss();
			}

			@Override
			public void onSwipeLeft() {
				dialog.dismiss();
			}
		});
		// If a required profile key is missing, getString throws and the rest of the form setup is
		// skipped. The back and exit buttons below are still wired because they sit outside this
		// try.
		try {
			isProgressFinish = true;
			progress = (ProgressBar) dialog.findViewById(R.id.lottery_progress);
			progress.setBackgroundColor(Color.GREEN);
			progress.setProgressTintList(ColorStateList.valueOf(Color.RED));
			progress.setProgress(15);
			progress.setVisibility(View.INVISIBLE);
			lotteryOtp = (TextView) dialog.findViewById(R.id.lottery_otp);

			profile_check();

			try {
				// Either flag being 1 marks the user as foreign. If a key is missing, the
				// exception leaves foreign at its earlier value.
				foreign = profile_object.getInt("foreign") == 1 || (profile_object.getInt("isTaxFree") == 1);
			} catch (Exception ex) {
			}

			final EditText lname = (EditText) dialog.findViewById(R.id.login_name);
			// Removing the key listener makes the login name read-only while it stays visible.
			lname.setKeyListener(null);
			lname.setTypeface(Shared.tf[2]);
			if (profile_object.has("loginName") && !profile_object.isNull("loginName")) {
				lname.setVisibility(View.VISIBLE);
				lname.setText(profile_object.getString("loginName"));
			} else
				lname.setVisibility(View.GONE);

			final EditText firstname = (EditText) dialog.findViewById(R.id.firstname);
			// Only firstname tolerates a missing key here. The other fields call getString
			// directly and drop into the outer catch.
			firstname.setText((profile_object.isNull("firstname")) ? "" : isnull(profile_object.getString("firstname")));
			firstname.setTypeface(Shared.tf[2]);
			// Foreign users get no error marking at load. While typing, they are checked with
			// isForeignName (Cyrillic or Latin) instead of isName.
			if (foreign) {
				firstname.setBackgroundDrawable(getResources().getDrawable(R.drawable.input_text));
			} else {
				firstname.setBackgroundDrawable((isName(
						(!profile_object.isNull("firstname")) ? profile_object.getString("firstname") : ""))
								? getResources().getDrawable(R.drawable.input_text)
								: getResources().getDrawable(R.drawable.input_text_error));

			}
			firstname.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence sequence, int i, int b, int c) {
					// foreign is read on every keystroke, so toggling the checkbox changes the
					// rule for later edits but does not recolour text already entered.
					if (foreign) {
						if (!isForeignName(sequence.toString())) {
							showmsg("Зөвхөн кирилл, латин үсгээр бичихийг анхаарна уу !");
						}
						firstname.setBackgroundDrawable(isForeignName(sequence.toString())
								? getResources().getDrawable(R.drawable.input_text)
								: getResources().getDrawable(R.drawable.input_text_error));
					} else {
						if (!isName(sequence.toString())) {
							showmsg("Зөвхөн кирилл үсгээр бичихийг анхаарна уу !");
						}
						firstname.setBackgroundDrawable(isName(sequence.toString())
								? getResources().getDrawable(R.drawable.input_text)
								: getResources().getDrawable(R.drawable.input_text_error));
					}

				}

				@Override
				public void beforeTextChanged(CharSequence sequence, int i, int b, int c) {

				}

				@Override
				public void afterTextChanged(Editable sequence) {

				}
			});

			final EditText surname = (EditText) dialog.findViewById(R.id.lastname);
			surname.setText(isnull(profile_object.getString("lastname")));
			surname.setTypeface(Shared.tf[2]);
			if (foreign) {
				surname.setBackgroundDrawable(getResources().getDrawable(R.drawable.input_text));
			} else {
				surname.setBackgroundDrawable(isName(profile_object.getString("lastname"))
						? getResources().getDrawable(R.drawable.input_text)
						: getResources().getDrawable(R.drawable.input_text_error));
			}
			surname.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence sequence, int i, int b, int c) {
					if (foreign) {
						if (!isForeignName(sequence.toString())) {
							showmsg("Зөвхөн кирилл, латин үсгээр бичихийг анхаарна уу !");
						}
						surname.setBackgroundDrawable(isForeignName(sequence.toString())
								? getResources().getDrawable(R.drawable.input_text)
								: getResources().getDrawable(R.drawable.input_text_error));
					} else {
						if (!isName(sequence.toString())) {
							showmsg("Зөвхөн кирилл үсгээр бичихийг анхаарна уу !");
						}
						surname.setBackgroundDrawable(isName(sequence.toString())
								? getResources().getDrawable(R.drawable.input_text)
								: getResources().getDrawable(R.drawable.input_text_error));
					}
				}

				@Override
				public void beforeTextChanged(CharSequence sequence, int i, int b, int c) {

				}

				@Override
				public void afterTextChanged(Editable sequence) {

				}
			});

			final EditText register = (EditText) dialog.findViewById(R.id.register);
			register.setText(isnull(profile_object.getString("regno")));
			register.setTypeface(Shared.tf[2]);
			if (foreign) {
				register.setBackgroundDrawable(getResources().getDrawable(R.drawable.input_text));
			} else {
				register.setBackgroundDrawable(isregisterNo(profile_object.getString("regno"))
						? getResources().getDrawable(R.drawable.input_text)
						: getResources().getDrawable(R.drawable.input_text_error));
			}
			// A register number that is already stored is locked and cannot be edited.
			if (register.getText() != null && register.getText().toString().length() > 0) {
				register.setEnabled(false);
			}
			register.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence sequence, int i, int b, int c) {
					// Foreign users get no register validation while typing.
					if (!foreign) {
						if (!isregisterNo(sequence.toString())) {
							showmsg("Зөвхөн кирилл үсэг, тоо оролцуулан бичихийг анхаарна уу !");
						}
						register.setBackgroundDrawable(isregisterNo(sequence.toString())
								? getResources().getDrawable(R.drawable.input_text)
								: getResources().getDrawable(R.drawable.input_text_error));
					}
				}

				@Override
				public void beforeTextChanged(CharSequence sequence, int i, int b, int c) {

				}

				@Override
				public void afterTextChanged(Editable sequence) {

				}
			});

			final Spinner bankname = (Spinner) dialog.findViewById(R.id.bank);
			bankname.setBackgroundDrawable(isBankId(profile_object.getString("bankId"))
					? getResources().getDrawable(R.drawable.input_text)
					: getResources().getDrawable(R.drawable.input_text_error));
			bankname.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					// Any non-empty selection clears the error background. The initial colour
					// comes from bankId, not from the selected item.
					if (bankname.getSelectedItem().toString().length() > 0) {
						bankname.setBackgroundDrawable(getResources().getDrawable(R.drawable.input_text));
					}
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item,
					getResources().getStringArray(R.array.banks)) {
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
					return view;
				}
			};
			bankname.setAdapter(adapter);
			bankname.setSelection(
					((ArrayAdapter<String>) bankname.getAdapter()).getPosition(profile_object.getString("bankName")));

			final EditText account_no = (EditText) dialog.findViewById(R.id.account_no);
			account_no.setText(isnull(profile_object.getString("accNumber")));
			account_no.setTypeface(Shared.tf[2]);
			// At load, the account is also shown as valid when isdoubleAccount() is true. The
			// watcher below checks only isaccountNumber.
			account_no.setBackgroundDrawable(
					(isaccountNumber(profile_object.getString("accNumber")) || isdoubleAccount())
							? getResources().getDrawable(R.drawable.input_text)
							: getResources().getDrawable(R.drawable.input_text_error));
			account_no.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence sequence, int i, int b, int c) {
					if (!isaccountNumber(sequence.toString())) {
						showmsg(
								"Зөвхөн тоо оролцуулан бичихийг анхаарна уу ! Банкны үнэн зөв данс байх ёстой. 9-12 оронтой тоо байна.");
					}
					account_no.setBackgroundDrawable(isaccountNumber(sequence.toString())
							? getResources().getDrawable(R.drawable.input_text)
							: getResources().getDrawable(R.drawable.input_text_error));
				}

				@Override
				public void beforeTextChanged(CharSequence sequence, int i, int b, int c) {

				}

				@Override
				public void afterTextChanged(Editable sequence) {

				}
			});

			final EditText phone = (EditText) dialog.findViewById(R.id.phone);
			phone.setText(isnull(profile_object.getString("phoneNo")));
			phone.setTypeface(Shared.tf[2]);
			phone.setBackgroundDrawable(isphoneNumber(profile_object.getString("phoneNo"))
					? getResources().getDrawable(R.drawable.input_text)
					: getResources().getDrawable(R.drawable.input_text_error));
			phone.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence sequence, int i, int b, int c) {
					if (!isphoneNumber(sequence.toString())) {
						showmsg("Зөвхөн гар утасны дугаар оруулна уу ! 8 оронтой байх.");
					}
					phone.setBackgroundDrawable(isphoneNumber(sequence.toString())
							? getResources().getDrawable(R.drawable.input_text)
							: getResources().getDrawable(R.drawable.input_text_error));
				}

				@Override
				public void beforeTextChanged(CharSequence sequence, int i, int b, int c) {

				}

				@Override
				public void afterTextChanged(Editable sequence) {

				}
			});

			final EditText email = (EditText) dialog.findViewById(R.id.email);
			email.setText(isnull(profile_object.getString("email")));
			email.setTypeface(Shared.tf[2]);

			final EditText password = (EditText) dialog.findViewById(R.id.account_password);
			// On the Done action, hide the keyboard and consume the event. Other actions fall
			// through to the default handling.
			password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						try {
							InputMethodManager imm = (InputMethodManager) getSystemService(
									Context.INPUT_METHOD_SERVICE);
							if (imm != null && getCurrentFocus() != null) {
								imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						return true;
					}
					return false;
				}
			});

			final CheckBox checkforeign = (CheckBox) dialog.findViewById(R.id.foreign);
			checkforeign.setChecked(foreign);
			checkforeign.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						foreign = isChecked;
					} catch (Exception ex) {
					}
				}
			});

			// Эзэмшигчийн бүртгэл хадгалах
			Button ok = (Button) dialog.findViewById(R.id.ok);
			ok.setTypeface(Shared.tf[4]);
			ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Only the password and email block saving. Fields marked with the error
					// background are still sent as typed.
					if (password.getText().toString().length() == 0) {
						Toast.makeText(MainActivity.this, "Нууц үг оруулна уу !", Toast.LENGTH_LONG).show();
					} else if (!isEmail(email.getText().toString())) {
						Toast.makeText(MainActivity.this, "Имэйл алдаатай байна", Toast.LENGTH_LONG).show();
					} else {
						updateProfile(account_no.getText().toString(), phone.getText().toString(),
								email.getText().toString(), firstname.getText().toString(),
								surname.getText().toString(), register.getText().toString(),
								Shared.bankValue(bankname.getSelectedItem().toString()),
								bankname.getSelectedItem().toString(), checkforeign.isChecked() ? 1 : 0,
								password.getText().toString());
						hideOverlay();
						dialog.dismiss();
					}
				}
			});
		} catch (Exception ex) {

			ex.printStackTrace();
		}

		Button back = (Button) dialog.findViewById(R.id.back);
		back.setTypeface(Shared.tf[4]);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideOverlay();
				dialog.dismiss();
			}
		});

		Button exit = (Button) dialog.findViewById(R.id.exit);
		exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Exit hides the layer, closes the dialog and then runs startup().
				layerHide();
				dialog.dismiss();
				startup();
			}
		});

		dialog.setCancelable(true);
		// The back key closes the dialog, but a touch outside it does not.
		dialog.setCanceledOnTouchOutside(false);
		showOverlay(dialog);
		dialog.show();
	}

	public void showOfflineBarimt(JSONObject activeOffline) throws Exception {
		// Kept in a field because the button callbacks below read it after this method returns.
		this.activeOffline = activeOffline;
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.input_dialog_offline, null);
		final EditText input = (EditText) dialogView.findViewById(R.id.numberEdit);

		alert.setView(dialogView);

		TextView label = (TextView) dialogView.findViewById(R.id.numberLabel);
		// getString throws if total_amount or merchantName is missing, before the dialog is shown.
		label.setText("Худалдан авалтын дүн: " + activeOffline.getString("total_amount")
				+ "₮ \n\n Гүйлгээний тэмдэглэл: " + activeOffline.getString("merchantName")
				+ " \n\nХудалдан авагч байгууллагын регистрийн дугаарыг оруулж ИЛГЭЭХ дарна уу ?");

		alert.setPositiveButton(getString(R.string.back), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		alert.setNeutralButton(getString(R.string.remove), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Both calls open the same preferences file, so edits made through editor are what
				// settings reads next time. Mode 0 is MODE_PRIVATE.
				SharedPreferences settings = getSharedPreferences("com.app.ebarimt", 0);
				SharedPreferences.Editor editor = getSharedPreferences("com.app.ebarimt", 0).edit();
				try {
					// clear the stored offline receipt that matches the active one
					for (int i = 0; i < 50; i++) {
						// Stored receipts live in slots offline_0 to offline_49 as comma-separated
						// text. Field 0 holds the lottery number and field 3 the initial date.
						// Only the first matching slot is cleared.
						String offline = settings.getString("offline_" + i, "");
						if (!offline.equals("")) {
							String[] splits = offline.split(",");
							if (splits[0].equals(MainActivity.this.activeOffline.getString("lottery_number"))
									&& splits[3].equals(MainActivity.this.activeOffline.getString("initial_date"))) {
								editor.putString("offline_" + i, "");
								editor.apply();
								break;
							}
						}
					}
					// Refreshes the list after removal. Any exception above, such as an entry with
					// fewer than four fields, skips this refresh silently.
					mode = "";
					barimtMode = true;
					command = "confirm_lottery_list";
					new TaskExecution().execute();
				} catch (Exception ex) {
				}
				dialog.cancel();
			}
		});

		alert.setNegativeButton(getString(R.string.send), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The typed register number goes unchecked into autoCode. check_merch_regno runs
				// with offlineSend set so the task knows this came from the offline dialog.
				offlineSend = true;
				autoCode = input.getText().toString();
				command = "check_merch_regno";
				new TaskExecution().execute();
				dialog.dismiss();
			}
		});
		alert.show();
	}

	/**
	 * Returns the first entry whose code equals the given one. Returns null when nothing matches,
	 * when the array is null, or when an entry scanned before the match has no code.
	 */
	public JSONObject getPriceFarm(String code, JSONArray priceFarmArray) {
		try {
			for (int i = 0; i < priceFarmArray.length(); i++) {
				JSONObject farmObject = priceFarmArray.getJSONObject(i);
				if (farmObject.getString("code").equals(code))
					return farmObject;
			}
		} catch (Exception ex) {

		}
		return null;
	}

}
