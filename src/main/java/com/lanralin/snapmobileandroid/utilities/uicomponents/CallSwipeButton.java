/*
 * A swipe-to-answer call control built in code: a rounded track holding a centred label, a reject
 * icon at the start edge, an answer icon at the end edge and a round button that starts in the
 * middle. The constructor reads the styled attributes and adds the children; a touch listener on
 * the whole layout then drags the button with the finger, fading the label and rotating and
 * recolouring the button. On release the button's position decides the result: near the end the
 * listener gets true, near the start false, and in between the button slides back. The swiped flag
 * decides which of the enabled and disabled drawables the setters show at once.
 */
package com.lanralin.snapmobileandroid.utilities.uicomponents;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.objects.OnStateChangeListener;

public class CallSwipeButton extends RelativeLayout {

    public final Context context;
    public final RelativeLayout container;
    public final TextView label;
    public final ImageView button;
    public final ImageView answerIcon;
    public final ImageView rejectIcon;
    /**
     * The button shows enabledDrawable while swiped and disabledDrawable otherwise; both stay null
     * when attrs is null.
     */
    public Drawable enabledDrawable, disabledDrawable;
    /**
     * Exists only when attrs is non-null and the extra-layout attribute is true, so users
     * null-check it or test extraLayoutEnabled first.
     */
    public LinearLayout extraLayout;

    public OnStateChangeListener onStateChangeListener;

    /**
     * True from the start only when the initial-state attribute is 0. It is set true again when a
     * release near either edge is accepted, and the drawable setters read it.
     */
    public boolean swiped;
    /**
     * When false, a release near either edge neither sets swiped nor calls the listener, and the
     * button stays where it was dropped.
     */
    public boolean swipeEnabled;
    public boolean extraLayoutEnabled;
    public float swipeOffset;

    public CallSwipeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        extraLayoutEnabled = false;
        this.context = context;
        swipeEnabled = true;
        container = new RelativeLayout(context);
        // The same params object is reused for the extra layout below, so both fill the width and
        // are centred.
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        containerParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        addView(container, containerParams);

        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        container.addView(label, textViewParams);
        button = new ImageView(context);
        answerIcon = new ImageView(context);
        rejectIcon = new ImageView(context);

        // The integer arguments to the getters below are positions in the CallSwipeButton
        // styleable array.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CallSwipeButton, -1, -1);

        // getDimension returns pixels; an absent attribute returns the WRAP_CONTENT default of -2,
        // which survives the cast. These sizes apply to both icons and the centre button.
        int width = (int) attributes.getDimension(5, LayoutParams.WRAP_CONTENT);
        int height = (int) attributes.getDimension(4, LayoutParams.WRAP_CONTENT);
        LayoutParams answerCallParams = new LayoutParams(width, height);
        answerCallParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
        answerCallParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        //answerCallPadding params
        float iconPaddingLeft = attributes.getDimension(6, 0);
        float iconPaddingTop = attributes.getDimension(8, 0);
        float iconPaddingRight = attributes.getDimension(7, 0);
        float iconPaddingBottom = attributes.getDimension(1, 0);


        // The reject icon sits at the start edge, the side where a release reports false.
        Drawable d1 = ContextCompat.getDrawable(context, R.drawable.ic_reject_call_white);
        rejectIcon.setPadding((int) iconPaddingLeft, (int) iconPaddingTop, (int) iconPaddingRight, (int) iconPaddingBottom);
        rejectIcon.setImageDrawable(d1);
        Drawable answerCallBackgroundDrawable = ContextCompat.getDrawable(context, R.drawable.swipe_shape_reject_background);
        if (null != answerCallBackgroundDrawable) {
            answerCallBackgroundDrawable.setAlpha(61); //0.24*255 (opcacity 24%)
        }
        rejectIcon.setBackground(answerCallBackgroundDrawable);
        rejectIcon.setImageAlpha(61);
        addView(rejectIcon, answerCallParams);


        //Add answer image in layout
        //Create button LayoutParams
        LayoutParams rejectCallParams = new LayoutParams(width, height);
        // The answer icon sits at the end edge, the side where a release reports true.
        rejectCallParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        rejectCallParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        Drawable d2 = ContextCompat.getDrawable(context, R.drawable.ic_answer_call_white);
        answerIcon.setImageDrawable(d2);
        answerIcon.setPadding((int) iconPaddingLeft, (int) iconPaddingTop, (int) iconPaddingRight, (int) iconPaddingBottom);

