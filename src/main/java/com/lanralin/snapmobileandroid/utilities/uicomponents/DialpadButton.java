/*
 * Builds one dialpad key from XML attributes and turns presses into dialing actions. The
 * constructor picks a layout from a type attribute and a full-size flag, fills in labels and
 * scaled images, makes the inflated children non-clickable, and installs one DialKeyListener for
 * clicks and touches, plus long clicks on the '0' key. A click stops any DTMF the core is playing,
 * sends the key's digit as DTMF to a call when the call screen allows it, appends the digit to the
 * shared address field, may open a debug-log popup, refreshes dialer suggestions and queues a
 * local key tone. The address field and tone executor are static and shared by every button, so
 * setAddressWidget must run before digits can reach the field.
 */
package com.lanralin.snapmobileandroid.utilities.uicomponents;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.DialerBottomSheetFragment;
import com.lanralin.snapmobileandroid.utilities.HapticEngine;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.call.CallActivity;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.settings.LinphonePreferences;
import org.linphone.utils.LinphoneUtils;
import org.linphone.views.AddressText;

public class DialpadButton extends RelativeLayout {
    /**
     * Single worker thread shared by all buttons: key tones are generated off the UI thread and
     * play one after another in the order they were submitted.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Address field shared by every button; while it is null, clicks still send DTMF but append
     * nothing and skip the popup and suggestion steps.
     */
    public static AddressText addressWidget;
    /**
     * Key label; its first character is the digit the listener sends, so each button needs a
     * non-empty text attribute or the listener constructor throws.
     */
    public final String text;
    public RelativeLayout contentLayout = null;
    /**
     * Created on the executor thread and set back to null after each tone, so each press builds a
     * new generator at the current notification volume.
     */
    public ToneGenerator toneGenerator;

    public DialpadButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by index into the DialpadButton styleable; the TypedArray is
        // recycled at the end of the constructor.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DialpadButton);

        // Values 0 to 3 select a layout branch below; any other value leaves contentLayout null,
        // and the child loop after the branches then throws.
        int buttonType = a.getInt(1, 0);
        text = a.getString(6);
        String subtext = a.getString(7);
        String additional_text = a.getString(0);
        Drawable numeric_image = a.getDrawable(2);
        // Defaults to 0, and a zero scale gives a zero-sized bitmap, which
        // Bitmap.createScaledBitmap rejects, so any button that scales an image needs a positive
        // ratio.
        float numeric_image_ratio = a.getFloat(3, 0.0f);
        Drawable image = a.getDrawable(4);
        // True, the default, chooses the dialpad_ layouts; false chooses the dialer_ layouts.
        boolean fullSize = a.getBoolean(5, true);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        RelativeLayout root_layout = null;

