/*
 * No-argument callback; the owning screen decides how adding participants proceeds.
 */
package com.lanralin.snapmobileandroid.objects;

/**
 * Handed to the view-participants sheet so its "add participants" action can reach the screen that
 * owns the conversation or meeting.
 */
public interface OnAddParticipantsClicked {
    void onAddParticipantsClicked();
}
