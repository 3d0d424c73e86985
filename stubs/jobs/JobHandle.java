// Stand-in for kotlinx's Job as a collector keeps it: the Job of a coroutine context.
package jobs;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

public final class JobHandle {
    public final Job job;

    private JobHandle(Job job) {
        this.job = job;
    }

    /** Null when the context has no Job. */
    public static JobHandle of(CoroutineContext context) {
        Job job = (Job) context.get(Job.Key);
        return job == null ? null : new JobHandle(job);
    }

    /** Throws the job's CancellationException once it is cancelled. */
    public void ensureActive() {
        JobKt.ensureActive(job);
    }
}