        if (buttonType == 0) { // DigitAdditionalComponent
            // Generate layout via inflation
            if (fullSize) {
                // With attachToRoot true the inflater returns this view itself, so root_layout and
                // contentLayout are the button, and the lookups below search its newly added
                // children.
                root_layout = (RelativeLayout) inflater.inflate(R.layout.dialpad_button_digit_additional, this, true);
                contentLayout = root_layout;
            } else {
                root_layout = (RelativeLayout) inflater.inflate(R.layout.dialer_button_digit_additional, this, true);
                contentLayout = root_layout;
            }

            // Set up button label
            TextView button_text_large = (TextView) root_layout.findViewById(R.id.dialpad_button_text_large);
            TextView button_text_small = (TextView) root_layout.findViewById(R.id.dialpad_button_text_small);
            TextView button_text_additional = (TextView) root_layout.findViewById(R.id.dialpad_button_text_additional);

            button_text_large.setText(text);
            button_text_small.setText(subtext);
            // Without an additional-text attribute the view keeps whatever text its layout gives
            // it.
            if (additional_text != null) {
                button_text_additional.setText(additional_text);
            }
        } else if (buttonType == 1) { // OnlyTextComponent
            // Generate layout via inflation
            if (fullSize) {
                // Generate layout via inflation
                root_layout = (RelativeLayout) inflater.inflate(R.layout.dialpad_button_text, this, true);
                contentLayout = root_layout;
            } else {
                // Generate layout via inflation
                root_layout = (RelativeLayout) inflater.inflate(R.layout.dialer_button_text, this, true);
                contentLayout = root_layout;
            }

            // Set up button label
            TextView button_text_large = (TextView) root_layout.findViewById(R.id.dialpad_button_text_large);
            button_text_large.setVisibility(VISIBLE);
            button_text_large.setText(text);

            if (numeric_image != null) {
                // Create scaled bitmap
                Bitmap original_bitmap = ((BitmapDrawable) numeric_image).getBitmap();

                // Both sizes come from the intrinsic height times the ratio: a 48-pixel-high image
                // with ratio 0.5 becomes a 24 by 24 bitmap.
                int height_scaled = (int) (numeric_image.getIntrinsicHeight() * numeric_image_ratio);
                int width_scaled = (int) (numeric_image.getIntrinsicHeight() * numeric_image_ratio);
                Bitmap scaled_bitmap = Bitmap.createScaledBitmap(original_bitmap, width_scaled, height_scaled, true);

                Drawable new_image = new BitmapDrawable(this.getResources(), scaled_bitmap);

                // Apply scaled image to TextView
                button_text_large.setCompoundDrawablesWithIntrinsicBounds(new_image, null, null, null);
            }
        } else if (buttonType == 2) { // OnlyImageComponent
            // Generate layout via inflation

            if (fullSize) {
                // Generate layout via inflation
                root_layout = (RelativeLayout) inflater.inflate(R.layout.dialpad_button_image, this, true);
                contentLayout = root_layout;
            } else {
                // Generate layout via inflation
                root_layout = (RelativeLayout) inflater.inflate(R.layout.dialer_button_image, this, true);
                contentLayout = root_layout;
            }

            // A non-empty additional text replaces the image with a text label; otherwise the
            // image attribute must be set, because it is cast and scaled without a null check.
            if (additional_text != null && additional_text.length() > 0) {
                TextView button_text_large = (TextView) root_layout.findViewById(R.id.dialpad_button_text_large);
                ImageView button_image = (ImageView) root_layout.findViewById(R.id.dialpad_button_image);

                button_text_large.setText(additional_text);
                button_text_large.setVisibility(VISIBLE);
                button_image.setVisibility(GONE);
            } else {
                // Gather views from layout XML
                ImageView button_image = (ImageView) root_layout.findViewById(R.id.dialpad_button_image);

                // Create scaled bitmap
                Bitmap original_bitmap = ((BitmapDrawable) image).getBitmap();

                int height_scaled = (int) (image.getIntrinsicHeight() * numeric_image_ratio);
                int width_scaled = (int) (image.getIntrinsicHeight() * numeric_image_ratio);
                Bitmap scaled_bitmap = Bitmap.createScaledBitmap(original_bitmap, width_scaled, height_scaled, true);

                Drawable new_image = new BitmapDrawable(this.getResources(), scaled_bitmap);

                // Set image of ImageView
                button_image.setImageDrawable(new_image);
                button_image.setVisibility(VISIBLE);
            }
        } else if (buttonType == 3) { // TextAndImageComponent
            // Generate layout via inflation

            if (fullSize) {
                // Generate layout via inflation
                root_layout = (RelativeLayout) inflater.inflate(R.layout.dialpad_button_text, this, true);
                contentLayout = root_layout;
            } else {
                // Generate layout via inflation
                root_layout = (RelativeLayout) inflater.inflate(R.layout.dialer_button_text, this, true);
                contentLayout = root_layout;
            }


            // Set up button label
            TextView button_text_large = (TextView) root_layout.findViewById(R.id.dialpad_button_text_large);
            button_text_large.setText(text);

            // Type 3 reuses the text layouts and shows an image only when one is given, scaled the
            // same way as in the other branches.
            if (image != null) {
                ImageView button_image = (ImageView) root_layout.findViewById(R.id.dialpad_button_image);

                // Create scaled bitmap
                Bitmap original_bitmap = ((BitmapDrawable) image).getBitmap();

                int height_scaled = (int) (image.getIntrinsicHeight() * numeric_image_ratio);
                int width_scaled = (int) (image.getIntrinsicHeight() * numeric_image_ratio);
                Bitmap scaled_bitmap = Bitmap.createScaledBitmap(original_bitmap, width_scaled, height_scaled, true);

                Drawable new_image = new BitmapDrawable(this.getResources(), scaled_bitmap);

                // Set image of ImageView
                button_image.setImageDrawable(new_image);
                button_image.setVisibility(VISIBLE);
            }
        }

