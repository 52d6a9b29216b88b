/*
 * Ties a menu provider to a lifecycle through a MenuHostHelper. The up-to event for the given
 * state adds the provider to host.b and runs host.a. ON_DESTROY hands the provider to host.c. The
 * down-from event removes the provider from host.b and runs host.a again.
 */
package app.compat;

import androidx.core.view.MenuHostHelper;
import androidx.core.view.MenuProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class MenuHostLifecycleObserver implements LifecycleEventObserver {
    public final MenuHostHelper host;
    public final Lifecycle.State state;
    public final MenuProvider provider;
    public MenuHostLifecycleObserver(MenuHostHelper host, Lifecycle.State state, MenuProvider provider) { this.host = host; this.state = state; this.provider = provider; }
    @Override
    public final void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        if (event == Lifecycle.Event.upTo(state)) {
            host.b.add(provider);
            host.a.run();
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            host.c(provider);
        } else if (event == Lifecycle.Event.downFrom(state)) {
            host.b.remove(provider);
            host.a.run();
        }
    }
}
