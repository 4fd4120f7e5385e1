// Stand-in for the job library's job (not served).
package jobs;

public class Job {
    public final int id;

    public Job(int id) {
        this.id = id;
    }
}
