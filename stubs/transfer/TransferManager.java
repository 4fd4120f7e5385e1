// Stand-in for the download library's manager (not served): keeps the running tasks and pauses them.
package transfer;

import java.util.ArrayList;
import java.util.List;

public final class TransferManager {
    /** Lock over the running tasks. */
    private static final Object lock = new Object();
    public final List<TransferTask> running = new ArrayList<>();

    public void register(TransferTask task) {
        synchronized (lock) {
            running.add(task);
        }
    }

    public void unregister(TransferTask task) {
        synchronized (lock) {
            running.remove(task);
        }
    }

    public void pauseAll() {
        List<TransferTask> tasks;
        synchronized (lock) {
            tasks = new ArrayList<>(running);
        }
        for (TransferTask task : tasks) {
            task.paused = true;
            try {
                task.thread.join(task.controller.config.interval);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
