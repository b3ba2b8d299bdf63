/*
 * Logs, on each received broadcast, whether the device has a secure lock screen; it changes no
 * state and returns nothing to the sender.
 */
package mn.mta.vatps.devices;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PhoneUnlockedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        // A missing KeyguardManager is logged the same as an unsecured one.
        if  ((km != null) && (km.isKeyguardSecure())) {
            Log.d("BHLOG", "pass");
        } else {
            Log.d("BHLOG", "cant pass");
        }

    }

}
