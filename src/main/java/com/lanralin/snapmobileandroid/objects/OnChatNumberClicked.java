/*
 * Single-method callback carrying the tapped NumberToChat row itself.
 */
package com.lanralin.snapmobileandroid.objects;

/**
 * A row of the SMS-line picker was tapped: the line to send from.
 */
public interface OnChatNumberClicked {
    void onChatNumberClicked(NumberToChat number);
}
