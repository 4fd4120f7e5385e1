// Stand-in for the job library's scheduler (not served).
package jobs;

public class JobScheduler {
    public final JobQueue queue = new JobQueue();
}
