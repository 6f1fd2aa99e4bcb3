package tv.belsario.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Where the SDK's work runs: the main looper, one background thread (so requests to the backend
 * leave in the order they were made) and a scheduler.
 */
public final class Async {

    private Async() {
    }

    public static final class AsyncManager {

        private static final ExecutorService background = Executors.newSingleThreadExecutor(daemon("belsario-bg"));
        private static final ScheduledExecutorService scheduler =
                Executors.newSingleThreadScheduledExecutor(daemon("belsario-scheduler"));

        private AsyncManager() {
        }

        /**
         * Posts the runnable to the main looper.
         */
        public static void runOnUI(Runnable runnable) {
            new Handler(Looper.getMainLooper()).post(runnable);
        }

        public static Future<?> runInBackground(Runnable runnable) {
            return background.submit(runnable);
        }

        public static Future<?> scheduleTask(Runnable runnable, long delay, TimeUnit unit) {
            return scheduler.schedule(runnable, delay, unit);
        }

        private static java.util.concurrent.ThreadFactory daemon(String name) {
            return runnable -> {
                Thread thread = new Thread(runnable, name);
                thread.setDaemon(true);
                return thread;
            };
        }
    }
}
