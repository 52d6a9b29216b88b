/*
 * Runnable that turns an image URI into Base64 JPEG text sized for the conversation's mode and
 * hands it to the fragment's uploadMedia. It decodes the bitmap through the content resolver and
 * re-encodes it as JPEG. It compares the byte count with the SMS limit when the fragment is in
 * cellular mode, or with the file limit otherwise. If the image is too big, it rebuilds the bitmap
 * through SiliCompressor and checks the size again.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.iceteck.silicompressorr.SiliCompressor;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import java.io.ByteArrayOutputStream;

class ChatAndSMSDetailsFragment$22 implements Runnable {
   public final ChatAndSMSDetailsFragment fragment;
   public final Uri fileUrl;
   public final String path;

   public ChatAndSMSDetailsFragment$22(ChatAndSMSDetailsFragment fragment, Uri fileUrl, String path) {
      this.fragment = fragment;
      this.fileUrl = fileUrl;
      this.path = path;
   }

   @Override
   public final void run() {
      String str = "";
      // Both limits are static fields on the fragment, read once when the task starts.
      int maxImageSize = ChatAndSMSDetailsFragment.maxFileSize;
      int maxCellularImageSize = ChatAndSMSDetailsFragment.maxSmsSize;

      try {
         Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.fragment.getContext().getContentResolver(), this.fileUrl);
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         // This first pass encodes at full quality, so its length is the size the image would be
         // sent at unchanged.
         bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
         byte[] data = stream.toByteArray();
         Log.d("ChatAndSMSDetailsFrag", "Original image size: " + data.length);
         boolean isCellular = this.fragment.isCellular;
         // The image is kept as is when it fits the limit for the current mode. For example, in
         // cellular mode with a 300000-byte image and an SMS limit of 250000, the first group is
         // false, so it goes to compression.
         if ((!isCellular || data.length <= maxCellularImageSize) && (isCellular || data.length <= maxImageSize)) {
            Log.d("ChatAndSMSDetailsFrag", "Sending image uncompressed");
            // A flag of 0 is Base64.DEFAULT.
            str = Base64.encodeToString(data, 0);
         } else {
            Log.d("ChatAndSMSDetailsFrag", "Image too large as is, must compress");
            Bitmap compressedBitmap;
            // Without a file path, compress from the URI's path instead
            if (this.path == null) {
               compressedBitmap = SiliCompressor.with(this.fragment.getContext()).getCompressBitmap(this.fileUrl.getPath());
            } else {
               compressedBitmap = SiliCompressor.with(this.fragment.getContext()).getCompressBitmap(this.path);
            }

            ByteArrayOutputStream compressedStream = new ByteArrayOutputStream();
            // The compressed bitmap is again encoded at quality 100, so any reduction comes from
            // the bitmap SiliCompressor returns.
            compressedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, compressedStream);
            byte[] compressedData = compressedStream.toByteArray();
            Log.d("ChatAndSMSDetailsFrag", "New size after compression: " + compressedData.length);
            // The flag is read again because another task, such as the one that adopts a new
            // session id, can reassign it while compression runs.
            isCellular = this.fragment.isCellular;
            if (isCellular && compressedData.length > maxCellularImageSize || !isCellular && compressedData.length > maxImageSize) {
               Log.d("ChatAndSMSDetailsFrag", "Image is still too large to be sent");
               // On this path str stays empty.
               this.fragment.navigateBackWithResult(this.fragment.getString(R.string.image_too_large));
            } else {
               Log.d("ChatAndSMSDetailsFrag", "Sending image after compression");
               str = Base64.encodeToString(compressedData, 0);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      // This runs on every path, including after the too-large result or an exception, with str
      // empty whenever no encoding succeeded.
      this.fragment.uploadMedia(this.fileUrl, str, "jpg");
   }
}
