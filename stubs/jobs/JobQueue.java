// Stand-in for the job library's queue (not served): the jobs that run.
package jobs;

import java.util.ArrayList;
import java.util.List;

public class JobQueue {
    public final List<Job> running = new ArrayList<>();

    public void finish(Job job) {
        running.remove(job);
    }
}
