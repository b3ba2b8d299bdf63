// Test support: starts the API stand-in, points the app at it, and waits for the app's requests to finish.
package mn.mta.vatps;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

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
}
