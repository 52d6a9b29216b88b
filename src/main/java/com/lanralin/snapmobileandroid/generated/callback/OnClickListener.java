/*
 * Turns a View click into a call to onClicked on a Listener, passing the integer id fixed at
 * construction, so one listener can tell several click sources apart.
 */
package com.lanralin.snapmobileandroid.generated.callback;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public final class OnClickListener implements View.OnClickListener {
    public final ViewDataBinding listener;
    public final int listenerId;

    public interface Listener {
        void onClicked(int opPosition);
    }

    public OnClickListener(Listener listener, int listenerId) {
        // The Listener must also be a ViewDataBinding, or this cast fails.
        this.listener = (ViewDataBinding) listener;
        this.listenerId = listenerId;
    }

    @Override
    public final void onClick(View view) {
        ((Listener) listener).onClicked(listenerId);
    }
}
