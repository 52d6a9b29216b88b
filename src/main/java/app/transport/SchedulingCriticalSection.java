/*
 * Critical section, run under a synchronization guard, that stores one event and then schedules a
 * job for its transport context. The untyped fields are cast inside execute, so callers must
 * supply a DefaultScheduler, a TransportContext and an EventInternal.
 */
package app.transport;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public final class SchedulingCriticalSection implements SynchronizationGuard.CriticalSection {
    public final Object scheduler;
    public final Object context;
    public final Object event;
    public SchedulingCriticalSection(Object scheduler, Object context, Object event) { this.scheduler = scheduler; this.context = context; this.event = event; }
    /**
     * The event is persisted through the scheduler's SQLiteEventStore before the JobInfoScheduler
     * is asked to schedule with 1 and false, so the scheduled job finds the event already stored.
     */
    @Override
    public Object execute() {
        ((SQLiteEventStore) ((DefaultScheduler) scheduler).d).persist((TransportContext) context, (EventInternal) event);
        ((JobInfoScheduler) ((DefaultScheduler) scheduler).a).schedule((TransportContext) context, 1, false);
        // The guard needs a result but this work has none, so null is returned.
        return null;
    }
}
