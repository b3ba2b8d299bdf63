/*
 * Turns a payment entity into a deep link and opens it in the payment app, or sends the user to
 * that app's store listing when it is not installed. The entity is serialized to JSON with Gson,
 * UTF-8 encoded, padded to a multiple of 16 bytes, passed through the native encrypt method,
 * Base64 encoded and appended to the link prefix. The native library is loaded when the class
 * initializes, and a failure to load it makes class initialization fail.
 */
package mn.egolomt.socailpayplugin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Base64;

import com.google.gson.Gson;

import java.nio.charset.Charset;

public class SocialPayBuilder {

    public static final String SOCIAL_PAY = "mn.egolomt.socialpay";
    /**
     * Request code passed to startActivityForResult, so the payment app's result reaches the
     * calling activity's onActivityResult with this value.
     */
    public static final int REQUEST_SOCIAL_PAY = 30;
    private static final String SCHEMA_PREFIX = "socialpay-payment://key=";

    static {
        System.loadLibrary("bar");
    }

    /**
     * Implemented in the native library. length receives body's byte length.
     */
    public native byte[] encrypt(byte[] body, int length);

    /**
     * Only the installed branch starts the link for a result; the store branch delivers no result
     * to the activity.
     */
    public void generateSchema(Activity activity, SocialPayEntity socialPayEntity) {
        String json = new Gson().toJson(socialPayEntity);
        byte[] data = padPKCS7(json.getBytes(Charset.forName("UTF-8")));
        byte[] encrypted = encrypt(data, data.length);
        // Base64.DEFAULT wraps long output with line feeds, so the link text can contain them.
        String b64 = toBase64(encrypted);
        String schema = SCHEMA_PREFIX + b64;
        if (appInstalledOrNot(activity, SOCIAL_PAY)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(schema));
            activity.startActivityForResult(intent, REQUEST_SOCIAL_PAY);
        } else {
            try {
                // The store-app scheme is tried first; if no activity handles it, the catch falls
                // back to the web listing.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + SOCIAL_PAY)));
            } catch (ActivityNotFoundException anfe) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + SOCIAL_PAY)));
            }
        }
    }


    /**
     * Returns true only when the package manager knows packageName.
     */
    private boolean appInstalledOrNot(Context appContex, String packageName) {
        // getPackageInfo throws NameNotFoundException for an unknown package; the empty catch
        // turns that into a false return.
        PackageManager pm = appContex.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return false;
    }

    /**
     * Always appends 1 to 16 bytes, each equal to the count appended, so input already a multiple
     * of 16 gets a whole extra block. Example: 20 bytes gives 20 % 16 = 4 and pad 12, so twelve
     * 0x0c bytes make 32 in all; 32 bytes gives pad 16 and 48 bytes ending in sixteen 0x10; empty
     * input gives sixteen 0x10.
     */
    public byte[] padPKCS7(byte[] dataToPad) {

        int blockSize = 16;

        byte padChar;

        int pad = blockSize - (dataToPad.length % blockSize);

        byte[] paddedBytes = new byte[pad];

        // Each case sets the pad byte to the pad count itself.
        switch (pad) {

            case 1:
                padChar = 0x01;
                break;
            case 2:
                padChar = 0x02;
                break;
            case 3:
                padChar = 0x03;
                break;
            case 4:
                padChar = 0x04;
                break;
            case 5:
                padChar = 0x05;
                break;
            case 6:
                padChar = 0x06;
                break;
            case 7:
                padChar = 0x07;
                break;
            case 8:
                padChar = 0x08;
                break;
            case 9:
                padChar = 0x09;
                break;
            case 10:
                padChar = 0x0a;
                break;
            case 11:
                padChar = 0x0b;
                break;
            case 12:
                padChar = 0x0c;
                break;
            case 13:
                padChar = 0x0d;
                break;
            case 14:
                padChar = 0x0e;
                break;
            case 15:
                padChar = 0x0f;
                break;
            case 16:
                padChar = 0x10;
                break;
            default:
                padChar = 0x00;

        }

        for (int i = 0; i < pad; i++) {
            paddedBytes[i] = padChar;
        }

        // The output holds the input unchanged first, then the padding bytes.
        byte[] combinedBytes = new byte[dataToPad.length + paddedBytes.length];

        System.arraycopy(dataToPad, 0, combinedBytes, 0, dataToPad.length);

        System.arraycopy(paddedBytes, 0, combinedBytes, dataToPad.length, paddedBytes.length);

        return combinedBytes;
    }

    public String toBase64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }
}
