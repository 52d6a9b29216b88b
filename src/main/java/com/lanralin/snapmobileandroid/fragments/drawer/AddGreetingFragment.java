/*
 * Records a named audio greeting, plays it back for review and uploads it as a multipart POST, all
 * inside a bottom sheet opened at full height. Taps on the circle and on the round button both go
 * to toggleRecording, which moves through the recording, recorded and playing flags until redo
 * clears them or save uploads the file. showRecordingAnimation and hideRecordingAnimation pair the
 * sweeping circle with a timer runnable on the shared handler, which rewrites the duration label.
 * The upload runs on LinphoneActivity.executor and posts its result back to the UI thread, which
 * dismisses the progress dialog and, on success, closes the sheet and reloads the greeting list. A
 * window focus listener is registered while the sheet is shown and forwards focus changes to
 * LinphoneService.
 */
package com.lanralin.snapmobileandroid.fragments.drawer;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.Snackbar;
import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.models.Greeting;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;
import com.lanralin.snapmobileandroid.utilities.helpers.WavFormatHelper;
import com.lanralin.snapmobileandroid.utilities.uicomponents.CircleView;
import com.lanralin.snapmobileandroid.utilities.uicomponents.RecordingAnimatedButton;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.message.BasicHeader;

import org.linphone.LinphoneActivity;
import org.linphone.LinphoneService;

public class AddGreetingFragment extends BottomSheetDialogFragment {
    /**
     * Main-thread handler that runs timerRunnable; hideRecordingAnimation and onDestroy remove its
     * callbacks so the label loop stops.
     */
    private final Handler handler = new Handler();
    /**
     * Length text taken from greeting.getLength once a recording stops; redo sets it to "0:00",
     * which timerRunnable treats like null and shows only the elapsed time.
     */
    private String recordedLength;
    /**
     * Uptime in milliseconds when the animation last started; timerRunnable subtracts it from the
     * current uptime to get elapsed time.
     */
    private long recordStartTime = 0;
    private View rootView;
    private Animation recordingAnimation;
    private Greeting greeting;
    private CircleView recordingCircle;
    private TextView recordText;
    private TextView durationText;
    private ImageView recordIcon;
    private EditText nameInput;
    /**
     * These three flags are the state toggleRecording branches on: recording while the microphone
     * runs, recorded once it has stopped, and playing while the clip plays back. Redo clears all
     * three.
     */
    private boolean recording = false;
    private boolean recorded = false;
    private boolean playing = false;
    /**
     * Created anew on each save tap and dismissed only from the UI-thread callback that the upload
     * task posts.
     */
    private ProgressDialog uploadDialog;

    private CircleImageView fabButton;
    private LinearLayout bottomBar;

    // Forwards window focus changes to LinphoneService
    protected final ViewTreeObserver.OnWindowFocusChangeListener windowFocusListener =
            new ViewTreeObserver.OnWindowFocusChangeListener() {
                @Override
                public void onWindowFocusChanged(boolean hasFocus) {
                    Log.debug("AddGreetingFragment", "hasFocus: " + hasFocus);
                    LinphoneService.setWindowFocus(hasFocus);
                }
            };

