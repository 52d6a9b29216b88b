package org.linphone.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.linphone.LinphoneActivity;

/**
 * Forwards dial or call intents, or an outgoing cellular call, to LinphoneActivity, with the data
 * URI or the dialed number as the NumberToDial extra.
 */
public class DialReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equalsIgnoreCase(Intent.ACTION_DIAL) || intent.getAction().equalsIgnoreCase(Intent.ACTION_CALL) || Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
			Uri uri = intent.getData();
			String numberToDial;
			if (uri != null) {
				numberToDial = uri.toString();
			} else if ((numberToDial = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER)) != null) {
				// A cellular call being placed (the only one of these actions sent as a broadcast):
				// the network call is cancelled and the number goes to the app's dialer instead.
				setResultData(null);
			} else {
				// An intent without data is ignored, so no activity starts.
				return;
			}

			Intent linphoneActivity = new Intent(context, LinphoneActivity.class);
			linphoneActivity.putExtra("NumberToDial", numberToDial);
			// A receiver context has no task of its own, so a new task flag is required to start
			// an activity.
			linphoneActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(linphoneActivity);
        }
	}
}
