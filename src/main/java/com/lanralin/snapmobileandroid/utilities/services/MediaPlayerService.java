package com.lanralin.snapmobileandroid.utilities.services;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;

import java.util.ArrayList;
import java.util.List;

import org.linphone.LinphoneActivity;
import org.linphone.LinphoneManager;
import org.linphone.core.Call;
import org.linphone.core.Core;

/**
* Keeps an active MediaSession so that media button and transport control events
* can hang up the current call or decline a ringing one.
*/
public class MediaPlayerService extends MediaBrowserServiceCompat {
	public static MediaSessionCompat mediaSession;

	@Override
    public void onCreate() {
        super.onCreate();

        try {
            //'Actions' define which media buttons are enabled for the session
            final PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
					.setActions(
                            PlaybackStateCompat.ACTION_PLAY_PAUSE |
                            PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                            PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                            PlaybackStateCompat.ACTION_FAST_FORWARD |
                            PlaybackStateCompat.ACTION_REWIND |
                            PlaybackStateCompat.ACTION_PLAY |
                            PlaybackStateCompat.ACTION_PAUSE);

			PlaybackStateCompat initialPlaybackState = stateBuilder.setState(
                            PlaybackStateCompat.STATE_PAUSED,
                            0,
                            1f)
                            .build();

            // The session is held in a static field, so onStartCommand can forward key events to
            // it. It stays null if creation throws.
            mediaSession = new MediaSessionCompat(getApplicationContext(), "MediaPlayerService");

            //Enable callbacks from media buttons and transport controls
            mediaSession.setActive(true);
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
					MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

            mediaSession.setPlaybackState(initialPlaybackState);
            setSessionToken(mediaSession.getSessionToken());

			mediaSession.setCallback(new MediaSessionCompat.Callback() {

				@Override
				public void onStop() {
					Core lc = LinphoneManager.getCore();
					// Only the first call in the array is examined.
					if (lc != null && lc.getCallsNb() > 0) { //If there is at least one call, either connected or still ringing
						if (lc.getCalls()[0].getState() == Call.State.Connected) { //If there is at least one connected call
							// This check runs after getState() has already been called on the same
							// element.
							if (lc.getCalls()[0] != null) {
								lc.getCalls()[0].terminate(); //Terminate the first call
							} else {
								if (lc.isInConference()) {
									lc.terminateConference();
								} else {
									lc.terminateAllCalls(); //Terminate all connected calls
								}
							}
						} else if (lc.getCalls()[0].getState() == Call.State.IncomingEarlyMedia || lc.getCalls()[0].getState() == Call.State.IncomingReceived) { //If an incoming call is received but still ringing
							// This ends the ringing call through the manager rather than with
							// decline(), then updates the UI through the activity.
							LinphoneManager.getInstance().terminateCall(lc.getCalls()[0]); //If this is a call that is still ringing, then end it
							LinphoneManager.getInstance().enableSpeaker(false);
							LinphoneActivity activity = LinphoneActivity.instance;
							if (activity != null) {
								activity.onIncomingCallEnded();
							}
						}
					}
				}
			});
        }
		catch (RuntimeException e){
			e.printStackTrace();
		}


    }

    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // The root has no children, so browser clients always receive an empty list.
        return new BrowserRoot("MEDIA_ROOT_ID", null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<MediaBrowserCompat.MediaItem>();

        result.sendResult(items);
    }

    /**
     * Media button intents delivered to the service are passed to the session, which routes them
     * to the callback above.
     */
    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {

        if (startIntent != null && mediaSession != null)
        {
            String action = startIntent.getAction();

            if (Intent.ACTION_MEDIA_BUTTON.equals(action) && startIntent.hasExtra(Intent.EXTRA_KEY_EVENT)) {

                KeyEvent keyEvent = (KeyEvent) startIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

                mediaSession.getController().dispatchMediaButtonEvent(keyEvent);
            }
        }

        // START_STICKY asks the system to restart the service after it is killed. In that case the
        // intent is null, and the guard above handles it.
        return START_STICKY;
    }
}
