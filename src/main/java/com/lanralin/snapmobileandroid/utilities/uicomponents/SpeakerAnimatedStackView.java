/*
 * Shows the attendees who are speaking as a stack of bubbles, newest at the top, each tagged with
 * its attendee id. updateSpeaker is the entry point. When an attendee stops speaking, it finds
 * their bubble by tag and passes it to removeBubble. A new speaker gets a bubble with a name,
 * initials and avatar, which reaches pushBubble once any avatar load finishes. pushBubble evicts
 * the oldest bubble when three are listed, shifts the rest down 44 dp and adds the new one, while
 * removeBubble slides the bubbles below a removed one up.
 */
package com.lanralin.snapmobileandroid.utilities.uicomponents;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;
import com.lanralin.snapmobileandroid.video.models.Attendee;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class SpeakerAnimatedStackView extends RelativeLayout {
    /**
     * Scales dp by densityDpi / 160, so 44 dp at 480 dpi is 132 px; callers truncate the result to
     * int.
     */
    public static float dpToPx(int input, Context context) {
        return(context.getResources().getDisplayMetrics().densityDpi / 160f) * input;
    }
    public static final int baseIndex = 0;

    public final LayoutInflater inflater;

    /**
     * Capitalises only the first character of the localized string, so 'you' becomes 'You'; the
     * literal 'you' is used when there is no context.
     */
    private String getYouString() {
        String you = "you";
        if(getContext() != null) {
            you = getContext().getString(R.string.you);
        }
        you = you.substring(0, 1).toUpperCase() + you.substring(1);
        return you;
    }

    /**
     * Newest bubble at index 0; removeBubble relies on this order to know which bubbles sit below
     * a removed one.
     */
    public final ArrayList<View> speakerViews = new ArrayList<>();

    public SpeakerAnimatedStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
    }

    public final void updateSpeaker(Attendee activeAttendee) {
            // The bubble to remove is found among the children by its attendee-id tag, not through
            // speakerViews.
            if(!activeAttendee.speaking) {
                Log.d("SpeakerAnimatedStackView", "Removing attendee " + activeAttendee.displayName + " from animated stack view");
                View viewToRemove = null;
                for(int i = 0; i < getChildCount(); i++) {
                    View v = getChildAt(i);
                    String tag = (String)v.getTag();
                    if(activeAttendee.attendeeId.equals(tag)) {
                        viewToRemove = v;
                        break;
                    }
                }
                // An attendee with no bubble gives null and an index of -1, and nothing further
                // happens.
                int indexOf = speakerViews.indexOf(viewToRemove);
                speakerViews.remove(viewToRemove);
                if(viewToRemove != null) {
                    removeBubble(viewToRemove, indexOf);
                }
                return;
            }

            // Matching by tag keeps one child per attendee: a repeated speaking update for an
            // attendee already shown returns without change.
            for(int i = 0; i < getChildCount(); i++) {
                View v = getChildAt(i);
                String tag = (String)v.getTag();
                if(tag.equals(activeAttendee.attendeeId)) {
                    //The attendee is already shown
                    return;
                }
            }

            Log.d("SpeakerAnimatedStackView", "Adding attendee " + activeAttendee.displayName + " to animated stack view");

            String attendeeId = activeAttendee.attendeeId;

            //Create the Speaker View (will contain the contact gravatar + a transparent view)
            View bubble = inflater.inflate(R.layout.video_meeting_active_speaker_bubble_layout, null);
            // Both tag loops above match against this value.
            bubble.setTag(attendeeId);

            String attendeeUser = activeAttendee.user;
            String attendeePhone = activeAttendee.phone;

            Contact attendeeContact = null;
            if(attendeeUser != null && !attendeeUser.equals("")) {
                //Check to see if it contains @
                if(attendeeUser.contains("@")) {
                    attendeeUser = attendeeUser.substring(0, attendeeUser.indexOf("@"));
                }
                attendeeContact = ContactUtility.findContact(attendeeUser);
            }

            if(attendeeContact == null && attendeePhone != null && !attendeePhone.equals("")) {
                // Non-digits are stripped and a 10-digit number gets a leading 1, so
                // '555-010-1234' becomes '15550101234'.
                String formattedPhone = (attendeePhone.equals("") || attendeePhone.length() == 0) ? "" : attendeePhone.replaceAll("\\D","");
                if(formattedPhone.length() == 10) {
                    formattedPhone = "1" + formattedPhone;
                }
                attendeeContact = ContactUtility.findContact(formattedPhone);
            }

            TextView speakerName = bubble.findViewById(R.id.text_message_body);
            String speakerUser = activeAttendee.user;
            // If the local part of the user name equals User.getExtension(), the bubble reads
            // 'You'; otherwise it shows the attendee's display name.
            if(speakerUser != null && speakerUser.contains("@")) {
                speakerUser = speakerUser.substring(0, speakerUser.indexOf("@"));
            }
            speakerName.setText(speakerUser != null && speakerUser.equals(User.getExtension()) ? getYouString() : activeAttendee.displayName);

            //Create the Speaker Initials
            String speakerInitials = "";
            if(attendeeContact != null && attendeeContact.getInitials(getContext()) != null) {
                speakerInitials = attendeeContact.getInitials(getContext());
            } else {
                // Without a contact, or when the contact's initials are null, the attendee's own
                // initials are used.
                speakerInitials = activeAttendee.initials;
            }

            TextView speakerInitialsTextView = bubble.findViewById(R.id.chat_image_initials);
            speakerInitialsTextView.setText(speakerInitials);

            //Create the Contact Gravatar
            CircleImageView speakerGravatar = bubble.findViewById(R.id.chat_gravatar);
            String gravatarURL = null;
            if(attendeeContact != null && attendeeContact.getGravitarURL() != null && !attendeeContact.getGravitarURL().equals("")) {
                gravatarURL = attendeeContact.getGravitarURL();
            } else {
                // A contact's non-empty avatar URL comes first. Otherwise the attendee's URL is
                // used, and if that is null or empty too the bubble is pushed at once with
                // initials on gray.
                gravatarURL = activeAttendee.gravatarUrl;
            }
            if(gravatarURL != null && !gravatarURL.equals("")) {
                Glide.with(this).load(gravatarURL)
                        .placeholder((R.color.grayInfoColor))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // The bubble is pushed only after the avatar request ends;
                                // returning false leaves Glide to apply the result to the target.
                                pushBubble(bubble);
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                speakerInitialsTextView.setVisibility(View.VISIBLE);
                                speakerGravatar.setImageResource(R.color.grayInfoColor);
                                pushBubble(bubble);
                                return false;
                            }
                        }).into(speakerGravatar);
                speakerInitialsTextView.setVisibility(View.INVISIBLE);
            } else {
                speakerInitialsTextView.setVisibility(View.VISIBLE);
                speakerGravatar.setImageResource(R.color.grayInfoColor);
                pushBubble(bubble);
            }
    }

    /**
     * Bubbles here have no timer; they leave only through updateSpeaker or eviction.
     */
    public final void pushBubble(View bubble) {
            //If there are 3 speaker bubbles on the stack and we get another, we need to make room for
            //the new one
            if(speakerViews.size() >= 3) {
                //push the last bubble view off
                int lastIndex = speakerViews.size() - 1;
                View finalView = speakerViews.get(lastIndex);
                speakerViews.remove(finalView);
                // With three bubbles lastIndex is 2, and after the removal the list holds two, so
                // removeBubble's loop from index 2 does not run and no bubble slides up.
                removeBubble(finalView, lastIndex);
            }

            //Add the new bubble to the top of the stack
            speakerViews.add(0, bubble);

            //Resize the container to fit all the bubbles
            RelativeLayout.LayoutParams params = (LayoutParams) getLayoutParams();

            float heightYAxis = speakerViews.size() * 44f;
            // The height counts the new bubble: three bubbles give 132 dp, which is 396 px at 480
            // dpi.
            params.height = (int) dpToPx((int) heightYAxis, this.getContext());
            setLayoutParams(params);

            //Shift the other views down
            for(int i = 0; i < getChildCount(); i++) {
                final View v = getChildAt(i);
                // Shifting before addView moves only the existing bubbles down 44 dp, so the new
                // child keeps the top position.
                v.setY(v.getY() + (int) dpToPx(44, this.getContext()));
            }

            addView(bubble);

            // Inflating with a null root leaves the bubble without layout params, so these are the
            // defaults addView created; they right-align the bubble with an 8 dp end margin.
            RelativeLayout.LayoutParams bufferParams = (RelativeLayout.LayoutParams) bubble.getLayoutParams();
            bufferParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            bufferParams.setMarginEnd((int) dpToPx(8, getContext()));
            bubble.setLayoutParams(bufferParams);

        requestLayout();
    }

    /**
     * indexOf must be the bubble's position in speakerViews from before it was removed, so that
     * the loop below starts at the bubble's old slot, which the next bubble now holds.
     */
    public final void removeBubble(final View removedBubble, int indexOf) {
        //Remove the bubble from the speaker views array
        speakerViews.remove(removedBubble);
        // The view is detached at once with no fade; only the bubbles that were below it animate.
        removeView(removedBubble);

                //Adjust the position of all the remaining bubbles beneath the removed bubble
                for(int i = indexOf; i < speakerViews.size(); i++) {
                    // With the removed bubble gone, indexOf now holds the bubble that was just
                    // below it; removing index 0 of three moves the former indices 1 and 2 up 44
                    // dp over 300 ms.
                    final View v = speakerViews.get(i);
                    v.animate().setDuration(300).yBy(-(int) dpToPx(44, this.getContext())).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // yBy has already moved the view up by 44 dp. The
                            // container height is recomputed once per moved bubble, using the list
                            // size after the removal.

                            //Change the height of the container
                            RelativeLayout.LayoutParams params = (LayoutParams) getLayoutParams();

                            float heightYAxis = speakerViews.size() * 44f;
                            params.height = (int) dpToPx((int) heightYAxis, getContext());
                            setLayoutParams(params);
                            requestLayout();
                        }
                    }).start();
                }
    }
}
