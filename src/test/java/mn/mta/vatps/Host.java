// Test support: starts the API stand-in, points the app at it, and waits for the app's requests to finish.
package mn.mta.vatps;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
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
        EndPoints.UPLOAD_URL = server.url() + "upload?groupId=";
        EndPoints.SHUD_UPLOAD_URL = server.url() + "complaintUpload";
        return server;
    }

    /** Whether AsyncTask's serial executor holds a task: the pool alone misses one handed to a thread not yet running. */
    static boolean serialBusy() {
        try {
            Object serial = AsyncTask.SERIAL_EXECUTOR;
            Field tasks = serial.getClass().getDeclaredField("mTasks"), active = serial.getClass().getDeclaredField("mActive");
            tasks.setAccessible(true);
            active.setAccessible(true);
            synchronized (serial) {
                return active.get(serial) != null || !((ArrayDeque<?>) tasks.get(serial)).isEmpty();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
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
}
