/*
 * Checks for fingerprint hardware and permission, then runs one fingerprint authentication through
 * a single shared FingerprintHandler and reports the outcome to a Boolean callback.
 * startFingerPrint calls checkFingerprintSettings, asks FingerprintAuthenticator to prepare a
 * cipher, wraps it in a CryptoObject and hands it with the FingerprintManager to the handler. A
 * path that does not start a scan reports false at once, while a started scan reports later from
 * the handler. cancelFingerPrint stops the scan held by that same handler.
 */
package mn.mta.vatps.devices;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import mn.mta.vatps.Callback;

public class DeviceHelper {

    /**
     * Static, so startFingerPrint and cancelFingerPrint act on the same handler and its current
     * scan.
     */
    private static FingerprintHandler fingerprintHandler = new FingerprintHandler();

    private static String USE_FINGERPRINT = Manifest.permission.USE_FINGERPRINT;
    /**
     * Never assigned, so it holds the int default 0 and each permission request uses request code
     * 0.
     */
    private static int REQUEST_USE_FINGERPRINT;

    /**
     * -- Хурууны хээ унших төхөөрөмж байгаа эсэхийг шалгах
     */
    public static boolean isSupportFingerPrint(Activity activity) {
        // FingerprintManager exists only from API 23 (M), so older devices report no support.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager =
                    (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
            if (fingerprintManager != null) {
                return fingerprintManager.isHardwareDetected();
            }
        }
        return false;
    }

    /**
     * Returns false only when the fingerprint permission is missing; every other case, including
     * no hardware or no enrolled finger, returns true.
     */
    public static boolean checkFingerprintSettings(final Activity activity) {
        if (ActivityCompat.checkSelfPermission(activity, USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            // no permission to check for fingerprint, ask for it and quit.
            if (activity.shouldShowRequestPermissionRationale(USE_FINGERPRINT)) {
                //              Явцартай асуух
                activity.requestPermissions(new String[]{USE_FINGERPRINT}, REQUEST_USE_FINGERPRINT);
            }
            //Энгийн асуух
            else {
                activity.requestPermissions(new String[]{USE_FINGERPRINT}, REQUEST_USE_FINGERPRINT);
            }
            // Callers stop here, and the callback of startFingerPrint receives false.
            return false;
        } else {
            FingerprintManager fingerprintManager =
                    (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
            KeyguardManager keyguardManager =
                    (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
            // Below API 23 this branch is skipped and the method still returns true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
                    // With hardware but no enrolled finger, a dialog offers the security settings
                    // screen; the method does not wait for the answer and still returns true.
                    if (!fingerprintManager.hasEnrolledFingerprints()) {
                        new AlertDialog.Builder(activity)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle("Бүртгэл")
                                .setMessage("Таны төхөөрөмжинд хуруу бүртгэлгүй байна. \n Хуруугаа таниулах уу?")
                                .setPositiveButton("Тийм", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        activity.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                                    }
                                })
                                .setNegativeButton("Үгүй", null).show();
                    } else {
                        if (keyguardManager != null && !keyguardManager.isKeyguardSecure()) {
                            // a missing lock screen is not acted on
                        }
                    }
                }
            }
        }
        return true;
    }

    public static void startFingerPrint(final Activity activity, final Callback<Boolean> callback) {
        // Authentication starts only if settings pass and the cipher initialises. Otherwise the
        // callback receives false.
        if (checkFingerprintSettings(activity)) {
            FingerprintAuthenticator authenticator = FingerprintAuthenticator.getInstance();
            if (authenticator.cipherInit()) {
                FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(authenticator.getCipher());
                // Whatever value the handler reports later, true or false, is passed on unchanged
                // to the caller.
                fingerprintHandler.startAuthentication(cryptoObject, ((FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE)), new Callback<Boolean>() {
                    @Override
                    public void callback(Boolean v) {
                        callback.callback(v);
                    }
                }, activity);
                return;
            }
        }
        callback.callback(false);
    }

    public static void cancelFingerPrint() {
        // Cancels the signal of the most recent scan; before any scan that signal is already
        // cancelled, so the call does nothing.
        fingerprintHandler.cancelFingerprint();
    }

}
