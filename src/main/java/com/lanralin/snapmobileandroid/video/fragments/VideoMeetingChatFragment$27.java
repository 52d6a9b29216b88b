/*
 * An OnLastPictureLoaded implementation with no members; it only supplies the callback type.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import com.lanralin.snapmobileandroid.objects.OnLastPictureLoaded;

class VideoMeetingChatFragment$27 implements OnLastPictureLoaded {
    public VideoMeetingChatFragment$27() {
    }
}
