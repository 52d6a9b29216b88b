/*
 * Process-wide SIP registration flags, read and written under the instance's lock so every thread
 * sees consistent values.
 */
package com.lanralin.snapmobileandroid.objects;

/**
 * The SIP registration state as the app last saw it: registered, or waiting for a re-register.
 */
public class Registration {
    private static final Registration instance = new Registration();
    private boolean registered;
    private boolean reconnecting;

    public static Registration getInstance() {
        return instance;
    }

    public synchronized void setRegistered(boolean registered) {
        this.registered = registered;
        // A successful registration ends any reconnect. Setting false leaves reconnecting as it
        // was, so callers mark a reconnect separately.
        if (registered) reconnecting = false;
    }

    public synchronized void setReconnecting(boolean reconnecting) {
        this.reconnecting = reconnecting;
    }

    public synchronized boolean isRegistered() {
        return registered;
    }

    public synchronized boolean isReconnecting() {
        return reconnecting;
    }
}
