/*
 * Runnable that decodes the image to a Bitmap and measures its quality-100 JPEG against
 * maxFileSize. When it is too big, the image is recompressed with SiliCompressor from filePath, or
 * from the Uri's path when filePath is null, and measured again. The result goes to uploadMedia as
 * Base64 text. If the image is still too large, a Snackbar warns and an empty string is sent; a
 * caught exception also leaves the string empty.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.iceteck.silicompressorr.SiliCompressor;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.video.MeetingActivity;

import java.io.ByteArrayOutputStream;

class VideoMeetingChatFragment$30 implements Runnable {

  public final VideoMeetingChatFragment fragment;
  public final Uri imageUri;
  public final String filePath;

  public VideoMeetingChatFragment$30(VideoMeetingChatFragment videoMeetingChatFragment, Uri imageUri, String filePath) {
    this.fragment = videoMeetingChatFragment;
    this.imageUri = imageUri;
    this.filePath = filePath;
  }

  @Override
  public final void run() {
    VideoMeetingChatFragment videoMeetingChatFragment = this.fragment;
    Uri imageUri = this.imageUri;
    int roomMessageCount = VideoMeetingChatFragment.roomMessageCount;
    // Starts empty, so both the oversize path and the exception path upload "".
    String imageStr = "";

    try {
      Bitmap bitmap = MediaStore.Images.Media.getBitmap(videoMeetingChatFragment.getContext().getContentResolver(), imageUri);
      ByteArrayOutputStream o = new ByteArrayOutputStream();
      // Quality 100 keeps full detail; only the SiliCompressor pass reduces the size.
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, o);
      byte[] bytes = o.toByteArray();

      if (bytes.length <= VideoMeetingChatFragment.maxFileSize) {
        imageStr = Base64.encodeToString(bytes, Base64.DEFAULT);
      } else {
        if (filePath == null) {
          bitmap = SiliCompressor.with(videoMeetingChatFragment.getContext()).getCompressBitmap(imageUri.getPath());
        } else {
          bitmap = SiliCompressor.with(videoMeetingChatFragment.getContext()).getCompressBitmap(filePath);
        }

        o = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, o);
        bytes = o.toByteArray();
        // With a limit of 1,000,000, a first JPEG of 1,200,000 bytes that shrinks to 400,000 is
        // sent; one that only shrinks to 1,100,000 triggers the warning.
        if (bytes.length <= VideoMeetingChatFragment.maxFileSize) {
          imageStr = Base64.encodeToString(bytes, Base64.DEFAULT);
        } else {
          String msg = videoMeetingChatFragment.getString(R.string.image_too_large);
          try {
              // The catch keeps a missing activity or view from skipping the upload call.
              AppCompatActivity activity = MeetingActivity.instance;
              View view = activity.findViewById(R.id.frame_layout);
              Snackbar.make(view, msg, Snackbar.LENGTH_SHORT).show();
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Runs on every handled path, with whatever imageStr holds at that point.
    videoMeetingChatFragment.uploadMedia(imageUri, imageStr, "jpeg");
  }

}
