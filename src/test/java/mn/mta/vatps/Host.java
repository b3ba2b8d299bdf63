// Test support: starts the API stand-in, points the app at it, waits for the app's requests to finish, and holds the helpers that the tests share.
package mn.mta.vatps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.budiyev.android.codescanner.CodeScannerView;
import com.google.zxing.BarcodeFormat;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import api.ApiServer;

public class Host {

    public static ApiServer server;
    // AsyncTasks handed to the executor and not yet finished. The pool's own counts miss a task whose thread has not
    // started yet, so the app's tasks go through this counting stand-in for AsyncTask's serial executor.
    static final AtomicInteger running = new AtomicInteger();

    /** Starts the stand-in once per JVM, resets its state to data.json, and sets the app's addresses. */
    public static ApiServer start() throws Exception {
        server = ApiServer.start();
        server.reset();
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            running.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    r.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
        Shared.main_bits = ApiServer.bits(server.url());
        Shared.feed_url = server.url() + "feed";
        EndPoints.UPLOAD_URL = server.url() + "upload?groupId=";
        EndPoints.SHUD_UPLOAD_URL = server.url() + "complaintUpload";
        return server;
    }

    /** Runs the main looper until no AsyncTask is running or queued and the looper is idle, for at most about 10 s. */
    public static void settle() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Counted in steps, not by the clock: Robolectric's clock stands still while the looper is paused.
        for (int quiet = 0, step = 0; quiet < 2 && step < 1000; step++) {
            looper.idle();
            quiet = running.get() == 0 && looper.isIdle() ? quiet + 1 : 0;
            Thread.sleep(10);
        }
    }

    /** Lets the clock run on by the seconds, then settles. */
    public static void idle(int seconds) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        settle();
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.app.ebarimt", 0);
    }

    /** Types the name and password into the login page and presses its button; the caller waits. */
    public static void login(MainActivity a, String name, String pass) {
        a.user_name.setText(name);
        a.password.setText(pass);
        a.getWindow().getDecorView().findViewWithTag("login").performClick();
    }

    /** A camera scan of the code: the scanner screen that the app started decodes it; the app is left paused. */
    public static CameraActivity scan(ActivityController<MainActivity> ctl, String code) throws Exception {
        Intent next = shadowOf(ctl.get()).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), next.getComponent().getClassName());
        ctl.pause();
        CameraActivity cam = Robolectric.buildActivity(CameraActivity.class, next).setup().get();
        find(cam.getWindow().getDecorView(), CodeScannerView.class).frame(ctl.get().encodeAsBitmap(code, BarcodeFormat.QR_CODE, 300, 300));
        shadowOf(Looper.getMainLooper()).idle();
        return cam;
    }

    public static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The message of the alert that shows, or null. */
    public static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() ? shadowOf(d).getMessage().toString() : null;
    }

    public static JSONObject user(String name) throws Exception {
        return server.findUser(name);
    }
}
