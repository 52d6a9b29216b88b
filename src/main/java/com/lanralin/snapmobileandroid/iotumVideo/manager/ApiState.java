/*
 * Defines the four request stages that results report to their observers.
 */
package com.lanralin.snapmobileandroid.iotumVideo.manager;

/**
 * Stage of a request as its observers see it. Observers switch on the ordinal, so the order is
 * fixed: LOADING 0, SUCCESS 1, ERROR 2, NETWORK_RESPONSE 3.
 */
public enum ApiState {
    LOADING, SUCCESS, ERROR, NETWORK_RESPONSE
}
