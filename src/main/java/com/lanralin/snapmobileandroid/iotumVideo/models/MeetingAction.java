/*
 * Tells launchMeeting which action to log. Both actions open the same link.
 */
package com.lanralin.snapmobileandroid.iotumVideo.models;

/**
 * Whether the premium-video portal is opened to start (host) or join a meeting.
 */
public enum MeetingAction {
    START, JOIN
}
