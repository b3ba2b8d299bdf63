/*
 * Drives one fingerprint scan at a time: startAuthentication stores the caller's callback and
 * context, shows a prompt dialog with a close button and starts FingerprintManager.authenticate
 * with this object as listener. Success cancels the scan, closes the dialog and reports true; an
 * error closes the dialog and reports false; a failed match or a hint only shows a toast while
 * scanning continues. The CancellationSignal is static, so cancelFingerprint and the close button
 * act on whichever scan started last.
 */
package mn.mta.vatps.devices;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import mn.mta.vatps.Callback;
import mn.mta.vatps.R;

public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

    private static CancellationSignal signal;
    private Context mContext;
    private static final String USE_FINGERPRINT = Manifest.permission.USE_FINGERPRINT;
    private Callback<Boolean> callback;

    private AlertDialog alertDialog;

    public FingerprintHandler() {
        // Starts with an already cancelled signal so cancelFingerprint works before any scan
        // without meeting a null signal.
        signal = new CancellationSignal();
        signal.cancel();
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        super.onAuthenticationError(errorCode, errString);
        // Every error ends the scan: the dialog closes and the callback receives false.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        callback.callback(false);
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        super.onAuthenticationHelp(helpMsgId, helpString);
        // Scanning goes on after a hint, so the hint is only shown and the callback waits.
        Toast.makeText(mContext, helpString, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        Toast.makeText(mContext, "Хурууны хээ таньсангүй, \n дахин уншуулна уу", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        cancelFingerprint();
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        callback.callback(true);
    }

    void startAuthentication(FingerprintManager.CryptoObject cryptoObject, FingerprintManager fingerprintManager, final Callback<Boolean> callback, Context context) {
        this.callback = callback;
        this.mContext = context;
        // A fresh signal for each scan, because a cancelled signal stays cancelled.
        signal = new CancellationSignal();
        alertDialog = new AlertDialog
                .Builder(context)
                .setIcon(context.getDrawable(R.drawable.password))
                .setMessage("Хурууны хээ уншуулна уу?")
                .setNegativeButton("ХААХ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling the signal stops the scan started below.
                        signal.cancel();
                    }
                })
                .show();
        // Without the permission no scan starts: the prompt shown above stays open and the
        // callback is not called from here.
        if (ActivityCompat.checkSelfPermission(mContext, USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // this object is the callback, flags are 0
        fingerprintManager.authenticate(cryptoObject, signal, 0, this, null);
    }

    protected void cancelFingerprint() {
        signal.cancel();
    }

    
}
