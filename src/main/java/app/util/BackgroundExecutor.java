/*
 * Process-wide, lazily created holder of a single worker thread, so Runnables passed to execute
 * run one at a time in submission order.
 */
package app.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundExecutor {

    private static volatile BackgroundExecutor instance;
    private ExecutorService executor;

    private BackgroundExecutor() {
        executor = Executors.newSingleThreadExecutor();
    }

    public static BackgroundExecutor getInstance() {
        if (instance == null) {
            synchronized (BackgroundExecutor.class) {
                if (instance == null) {
                    instance = new BackgroundExecutor();
                }
            }
        }
        return instance;
    }

    public void shutdown() {
        if (executor != null) {
            executor.shutdownNow();
            // Clearing the instance lets the next getInstance build a fresh executor; the stopped
            // one rejects further tasks.
            instance = null;
        }
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

}
