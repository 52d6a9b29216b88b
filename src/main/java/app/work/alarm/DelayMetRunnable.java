/*
 * Picks one of two static DelayMetCommandHandler calls by action: 0 calls a(handler) and any other
 * value calls b(handler). A single class can therefore post either step for the same handler.
 */
package app.work.alarm;

import androidx.work.impl.background.systemalarm.DelayMetCommandHandler;

public final class DelayMetRunnable implements Runnable {
    public final int action;
    public final DelayMetCommandHandler handler;
    public DelayMetRunnable(DelayMetCommandHandler handler, int action) { this.action = action; this.handler = handler; }
    @Override
    public final void run() {
        switch (action) {
            case 0:
                DelayMetCommandHandler.a(handler);
                return;
            default:
                DelayMetCommandHandler.b(handler);
                return;
        }
    }
}
