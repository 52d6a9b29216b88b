package executor;

import androidx.arch.core.executor.ArchTaskExecutor;

import java.util.concurrent.Executor;

/**
 * Picks at construction whether runnables are handed to the arch task executor or run on the
 * caller's thread.
 */
public final class TaskExecutor implements Executor {
    public final int mode;

    public TaskExecutor(int i) {
        mode = i;
    }

    // mode 0 hands the runnable to the arch task executor, any other mode runs it in place
    @Override
    public final void execute(Runnable runnable) {
        switch (mode) {
            case 0:
                ArchTaskExecutor.getInstance().executeOnDiskIO(runnable);
                return;
            // Any mode other than 0 runs the runnable synchronously, before execute returns.
            default:
                runnable.run();
                return;
        }
    }
}