        Drawable rejectCallBackgroundDrawable = ContextCompat.getDrawable(context, R.drawable.swipe_shape_answer_background);
        if (null != rejectCallBackgroundDrawable) {
            rejectCallBackgroundDrawable.setAlpha(61); //0.24*255 (opcacity 24%)
        }
        answerIcon.setBackground(rejectCallBackgroundDrawable);
        answerIcon.setImageAlpha(61);
        addView(answerIcon, rejectCallParams);

        // Without attrs this block is skipped: the track gets no background, the label stays empty
        // and the centre button is never added.
        if (null != attrs) {
            extraLayoutEnabled = attributes.getBoolean(10, false);
            Drawable buttonDrawable = attributes.getDrawable(9);
            Drawable containerDrawable = attributes.getDrawable(14);

            // Alpha 20 of 255 leaves the track at about 8% opacity, for both the attribute
            // drawable and the default shape.
            if (null != containerDrawable) {
                containerDrawable.setAlpha(20);
                container.setBackground(containerDrawable);
            } else {

                Drawable containerDrawable1 = ContextCompat.getDrawable(context, R.drawable.swipe_shape_rounded);

                if (null != containerDrawable1) {
                    containerDrawable1.setAlpha(20);
                }
                container.setBackground(containerDrawable1);

            }

            // Falls back to the same drawable the centre button's background reads below. The
            // layout starts hidden, and because it is added after the label it draws over the
            // label once shown.
            if (extraLayoutEnabled) {
                extraLayout = new LinearLayout(context);
                if (buttonDrawable != null) {
                    extraLayout.setBackground(buttonDrawable);
                } else {
                    extraLayout.setBackground(attributes.getDrawable(0));
                }
                extraLayout.setGravity(Gravity.START);
                extraLayout.setVisibility(View.GONE);
                container.addView(extraLayout, containerParams);
            }

            label.setText(attributes.getText(13));
            label.setTextColor(attributes.getColor(16, Color.WHITE));

            float textSizeInSp = attributes.getDimension(19, 0.0f);

            // getDimension gives pixels but setTextSize(float) takes sp, so 36 px at scaled
            // density 3 becomes 12 sp. An absent attribute gives 0 and falls back to 12 sp.
            float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity; // Get the screen scaled density
            textSizeInSp /= scaledDensity; // Convert to scaled pixels (SP)
            if (textSizeInSp != 0) {
                label.setTextSize(textSizeInSp);
            } else {
                label.setTextSize(12);
            }

            disabledDrawable = attributes.getDrawable(2);
            enabledDrawable = attributes.getDrawable(3);

            //textview padding params
            float textViewPaddingLeft = attributes.getDimension(17, 0);
            float textViewPaddingTop = attributes.getDimension(20, 0);
            float textViewPaddingRight = attributes.getDimension(18, 0);
            float textViewPaddingBottom = attributes.getDimension(15, 0);

            //center button layoutparams
            switch (attributes.getInt(12, 1)) {
                case 0:
                    LayoutParams buttonLayoutParams = new LayoutParams(width, height);
                    buttonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                    buttonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);


                    button.setImageDrawable(enabledDrawable);
                    button.setOutlineProvider(new CallSwipeButton$1());
                    button.setElevation(20 * context.getResources().getDisplayMetrics().density);
                    addView(button, buttonLayoutParams);
                    swiped = true;

                    break;
                default:
                    //Create button LayoutParams
                    LayoutParams buttonLayoutParams1 = new LayoutParams(width, height);
                    buttonLayoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                    buttonLayoutParams1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    button.setImageDrawable(disabledDrawable);
                    button.setOutlineProvider(new CallSwipeButton$2());
                    button.setElevation(20 * context.getResources().getDisplayMetrics().density);
                    addView(button, buttonLayoutParams1);
                    swiped = false;
                    break;
            }


            //set textview padding params
            label.setPadding((int) textViewPaddingLeft, (int) textViewPaddingTop, (int) textViewPaddingRight, (int) textViewPaddingBottom);


