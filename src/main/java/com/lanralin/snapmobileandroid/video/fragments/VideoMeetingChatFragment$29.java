/*
 * Runnable that turns a picked image into Base64 text for uploadMedia, keeping the encoded bytes
 * at or under maxFileSize. A source within the limit goes out as its original bytes. A larger one
 * is decoded to a Bitmap and measured as a quality-100 JPEG; if that is still too big,
 * SiliCompressor recompresses it from filePath, or from the Uri's path when filePath is null.
 * uploadMedia is then called with the encoded text, with an empty string after a too-large
 * warning, or with null after a caught exception.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.common.io.ByteStreams;
import com.iceteck.silicompressorr.SiliCompressor;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;
import com.lanralin.snapmobileandroid.video.MeetingActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

class VideoMeetingChatFragment$29 implements Runnable {

  public final VideoMeetingChatFragment fragment;
  public final Uri imageUri;
  /**
   * Path handed to SiliCompressor in preference to imageUri.getPath(); may be null.
   */
  public final String filePath;

  public VideoMeetingChatFragment$29(VideoMeetingChatFragment videoMeetingChatFragment, Uri imageUri, String path) {
    this.fragment = videoMeetingChatFragment;
    this.imageUri = imageUri;
    filePath = path;
  }

  @Override
  public final void run() {
    VideoMeetingChatFragment videoMeetingChatFragment = this.fragment;
    Uri imageUri = this.imageUri;
    // Read once for the first size check only; the later checks read the static field again.
    int maxSize = VideoMeetingChatFragment.maxFileSize;
    String encoded = null;
    Bitmap bitmap = null;
    try {
      ContentResolver resolver = videoMeetingChatFragment.getContext().getContentResolver();
      InputStream stream = resolver.openInputStream(imageUri);
      // The source is read to its end for its size (available() may tell only part of it); at or
      // under the limit the original bytes are sent unchanged, without re-encoding.
      byte[] byteArr = ByteStreams.toByteArray(stream);
      // With a limit of 1,000,000, a 600,000-byte source is encoded as is, while a 1,500,000-byte
      // one takes the Bitmap path.
      if (byteArr.length > maxSize) {
        bitmap = MediaStore.Images.Media.getBitmap(videoMeetingChatFragment.getContext().getContentResolver(), imageUri);
        // Stays -1 if the trial compress throws, so the check below fails and SiliCompressor is
        // skipped.
        long size = -1;
        try {
          ByteArrayOutputStream bos = new ByteArrayOutputStream();
          // A quality-100 JPEG of the decoded pixels can be larger than the source file, which is
          // why it is measured before deciding to recompress.
          bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
          byte[] bytes = bos.toByteArray();
          size = bytes.length;
        } catch (Exception ex) {
          ex.printStackTrace();
        }
        // SiliCompressor runs only when the trial JPEG alone is over the limit.
        if (size > VideoMeetingChatFragment.maxFileSize) {
          Log.debug("Send and compress image", "compressing");
          if (this.filePath == null) {
            bitmap = SiliCompressor.with(videoMeetingChatFragment.getContext()).getCompressBitmap(imageUri.getPath());
          } else {
            bitmap = SiliCompressor.with(videoMeetingChatFragment.getContext()).getCompressBitmap(this.filePath);
          }
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        byte[] bytes = bos.toByteArray();
        // Final check on the bytes actually sent; a recompressed image can still be too large.
        if (bytes.length <= VideoMeetingChatFragment.maxFileSize) {
          encoded = Base64.encodeToString(bytes, Base64.DEFAULT);
        } else {
          String message = videoMeetingChatFragment.getString(R.string.image_too_large);
          try {
            // Any failure finding the activity or its view is caught here, so the upload call
            // below still runs.
            AppCompatActivity activity = MeetingActivity.instance;
            View layout = activity.findViewById(R.id.frame_layout);
            Snackbar.make(layout, message, Snackbar.LENGTH_SHORT).show();
          } catch (Exception ex) {
            ex.printStackTrace();
          }
          // An empty string marks an image refused for size, as distinct from the null used for
          // errors.
          encoded = "";
        }
      } else {
        encoded = Base64.encodeToString(byteArr, Base64.DEFAULT);
      }
    } catch (Exception e) {
      Log.debug("Image compression error", e.getMessage());
      e.printStackTrace();
      // Null marks a failure while reading, decoding or compressing.
      encoded = null;
    }
    videoMeetingChatFragment.uploadMedia(imageUri, encoded, "jpeg");
  }

}
