/*
 * Lists the request kinds for the video service, of which there is only the room details request.
 */
package com.lanralin.snapmobileandroid.iotumVideo.models;

/**
 * Requests made to the premium-video service.
 */
public enum IOTUMRequestType {
    MY_ROOM_DETAILS
}
