/*
 * Covers two ways a chat picture leaves the device: picked from the media box, or taken as a photo
 * larger than the user's chat file limit. DevicePictures answers for the media store authority:
 * its query lists one image row, the shadow resolver serves that image's bytes from a file, and
 * the granted READ_MEDIA_IMAGES lets the app read them. Both tests check the server side: the
 * message read back, or the stub server's messages table, must hold a chat-media message of the
 * expected size. layOut does the work of a frame, so the RecyclerViews create children before
 * their rows are read.
 */
package com.lanralin.snapmobileandroid.fragments.tabs;

import static com.lanralin.snapmobileandroid.TestEnvironment.await;
import static com.lanralin.snapmobileandroid.TestEnvironment.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.TestEnvironment;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.MutableInteger;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MediaPickerTest {
    /**
     * The device's media store: one picture, in a file of its own. Its content is given through the
     * resolver's streams (a provider's file descriptor can't be closed on this JVM).
     */
    public static class DevicePictures extends ContentProvider {
        /**
         * Must be set before the provider is queried, since query reads its modification time and
         * length.
         */
        static File picture;
        /**
         * The one picture's URI: the image collection plus the id in the query row; the stream
         * supplier is registered for it.
         */
        static final Uri PICTURE = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has only the requested columns; MatrixCursor's RowBuilder.add by name
            // skips names missing from the projection, so the row fits any projection.
            MatrixCursor rows = new MatrixCursor(projection);
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                // The dates are in seconds, so the file's milliseconds are divided; the size is
                // the file's real length, which the send test compares with the server's.
                rows.newRow().add(MediaStore.MediaColumns._ID, 7).add(MediaStore.MediaColumns.DATE_MODIFIED, picture.lastModified() / 1000)
                        .add(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/").add(MediaStore.MediaColumns.DISPLAY_NAME, "beach.png")
                        .add(MediaStore.MediaColumns.SIZE, picture.length());
            }
            // Any other URI gives an empty cursor with the requested columns.
            return rows;
        }

        /**
         * Only the picture's URI has a type; the write methods below change nothing.
         */
        @Override public String getType(Uri uri) { return uri.equals(PICTURE) ? "image/png" : null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static String server(String params) throws Exception {
        // The domain, user and JSON format are added to every request, so callers give only the
        // object, the action and their fields.
        return ApiManager.postApiDataWithDefaults(User.user.getApiHostName(), params + "&domain=acme.example&user=101&format=json", new MutableInteger(), "test");
    }

    /** What a frame does to a list: measure, lay out, and tell the views it is about to draw them. */
    private static void layOut(RecyclerView list) {
        // Width exactly 480 and height at most 800 give the list room for its rows, with no taller
        // height than they need.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        // Listeners that act just before drawing run here, as they would before a real frame.
        list.getViewTreeObserver().dispatchOnPreDraw();
    }

    @Test
    public void devicePictureIsShownInThePickerAndSentToTheChat() throws Exception {
        // A real PNG file, since the app reads its bytes through the stream supplier and the send
        // test compares its length; it is deleted when the JVM exits.
        DevicePictures.picture = File.createTempFile("beach", ".png");
        DevicePictures.picture.deleteOnExit();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(DevicePictures.picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Registered under the media store's authority, so the app's queries for the image
        // collection reach DevicePictures.
        Robolectric.buildContentProvider(DevicePictures.class).create(MediaStore.AUTHORITY);
        // Each open gets a new FileInputStream that reads the file from its start; the checked
        // exception is wrapped because the supplier can't throw it.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(DevicePictures.PICTURE, () -> {
            try {
                return new FileInputStream(DevicePictures.picture);
            } catch (FileNotFoundException e) {
                throw new RuntimeException(e);
            }
        });
        // Granted before login, so the app holds the permission when the gallery is opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);

        LinphoneActivity main = TestEnvironment.logIn("alice@acme", "alice-pass-1");
        assertTrue(await(() -> TabFragment.tabLayout != null && TabFragment.tabLayout.getTabCount() > 0));
        TabLayout tabs = TabFragment.tabLayout;
        for (int i = 0; i < tabs.getTabCount(); i++) if (main.getString(R.string.title_chat).equals(String.valueOf(tabs.getTabAt(i).getText()))) tabs.getTabAt(i).view.performClick();
        assertTrue(await(() -> main.findViewById(R.id.chat_list) != null && main.findViewById(R.id.chat_list).isShown()));
        RecyclerView chats = main.findViewById(R.id.chat_list);
        // The chat list is laid out on every check, as its children are never created without
        // frames.
        assertTrue(await(() -> { layOut(chats); return texts(chats).contains("Bob Brown"); }));
        // Clicks every row showing Bob Brown; the loop doesn't stop at the first.
        for (int i = 0; i < chats.getChildCount(); i++) if (texts(chats.getChildAt(i)).contains("Bob Brown")) chats.getChildAt(i).performClick();
        assertTrue(await(() -> main.findViewById(R.id.chat_message_list) != null && main.findViewById(R.id.chat_message_list).isShown()));

        // Paperclip, gallery: the box of the device's pictures opens with the picture in it.
        main.findViewById(R.id.chat_attach_layout).performClick();
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.attach_gallery) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.attach_gallery).performClick();
        RecyclerView box = main.findViewById(R.id.chat_media_box);
        // Exactly one tile: the single row of the provider's query.
        assertTrue(await(() -> { layOut(box); return box.isShown() && box.getChildCount() == 1; }));
        View tile = box.getChildAt(0).findViewById(R.id.mms_view);
        ImageView thumbnail = box.getChildAt(0).findViewById(R.id.mms_image);
        // Laid out again on every check, as the thumbnail is set after the tile is bound.
        assertTrue(await(() -> { layOut(box); return thumbnail.getDrawable() != null; }));
        assertTrue(tile.isShown());
        tile.performClick();
        main.findViewById(R.id.chat_send_button).performClick();

        assertTrue(await(() -> {
            try {
                // Element 0 is taken as the session's latest message; its size must equal the
                // file's length, so the picture was sent unchanged.
                JSONObject last = new JSONArray(server("object=message&action=read&session_id=s-alice-bob")).getJSONObject(0);
                return last.getString("type").equals("chat-media") && last.getLong("size") == DevicePictures.picture.length();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }));
        // Once the picture is sent, the media box is hidden.
        assertEquals(View.GONE, box.getVisibility());
    }

    /** Carol's own UI config limits her chat files to 100 kB (seed.json uiconfig_users): a larger photo is compressed to fit and sent. */
    @Test
    public void photoOverTheChatFileLimitIsCompressedToFitAndSent() throws Exception {
        // Carol's conversation and camera flow are the same as in FailedMediaTest.
        LinphoneActivity main = FailedMediaTest.teamChat("carol@acme", "carol-pass-3");
        // 6400 by 4800 pixels in one colour: the JPEG is asserted to be over 100000 bytes, so the
        // app must compress it before sending.
        Bitmap photo = Bitmap.createBitmap(6400, 4800, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(40, 120, 200));
        assertTrue(FailedMediaTest.takePicture(main, photo).length() > 100000);
        // start returns the stub server, whose messages table is read directly instead of through
        // the API.
        StubServer server = TestEnvironment.start();
        assertTrue(await(() -> {
            // The first chat-media message in s-team decides the result: it passes if its size is
            // 100000 bytes or less, and the check returns false while none has arrived.
            for (JsonElement m : JsonParser.parseString(server.table("messages")).getAsJsonArray()) {
                JsonObject o = m.getAsJsonObject();
                if (o.get("session_id").getAsString().equals("s-team") && o.get("type").getAsString().equals("chat-media")) return o.get("size").getAsInt() <= 100000;
            }
            return false;
        }));
    }
}