    public AddGreetingFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The greeting starts with index -1, and its recorder is set up once for the fragment's
        // lifetime; the upload computes its own index from Greeting.maxGreetingIndex instead.
        greeting = new Greeting("New Greeting", -1);
        greeting.setupRecorder(getContext());
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_new_greeting, container, false);
        recordIcon = rootView.findViewById(R.id.greetings_recording_icon);
        recordText = rootView.findViewById(R.id.greeting_record_text);
        durationText = rootView.findViewById(R.id.greeting_recording_duration);
        nameInput = rootView.findViewById(R.id.greeting_name);
        recordingCircle = rootView.findViewById(R.id.greetings_recording_circle);
        // The circle and the round button both call toggleRecording; showRecordingAnimation and
        // hideRecordingAnimation swap which of the two is visible.
        recordingCircle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleRecording();
            }
        });
        // Sweeps the circle from its current angle to 360 once over 60000 ms; after a recording
        // stops, the duration is shortened to the clip length so the playback sweep matches the
        // clip.
        recordingAnimation = new RecordingAnimatedButton(recordingCircle, recordingCircle.getAngle(), 360);
        recordingAnimation.setDuration(60000);
        recordingAnimation.setRepeatCount(0);
        fabButton = rootView.findViewById(R.id.greetings_fab);
        fabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleRecording();
            }
        });
        bottomBar = rootView.findViewById(R.id.greeting_new_bottom_bar);
        Button redoButton = rootView.findViewById(R.id.new_greeting_redo_button);
        Button saveButton = rootView.findViewById(R.id.new_greeting_save_button);
        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Redo returns to the starting state. It clears the flags, restores the microphone
                // icon, releases the recorder and sets the animation back to 60000 ms. It also
                // hides the bottom bar, so save cannot be reached until a new recording is
                // stopped.
                recording = false;
                recorded = false;
                playing = false;
                recordIcon.setImageResource(R.drawable.ic_microphone_white);
                recordIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                recordText.setText(R.string.touch_to_record);
                greeting.release();
                recordedLength = "0:00";
                durationText.setVisibility(View.INVISIBLE);
                recordingAnimation.setDuration(60000);
                bottomBar.setVisibility(View.INVISIBLE);
                hideRecordingAnimation();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because the dialog cannot be cancelled, it blocks the sheet until the background
                // task reports back.
                uploadDialog = new ProgressDialog(getActivity());
                uploadDialog.setMessage(getActivity().getString(R.string.uploading_greeting));
                uploadDialog.setIndeterminate(true);
                uploadDialog.setCancelable(false);
                uploadDialog.show();
                // The name is read on the UI thread before the task is submitted, so the
                // background runnable does not touch views; if the field is empty, no script part
                // is sent.
                String script = nameInput.getText().toString();
                LinphoneActivity.executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        Context context = AddGreetingFragment.this.getContext();
                        WavFormatHelper wavFormatHelper = new WavFormatHelper(context);
                        // The file sent is the one at WavFormatHelper's path, built from the
                        // context in the task.
                        File file = new File(wavFormatHelper.getFilePath());
                        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                        builder.addTextBody("object", "audio");
                        builder.addTextBody("action", "upload");
                        builder.addTextBody("owner_domain", User.getDomain());
                        builder.addTextBody("owner", User.getExtension());
                        builder.addTextBody("type", "greeting");
                        builder.addTextBody("convert", "no");
                        // The new greeting goes one past the highest known index; for example, a
                        // maxGreetingIndex of 3 sends "4".
                        builder.addTextBody("index", "" + (Greeting.maxGreetingIndex + 1));
                        if (script != null && script.length() != 0) {
                            builder.addTextBody("script", script);
                        }
                        ContentType contentType = ContentType.create("audio/x-wav");
                        builder.addPart("file", new FileBody(file, contentType, file.getName()));
                        HttpEntity entity = builder.build();
                        String apiHostName = User.user.getApiHostName();
                        String userAgent = VolleyUtility.getUserAgent(context);
                        int responseCode = -1;
                        try {
                            // The cast means the host URL must open an HTTPS connection; if it
                            // does not, the ClassCastException is caught below and counts as a
                            // failed upload.
                            HttpsURLConnection connection = (HttpsURLConnection) new URL(apiHostName).openConnection();
                            connection.setRequestProperty("Authorization", "Bearer " + ApiManager.accessToken);
                            connection.setRequestProperty("User-Agent", userAgent);
                            connection.setRequestProperty("Accept", "*/*");
                            connection.setRequestProperty("Connection", "Keep-Alive");
                            // The length and the multipart content type, with its boundary, are
                            // both read from the built entity, so the headers match the body
                            // written below.
                            connection.addRequestProperty("Content-length", "" + entity.getContentLength());
                            connection.addRequestProperty(((BasicHeader) entity.getContentType()).getName(),
                                    ((BasicHeader) entity.getContentType()).getValue());
                            // If the connection takes longer than 20 s, or a read takes longer
                            // than 5 s, an exception ends up in the catch, responseCode stays -1
                            // and the upload counts as failed.
                            connection.setReadTimeout(5000);
                            connection.setConnectTimeout(20000);
                            connection.setDoInput(true);
                            connection.setDoOutput(true);
                            connection.setRequestMethod("POST");
                            // Getting the output stream already opens the connection, so the body
                            // is written before connect is called; connect then has no further
                            // effect.
                            OutputStream outputStream = connection.getOutputStream();
                            entity.writeTo(connection.getOutputStream());
                            outputStream.close();
                            connection.connect();
                            // Only a 200 reply is read and counts as uploaded; any other status, or
                            // an exception, is reported as a failure below.
                            responseCode = connection.getResponseCode();
                            if (responseCode == 200) {
                                // The reply body is read to the end and thrown away; only the
                                // status code decides the outcome.
                                ApiManager.readStreamToString(connection.getInputStream());
                            }
                        } catch (Exception e) {
                            Log.d("ApiManager", "multipart post error " + e + "(" + apiHostName + ")");
                        }
                        // Stays false when an exception left responseCode at -1.
                        final boolean uploaded = responseCode == 200;

                        // If the fragment has been detached by the time the upload ends,
                        // getActivity is null and no UI callback is posted.
                        if(AddGreetingFragment.this.getActivity() != null) {
                            AddGreetingFragment.this.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs for every outcome of the upload, so the dialog is
                                    // always dismissed; the sheet closes and the greeting list is
                                    // refreshed only after a successful upload.
                                    uploadDialog.dismiss();
                                    if (!uploaded) {
                                        showSnackbar(getString(R.string.upload_greeting_failed));
                                        return;
                                    }
                                    showSnackbar(getString(R.string.uploaded_greeting));

                                    closeDialog();
                                    // Reloads the greeting list through Volley, so the new
                                    // greeting appears in it.
                                    Greeting.getInstance().getGreetingVolley();
                                }
                            });
                        }

                    }
                });
            }
        });
        // The toolbar's close icon dismisses the sheet without uploading anything.
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(this.getString(R.string.title_new_greeting));
        toolbar.setNavigationIcon(R.drawable.ic_baseline_close_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
        // Registered here and again in onResume, removed in onPause, onDismiss and onDestroy; each
        // removal is wrapped because rootView may be null or the observer no longer alive.
        rootView.getViewTreeObserver().addOnWindowFocusChangeListener(windowFocusListener);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Stops the timer loop and releases the recorder before the fragment is destroyed, so no
        // callbacks reach views that are gone.
        handler.removeCallbacks(timerRunnable);
        greeting.release();
        try {
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Removes the focus listener and tells LinphoneService that focus is lost. It then passes
        // the dismissal on to the host activity if that activity implements OnDismissListener.
        try {
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LinphoneService.setWindowFocus(false);
        super.onDismiss(dialog);
        final FragmentActivity activity = getActivity();
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }

    @Override
    public void onPause() {
        // The listener is dropped while the fragment is paused and added back in onResume.
        try {
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing before adding keeps a single registration when onResume follows onCreateView,
        // which has already added the listener.
        try {
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
            rootView.getViewTreeObserver().addOnWindowFocusChangeListener(windowFocusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the sheet, which leads to onDismiss and its listener cleanup.
     */
    private void closeDialog() {
        dismiss();
    }

    private void toggleRecording() {
        // An empty name makes every tap here return early with a snackbar, whatever state the
        // recorder is in.
        if ("".equals(nameInput.getText().toString())) {
            showSnackbar(getString(R.string.must_name_new_greeting));
            return;
        }

        // Hide the soft keyboard
        if (getActivity() != null) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View currentFocus = activity.getCurrentFocus();
            // Hiding the keyboard needs a window token; when nothing has focus, a fresh View is
            // used in place of the focused one.
            inputMethodManager.hideSoftInputFromWindow((currentFocus == null ? new View(activity) : currentFocus).getWindowToken(), 0);
        }

        // The state is chosen like this: recorded and not playing starts playback; recorded and
        // playing stops it; neither recorded nor recording starts a recording; recording stops it.
        if (recorded) {
            if (!playing) {
                recordText.setText(R.string.greeting_sound_good);
                recordIcon.setImageResource(R.drawable.ic_stop_recording);
                recordIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.secondary), PorterDuff.Mode.SRC_ATOP);
                showRecordingAnimation();
                // The completion listener restores the play icon and label. getContext is checked
                // first because playback can finish after the fragment is detached.
                MediaPlayer player = greeting.playbackRecording();
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        recordIcon.setImageResource(R.drawable.ic_greeting_play);
                        if(getContext() != null) {
                            recordIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                        }
                        playing = false;
                        recordText.setText(R.string.tap_to_listen);
                        durationText.setText(recordedLength);
                        hideRecordingAnimation();
                    }
                });
                playing = true;
            } else {
                recordIcon.setImageResource(R.drawable.ic_greeting_play);
                recordIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                // Stopping playback early resets the recording and puts the UI back the same way
                // the completion listener does.
                greeting.resetRecording();
                recordText.setText(R.string.tap_to_listen);
                durationText.setText(recordedLength);
                hideRecordingAnimation();
                playing = false;
            }
        } else {
            if (!recording) {
                try {
                    // If startRecord throws, the flags and the UI stay as they were and the error
                    // is only logged.
                    greeting.startRecord();
                    durationText.setVisibility(View.VISIBLE);
                    recordText.setText(getString(R.string.recording));
                    recordIcon.setImageResource(R.drawable.ic_stop_recording);
                    recordIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.secondary), PorterDuff.Mode.SRC_ATOP);
                    recording = true;
                    recorded = false;
                    showRecordingAnimation();
                } catch (Exception e) {
                    Log.d("AddGreetingFragment", e.getMessage());
                    e.printStackTrace();
                }
            } else {
                // Stopping sets recorded, shows the play icon and the clip length, and reveals the
                // bottom bar so the user can redo or save.
                greeting.stopRecord();
                recording = false;
                recorded = true;
                hideRecordingAnimation();
                recordText.setText(R.string.tap_to_listen);
                durationText.setText(recordedLength);
                recordIcon.setImageResource(R.drawable.ic_greeting_play);
                recordIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                durationText.setVisibility(View.VISIBLE);
                durationText.setText(greeting.getLength());
                recordedLength = greeting.getLength();

                // If the minutes part is "00", the sweep lasts the seconds part times 1000 ms;
                // otherwise it stays 60000. For example, "00:42" gives 42000 ms.
                recordingAnimation.setDuration(recordedLength.split(":")[0].equals("00") ? Long.parseLong(recordedLength.split(":")[1]) * 1000 : 60000);

                bottomBar.setVisibility(View.VISIBLE);
                // Cancels the running sweep directly, in addition to the cancel done by
                // hideRecordingAnimation above.
                if (recordingCircle != null && recordingCircle.getAnimation() != null) {
                    recordingCircle.getAnimation().cancel();
                }
            }
        }
    }

    /**
     * The circle replaces the button, the sweep restarts and the start time is stamped. The timer
     * is then posted with no delay, so the label updates at once.
     */
    private void showRecordingAnimation() {
        recordingCircle.setVisibility(View.VISIBLE);
        fabButton.setVisibility(View.INVISIBLE);
        recordingCircle.startAnimation(recordingAnimation);
        recordStartTime = SystemClock.uptimeMillis();
        handler.postDelayed(timerRunnable, 0);
    }

    /**
     * Hides the circle, cancels its animation, shows the button again and stops the timer loop.
     */
    private void hideRecordingAnimation() {
        recordingCircle.setVisibility(View.GONE);
        if (recordingCircle != null && recordingCircle.getAnimation() != null) {
            recordingCircle.getAnimation().cancel();
        }
        fabButton.setVisibility(View.VISIBLE);
        handler.removeCallbacks(timerRunnable);
    }

    /**
     * Formats the elapsed time as mm:ss, adding "/" and the clip length when one is known. For
     * example, 12300 ms elapsed with recordedLength "00:42" shows "00:12/00:42".
     */
    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            long start = SystemClock.uptimeMillis();
            long diff = start - recordStartTime;
            int seconds = (int) (diff / 1000);
            int minutes = seconds / 60;
            seconds = seconds % 60;
            if (recordedLength != null && !recordedLength.equals("0:00")) {
                durationText.setText(String.format("%02d", minutes) + ":" + String.format("%02d", seconds) + "/" + recordedLength);
            } else {
                durationText.setText(String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
            }

            // Reposts itself, so the label is rewritten a few times a second until
            // hideRecordingAnimation removes the callback. Every path that stops recording or
            // playback must reach hideRecordingAnimation or this loop keeps running.
            handler.postDelayed(this, 250);
        }
    };

    /**
     * When the dialog is shown, the bottom sheet's height is set to the display height and the
     * sheet is expanded, so it opens at full size instead of partly open.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                     @Override
                                     public void onShow(DialogInterface dialog) {
                                         BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
                                         FrameLayout bottomSheet = (FrameLayout) bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
                                         if (bottomSheet != null) {
                                             BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                                             ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();

                                             int windowHeight = getWindowHeight();
                                             if (layoutParams != null) {
                                                 layoutParams.height = windowHeight;
                                             }
                                             bottomSheet.setLayoutParams(layoutParams);
                                             behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                                         }
                                     }
                                 }
        );
        return dialog;
    }

    /**
     * Uses the system display metrics, so the value is the full display height in pixels rather
     * than the app window's height.
     */
    private int getWindowHeight() {
        // Calculate window height for fullscreen use
        int height = Resources.getSystem().getDisplayMetrics().heightPixels;
        return height;
    }

    /**
     * Attaches the snackbar to the dialog's decor view so it appears over the sheet; if the dialog
     * or its window is already gone, the exception is caught and only printed.
     */
    private void showSnackbar(String message) {
        try {
            Snackbar.make(getDialog().getWindow().getDecorView(), message, Snackbar.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
