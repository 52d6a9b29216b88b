/*
 * Reacts to the end of each WorkManager execution by queuing a follow-up task on the executor,
 * which is passed in as a SerialExecutorImpl. The task is built from the finished work's
 * generational id, together with the schedulers, configuration and database held since
 * construction, and the constant 1. The boolean passed to onExecuted is not used.
 */
package worker;

import androidx.work.Configuration;
import androidx.work.impl.ExecutionListener;
import androidx.work.impl.Schedulers;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.WorkGenerationalId;
import androidx.work.impl.utils.SerialExecutorImpl;

import java.util.List;
import java.util.concurrent.Executor;

public final class ExecutionRescheduler implements ExecutionListener {
    public final Configuration configuration;
    public final WorkDatabase database;
    public final Executor executor;
    /**
     * Raw list of schedulers, passed unchanged into each queued task.
     */
    public final List schedulers;

    public ExecutionRescheduler(SerialExecutorImpl executor, List list, Configuration configuration, WorkDatabase workDatabase) {
        this.executor = executor;
        this.schedulers = list;
        this.configuration = configuration;
        this.database = workDatabase;
    }

    @Override
    public final void onExecuted(WorkGenerationalId workGenerationalId, boolean z) {
        // reading the static field makes sure Schedulers is initialized
        String tag = Schedulers.a;
        com.microsoft.identity.common.internal.fido.a_2 rescheduleTask = new com.microsoft.identity.common.internal.fido.a_2(this.schedulers, workGenerationalId, this.configuration, this.database, 1);
        this.executor.execute(rescheduleTask);
    }
}
