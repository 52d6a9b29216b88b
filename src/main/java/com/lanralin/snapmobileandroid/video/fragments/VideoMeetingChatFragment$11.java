/*
 * Orders two strings by String.compareTo; a non-String argument throws ClassCastException.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import java.util.Comparator;

class VideoMeetingChatFragment$11 implements Comparator {

    @Override
    public final int compare(Object first, Object second) {
        return ((String)first).compareTo((String)second);
    }

    public VideoMeetingChatFragment$11() {
    }
}
