/*
 * Receives the result of configuring the capture session that the fragment's
 * stateCallback.onOpened asks for. Once configured, it stores the session on the fragment and
 * starts a repeating preview request from the fragment's builder, with the session's work posted
 * on the fragment's background handler.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.widget.Toast;

class CaptureSessionCallback extends CameraCaptureSession.StateCallback {

    final FragmentJoinMeetingPreview fragment;

    public CaptureSessionCallback(FragmentJoinMeetingPreview fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfigureFailed(CameraCaptureSession session) {
        Toast.makeText(fragment.requireActivity(), "Changed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConfigured(CameraCaptureSession session) {
        // onPause closes and clears cameraDevice, so a session that finishes configuring after a
        // pause is not kept or started.
        if (fragment.cameraDevice == null) {
            return;
        }
        fragment.captureSession = session;

        if (fragment.cameraDevice == null) {
            Toast.makeText(fragment.requireContext(), "Error", Toast.LENGTH_SHORT).show();
        }

        // Auto control mode lets the camera run its automatic exposure, focus and white balance on
        // the preview.
        fragment.captureRequestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);

        try {
            // No capture callback is passed, so per-frame results are not observed; the handler
            // only sets the thread used for the request.
            fragment.captureSession.setRepeatingRequest(fragment.captureRequestBuilder.build(), null, fragment.backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }
}
