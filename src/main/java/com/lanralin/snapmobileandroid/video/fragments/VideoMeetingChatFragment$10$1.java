/*
 * An OnLastPictureLoaded callback with no members, which the private-chat observer passes to each
 * adapter it creates.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import com.lanralin.snapmobileandroid.objects.OnLastPictureLoaded;

class VideoMeetingChatFragment$10$1 implements OnLastPictureLoaded {
    public VideoMeetingChatFragment$10$1() {
    }
}
