/*
 * Turns each incoming chat message into a bubble view and stacks the bubbles newest first inside
 * this RelativeLayout. addMessage inflates a bubble and fills in the text. It resolves the sender
 * to a Contact by user name, or else by phone number, and sets the initials and avatar. It hands
 * the bubble to pushBubble either at once or from the Glide callbacks after the avatar load
 * finishes. pushBubble keeps messageViews ordered newest first, fades out the oldest entry when a
 * fourth arrives, and schedules each bubble's own timed fade-out. The container height follows the
 * list size at 44 dp per bubble.
 */
package com.lanralin.snapmobileandroid.utilities.uicomponents;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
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
import com.lanralin.snapmobileandroid.objects.ConversationMessage;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Message Animated Stack View
 *
 * Shows up to three incoming message bubbles, each with the sender's gravatar or initials.
 * A bubble fades out after four seconds.
 */

public class MessageAnimatedStackView extends RelativeLayout {

    public static final int baseIndex = 0;
    public final LayoutInflater inflater;
    /**
     * Newest bubble at index 0 and oldest last. An entry leaves this list when its fade-out
     * starts, before its view is detached, so the list can be shorter than getChildCount() while a
     * fade runs.
     */
    public final ArrayList<View> messageViews = new ArrayList<>();

    public MessageAnimatedStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
    }

    /**
     * The phone number is tried only when the user name finds no contact. Without a contact the
     * bubble shows empty initials on a gray circle.
     */
    public final void addMessage(ConversationMessage message) {
        //Create the Message View (will contain the contact gravatar + a message bubble)
        View bubble = inflater.inflate(R.layout.video_meeting_incoming_message_bubble_layout, null);

        //Initialize the Custom Dimensions for the View
        TextView messageBody = (TextView) bubble.findViewById(R.id.text_message_body);
        messageBody.setText(message.text);

        String messageUserName = message.userName;
        String messagePhone = message.phone;
        Contact messageContact = null;

        if(messageUserName != null && !messageUserName.equals("")) {
            //Check to see if it contains @
            if(messageUserName.contains("@")) {
                // Only the part before the first '@' is used as the lookup key, so 'ext101@host'
                // is searched as 'ext101'.
                messageUserName = messageUserName.substring(0, messageUserName.indexOf("@"));
            }
            messageContact = ContactUtility.findContact(messageUserName);
        }

        if(messageContact == null && messagePhone != null && !messagePhone.equals("")) {
            // Non-digits are stripped, and a 10-digit result gets a leading 1: '(555) 010-1234'
            // becomes '5550101234' and then '15550101234'. Other lengths are looked up as
            // stripped.
            String formattedPhone = (messagePhone.equals("") || messagePhone.length() == 0) ? "" : messagePhone.replaceAll("\\D","");
            if(formattedPhone.length() == 10) {
                formattedPhone = "1" + formattedPhone;
            }
            messageContact = ContactUtility.findContact(formattedPhone);
        }

        //Create the Message Initials
        String messageInitials = "";
        if(messageContact != null && messageContact.getInitials(getContext()) != null) {
            messageInitials = messageContact.getInitials(getContext());
        }

        TextView speakerInitials = bubble.findViewById(R.id.chat_image_initials);
        speakerInitials.setText(messageInitials);

        //Create the Contact Gravatar
        CircleImageView speakerGravatar = bubble.findViewById(R.id.chat_gravatar);
        if(messageContact != null && messageContact.getGravitarURL() != null && !messageContact.getGravitarURL().equals("")) {
            // The bubble enters the stack only after the avatar request finishes. Both callbacks
            // return false, which lets Glide go on to apply the image or its failure state to the
            // target itself.
            Glide.with(this).load(messageContact.getGravitarURL())
                    .placeholder((R.color.grayInfoColor))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            pushBubble(bubble);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            speakerInitials.setVisibility(View.VISIBLE);
                            speakerGravatar.setImageResource(R.color.grayInfoColor);
                            pushBubble(bubble);
                            return false;
                        }
                    }).into(speakerGravatar);
            // Initials stay hidden while the avatar loads and are shown again only if the load
            // fails.
            speakerInitials.setVisibility(View.INVISIBLE);
        } else {
            speakerInitials.setVisibility(View.VISIBLE);
            speakerGravatar.setImageResource(R.color.grayInfoColor);
            pushBubble(bubble);
        }

    }

    /**
     * The Handler created below binds to the calling thread's Looper, so this must run on a thread
     * that has one, such as the UI thread.
     */
    public final void pushBubble(View bubble) {
        //If there are 3 message bubbles on the stack and we get another, we need to make room for
        //the new one
        if(messageViews.size() >= 3) {
            //push the last bubble view off
            final View finalFinalView = messageViews.get(messageViews.size() - 1);
            // The evicted view leaves the list at once, so the height computed further down
            // already leaves it out, but it stays attached until its 400 ms fade ends.
            messageViews.remove(finalFinalView);

            finalFinalView.animate().setDuration(400).alpha(0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    //Remove bubble
                    messageViews.remove(finalFinalView);
                    removeView(finalFinalView);

                    //Resize the container to fit the remaining bubbles
                    RelativeLayout.LayoutParams params = (LayoutParams) getLayoutParams();

                    // Height is 44 dp per remaining bubble scaled by densityDpi / 160; for
                    // example, two bubbles at 480 dpi give 88 * 3 = 264 px.
                    float heightYAxis = messageViews.size() * 44f;
                    float density = getContext().getResources().getDisplayMetrics().densityDpi;
                    float densityFactor = density / DisplayMetrics.DENSITY_DEFAULT;
                    params.height = (int) (heightYAxis * densityFactor);
                    setLayoutParams(params);

                    requestLayout();

                }
            }).start();

        }

        // Inserting at the front keeps the oldest bubble at the last index, which is the one
        // evicted above.
        messageViews.add(0, bubble);

        //Remove the view if it's been on the screen for more than 4 seconds
        final Handler handler = new Handler();
        // Each bubble gets its own 4 s timer. The contains check skips a bubble already evicted by
        // a newer message, so no view is faded twice.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(messageViews.contains(bubble)) {
                    messageViews.remove(bubble);
                    bubble.animate().setDuration(400).alpha(0f).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                            //Remove bubble
                            messageViews.remove(bubble);
                            removeView(bubble);

                            //Resize the container to fit the remaining bubbles
                            RelativeLayout.LayoutParams params = (LayoutParams) getLayoutParams();

                            float heightYAxis = messageViews.size() * 44f;
                            float density = getContext().getResources().getDisplayMetrics().densityDpi;
                            float densityFactor = density / DisplayMetrics.DENSITY_DEFAULT;
                            params.height = (int) (heightYAxis * densityFactor);
                            setLayoutParams(params);

                            requestLayout();

                        }
                    }).start();
                }

            }
        }, 4000);

        //Resize the container to fit all the bubbles
        RelativeLayout.LayoutParams params = (LayoutParams) getLayoutParams();

        // This height counts the new bubble; three bubbles at 320 dpi give 132 * 2 = 264 px.
        float heightYAxis = messageViews.size() * 44f;
        float density = getContext().getResources().getDisplayMetrics().densityDpi;
        float densityFactor = density / DisplayMetrics.DENSITY_DEFAULT;
        params.height = (int) (heightYAxis * densityFactor);
        setLayoutParams(params);

        //Animate the other views so that they all move down
        for(int i = 0; i < getChildCount(); i++) {
            final View v = getChildAt(i);
            // Only older bubbles are children here, because the new one is attached only when its
            // 200 ms fade-in ends; each is moved down by the new bubble's height over 300 ms.
            v.animate().setDuration(300).yBy(bubble.getHeight()).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    v.setY(v.getY() + bubble.getHeight());
                }
            }).start();
        }

        //Animate the new bubble coming in and add it
        bubble.animate().setDuration(200).alpha(1f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                addView(bubble, 0);
            }
        }).start();

        requestLayout();
    }

}
