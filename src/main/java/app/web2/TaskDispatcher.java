/*
 * A lazily created, process-wide instance wraps one single-thread executor, so posted tasks run
 * one at a time, in the order they were posted, away from the caller's thread.
 */
package app.web2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs tasks in order on one background thread. */
public final class TaskDispatcher {
    private static TaskDispatcher instance;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * synchronized stops two first callers from each creating an instance with its own executor
     * thread.
     */
    public static synchronized TaskDispatcher getInstance() {
        if (instance == null) {
            instance = new TaskDispatcher();
        }
        return instance;
    }

    public void post(Runnable task) {
        executor.execute(task);
    }
}