        // Turning off clicks and focus on the direct children lets presses on them reach this
        // button's own listeners, so the whole key acts as one touch target.
        int subViewCount = contentLayout.getChildCount();
        for (int i = 0; i < subViewCount; i++) {
            View subView = contentLayout.getChildAt(i);
            subView.setClickable(false);
            subView.setFocusable(false);
            subView.setFocusableInTouchMode(false);
        }

        setClickable(true);
        setEnabled(true);
        setFocusable(true);
        // Focusable for keyboard navigation but not focusable in touch mode, so a tap fires the
        // click at once instead of first taking focus.
        setFocusableInTouchMode(false);

        DialKeyListener dialKeyListener = new DialKeyListener();
        setOnClickListener(dialKeyListener);
        setOnTouchListener(dialKeyListener);
        // Only the '0' key gets a long-click handler, which types '+'; because it returns true,
        // the ordinary click and its digit do not follow.
        if ("0".equals(text))
            setOnLongClickListener(dialKeyListener);

        // Recycle styled attributes
        a.recycle();
    }

    /**
     * The field is static, so the last caller sets it for all buttons.
     */
    public static void setAddressWidget(final AddressText w) {
        addressWidget = w;
    }

    /**
     * One listener per button handles click, touch and long click, reading the button's text and
     * the shared static state.
     */
    public class DialKeyListener implements View.OnClickListener, View.OnTouchListener, View.OnLongClickListener {
        public final char digit;
        public boolean tonePending;

        public DialKeyListener() {
            digit = text.charAt(0);
        }

        @Override
        public final void onClick(final View v) {
            // Clicks do nothing until the Linphone service is ready.
            if (LinphoneService.isReady()) {
                Core core = LinphoneManager.getInstance().core;
                // Stops any DTMF the core is still playing before this key is handled.
                core.stopDtmf();

                // DTMF goes to the current call, or the first call when none is current, and only
                // while the call screen is neither transferring nor showing its contact sheet or add-call dialer.
                if (!CallActivity.isTransferring && !CallActivity.isBottomSheetShown) {
                    if (core.getCallsNb() > 0) {
                        // Prefers the current call; when calls exist but none is current, the
                        // first call in the core's list gets the digit.
                        Call call = core.getCurrentCall() == null ? core.getCalls()[0] : core.getCurrentCall();
                        if (call != null) {
                            Log.debug("DialpadButton", "Sending DTMF code " + digit + " for call " + call.getRemoteAddress().asString());
                            call.sendDtmf(digit);
                        }
                    }
                }
                if (addressWidget != null) {
                    addressWidget.appendChar(digit);

                    // Typing the configured magic number opens the debug log popup
                    if (LinphonePreferences.getInstance().getConfig().getString("app", "debug_popup_magic", null) != null &&
                            addressWidget.getUnformattedNumber().equals(LinphonePreferences.getInstance().getConfig().getString("app", "debug_popup_magic", null))) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(DialpadButton.this.getContext());
                        builder.setTitle(DialpadButton.this.getContext().getString(R.string.debug_popup_title));

                        // The choices depend on debug mode: with it on, item 0 turns it off and
                        // item 1 uploads the collected logs; with it off, item 0 turns it on;
                        // other indices do nothing.
                        if (LinphonePreferences.getInstance().getConfig().getBool("app", "debug", false)) {
                            String[] values = DialpadButton.this.getContext().getResources().getStringArray(R.array.popup_send_log);
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        LinphonePreferences.getInstance().getConfig().setBool("app", "debug", false);
                                        LinphoneUtils.setDebugMode(false);
                                    }
                                    if (which == 1) {
                                        // The core is fetched when the item is chosen, and a null
                                        // core skips the upload.
                                        Core core = LinphoneManager.getCore();
                                        if (core != null) {
                                            core.uploadLogCollection();
                                        }
                                    }
                                }
                            };
                            builder.setItems(values, listener);
                        } else {
                            String[] values = DialpadButton.this.getContext().getResources().getStringArray(R.array.popup_enable_log);
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        LinphonePreferences.getInstance().getConfig().setBool("app", "debug", true);
                                        LinphoneUtils.setDebugMode(true);
                                    }
                                }
                            };
                            builder.setItems(values, listener);
                        }

                        builder.show();
                        // Clearing the field removes the magic number, so it is neither dialed nor
                        // matched again on the next key.
                        addressWidget.clear();
                    }

                    DialerBottomSheetFragment dialerBottomSheetFragment = DialerBottomSheetFragment.instance;
                    if (dialerBottomSheetFragment != null) {
                        // Suggestions are filtered on every key; after the popup clears the field,
                        // they are filtered on an empty number.
                        dialerBottomSheetFragment.filterSuggestions(addressWidget.getUnformattedNumber());
                    }
                }

                // tonePending stops a fast second tap on this key from queuing another tone; the
                // tone task clears it when it finishes.
                if (!tonePending) {
                    tonePending = true;
                    synchronized (this) {
                        // A tone is queued only while the dialer bottom sheet instance exists.
                        if (DialerBottomSheetFragment.instance != null) {
                            tonePending = true;
                            executor.submit(new Runnable() {
                                @Override
                                public void run() {
                                    AudioManager am = (AudioManager) DialpadButton.this.getContext().getSystemService(Context.AUDIO_SERVICE);
                                    // Stream 5 is the notification stream
                                    int currentVolume = am.getStreamVolume(5);
                                    int maxVolume = am.getStreamMaxVolume(5);
                                    Log.debug("DialpadButton", "Current notification volume is " + currentVolume + " and max volume is " + maxVolume);
                                    if (toneGenerator == null) {
                                        // Scales the notification stream's current level to
                                        // ToneGenerator's 0 to 100 range: level 5 of 7 gives 5 / 7
                                        // * 100 = 71.4, truncated to 71.
                                        toneGenerator = new ToneGenerator(5, (int) ((double) currentVolume / maxVolume * 100.0));
                                    }

                                    int toneType = 0;
                                    // Maps '0' to '9' onto tone types 0 to 9, which are
                                    // ToneGenerator's TONE_DTMF_0 to TONE_DTMF_9; any other
                                    // character keeps type 0.
                                    switch (digit) {
                                        case '0':
                                            toneType = 0;
                                            break;
                                        case '1':
                                            toneType = 1;
                                            break;
                                        case '2':
                                            toneType = 2;
                                            break;
                                        case '3':
                                            toneType = 3;
                                            break;
                                        case '4':
                                            toneType = 4;
                                            break;
                                        case '5':
                                            toneType = 5;
                                            break;
                                        case '6':
                                            toneType = 6;
                                            break;
                                        case '7':
                                            toneType = 7;
                                            break;
                                        case '8':
                                            toneType = 8;
                                            break;
                                        case '9':
                                            toneType = 9;
                                            break;
                                    }
                                    // Plays for 75 milliseconds; startTone returns at once, and
                                    // dropping the reference makes the next press create a new
                                    // generator.
                                    toneGenerator.startTone(toneType, 75);
                                    toneGenerator = null;
                                    tonePending = false;
                                }
                            });
                        }
                    }
                }
            }
        }

        @Override
        public final boolean onLongClick(View view) {
            // Returning true even when nothing is typed still consumes the long press, so the '0'
            // click never follows it.
            if (!LinphoneService.isReady()) {
                return true;
            }
            if (addressWidget == null) {
                return true;
            }
            // '+' is appended instead of the '0' digit.
            addressWidget.appendChar('+');
            return true;
        }

        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Haptic feedback fires on every press-down, before the ringer and service checks
                // below.
                HapticEngine.vibrate(HapticEngine.VibrationType.DIAL_PAD_BUTTON_PRESS, DialpadButton.this.getContext());
            }

            AudioManager am = (AudioManager) DialpadButton.this.getContext().getSystemService(Context.AUDIO_SERVICE);
            // In silent or vibrate mode the touch is passed on unconsumed, but the call-screen
            // timer is not reset.
            if (am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                return false;
            }

            if (!LinphoneService.isReady()) {
                // Returning true consumes the touch, so the button's click and long click are not
                // triggered while the service is not ready.
                return true;
            }
            if (CallActivity.isActive()) {
                // Touching a key on an active call screen restarts the timer that hides its
                // controls.
                CallActivity.instance.resetControlsHidingTimer();
            }
            // Returning false lets the view's own touch handling turn the gesture into a click or
            // long click.
            return false;
        }
    }
}
