/*
 * Produces the next job scheduler id, bounded by maxId. It passes the WorkDatabase and the
 * "next_job_scheduler_id" key to IdGeneratorKt.a for a candidate. When the candidate is negative
 * or above maxId, it stores 1 under that key and returns 0, restarting the sequence.
 */
package app.work.id;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.Preference;
import androidx.work.impl.model.PreferenceDao_Impl;
import androidx.work.impl.utils.IdGenerator;
import androidx.work.impl.utils.IdGeneratorKt;

import java.util.concurrent.Callable;

public final class NextJobIdCallable implements Callable {
    public final int maxId;
    public final IdGenerator generator;
    public NextJobIdCallable(IdGenerator generator, int maxId) { this.generator = generator; this.maxId = maxId; }
    @Override
    public final Object call() {
        int id = IdGeneratorKt.a(generator.a, "next_job_scheduler_id");
        // Out of range: restart the sequence at 0 and store 1 as the next id
        if (id < 0 || id > maxId) {
            WorkDatabase workDatabase = generator.a;
            ((PreferenceDao_Impl) workDatabase.v()).insertPreference(new Preference("next_job_scheduler_id", (long) 1));
            id = 0;
        }
        // For example, with maxId 100 a candidate of 101 yields 0 and stores 1, while 100 itself
        // is returned unchanged.
        return (int) id;
    }
}
