/*
 * Single-method callback; the int is passed on exactly as Telecom reports it.
 */
package com.lanralin.snapmobileandroid.objects;

/**
 * Told by {@link MyConnection} when Telecom reports a new audio route (a CallAudioState.ROUTE_*
 * value).
 */
public interface OnCallAudioRouteChanged {
    void onCallAudioRouteChanged(int route);
}
