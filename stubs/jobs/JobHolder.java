// Stand-in for the job library's service (not served): its scheduler and the ids of jobs not yet finished.
package jobs;

import java.util.HashSet;
import java.util.Set;

public class JobHolder {
    public final JobScheduler scheduler = new JobScheduler();
    public final Set<Integer> pendingIds = new HashSet<>();
}
