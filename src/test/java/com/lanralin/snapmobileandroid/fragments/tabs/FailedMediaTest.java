package com.lanralin.snapmobileandroid.fragments.tabs;

import static com.lanralin.snapmobileandroid.TestEnvironment.await;
import static com.lanralin.snapmobileandroid.TestEnvironment.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.TestEnvironment;
import com.lanralin.snapmobileandroid.fragments.TabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class FailedMediaTest {
    private LinphoneActivity main;

    /** Carol's own UI config limits her chat files to 100 kB (seed.json uiconfig_users); the server refuses a larger picture with 413. */
    @Test
    public void pictureOverTheChatFileLimitFailsAndIsResentOrDeleted() throws Exception {
        main = TestEnvironment.logIn("carol@acme", "carol-pass-3");
        assertTrue(await(() -> TabFragment.tabLayout != null && TabFragment.tabLayout.getTabCount() > 0));
        TabLayout tabs = TabFragment.tabLayout;
        for (int i = 0; i < tabs.getTabCount(); i++) if (main.getString(R.string.title_chat).equals(String.valueOf(tabs.getTabAt(i).getText()))) tabs.getTabAt(i).view.performClick();
        assertTrue(await(() -> rowWith(main.findViewById(R.id.chat_list), "Support team") != null));
        rowWith(main.findViewById(R.id.chat_list), "Support team").performClick();
        assertTrue(await(() -> rowWith(main.findViewById(R.id.chat_message_list), "Queue is busy today") != null));
        RecyclerView messages = main.findViewById(R.id.chat_message_list);
        int shown = messages.getAdapter().getItemCount();
        String messagesOnServer = TestEnvironment.start().table("messages");

        takeLargePicture();
        String failed = main.getString(R.string.failed_to_send_mms);
        assertTrue(await(() -> rowWith(messages, failed) != null));
        assertEquals(shown + 1, messages.getAdapter().getItemCount());

        rowWith(messages, failed).findViewById(R.id.chat_picture_view).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(await(() -> sheet.isShowing() && sheet.findViewById(R.id.mms_sheet_resend_layout) != null));
        // Resent, the picture shows as sending until the server refuses it again.
        sheet.findViewById(R.id.mms_sheet_resend_layout).performClick();
        assertTrue(showsBeforeTheNextAnswer(messages, main.getString(R.string.sending)));
        assertTrue(await(() -> !sheet.isShowing() && rowWith(messages, failed) != null));

        rowWith(messages, failed).findViewById(R.id.chat_picture_view).performClick();
        assertTrue(await(() -> sheet.isShowing()));
        sheet.findViewById(R.id.mms_sheet_delete_layout).performClick();
        assertTrue(await(() -> !sheet.isShowing() && messages.getAdapter().getItemCount() == shown && rowWith(messages, failed) == null));
        assertEquals(messagesOnServer, TestEnvironment.start().table("messages"));
    }

    /** Paperclip, camera; the camera app writes a 400x300 photo of noise (well over 100 kB as JPEG) and returns. */
    private void takeLargePicture() throws Exception {
        main.findViewById(R.id.chat_attach_layout).performClick();
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.attach_camera) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.attach_camera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        int[] noise = new int[400 * 300];
        Random random = new Random(7);
        for (int i = 0; i < noise.length; i++) noise[i] = 0xFF000000 | random.nextInt(0x1000000);
        Uri target = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(new File(main.getExternalFilesDir(Environment.DIRECTORY_DCIM), target.getLastPathSegment()))) {
            Bitmap.createBitmap(noise, 400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null);
    }

    /**
     * Whether a row shows the text within 30 s, the main thread's tasks run one at a time and the list laid out after each, as
     * the device draws between them: a state that lasts until the server's answer is handled shows.
     */
    private static boolean showsBeforeTheNextAnswer(RecyclerView list, String text) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(looper.isIdle() ? 1 : 0)) {
            if (!looper.isIdle()) looper.runOneTask();
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            if (rowWith(list, text) != null) return true;
        }
        return false;
    }

    /** The shown row of the list whose texts include the text, or null. */
    private static View rowWith(RecyclerView list, String text) {
        for (int i = 0; list != null && i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        return null;
    }
}
