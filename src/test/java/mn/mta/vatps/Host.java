// Test support: starts the API stand-in, points the app at it, and waits for the app's requests to finish.
package mn.mta.vatps;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.ThreadPoolExecutor;

import api.ApiServer;

public class Host {

    public static ApiServer server;

    /** Starts the stand-in once per JVM, resets its state to data.json, and sets the app's addresses. */
    public static ApiServer start() throws Exception {
        server = ApiServer.start();
        server.reset();
        Shared.main_bits = ApiServer.bits(server.url());
        Shared.feed_url = server.url() + "feed";
        return server;
    }

    /** Runs the main looper until no AsyncTask is running or queued and the looper is idle, for at most about 10 s. */
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Counted in steps, not by the clock: Robolectric's clock stands still while the looper is paused.
        for (int quiet = 0, step = 0; quiet < 2 && step < 1000; step++) {
            looper.idle();
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && !serialBusy() && looper.isIdle() ? quiet + 1 : 0;
            Thread.sleep(10);
        }
    }

    // execute() hands tasks to AsyncTask's serial executor, whose mActive stays set from execute() until the last one
    // has run; a pool thread that has a task but has not started it yet counts as neither active nor queued.
    private static boolean serialBusy() {
        try {
            java.lang.reflect.Field active = AsyncTask.SERIAL_EXECUTOR.getClass().getDeclaredField("mActive");
            active.setAccessible(true);
            synchronized (AsyncTask.SERIAL_EXECUTOR) {
                return active.get(AsyncTask.SERIAL_EXECUTOR) != null;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