            // Each swipe move replaces this background with a freshly tinted default button shape.
            Drawable buttonBackgroundDrawable = attributes.getDrawable(0);
            if (buttonBackgroundDrawable != null) {
                button.setBackground(buttonBackgroundDrawable);
            } else {
                button.setBackground(ContextCompat.getDrawable(context, R.drawable.swipe_shape_button));
            }

            button.setPadding((int) iconPaddingLeft, (int) iconPaddingTop, (int) iconPaddingRight, (int) iconPaddingBottom);
            swipeEnabled = attributes.getBoolean(11, true);
            attributes.recycle();
        }

        // The listener is attached to the whole layout, so event coordinates are relative to this
        // view, which is also the button's parent.
        setOnTouchListener(getButtonTouchListener());
    }

    /**
     * Sends any background to the track container instead of the outer layout.
     */
    @Override
    public void setBackground(Drawable background) {
        container.setBackground(background);
    }

    /**
     * Always stored, but shown at once only while unswiped.
     */
    public void setDisabledDrawable(Drawable disabledDrawable) {
        this.disabledDrawable = disabledDrawable;
        if (!swiped) {
            button.setImageDrawable(disabledDrawable);
        }
    }

    public void setHangupDrawableForCallQueueStatus(Drawable drawable) {
        if (rejectIcon != null && drawable != null) {
            rejectIcon.setImageDrawable(drawable);
        }
    }

    /**
     * Always stored, but shown at once only while swiped.
     */
    public void setEnabledDrawable(Drawable enabledDrawable) {
        this.enabledDrawable = enabledDrawable;
        if (swiped) {
            button.setImageDrawable(enabledDrawable);
        }
    }


    /**
     * Zero while the finger is right of the layout's centre, rising linearly to 165 degrees at x =
     * 0. With width 400 and x = 100, r / d = 100 / 200, so the angle is 82.5.
     */
    public static void rotateButton(CallSwipeButton button, MotionEvent event) {
        float angle;
        if (event.getX() >= button.getWidth() / 2.0) {
            angle = 0;
        } else {
            float r = button.getWidth() / 2.0f - event.getX();
            float d = button.getWidth() / 2.0f;
            float percentage = r / d;
            angle = 165 * percentage;
        }

        button.button.setRotation(angle);
    }

    public static void updateBackgroundOnSwipe(CallSwipeButton button, MotionEvent event) {
        button.setBackgroundDrawableOnSwipe(event);
    }

    public static void updateTintOnSwipe(CallSwipeButton button, MotionEvent event) {
        button.setButtonTintOnSwipe(event);
    }

    /**
     * Width tracks the button as its x plus a third of its width (integer division), and height
     * matches the label: x = 150 and a button 90 wide give 180. It assumes extraLayout exists
     * whenever extraLayoutEnabled is true, as the constructor arranges.
     */
    public static void showExtraLayout(CallSwipeButton button) {

        if (button.extraLayoutEnabled) {
            button.extraLayout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (button.button.getX() + button.button.getWidth() / 3), button.label.getHeight());
            button.extraLayout.setLayoutParams(params);
        }

    }


    private OnTouchListener getButtonTouchListener() {
        return new OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    // Declines a touch that starts to the right of the button's right edge;
                    // touches on or left of the button are claimed.
                    case MotionEvent.ACTION_DOWN:
                        if (event.getX() > button.getX() + button.getWidth()) {
                            return false;
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:

                        if (swipeOffset == 0) {
                            swipeOffset = button.getX();
                        }
                        // Moves only while the whole button fits, centring it under the finger,
                        // and fades the label as the right edge advances. With width 400, button
                        // 80 and the finger at 200: x = 160, right edge 240, alpha 1 - 240 * 1.3 /
                        // 400 = 0.22.
                        if (event.getX() > button.getWidth() / 2 && (event.getX() + button.getWidth() / 2 < getWidth())) {

                            button.setX(event.getX() - button.getWidth() / 2);
                            label.setAlpha(1 - (button.getX() + button.getWidth()) * 1.3f / getWidth());
                            showExtraLayout(CallSwipeButton.this);
                            updateBackgroundOnSwipe(CallSwipeButton.this, event);
                            updateTintOnSwipe(CallSwipeButton.this, event);
                            rotateButton(CallSwipeButton.this, event);
                        }


                        // When the finger passes the end but the button's centre is still inside,
                        // the button is pinned flush to the end edge.
                        if (((event.getX() + button.getWidth() / 2 > getWidth())) && (button.getX() + button.getWidth() / 2 < getWidth())) {
                            button.setX(getWidth() - button.getWidth());
                            updateBackgroundOnSwipe(CallSwipeButton.this, event);
                            updateTintOnSwipe(CallSwipeButton.this, event);
                            rotateButton(CallSwipeButton.this, event);
                        }
                        // Left of half a button width, the button is pinned at x = 0 without
                        // recolouring or rotating.
                        if (event.getX() < button.getWidth() / 2) {
                            button.setX(0);
                            return true;
                        }
                        return true;

                    case MotionEvent.ACTION_UP:
                        // The result is decided by the button, not the finger. With width 400, a
                        // right edge past 360 reports true, an x below 40 reports false, and
                        // anything between slides back.
                        if ((button.getX() + button.getWidth()) > getWidth() * 0.9) {
                            if (swipeEnabled) {
                                swiped = true;
                                if (onStateChangeListener != null) {
                                    onStateChangeListener.onStateChange(true);
                                }
                            }
                        } else if (button.getX() >= getWidth() * 0.1) {
                            // Slides the button's x to half the layout width over 200 ms while the
                            // label returns to full opacity. Only the position animator's duration
                            // is set, so the label animator keeps the default.
                            final ValueAnimator animator = ValueAnimator.ofFloat(button.getX(), getWidth() / 2);
                            animator.setInterpolator(new AccelerateDecelerateInterpolator());
                            animator.addUpdateListener(new CallSwipeButton$4(CallSwipeButton.this, animator));
                            animator.addListener(new CallSwipeButton$5(CallSwipeButton.this));

                            ObjectAnimator alpha = ObjectAnimator.ofFloat(label, "alpha", 1f);

                            animator.setDuration(200);
                            AnimatorSet animatorSet = new AnimatorSet();
                            animatorSet.playTogether(alpha, animator);
                            animatorSet.start();

                        } else {
                            if (swipeEnabled) {
                                swiped = true;
                                if (onStateChangeListener != null) {
                                    onStateChangeListener.onStateChange(false);
                                }
                            }
                        }
                        return true;


                    // Other actions, such as cancel, return false and leave the button in place.
                    default:
                        return false;

                }
            }
        };
    }

    /**
     * Fetches a fresh default button shape on each call and tints it by which side of the layout
     * centre the finger is on: white exactly on it, red to the left, green to the right.
     */
    private void setBackgroundDrawableOnSwipe(MotionEvent event) {
        Drawable backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.swipe_shape_button);
        if (backgroundDrawable != null) {
            if (event.getX() == getWidth() / 2.0) {
                backgroundDrawable.setTint(getResources().getColor(R.color.white));

            } else if (event.getX() < getWidth() / 2.0) {
                backgroundDrawable.setTint(getResources().getColor(R.color.red_call_button));
            } else {
                backgroundDrawable.setTint(getResources().getColor(R.color.green_call_button));

            }
            button.setBackground(backgroundDrawable);
        }
    }

    /**
     * Tints the currently shown drawable grey using the 0-to-1 float form of Color.rgb, with a
     * level that grows with the finger's distance from the centre. Width 400 and x = 300 give 0.5,
     * either edge gives 1 (white), and exactly the centre uses the black resource.
     */
    private void setButtonTintOnSwipe(MotionEvent event) {
        if (button != null) {
            int redColor;
            Drawable tempDrawable = button.getDrawable();
            if (tempDrawable != null) {
                if (event.getX() == getWidth() / 2.0) {
                    redColor = getResources().getColor(R.color.black);
                } else if (event.getX() < getWidth() / 2.0) {

                    float r = (float) ((getWidth() / 2.0 - event.getX())/(getWidth() / 2.0));
                    redColor = Color.rgb(r,r,r);
                } else {
                   float r1 = (float) ((event.getX() - (getWidth() / 2.0))/(getWidth() / 2.0));
                    redColor = Color.rgb(r1,r1,r1);

                }
                tempDrawable.setTint(redColor);

                button.setImageDrawable(tempDrawable);
            }
        }
    }

    /**
     * Only one listener is kept; a later call replaces it.
     */
    public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
        this.onStateChangeListener = onStateChangeListener;
    }
}
