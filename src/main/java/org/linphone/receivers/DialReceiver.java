package org.linphone.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.linphone.LinphoneActivity;

/**
 * Forwards dial or call intents to LinphoneActivity, with the data URI as the NumberToDial extra.
 */
public class DialReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equalsIgnoreCase(Intent.ACTION_DIAL) || intent.getAction().equalsIgnoreCase(Intent.ACTION_CALL) ) {
			Uri uri = intent.getData();
			String numberToDial;
			if (uri != null) {
				numberToDial = uri.toString();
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
