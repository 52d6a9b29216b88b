/*
 * Drives the app against the stub server: it logs in, opens the Support team conversation and
 * sends a camera picture after the user has left that session on the server, so the send fails.
 * teamChat and takePicture are also used by MediaPickerTest. rowWith sees only the rows the list
 * has laid out, so each check is repeated through await until the list catches up.
 * showsBeforeTheNextAnswer steps the main looper by hand to catch the short sending state. At the
 * end the server's messages table must be as before: neither refused send nor the delete leaves a
 * row there.
 */
package com.lanralin.snapmobileandroid.fragments.tabs;

import static com.lanralin.snapmobileandroid.TestEnvironment.await;
import static com.lanralin.snapmobileandroid.TestEnvironment.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.MutableInteger;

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

@RunWith(RobolectricTestRunner.class)
public class FailedMediaTest {
    private LinphoneActivity main;

    /** Alice left the group on another device: the server refuses her picture (403), which shows as failed, to resend or delete. */
    @Test
    public void pictureTheServerRefusesFailsAndIsResentOrDeleted() throws Exception {
        main = teamChat("alice@acme", "alice-pass-1");
        RecyclerView messages = main.findViewById(R.id.chat_message_list);
        // The count before the picture: a refused picture adds exactly one row, and after the
        // delete the list must be back to this number.
        int shown = messages.getAdapter().getItemCount();
        // The leave goes to the API directly, not through the app, so the app still offers the
        // conversation while the server refuses what is sent to it.
        ApiManager.postApiDataWithDefaults(User.user.getApiHostName(), "object=messagesession&action=leave&session_id=s-team&domain=acme.example&user=101&format=json", new MutableInteger(), "test");
        // Snapshot of the server's messages, compared at the end.
        String messagesOnServer = TestEnvironment.start().table("messages");

        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        takePicture(main, photo);
        String failed = main.getString(R.string.failed_to_send_mms);
        // The failed text is taken from the app's own strings, so the check follows whatever the
        // app shows.
        assertTrue(await(() -> rowWith(messages, failed) != null));
        assertEquals(shown + 1, messages.getAdapter().getItemCount());

        // Tapping the failed picture opens the sheet with resend and delete; it is kept in sheet
        // and reused for the second tap below.
        rowWith(messages, failed).findViewById(R.id.chat_picture_view).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(await(() -> sheet.isShowing() && sheet.findViewById(R.id.mms_sheet_resend_layout) != null));
        // Resent, the picture shows as sending until the server refuses it again.
        sheet.findViewById(R.id.mms_sheet_resend_layout).performClick();
        // Checked right after the click: once the refusal is handled the row is back to failed and
        // the sending text is gone.
        assertTrue(showsBeforeTheNextAnswer(messages, main.getString(R.string.sending)));
        assertTrue(await(() -> !sheet.isShowing() && rowWith(messages, failed) != null));

        // rowWith is called again instead of reusing the earlier row view, as the list may rebind
        // its rows after the resend.
        rowWith(messages, failed).findViewById(R.id.chat_picture_view).performClick();
        assertTrue(await(() -> sheet.isShowing()));
        sheet.findViewById(R.id.mms_sheet_delete_layout).performClick();
        assertTrue(await(() -> !sheet.isShowing() && messages.getAdapter().getItemCount() == shown && rowWith(messages, failed) == null));
        assertEquals(messagesOnServer, TestEnvironment.start().table("messages"));
    }

    /** The user logged in, in the Support team conversation. */
    static LinphoneActivity teamChat(String login, String password) throws Exception {
        LinphoneActivity main = TestEnvironment.logIn(login, password);
        // TabFragment.tabLayout is a static field; waiting for it with at least one tab keeps the
        // loop below from reading a null or empty layout.
        assertTrue(await(() -> TabFragment.tabLayout != null && TabFragment.tabLayout.getTabCount() > 0));
        TabLayout tabs = TabFragment.tabLayout;
        // The chat tab is found by its title, not its position; if no tab has that title nothing
        // is clicked and the next await fails.
        for (int i = 0; i < tabs.getTabCount(); i++) if (main.getString(R.string.title_chat).equals(String.valueOf(tabs.getTabAt(i).getText()))) tabs.getTabAt(i).view.performClick();
        assertTrue(await(() -> rowWith(main.findViewById(R.id.chat_list), "Support team") != null));
        rowWith(main.findViewById(R.id.chat_list), "Support team").performClick();
        // A message already on the server for this conversation: seeing it means the list is
        // loaded before the caller counts its rows.
        assertTrue(await(() -> rowWith(main.findViewById(R.id.chat_message_list), "Queue is busy today") != null));
        return main;
    }

    /**
     * Paperclip, camera; the camera app writes the photo (JPEG) where it was asked to and returns. Gives the photo's file.
     * Once per test class: the app's file provider keeps the first test's folders.
     */
    static File takePicture(LinphoneActivity main, Bitmap photo) throws Exception {
        main.findViewById(R.id.chat_attach_layout).performClick();
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.attach_camera) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.attach_camera).performClick();
        // The shadow records the capture request instead of launching a camera, and the test plays
        // the camera app.
        ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri target = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Only the last segment of the output URI is used: the photo is written under the DCIM
        // folder of the app's external files, with that name.
        File file = new File(main.getExternalFilesDir(Environment.DIRECTORY_DCIM), target.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(file)) {
            // The file's size depends on the bitmap, which MediaPickerTest relies on to get a
            // photo over its limit.
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The result carries no data: the app has to read the photo from the file it named.
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null);
        return file;
    }

    /**
     * Whether a row shows the text within 30 s, the main thread's tasks run one at a time and the list laid out after each, as
     * the device draws between them: a state that lasts until the server's answer is handled shows.
     */
    private static boolean showsBeforeTheNextAnswer(RecyclerView list, String text) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The loop sleeps 1 ms only while the looper is idle, so queued tasks run back to back
        // while background work still gets time to post its own; the limit is 30000 ms.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(looper.isIdle() ? 1 : 0)) {
            // One task per turn: running them all at once could handle the server's answer and end
            // the sending state before the list is checked.
            if (!looper.isIdle()) looper.runOneTask();
            // The list is measured and laid out at its current size, so changes from the adapter
            // reach the child views that rowWith reads.
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            if (rowWith(list, text) != null) return true;
        }
        return false;
    }

    /** The shown row of the list whose texts include the text, or null. */
    private static View rowWith(RecyclerView list, String text) {
        // Only attached children count, so a row scrolled out of view is not found; a null list
        // gives null, so callers can pass a view that does not exist yet.
        for (int i = 0; list != null && i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        return null;
    }
}
