/*
 * Wraps an InvalidationTracker in a no-argument function whose behaviour depends on the number
 * given at construction. Mode 0 does nothing beyond referencing the tracker and returns Unit. Any
 * other mode returns a Boolean computed from two checks on the tracker's field a.
 */
package app.room.tracker;

import androidx.room.InvalidationTracker;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Callback bound to an InvalidationTracker; the class id picks which action runs.
 */
public final class InvalidationTrackerCallback implements Function0 {
    public final int $r8$classId;
    public final InvalidationTracker f$0;

    public InvalidationTrackerCallback(InvalidationTracker invalidationTracker, int i) {
        this.$r8$classId = i;
        this.f$0 = invalidationTracker;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.$r8$classId) {
            case 0:
                this.f$0.getClass();
                return Unit.INSTANCE;
            default:
                InvalidationTracker invalidationTracker = this.f$0;
                // Returns false only when n() is true and q() is false. For example, n false
                // returns true without calling q, and n true with q true also returns true.
                if (invalidationTracker.a.n()) {
                    if (!invalidationTracker.a.q()) {
                        return false;
                    }
                }
                return true;
        }
    }
}
