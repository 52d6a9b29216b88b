/*
 * Runnable that does one of three LinphoneActivity jobs, chosen by mode. Mode 0 subscribes the
 * activity's socket to its channels after a connect, and mode 1 empties the server contact,
 * voicemail and call history databases. Any other mode logs out and returns to the login screen.
 * The socket connect listener posts mode 0 onto the UI thread, where it reads and updates the
 * activity's socket and socketSubscribed fields.
 */
package app.linphone.callbacks;

import android.content.Intent;

import androidx.room.util.DBUtil;

import com.lanralin.snapmobileandroid.data.CallHistoryDao_Impl;
import com.lanralin.snapmobileandroid.data.CallHistoryDatabase;
import com.lanralin.snapmobileandroid.data.ContactRoomDatabase;
import com.lanralin.snapmobileandroid.data.ServerContactDao_Impl;
import com.lanralin.snapmobileandroid.data.VoicemailDao_Impl;
import com.lanralin.snapmobileandroid.data.VoicemailDatabase;
import com.lanralin.snapmobileandroid.login.LoginActivity;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.objects.Registration;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import app.db2.LocalDataReader;

import org.linphone.LinphoneActivity;

public final class LinphoneActivityTask implements Runnable {

    public final int mode;
    public final LinphoneActivity activity;

    public LinphoneActivityTask(LinphoneActivity linphoneActivity, int i) {
        this.mode = i;
        this.activity = linphoneActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                Log.debug("LinphoneActivity", "socket connected");
                // Subscribes only once per activity: socketSubscribed stays true after the first
                // pass, so reconnects fall through without subscribing again.
                if (this.activity.socket != null && !this.activity.socketSubscribed) {
                    try {
                        // Each entry: channel, filter key, filter value and an optional extra key/value pair
                        String[][] subscriptions = {new String[]{"contacts", null, null}, new String[]{"ucchat", "filter", User.getExtension()}, new String[]{"chat", "user", User.getExtension()}, new String[]{"voicemail", "filter", User.getExtension()}, new String[]{"agent", "filter", User.getExtension() + "@" + User.getDomain(), "unit", "seconds"}, new String[]{"queue", null, null}, new String[]{"agent", null, null}};

                        // The bound is fixed at 7 to match the table's seven rows; a row added
                        // without raising it is never subscribed.
                        for (int i = 0; i < 7; i++) {
                            String[] subscription = subscriptions[i];
                            LinphoneActivity linphoneActivity = this.activity;
                            String channel = subscription[0];
                            String filterKey = subscription[1];
                            String filterValue = subscription[2];

                            // Rows shorter than five entries pass null for the missing extras.
                            // Only the filtered agent row passes unit and seconds as the fourth
                            // and fifth arguments.
                            linphoneActivity.subscribe(channel, filterKey, filterValue, subscription.length > 3 ? subscription[3] : null, subscription.length > 4 ? subscription[4] : null);
                        }
                        Log.i("LinphoneActivity", "socket subscriptions complete");
                    } catch (Exception e) {
                        android.util.Log.e("LinphoneActivity", Log.e("Error during socket subscription", e));
                    }
                    // This is set after the try whether or not a subscribe call threw, so a failed
                    // pass is not repeated by later connects.
                    this.activity.socketSubscribed = true;
                    return;
                }
                // A non-null socket that is already subscribed ends silently; only a missing
                // socket is warned about.
                if (this.activity.socket == null) {
                    Log.warn("LinphoneActivity", "Socket is null in onConnect");
                    return;
                }
                return;
            case 1:
                // Each delete runs its reader against the DAO's Room database and blocks until it
                // is done. Its Integer result is logged as a row count only when positive, and the
                // three stores are cleared one after another on the calling thread.
                int deleteAllServerContacts = (Integer) DBUtil.performBlocking(((ServerContactDao_Impl) ContactRoomDatabase.getInstance(this.activity).getServerContactDao()).__db, false, true, new LocalDataReader(10));
                if (deleteAllServerContacts > 0) {
                    android.util.Log.d("LinphoneActivity", "ServerContacts have been deleted: " + deleteAllServerContacts + " rows affected.");
                }
                int deleteAllVoicemailData = (Integer) DBUtil.performBlocking(((VoicemailDao_Impl) VoicemailDatabase.getInstance(this.activity).voicemailDao()).__db, false, true, new LocalDataReader(13));
                if (deleteAllVoicemailData > 0) {
                    android.util.Log.d("LinphoneActivity", "Voicemails have been deleted: " + deleteAllVoicemailData + " rows affected.");
                }
                int deleteAllCallHistoryData = (Integer) DBUtil.performBlocking(((CallHistoryDao_Impl) CallHistoryDatabase.getInstance(this.activity).getCallHistoryDao()).database, false, true, new LocalDataReader(5));
                if (deleteAllCallHistoryData > 0) {
                    android.util.Log.d("LinphoneActivity", "CallHistory have been deleted: " + deleteAllCallHistoryData + " rows affected.");
                    return;
                }
                return;
            default:
                android.util.Log.d("LinphoneActivity", "logoutHandler: Cleared, logout");
                Intent intent = new Intent(this.activity, (Class<?>) LoginActivity.class);
                intent.putExtra("explicit_logout", true);
                // Registration is marked false before LoginActivity starts. Calling finish removes
                // this activity, so back navigation cannot return to it.
                Registration.getInstance().setRegistered(false);
                this.activity.startActivity(intent);
                this.activity.finish();
                return;
        }
    }
}
