/*
 * Shows a bottom sheet where the user previews a video meeting before joining: meeting name,
 * avatar or initials, a front camera preview, and toggles for camera, microphone and audio output.
 * onCreate resolves the meeting from arguments, fetching it from a server when only an id is
 * given, and onCreateView binds views and wires the listener classes of this package, which read
 * and write the public fields directly. The camera opens when the preview texture becomes
 * available and is torn down in onPause, with onResume restarting the background thread and
 * reopening it. JoinMeetingListener hands the choices made here to the meeting activity.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.transition.MaterialSharedAxis;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.GlideUtility;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;
import com.lanralin.snapmobileandroid.video.models.VideoMeeting;
import com.lanralin.snapmobileandroid.video.persistence.VideoMeetingsHelper;
import com.lanralin.snapmobileandroid.video.persistence.VideoMeetingsViewModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;

import org.linphone.LinphoneActivity;
import org.linphone.receivers.BluetoothManager;

public class FragmentJoinMeetingPreview extends BottomSheetDialogFragment {

    /**
     * Maps each Surface rotation constant to an orientation in degrees, e.g. ROTATION_0 gives 90
     * and ROTATION_270 gives 180.
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();

    static {
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    public View rootView;

    /**
     * These views are public so the listener classes in this package can swap icons, labels and
     * visibility on them.
     */
    public FloatingActionButton videoButton, audioButton, micButton;
    public TextView videoLabel, micLabel, audioLabel;
    public TextureView videoPreview;
    /**
     * Set in onSurfaceTextureAvailable to the first output size the front camera lists for
     * SurfaceTexture, then used in onOpened as the texture's buffer size.
     */
    public Size previewSize;

    public CircleImageView gravatarImage;

    public TextView contactInitials;

    public RelativeLayout initialsGravatarBg;

    public Button joinButton;

    /**
     * cameraDevice and captureSession are set while the camera is open and cleared in onPause;
     * CaptureSessionCallback checks cameraDevice to drop a session that finishes after a pause.
     */
    public CameraDevice cameraDevice;
    public CameraCaptureSession captureSession;
    public CaptureRequest.Builder captureRequestBuilder;
    /**
     * Set by AudioOutputListener each time the output sheet is shown; the click handlers dismiss
     * it when present.
     */
    public BottomSheetDialog audioOutputDialog;

    /**
     * Cache for hasEarpiece: null until the first check, then kept for the fragment's lifetime.
     */
    public Boolean earpieceAvailable;

    /**
     * Created in onResume and shut down in onPause; the capture session posts its repeating
     * preview work to backgroundHandler.
     */
    public HandlerThread backgroundThread;
    public Handler backgroundHandler;

    public VideoMeeting videoMeeting;
    public String guestName;

    /**
     * Final and true, and passed as is_speaker_on; the chosen output travels separately as
     * audio_route.
     */
    public final boolean speakerOn = true;
    /**
     * Both start off, so the video and mic buttons first draw in their red off state.
     */
    public boolean videoOn = false;
    public boolean micOn = false;
    // 0 = bluetooth, 1 = speaker, 2 = earpiece
    public int audioRoute = !BluetoothManager.getInstance().isBluetoothAvailable() ? 1 : 0;

    /**
     * Builds the preview pipeline once the front camera is open: sizes the texture buffer, aims a
     * preview request at a Surface on that texture and asks for a capture session, which
     * CaptureSessionCallback completes.
     */
    public final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            cameraDevice = camera;
            try {
                // The texture exists here because the camera is opened only from
                // onSurfaceTextureAvailable, or from onResume after videoPreview.isAvailable() is
                // true.
                SurfaceTexture surfaceTexture = videoPreview.getSurfaceTexture();
                surfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
                Surface previewSurface = new Surface(surfaceTexture);
                captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                captureRequestBuilder.addTarget(previewSurface);

                // A null handler delivers the session callbacks on the calling thread's looper
                // rather than the background thread.
                cameraDevice.createCaptureSession(Arrays.asList(previewSurface), new CaptureSessionCallback(FragmentJoinMeetingPreview.this), null);

            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            camera.close();
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            camera.close();
        }
    };
    /**
     * Opens the front camera once the preview's texture exists; the width and height arguments are
     * not used, as the size comes from the camera's own output sizes.
     */
    public final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            CameraManager manager = (CameraManager) requireContext().getSystemService(Context.CAMERA_SERVICE);
            try {
                String frontCameraId = findFrontCameraId(manager);
                // Both null (camera list unreadable) and an empty id (no front camera) skip
                // opening, leaving the preview blank.
                if (frontCameraId != null && !frontCameraId.isEmpty()) {
                    CameraCharacteristics characteristics = manager.getCameraCharacteristics(frontCameraId);
                    StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    // Takes the first listed size, whatever the size of the view.
                    previewSize = map.getOutputSizes(SurfaceTexture.class)[0];

                    // Without the permission it only asks and returns. onResume opens the camera
                    // once the permission has been granted.
                    if (ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(requireActivity(), new String[]{android.Manifest.permission.CAMERA}, 200);
                        return;
                    }
                    manager.openCamera(frontCameraId, stateCallback, null);
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning false tells the TextureView not to release the SurfaceTexture itself.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    /**
     * Returns the id of the last front-facing camera found, "" when there is none, and null when
     * the camera list can't be read. Callers check for both null and "".
     */
    public static String findFrontCameraId(CameraManager cameraManager) {
        String cameraId = "";
        try {

            // Every id is checked and a later front camera overwrites an earlier one, so with two
            // front cameras the second one listed wins.
            for (String id : cameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    Log.debug("FragmentJoinMeetingPreview", "getFrontFacingCamera: " + id);
                    cameraId = id;
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
            return null;
        }
        return cameraId;
    }

    /**
     * Reads the meeting and guest name from the arguments, then sets vertical shared-axis
     * transitions, forward on enter and backward on return.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        if (bundle != null) {
            // A deep link or guest join passes only the meeting id (meeting_id); the meeting is
            // then looked up by its id. With no arguments videoMeeting stays null, and
            // onCreateView then fails on getName().
            videoMeeting = (VideoMeeting) bundle.getSerializable("video_meeting");
            if (videoMeeting == null && bundle.getString("meeting_id") != null) {
                videoMeeting = new VideoMeeting();
                videoMeeting.meetingId = bundle.getString("meeting_id");
                lookUpMeeting();
            }
            // guest_name may be absent and then stays null; it is passed on unchanged when
            // joining.
            guestName = bundle.getString("guest_name");
        }

        setEnterTransition(new MaterialSharedAxis(MaterialSharedAxis.Y, true));
        setReturnTransition(new MaterialSharedAxis(MaterialSharedAxis.Y, false));

    }

    /**
     * Reads the meeting of a link's id from the link's server (a guest has no server of their own);
     * until it answers, the meeting is on the link's host. A failed read shows the meeting wasn't found.
     */
    private void lookUpMeeting() {
        // The helper comes from the activity-scoped view model, so its meetingInfo LiveData is
        // shared with other screens of the same activity.
        VideoMeetingsHelper helper = new ViewModelProvider(requireActivity()).get(VideoMeetingsViewModel.class).repository.helper;
        // Observing with this fragment as owner ties the observer to the fragment's lifecycle.
        helper.meetingInfo.observe(this, found -> {
            // Only a VideoMeeting with the requested id is taken, since the shared helper's
            // LiveData can carry results for other meetings.
            if (found instanceof VideoMeeting && videoMeeting.meetingId.equals(((VideoMeeting) found).meetingId)) {
                videoMeeting = (VideoMeeting) found;
                // Before onCreateView rootView is null; onCreateView then reads the name from the
                // replaced videoMeeting itself.
                if (rootView != null) ((TextView) rootView.findViewById(R.id.meeting_name)).setText(videoMeeting.getName());
            }
        });
        Uri link = requireActivity().getIntent().getData();
        // getAuthority includes any port in the link, so the host name keeps it too.
        if (link != null) videoMeeting.hostname = link.getAuthority();
        HashMap<String, String> params = new HashMap<>();
        params.put("object", "meeting");
        params.put("action", "read");
        params.put("id", videoMeeting.meetingId);
        params.put("format", "json");
        // With a link the request goes over https to /ns-api/ on the link's host; without one it
        // goes to the signed-in user's API host. A response is handed to the helper's
        // processVolleyResponse with code 11.
        VolleyUtility.postWithResponse(helper.context, link != null ? "https://" + link.getAuthority() + "/ns-api/" : User.user.getApiHostName(), params,
                (response, code, extra) -> helper.processVolleyResponse(response, 11, null), (error, code, extra) -> {
                    if (rootView != null) ((TextView) rootView.findViewById(R.id.meeting_name)).setText(R.string.meeting_not_found);
                }, helper);
    }

    /**
     * Inflates the layout, tells a LinphoneActivity host that the preview opened (onDestroy
     * reports the close), binds the views and wires the button listeners.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_join_meeting_preview, container, false);

        if (requireActivity() instanceof LinphoneActivity) {
            ((LinphoneActivity) requireActivity()).onMeetingPreviewOpened();
        }

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.baseline_close_24);
        toolbar.setNavigationOnClickListener(new ToolbarNavigationListener(this));
        TextView meetingName = rootView.findViewById(R.id.meeting_name);
        // With only an id this shows the placeholder meeting's name until the lookUpMeeting
        // observer sets the fetched one.
        meetingName.setText(videoMeeting.getName());

        gravatarImage = rootView.findViewById(R.id.gravatar_circle);
        contactInitials = rootView.findViewById(R.id.contact_initials);
        initialsGravatarBg = rootView.findViewById(R.id.initials_gravatar_bg);

        videoButton = rootView.findViewById(R.id.video_button);
        audioButton = rootView.findViewById(R.id.audio_button);
        micButton = rootView.findViewById(R.id.mic_button);

        videoLabel = rootView.findViewById(R.id.video_label);
        micLabel = rootView.findViewById(R.id.mic_label);
        audioLabel = rootView.findViewById(R.id.audio_label);

        videoPreview = rootView.findViewById(R.id.video_preview);

        // The camera is opened from this listener when the texture becomes available.
        videoPreview.setSurfaceTextureListener(surfaceTextureListener);

        joinButton = rootView.findViewById(R.id.join_button);

        contactInitials.setText(User.getInitials(getContext()));

        // With an avatar URL and a usable context, GlideImageListener shows or hides the initials
        // once the load finishes; otherwise the gray placeholder and initials are shown right
        // away.
        if (User.user.getGravitarURL() != null && !User.user.getGravitarURL().equals("") && GlideUtility.isContextValid(getContext())) {
            GlideUtility.GlideRequest glideUtilityRequest = new GlideUtility.GlideRequest(getContext());
            glideUtilityRequest.imageUrl = User.user.getGravitarURL();
            glideUtilityRequest.placeHolderImageId = R.color.grayInfoColor;
            glideUtilityRequest.requestListener = new GlideImageListener(this);
            glideUtilityRequest.imageView = gravatarImage;
            GlideUtility.loadImage(glideUtilityRequest);
        } else {
            gravatarImage.setImageResource(R.color.grayInfoColor);
            contactInitials.setVisibility(View.VISIBLE);
        }

        // Draws each button from the starting fields: mic off, video off and the initial
        // audioRoute.
        updateMicUi();
        updateVideoUi();
        updateAudioRouteUi();

        videoButton.setOnClickListener(new VideoToggleListener(this));
        micButton.setOnClickListener(new MicToggleListener(this));
        audioButton.setOnClickListener(new AudioOutputListener(this));
        joinButton.setOnClickListener(new JoinMeetingListener(this));

        // Forwards window focus changes of this view tree to LinphoneService through
        // WindowFocusListener.
        rootView.getViewTreeObserver().addOnWindowFocusChangeListener(windowFocusListener);

        return rootView;
    }

    public final ViewTreeObserver.OnWindowFocusChangeListener windowFocusListener = new WindowFocusListener();

    /**
     * Works out the screen diagonal in inches from pixels over dpi. For example 1200x1920 px at
     * 240 dpi gives 5x8 in, about 9.4 in, so it counts as large.
     */
    public final boolean isLargeScreen() {

        Display display = requireActivity().getWindowManager().getDefaultDisplay();

        DisplayMetrics displayMetrics = new DisplayMetrics();

        display.getMetrics(displayMetrics);

        float yInches = displayMetrics.heightPixels / displayMetrics.ydpi;
        float xInches = displayMetrics.widthPixels / displayMetrics.xdpi;
        double diagonalInches = Math.sqrt(Math.pow(xInches, 2) + Math.pow(yInches, 2));
        // A diagonal of 7.8 inches or more counts as large; large screens without an earpiece get
        // the earpiece-free output sheet.
        return diagonalInches >= 7.8;
    }

    /**
     * Checks whether the voice call stream routes to the earpiece, using AudioManager's hidden
     * getDevicesForStream and DEVICE_OUT_EARPIECE by reflection; any failure, such as these
     * members being absent, counts as no earpiece, and the answer is cached.
     */
    public final boolean hasEarpiece() {
        AudioManager mAudioManager = (AudioManager) requireContext().getSystemService(Context.AUDIO_SERVICE);

        if (earpieceAvailable != null) {
            return earpieceAvailable;
        }
        try {
            // Hidden AudioManager API, looked up by reflection
            Method method = AudioManager.class.getMethod("getDevicesForStream", int.class);
            Field fieldOutEarpiece = AudioManager.class.getField("DEVICE_OUT_EARPIECE");
            int DEVICE_OUT_EARPIECE = fieldOutEarpiece.getInt(null);
            int deviceForStream = (Integer) method.invoke(mAudioManager, AudioManager.STREAM_VOICE_CALL);

            // The result is a bitmask of output devices, so only the earpiece bit is tested; a
            // mask holding the earpiece bit plus others still matches.
            if ((deviceForStream & DEVICE_OUT_EARPIECE) == DEVICE_OUT_EARPIECE) {
                earpieceAvailable = true;
            } else {
                earpieceAvailable = false;
            }
        } catch (Throwable t) {
            earpieceAvailable = false;
        }

        return earpieceAvailable;
    }
    /**
     * Shows audioRoute on the output button: 0 bluetooth, 1 speaker, 2 earpiece, and any other
     * value is drawn and labelled as speaker.
     */
    public final void updateAudioRouteUi() {
        int icon;

        switch (audioRoute) {
            case 0:
                icon = R.drawable.ic_phone_bluetooth_speaker_white;
                break;
            case 1:
                icon = R.drawable.ic_volume_up_white;
                break;
            case 2:
                icon = R.drawable.ic_baseline_phone_24;
                break;
            default:
                icon = R.drawable.ic_volume_up_white;
                break;
        }

        Drawable drawable = ContextCompat.getDrawable(requireContext(), icon);
        if (drawable != null) {
            // SRC_ATOP paints the icon's own shape white; the button background is set to black
            // for every route.
            drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            audioButton.setImageDrawable(drawable);
        }

        String text = audioRoute == 0 ? getString(R.string.bluetooth) : (audioRoute == 1 ? getString(R.string.speaker) : audioRoute == 2 ? getString(R.string.content_description_earpiece): getString(R.string.speaker));

        audioLabel.setText(text);
        audioButton.setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), R.color.black));
    }

    /**
     * Off draws a red icon on a white button and on draws a white icon on a black button;
     * updateVideoUi uses the same scheme.
     */
    public final void updateMicUi() {
        int icon = micOn ? R.drawable.ic_mic_white : R.drawable.ic_mic_off_white;

        Drawable drawable = ContextCompat.getDrawable(requireContext(), icon);

        if (drawable != null) {
            drawable.setColorFilter(micOn ? Color.WHITE : Color.RED, PorterDuff.Mode.SRC_ATOP);
            micButton.setImageDrawable(drawable);
        }

        String text = micOn ? getString(R.string.mic_is_on) : getString(R.string.mic_is_off);

        micLabel.setText(text);
        micButton.setBackgroundTintList(micOn ? ContextCompat.getColorStateList(requireContext(), R.color.black) : ContextCompat.getColorStateList(requireContext(), R.color.white));
    }

    public final void updateVideoUi() {
        int icon = videoOn ? R.drawable.ic_videocam_white : R.drawable.ic_videocam_off_white;

        Drawable drawable = ContextCompat.getDrawable(requireContext(), icon);

        if (drawable != null) {
            drawable.setColorFilter(videoOn ? Color.WHITE : Color.RED, PorterDuff.Mode.SRC_ATOP);
            videoButton.setImageDrawable(drawable);
        }

        String text = videoOn ? getString(R.string.video_is_on) : getString(R.string.video_is_off);

        videoLabel.setText(text);
        videoButton.setBackgroundTintList(videoOn ? ContextCompat.getColorStateList(requireContext(), R.color.black) : ContextCompat.getColorStateList(requireContext(), R.color.white));
    }

    /**
     * Selecting bluetooth closes the sheet and sets route 0 without checking availability;
     * onResume falls back to speaker if bluetooth is gone.
     */
    public void clickedBluetooth(View v) {
        if (audioOutputDialog != null) {
            audioOutputDialog.dismiss();
        }
        audioRoute = 0;
        updateAudioRouteUi();
    }

    public void clickedHeadset(View v) {
        if (audioOutputDialog != null) {
            audioOutputDialog.dismiss();
        }

        // Same condition AudioOutputListener uses to leave out the earpiece row, so on such
        // devices the route stays unchanged.
        if (!hasEarpiece() && isLargeScreen()) {
            return;
        }

        audioRoute = 2;
        updateAudioRouteUi();
    }

    public void clickedSpeaker(View v) {
        if (audioOutputDialog != null) {
            audioOutputDialog.dismiss();
        }

        audioRoute = 1;
        updateAudioRouteUi();
    }

    /**
     * Reports the close to a LinphoneActivity host, pairing with onMeetingPreviewOpened in
     * onCreateView.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();

        if (requireActivity() instanceof LinphoneActivity) {
            ((LinphoneActivity) requireActivity()).onMeetingPreviewClosed();
        }
    }

    /**
     * Closes the session before the device, then stops the background thread and waits for it, so
     * no camera work runs on it after the pause.
     */
    @Override
    public final void onPause() {
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        backgroundThread.quitSafely();
        try {
            // join blocks until the thread's looper finishes; if interrupted, the thread and
            // handler fields stay set.
            backgroundThread.join();
            backgroundThread = null;
            backgroundHandler.removeCallbacksAndMessages(null);
            backgroundHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Falls back to speaker on resume when bluetooth was chosen and is no longer available.
        if (audioRoute == 0 && !BluetoothManager.getInstance().isBluetoothAvailable()) {
            audioRoute = 1;
            updateAudioRouteUi();
        }

        // A new thread on each resume, since onPause quits the previous one.
        backgroundThread = new HandlerThread("Camera Background");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());

        // Reopens the camera when the preview texture already exists, e.g. after a pause or once
        // the camera permission has been granted.
        if (cameraDevice == null && videoPreview != null && videoPreview.isAvailable()
                && ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // The listener is called directly because the TextureView reports availability only
            // once for a texture it already has.
            surfaceTextureListener.onSurfaceTextureAvailable(videoPreview.getSurfaceTexture(), videoPreview.getWidth(), videoPreview.getHeight());
        }
    }

    /**
     * Hooks BottomSheetShowListener so the sheet opens full height and expanded.
     */
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new BottomSheetShowListener(this));
        return dialog;
    }
}
