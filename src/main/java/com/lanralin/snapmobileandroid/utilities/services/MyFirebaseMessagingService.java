/*
 * Receives Firebase Cloud Messaging pushes and turns them into incoming SIP calls, chat and SMS
 * notifications, call-cancel records and auth-token refreshes. onMessageReceived dispatches on the
 * "alert" and "type" keys of the data payload. Call pushes wake the Linphone core and hand the
 * caller to IncomingCallHandler. Chat and SMS pushes go through handleChatMessage or
 * handleSmsMessage, which filter duplicates, muted sessions and open conversations before queueing
 * postMessageNotification on a single-thread executor. Static maps shared across pushes remember
 * handled message ids and each session's message history, and cancel pushes are kept as
 * "callId,millis" entries in the "call_id" preference list that isCallCancelled and removeCallId
 * read.
 */
package com.lanralin.snapmobileandroid.utilities.services;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import androidx.collection.ArraySet;
import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.Person;
import androidx.core.app.RemoteInput;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.LocusIdCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.fragment.app.Fragment;
import androidx.security.crypto.EncryptedSharedPreferences;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.models.SMSNumber;
import com.lanralin.snapmobileandroid.models.ServerContact;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.objects.Converters;
import com.lanralin.snapmobileandroid.repositories.ServerContactRepository;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;
import com.lanralin.snapmobileandroid.utilities.FormatPhoneNumber;
import com.lanralin.snapmobileandroid.utilities.GlideUtility;
import com.lanralin.snapmobileandroid.utilities.GsonUtility;
import com.lanralin.snapmobileandroid.utilities.HapticEngine;
import com.lanralin.snapmobileandroid.utilities.MutableInteger;
import com.lanralin.snapmobileandroid.utilities.NotificationUtility;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import app.calls2.IncomingCallHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.linphone.LinphoneActivity;
import org.linphone.LinphoneLauncherActivity;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.core.AccountParams;
import org.linphone.core.Core;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
  private static final String TAG = "MyFirebaseMsgService";

  /**
   * Ids of messages already processed by handleChatMessage or handleSmsMessage, each mapped to
   * Boolean.TRUE; only the keys matter. Nothing in this class removes entries, so a repeated push
   * with the same id is dropped for the life of the process unless the caller passes
   * replyFromBackground.
   */
  public static final HashMap messageIds = new HashMap<>();
  /**
   * Every message posted for a session, keyed by the session id passed in as sessionName. Each
   * post appends one entry and the MessagingStyle is rebuilt from the whole list, so the
   * notification grows into a conversation. postMessageNotification also reads it to skip a
   * message already shown with the same text and time.
   */
  public static final HashMap<String, ArrayList<NotificationCompat.MessagingStyle.Message>> messagesBySession = new HashMap<>();

  /**
   * Both flags are set to true together once a call push is handed to IncomingCallHandler; nothing
   * in this class resets them.
   */
  public static boolean pushHandled = false;
  public static boolean callHandled = false;
  /**
   * Raw "phonenumber" value of the latest call push that passed the permission and cancel checks,
   * stored before any formatting.
   */
  public static String lastCallerNumber;
  /**
   * One worker thread runs queued notification posts in submission order, so the
   * postMessageNotification calls queued by the chat and SMS handlers never overlap one another.
   */
  public static final ScheduledExecutorService notificationExecutor =
      Executors.newSingleThreadScheduledExecutor();
  /**
   * Called when message is received.
   *
   * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
   */
  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    Log.debug(TAG, "From: " + remoteMessage.getFrom());
    Log.debug(TAG, remoteMessage.toString());
    Log.debug(TAG, "Original priority: " + remoteMessage.getOriginalPriority() + ", Priority: " + remoteMessage.getPriority());

    // true is passed as the default, so a missing "logged_in" preference counts as logged in; when
    // it is false every push, calls included, is ignored.
    Boolean loggedIn = SharedPreferencesUtility.getBoolean(PreferenceManager.getDefaultSharedPreferences(this), "logged_in", true);

    Log.debug(TAG, "logged_in: " + loggedIn);

    if(loggedIn) {
      String extension = User.getExtension();
      String domain = User.getDomain();
      String server = User.getServername();
      // The Crashlytics user id has the form extension@domain@server, e.g. extension 101, domain
      // dom and server srv give 101@dom@srv; it is only set when the extension is non-empty.
      String uId = extension + "@" + domain + "@" + server;
      Log.i("MyFirebaseService", "Crashlytics onMessageReceived uId=" + uId);
      if (!User.getExtension().equals("")) {
        FirebaseCrashlytics.getInstance().setUserId(uId);
      }

      // The user is reloaded from storage on every push, so later code that reads the API host
      // from User.user sees current values even when the service starts in a fresh process.
      User.user = GsonUtility.loadUser(this);

      // Only the data payload drives behaviour. The branches below are tried in order, so a
      // payload with alert "call" is treated as a call even if it also carries a type key.
      if (remoteMessage.getData().size() > 0) {
        String message = String.format("%s - %s - %s", "onMessageReceived", remoteMessage.getData().get("alert"), remoteMessage.getData());
        FirebaseCrashlytics.getInstance().log(message);
        Log.debug(TAG, "Message data payload: " + remoteMessage.getData());
        // Call push: the SIP core is started and set to register before the caller is looked up
        // and handed to IncomingCallHandler.
        if(remoteMessage.getData().containsKey("alert") && remoteMessage.getData().get("alert").equals("call")){
          Log.debug(TAG, "registerToLinphone");
          Log.debug(TAG, "Looper.prepare()");
          try {
            Looper.prepare();
          } catch (Exception ex) {
            Log.d(TAG, "Looper.prepare() failed but caught");
            // prepare() throws when this thread already has a Looper.
          }
          // A core is created only when none exists, so repeated call pushes reuse the running
          // one.
          if (LinphoneManager.getCoreOrNull() == null) {
            Log.debug(TAG, "registerToLinphone: Creating LinphoneManager");
            LinphoneManager.createAndStart(this, true);
          } else {
            Log.debug(TAG, "registerToLinphone: LinphoneManager.createAndStart lc != null ");
          }

          Core lc = LinphoneManager.getCoreOrNull();

          if(lc != null && lc.getDefaultAccount() != null) {
            // The params are edited on a clone and applied with setParams. When registration is
            // already enabled nothing is set, so only a real change triggers a new registration.
            AccountParams params = lc.getDefaultAccount().getParams().clone();
            if (!params.isRegisterEnabled()) {
              params.setRegisterEnabled(true);
              Objects.requireNonNull(lc.getDefaultAccount()).setParams(params);
              Log.debug(TAG, "New Registration sent");
            } else {
              Log.debug(TAG, "Register enabled Already");
            }
          } else {
            Log.debug(TAG, "LinphoneManager or default sip account is still null");
          }

          // Verify if service is ready while the device is locked; otherwise start it
          if (LinphoneService.isReady() && NotificationUtility.isDeviceLocked(this)) {
            Log.print("Linphone service is ready , proceed ahead....");
          } else {
            Log.print("Start Linphone service because it's not ready");
            // Reached when the service is not ready or when the device is unlocked, so an unlocked
            // device gets a startService call even when the service is already ready.
            Intent serviceIntent = new Intent(Intent.ACTION_MAIN).setClass(this, LinphoneService.class);
            this.startService(serviceIntent);
          }

          Log.debug("Call notification payload", remoteMessage.getData().toString());
          Log.trace(TAG, "handleIncomingCall start of method");

          boolean canRecordAudio;

          // Without microphone permission the call is never handed off; the branch further down
          // only logs it.
          if ((getPackageManager().checkPermission(
                  Manifest.permission.RECORD_AUDIO, getPackageName()) == PackageManager.PERMISSION_GRANTED)) {
            canRecordAudio = true;
          } else {
            canRecordAudio = false;
          }

          Log.debug(TAG, "canRecordAudio " + canRecordAudio);

          // Only logged here; it is true only when the Linphone activity is visible and the
          // service reports itself in the foreground.
          inForegroundWhenCallReceived = LinphoneService.activityVisible && LinphoneService.inForeground;

          Log.debug(TAG, "isInForeground: " +  inForegroundWhenCallReceived);
          Log.debug(TAG, "inForegroundWhenCallReceived " + inForegroundWhenCallReceived);

          Map data = remoteMessage.getData();

          Log.debug(TAG, "handleIncomingCall data = " + data.toString());

          String callId = (String)data.get("callId");

          Log.debug(TAG, "callId = " + callId);

          // timestamp_push is the send time in epoch milliseconds, and the delay is logged in
          // whole seconds by integer division: sent at 1,000,000 and received at 1,002,700 logs 2.
          // A malformed value only skips this log.
          if (data.containsKey("timestamp_push")) {
            try {
              long timestampPushMillis = Long.parseLong((String)data.get("timestamp_push"));
              Date timestampPushDate = new Date();
              timestampPushDate.setTime(timestampPushMillis);

              long currentTime = System.currentTimeMillis();
              Date currentDate = new Date();
              currentDate.setTime(currentTime);

              String firebasePerformanceReadable = "Firebase push for call id " + callId + " sent from ns-api at " +
                                              timestampPushDate + " (" + timestampPushMillis + " ms)" +
                                              " and received by SMA at " +
                                              currentDate + " (" + currentTime + " ms)";

              Log.debug(TAG, "Firebase performance readable string: " + firebasePerformanceReadable);

              Log.debug(TAG, "Firebase performance seconds: " + ((currentTime - timestampPushMillis)/1000));

            } catch(Exception ex) {
              ex.printStackTrace();
            }
          }

          boolean hasBeenCancelled;

          // A call whose id has a cancel entry recorded less than a second ago counts as
          // cancelled; a push without callId is never checked.
          if (callId != null && isCallCancelled(callId, this)) {
            hasBeenCancelled = true;
          } else {
            hasBeenCancelled = false;
          }

          Log.debug("hasBeenCancelled ", hasBeenCancelled ? "yes" : "no");

          // Only a permitted, uncancelled call reaches the handler. The PowerManager values below
          // are only logged and do not change the flow.
          if(canRecordAudio && !hasBeenCancelled) {

            Log.debug(TAG, "proceeding through !inForegroundWhenCallReceived && canRecordAudio && !hasBeenCancelled");

            PowerManager mPowerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);

            Log.debug(TAG, "POWERMANAGER DATA DUMP");

            Log.debug(TAG, "Is ignoring battery optimizations (true means app can avert Doze mode) : " + mPowerManager.isIgnoringBatteryOptimizations(this.getPackageName()));

            Log.debug(TAG, "Is in power save mode: " + mPowerManager.isPowerSaveMode());

            // isDeviceLightIdleMode and isLowPowerStandbyEnabled are called only on API 33+,
            // isExemptFromLowPowerStandby only on 34+; older versions log fixed text instead.
            Log.debug(TAG, "Is device idle: " + mPowerManager.isDeviceIdleMode() + ", is device light idle: " + ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ? mPowerManager.isDeviceLightIdleMode() : "false, not Android 33+"));

            Log.debug(TAG, "Is exempt from low power standby: " + ((Build.VERSION.SDK_INT >= 34) ? mPowerManager.isExemptFromLowPowerStandby()  : "false, not Android 34+" ));

            Log.debug(TAG, "Is low power standby enabled: " + ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ? mPowerManager.isLowPowerStandbyEnabled() : "false, not Android 33+"));

            Log.debug(TAG, "Is interactive: " + mPowerManager.isInteractive());

            Log.debug(TAG, "END POWERMANAGER DATA DUMP");

            // Number and caller name come straight from the payload; the name is wrapped in an
            // AtomicReference, the type IncomingCallHandler takes.
            String number = (String) data.get("phonenumber");
            MyFirebaseMessagingService.lastCallerNumber = number;
            AtomicReference<String> callName = new AtomicReference<>((String) data.get("callername"));

            // Without a callId the caller's number serves as the call id, so the handler gets a
            // non-null id whenever the number is present.
            if(callId == null) {
              Log.debug(TAG, "callId is null here, is this ok? setting to phoneNumber value");
              callId = number;
            }

              // Diagnostic dump of the raw number, the unformatted number and the matched
              // contact's name; findContact is called again below for the value that is actually
              // used.
              StringBuilder sb = new StringBuilder();
              sb.append("Actual telephony values,\n");
              sb.append("number: " + number + ", caller name: " + callName + ", call id: " + callId);
              sb.append("\n");
              sb.append("FormatPhoneNumber.removeFormat(" + number + ") : ");
              sb.append(FormatPhoneNumber.removeFormat(number));
              sb.append("\n");
              sb.append("findContact : ");
              sb.append((ContactUtility.findContact(number) != null ? ContactUtility.findContact(number).getWholeName(this) :  "find Contact is null"));
              Log.debug(TAG, sb.toString());

              Contact contact = ContactUtility.findContact(number);

            // The server contact search uses the number with formatting removed, while
            // IncomingCallHandler keeps the raw number; the handler is passed to
            // findContactByPhone with it.
            ServerContactRepository serverContactRepository = new ServerContactRepository(getApplicationContext());
            String contactPhoneNumber = FormatPhoneNumber.removeFormat(number);

            String finalCallId = callId;
            IncomingCallHandler incomingCallHandler = new IncomingCallHandler(this, callName, contact, number, finalCallId);
            // The flags are set before the lookup starts, so they are already true while the
            // search is still running.
            callHandled = pushHandled = true;
            serverContactRepository.findContactByPhone(contactPhoneNumber, incomingCallHandler);

          } else if(!canRecordAudio) {
            Log.debug(TAG, "handleIncomingCall - canRecordAudio is false");
          } else if(hasBeenCancelled) {
            Log.debug(TAG, "This callId came in before the actual call -- aborting");
            // Once the stored cancel entry has blocked its call it is removed from the list.
            removeCallId(callId, this);
          } else {
            Log.debug(TAG, "handleIncomingCall - LinphoneService.inForeground is true");
          }

        } else if(remoteMessage.getData().containsKey("type") && (remoteMessage.getData().get("type").equals("chat") || remoteMessage.getData().get("type").equals("chat-media"))) {
          // Chat and chat-media share one handler; false marks a fresh push rather than a reply,
          // so an already seen message id is skipped.
          handleChatMessage(remoteMessage.getData(), this, false);
        } else if(remoteMessage.getData().containsKey("type") && (remoteMessage.getData().get("type").equals("sms") || remoteMessage.getData().get("type").equals("mms"))) {
          handleSmsMessage(remoteMessage.getData(), this, false);
        } else if(remoteMessage.getData().containsKey("alert") && remoteMessage.getData().get("alert").equals("cancel")) {
          // A cancel recorded just before its call push makes isCallCancelled drop that call.
          SharedPreferences prefs = getSharedPreferences(getString(R.string.user_preferences_file_key), Context.MODE_PRIVATE);
          ArrayList<String> callIds = Converters.toStringList(SharedPreferencesUtility.getString(prefs, "call_id", ""));
          // Entries look like "abc,5000": the call id, a comma, then the receive time in
          // milliseconds. Entries are appended even for a repeated id, and isCallCancelled uses
          // the first entry that contains the id.
          callIds.add(remoteMessage.getData().get("callId") + "," + System.currentTimeMillis());
          prefs.edit().putString("call_id", Converters.fromStringList(callIds)).apply();
        } else if(remoteMessage.getData().containsKey("alert") && remoteMessage.getData().get("alert").equals("token_refresh")) {
          Log.debug(TAG, "Refreshing auth tokens in VolleyUtility");
          // Token refresh push: only the auth tokens are refreshed and no notification is shown.
          VolleyUtility.refreshAuthTokens(this, false);
        }
      }

      // Check if message contains a notification payload.
      if (remoteMessage.getNotification() != null) {
        Log.debug(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
      }
    }
  }

    /**
     * Removes the stored cancel entry for a call id from the "call_id" list. Stored entries have
     * the form "callId,millis", so the loop swaps the bare id for the last entry containing it
     * before removal: with "a1,500" and "a2,900", id "a1" removes "a1,500". If nothing matches,
     * the bare id is passed to remove and the list is written back unchanged.
     */
    public static void removeCallId(String callId, ContextWrapper ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(
                ctx.getString(R.string.user_preferences_file_key), Context.MODE_PRIVATE);
        String json = SharedPreferencesUtility.getString(prefs, "call_id", "");
        ArrayList<String> set = Converters.toStringList(json);
        // A null list from the converter is treated as empty, so a missing preference still gets a
        // list written back.
        if (set == null) {
            set = new ArrayList<>();
        }

        // Use the stored entry that contains this call id
        for (String id : set) {
            // Matching is by substring and the loop does not stop early, so the last matching
            // entry is the one removed.
            if (id.contains(callId)) {
                callId = id;
            }
        }

        set.remove(callId);
        Log.debug(TAG, "Removing call id: " + callId + " from set " + set.toString());
        prefs.edit().putString("call_id", Converters.fromStringList(set)).apply();
    }

  public static String cleanParticipants(String participants) {
    String domain = "@" + User.getDomain();

    // replaceAll takes a regular expression, so "[" is escaped; a lone "]" needs no escape there.
    return participants.replaceAll(domain, "").replaceAll("\\[", "")
        .replaceAll("]", "").replaceAll("\"", "");
  }

  /**
   * Counts the participants after cleaning and draws that count on the gray badge, e.g. three
   * participants give a badge reading 3. Null or empty input returns null.
   */
  public static Bitmap createGroupIcon(String participants, ContextWrapper ctx) {
    Bitmap groupedBitmap = null;
    if(participants != null && !participants.equals("")) {
      participants = cleanParticipants(participants);

      StringTokenizer tokenizedParticipants = new StringTokenizer(participants, ",");
      ArrayList<String> listParticipants = new ArrayList<>();
      while(tokenizedParticipants.hasMoreTokens()) listParticipants.add(tokenizedParticipants.nextToken());

      // StringTokenizer skips empty tokens, so doubled commas do not change the count.
      groupedBitmap = createBadgeBitmap(listParticipants.size() + "", ctx);
    }
    return groupedBitmap;
  }

  // Draws the given text centered on the gray circle notification background
  public static Bitmap createBadgeBitmap(String text, ContextWrapper ctx) {
    // The badge takes its size and pixel config from the background drawable, so its pixel size
    // follows that resource as decoded for the device density.
    Bitmap background = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.gray_circle_notification);
    Bitmap badge = Bitmap.createBitmap(background.getWidth(), background.getHeight(), background.getConfig());
    Canvas canvas = new Canvas(badge);
    canvas.drawBitmap(background, 0f, 0f, null);

    Paint paint = new Paint();
    paint.setColor(Color.BLACK);
    paint.setTextAlign(Paint.Align.CENTER);
    // A single character is drawn at 250 px and longer text at 187 px, so multi-digit counts get
    // smaller glyphs.
    paint.setTextSize(text.length() <= 1 ? 250f : 187f);
    paint.setAntiAlias(true);

    int xPos = canvas.getWidth() / 2;
    float centerY = canvas.getHeight() / 2;
    // Text is drawn from its baseline, so half of ascent plus descent is subtracted to centre the
    // glyphs vertically. With height 200, ascent -180 and descent 40, the baseline lands at 100 +
    // 70 = 170.
    int yPos = (int) (centerY - ((paint.descent() + paint.ascent()) / 2f));
    canvas.drawText(text, xPos, yPos, paint);
    return badge;
  }


  /**
   * Masks the bitmap to a circle and returns it scaled to 100 by 100 pixels whatever the input
   * size. The circle is centred with a radius of half the width, so a square input keeps exactly
   * its inscribed circle.
   */
  public static Bitmap cropToCircle(Bitmap bitmap) {

    Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(output);

    Paint paint = new Paint();
    Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

    paint.setAntiAlias(true);
    // Clearing to transparent first leaves every pixel outside the circle transparent.
    canvas.drawARGB(0, 0, 0, 0);

    paint.setColor(0xff424242);

    canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);

    // SRC_IN keeps source pixels only where the circle was drawn, so the bitmap is cut to the
    // circle and the circle's own gray never shows.
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    canvas.drawBitmap(bitmap, srcRect, srcRect, paint);


    // Filtering is off, so downscaling large avatars uses nearest-neighbour sampling.
    Bitmap roundedBitmap = Bitmap.createScaledBitmap(output, 100, 100, false);
    return roundedBitmap;
  }

  /**
   * Writes a loaded drawable to a new file in the app's external DCIM directory and returns a
   * FileProvider content Uri for it, or null when writing fails. A GifDrawable is saved as its raw
   * GIF bytes; any other drawable lands in the catch block, must be a BitmapDrawable there, and is
   * JPEG-compressed at quality 100. The authority is the package name plus ".provider", which has
   * to match the provider declared in the manifest.
   */
  public static Uri saveDrawableToUri(Drawable avatar, ContextWrapper wrapper) {
      Uri mediaUri = null;
      try {
          GifDrawable gifDrawable = (GifDrawable) avatar;
          File directoryGif = wrapper.getExternalFilesDir(Environment.DIRECTORY_DCIM);
          File myDirGif = new File(directoryGif.getAbsolutePath());
          if (!myDirGif.exists()) {
              myDirGif.mkdirs();
          }
          // File names come from the current time in milliseconds, so each call normally creates a
          // new file; nothing in this method deletes older ones.
          File gifFile = new File(myDirGif, System.currentTimeMillis() + ".gif");
          try {
              ByteBuffer buffer = gifDrawable.getBuffer();
              FileOutputStream fos = new FileOutputStream(gifFile);
              int bufferSize = buffer.capacity();
              byte[] byteArray = new byte[bufferSize];
              ((ByteBuffer) buffer.duplicate().clear()).get(byteArray);
              fos.write(byteArray, 0, bufferSize);
              fos.close();
              mediaUri = FileProvider.getUriForFile(wrapper, wrapper.getPackageName() + ".provider", gifFile);
          } catch (Exception e) {
              e.printStackTrace();
          }
          return mediaUri;
      } catch (ClassCastException ex) {
          //couldn't decode gif drawable, so we cast it to bitmap drawable
          ex.printStackTrace();
          // Reached only when the cast to GifDrawable fails; a drawable of neither type throws a
          // ClassCastException from this cast to the caller.
          Bitmap bitmap = ((BitmapDrawable)avatar).getBitmap();
          ByteArrayOutputStream stream = new ByteArrayOutputStream();
          bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
          byte[] byteArray = stream.toByteArray();
          File directoryImage = wrapper.getExternalFilesDir(Environment.DIRECTORY_DCIM);
          File myDirImage = new File(directoryImage.getAbsolutePath());
          if (!myDirImage.exists()) {
              myDirImage.mkdirs();
          }
          File imageFile = new File(myDirImage, System.currentTimeMillis() + ".png");
          try {
              FileOutputStream fos = new FileOutputStream(imageFile);
              fos.write(byteArray);
              fos.close();
              mediaUri = FileProvider.getUriForFile(wrapper, wrapper.getPackageName() + ".provider", imageFile);
          } catch (Exception e) {
              e.printStackTrace();
          }
          return mediaUri;
      }
  }

  /**
   * Posts the session notification for a message whose image or GIF has been saved locally. The
   * saved Uri is attached to the newest MessagingStyle message so the system can show it inline.
   * It also publishes a conversation shortcut and bubble metadata that open
   * ChatAndSmsDetailsBubbleActivity. It shares messagesBySession and the notification id scheme
   * with postMessageNotification, so media and text messages of one session land in one
   * notification.
   */
  public static void postMediaNotification(String senderDisplayStr, String message, String sessionName, String senderNum, Bitmap avatar, String timestamp, Map messageData, String mediaType, Uri mediaUri, ContextWrapper ctx) {
      String participants = (String)messageData.get("participants");

      Intent notifIntent = new Intent(ctx, LinphoneLauncherActivity.class);
      notifIntent.putExtra("starting_screen", "chat_tab");
      notifIntent.putExtra("session_id", sessionName);
      notifIntent.putExtra("timestamp", timestamp);
      notifIntent.putExtra("number", senderNum);
      notifIntent.putExtra("participants", participants == null || participants.equals("") ? null : participants);
      notifIntent.setAction(Intent.ACTION_MAIN);
      notifIntent.addCategory(Intent.CATEGORY_LAUNCHER);
      notifIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
              Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
      // A null or empty session name maps to id 1 and any other name to its hashCode, so every
      // message of a session updates a single notification.
      int notificationId = sessionName == null || sessionName.equals("") ? 1 : sessionName.hashCode();
      // The content intent uses the notification id as its request code, so each session's
      // notification keeps its own extras.
      PendingIntent pendingIntent = PendingIntent.getActivity(ctx, notificationId, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      // The person Uri is the sender number followed by the session name, e.g. number 200 and
      // session s9 give "200s9", so one sender in two sessions becomes two distinct people.
      String personUri = senderNum != null ? senderNum : "";
      Person.Builder builder = new Person.Builder()
              .setName(senderDisplayStr)
              .setIcon(IconCompat.createWithBitmap(avatar))
              .setImportant(true)
              .setUri(sessionName != null ? personUri.concat(sessionName) : personUri);
      Person messagingPerson = builder.build();

      //default to current Date
      Date messageDate = messageDate(timestamp);
      NotificationCompat.MessagingStyle.Message newMessage = new NotificationCompat.MessagingStyle.Message(message, messageDate.getTime(), messagingPerson);

      // The message is appended to the session history before the style is built, so the loop
      // below includes it.
      ArrayList<NotificationCompat.MessagingStyle.Message> messages = messagesBySession.get(sessionName);
      if (messages == null) {
          messages = new ArrayList<NotificationCompat.MessagingStyle.Message>();
      }
      messages.add(newMessage);
      messagesBySession.put(sessionName, messages);
      // setData runs after the message is stored, but the list holds the same object, so the
      // stored entry carries the media too and later reposts still show it.
      newMessage.setData(mediaType, mediaUri);

      // The reply label is resolved with the device's system locale rather than the context's own
      // configuration.
      Context localizedContext = withUserLocale(ctx);
      String replyLabel = localizedContext.getString(R.string.notification_reply_label);
      RemoteInput remoteInput = new RemoteInput.Builder(NotificationReceiver.KEY_TEXT_REPLY)
          .setLabel(replyLabel)
          .build();
      // The reply intent copies the push's session, participant, sender, session-name and dialed
      // fields, plus this notification's id, for NotificationReceiver.
      Intent replyIntent = new Intent(ctx, NotificationReceiver.class);
      replyIntent.putExtra("notification_session_id", (String)messageData.get("session_id"));
      replyIntent.putExtra("notification_participants", (String)messageData.get("participants"));
      replyIntent.putExtra("notification_from_num", (String)messageData.get("from_num"));
      replyIntent.putExtra("notification_from_uid", (String)messageData.get("from_uid"));
      replyIntent.putExtra("notification_id", notificationId);
      replyIntent.putExtra("notification_session_name", (String)messageData.get("session_name"));
      replyIntent.putExtra("notification_dialed", (String)messageData.get("dialed"));
      replyIntent.setAction("notification_reply");

      PendingIntent replyPendingIntent;
      // From API 31 a PendingIntent must declare its mutability, and the reply intent has to be
      // mutable so the system can add the RemoteInput text to it.
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
          replyPendingIntent = PendingIntent.getBroadcast(ctx.getApplicationContext(),
                  notificationId, replyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
      } else {
          replyPendingIntent = PendingIntent.getBroadcast(ctx.getApplicationContext(),
                  notificationId, replyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      }

      NotificationCompat.Action.Builder actionBuilder =
              new NotificationCompat.Action.Builder(R.drawable.ic_send_24px,
                      localizedContext.getString(R.string.notification_reply_label), replyPendingIntent)
                      .addRemoteInput(remoteInput);
      actionBuilder.setAllowGeneratedReplies(true);
      actionBuilder.setShowsUserInterface(true);
      // Show the reply action inline on wearables
      actionBuilder.extend(new NotificationCompat.Action.WearableExtender().setHintDisplayActionInline(true));
      NotificationCompat.Action action = actionBuilder.build();

      Intent bubbleIntent = new Intent(ctx, ChatAndSmsDetailsBubbleActivity.class);
      bubbleIntent.putExtra("id", (String) messageData.get("session_id"));
      bubbleIntent.putExtra("participants", cleanParticipants(participants != null ? participants : ""));
      bubbleIntent.putExtra("number", (String) messageData.get("from_num"));
      bubbleIntent.putExtra("from_uid", (String) messageData.get("from_uid"));
      bubbleIntent.putExtra("notification_id", (String) messageData.get("id"));
      bubbleIntent.putExtra("notification_session_name", (String) messageData.get("session_name"));
      bubbleIntent.putExtra("notification_dialed", (String) messageData.get("dialed"));
      bubbleIntent.setAction("chat_bubble");
      // Bubble pending intents must be mutable, so FLAG_MUTABLE is set here on every API level.
      PendingIntent bubblePendingIntent = PendingIntent.getActivity(ctx.getApplicationContext(), 0, bubbleIntent,
              PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

      NotificationCompat.MessagingStyle style =
              new NotificationCompat.MessagingStyle(messagingPerson);
      // The style is rebuilt from the full session history on each post, so earlier messages stay
      // visible after the update.
      for(NotificationCompat.MessagingStyle.Message item : messagesBySession.get(sessionName)) {
          style.addMessage(item);
      }

      String shortcutId;
      String from_uid = (String)messageData.get("from_uid");
      String from_num = (String)messageData.get("from_num");

      // for use in subsequent code
      boolean isGroup = participants != null && !participants.equals("") && !participants.equalsIgnoreCase("null");

      // Groups get a shortcut id derived from their participants; one-to-one chats use from_uid,
      // fall back to from_num, and otherwise use an empty id.
      if(isGroup) {
          ArrayList<String> participantsList;
          if(participants.isEmpty()) {
              participantsList = null;
          } else {
              String cleanedParticipants = cleanParticipants(participants);

              StringTokenizer tokenizedParticipants = new StringTokenizer(cleanedParticipants, ",");
              participantsList = new ArrayList<>();
              while(tokenizedParticipants.hasMoreTokens()) participantsList.add(tokenizedParticipants.nextToken());
          }
          participantsList.sort(new Comparator() {
              @Override
              public final int compare(Object obj1, Object obj2) {
                  return ((String) obj1).compareTo((String) obj2);
              }
          });
          // Sorting makes the id independent of the order the server lists participants in:
          // cleaned "201,105" sorts to [105, 201], and the id is the hashCode of the string "[105,
          // 201]".
          shortcutId = String.valueOf(participantsList.toString().hashCode());
      } else {
          if (from_uid != null && !from_uid.equals("")) {
              shortcutId = from_uid;
          } else if (from_num != null) {
              shortcutId = from_num;
          } else {
              shortcutId = "";
          }
      }

      // Group conversations get a title taken from session_name or built from the participants'
      // names.
      if (isGroup) {
          style.setGroupConversation(true);
          String messagingSessionName = buildSessionName((String) messageData.get("session_name"), participants, ctx);
          style.setConversationTitle(messagingSessionName);
      }

      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
          IconCompat bubbleIcon;
          if(isGroup) {
              bubbleIcon = IconCompat.createWithBitmap(createGroupIcon(participants, ctx));
          } else {
              bubbleIcon = IconCompat.createWithBitmap(avatar);
          }
          if (bubblePendingIntent == null) {
              throw new NullPointerException("Bubble requires non-null pending intent");
          }
      }

      // Groups use the participant-count badge as large icon and bubble icon; one-to-one chats use
      // the sender's avatar.
      Bitmap avatarForUse;
      if(isGroup) {
          avatarForUse = createGroupIcon(participants, ctx);
      } else {
          avatarForUse = avatar;
      }
      Log.debug(TAG, "Shortcut id created, " + shortcutId);

      // The shortcut is a conversation with a share-target category, and its locus id equals the
      // shortcut id, so notification, shortcut and bubble refer to one conversation.
      ShortcutInfoCompat.Builder shortcutBuilder = new ShortcutInfoCompat.Builder(ctx, shortcutId);

      Set<String> categories = Collections.singleton("com.lanralin.snapmobileandroid.sharingshortcuts.category.TEXT_SHARE_TARGET");

      shortcutBuilder.setCategories(categories);

      Intent[] intentsArray = {bubbleIntent};
      // The short label is the sender's display name, for groups as well.
      ShortcutInfoCompat.Builder mBuilder = shortcutBuilder.setIntents(intentsArray).setShortLabel(messagingPerson.getName()).setIsConversation();
      IconCompat bubbleIcon = null;
      if(isGroup) {
          bubbleIcon = IconCompat.createWithBitmap(createGroupIcon(participants, ctx));
      } else {
          bubbleIcon = IconCompat.createWithBitmap(avatar);
      }

      ComponentName mActivity = new ComponentName(ctx, "com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity");
      mBuilder.setLocusId(new LocusIdCompat(shortcutId));

      ShortcutInfoCompat mShortcutCompat = mBuilder.build();
      try {
          // The shortcut is pushed before the notification that references it through
          // setShortcutInfo; a failure is only printed and the notification is still posted.
          ShortcutManagerCompat.pushDynamicShortcut(ctx, mShortcutCompat);
      } catch (Exception e) {
          e.printStackTrace();
      }

      // Posts on channel "1", which is created below with high importance. Every session's
      // notification is marked as a summary of group "1", and the bubble asks for a height of 600
      // dp.
      NotificationCompat.Builder notifBuilder =
              new NotificationCompat.Builder(ctx, "1")
                      .setSmallIcon(R.drawable.silhouette_notif)
                      .setLargeIcon(avatarForUse)
                      .setContentTitle(senderDisplayStr)
                      .setContentText(message)
                      .setColor(ContextCompat.getColor(ctx, R.color.primary))
                      .setCategory("msg")
                      .setContentIntent(pendingIntent)
                      .setGroup("1")
                      .setGroupSummary(true)
                      .setAutoCancel(true)
                      .setDefaults(NotificationCompat.DEFAULT_ALL)
                      .setPriority(NotificationCompat.PRIORITY_MAX)
                      .setStyle(style)
                      .addAction(action)
                      .addPerson(messagingPerson)
                      .setShortcutInfo(mShortcutCompat)
                      .setBubbleMetadata(new NotificationCompat.BubbleMetadata.Builder(bubblePendingIntent, bubbleIcon).setDesiredHeight(600).build())
                      .extend(new NotificationCompat.WearableExtender().addAction(action));

      NotificationManagerCompat mNotifyMgr = NotificationManagerCompat.from(ctx);

      Notification finalNotif;
      Log.debug("MyFirebaseMessagingService", "Notification ID for message (1): " + notificationId);

      finalNotif = notifBuilder.build();
      // Without POST_NOTIFICATIONS the method returns here, after the message has already been
      // added to the session history and the shortcut pushed.
      if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
          return;
      }
      // Creating a channel that already exists only updates its name, so calling this on every
      // post leaves the user's channel settings in place.
      mNotifyMgr.createNotificationChannel(new NotificationChannelCompat.Builder("1", NotificationManagerCompat.IMPORTANCE_HIGH).setName(ctx.getString(R.string.title_chat_and_sms)).build());
      mNotifyMgr.notify(notificationId, finalNotif);
  }

    /**
     * A message's time: its timestamp read as GMT in "yyyy-MM-dd HH:mm:ss", or the current time
     * when it is null or unparsable.
     */
    private static Date messageDate(String timestamp) {
        try {
            // SimpleDateFormat is not thread-safe, so a new formatter is made for each call.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            // A null timestamp makes parse throw, which the catch turns into the current time.
            return formatter.parse(timestamp);
        } catch (Exception ex) {
            ex.printStackTrace();
            return new Date();
        }
    }

    /**
     * Posts or updates a session's chat or SMS notification. It records the notification id, drops
     * exact repeats, and sends image and video messages through a Glide load that ends in
     * postMediaNotification. Other messages get a MessagingStyle notification built from the
     * session history with a reply action. Group sessions are posted only when group chat is
     * enabled for the user, and the method may block on an API call for a media link.
     */
    public static void postMessageNotification(String senderDisplayStr, String message, String sessionName, String senderNum, Bitmap avatar, String timestamp, Map messageData, ContextWrapper ctx, String messagingSessionName, String dialed) {
      GsonUtility.saveNotificationId(sessionName, sessionName, ctx);

      // Skip notification when we have already posted an identical one.
      ArrayList<NotificationCompat.MessagingStyle.Message> messages = messagesBySession.get(sessionName);
      // Identical is the same text at the same time (as messageDate reads the timestamp), so
      // a second media message, whose text is the same media label, or a later "ok" still shows.
      if (messages != null && !messages.isEmpty()) {
          // The time is computed once so every stored message is compared with the same value.
          // Both sides come from messageDate, so a null or malformed timestamp compares as "now"
          // and rarely equals an older entry.
          long messageTime = messageDate(timestamp).getTime();
          for (NotificationCompat.MessagingStyle.Message prevMessage : messages) {
              Log.debug(TAG, "alreadyInNotification returning true");
              if (prevMessage.getText().equals(message) && prevMessage.getTimestamp() == messageTime) {
                  return;
              }
          }
      }

      // Image and video types both take the branch below and the method returns after it, so such
      // messages never get the text-only notification further down.
      String mediaType = (String)messageData.get("media_type");
      // send a request to get the image, gif, or video asset so it can be rendered in the notif
      if(mediaType != null && (mediaType.contains("image") || mediaType.contains("video"))) {
          String mediaUrl = (String)messageData.get("media_link");
          //clean up media link url
          if(mediaUrl != null)
              mediaUrl = mediaUrl.replaceAll("\\\\", "");
          // Form request that reads this message from the API. It is used only when the push has
          // no media_link, and the first result's "remotepath" becomes the URL.
          String sndMessage = "object=message&action=read&session_id="+(String)messageData.get("session_id")+"&id="+(String)messageData.get("id")+"&user="+ User.getExtension()+"&domain="+User.getDomain()+"&format=json";
          try {
              String finalMediaUrl = mediaUrl;
              if (finalMediaUrl == null || finalMediaUrl.equals("")) {
                  // This network call blocks the current thread, which is notificationExecutor
                  // when called from the message handlers.
                  String data = ApiManager.postApiDataWithDefaults(User.user.getApiHostName(), sndMessage, new MutableInteger(), VolleyUtility.userAgent(ctx));
                  finalMediaUrl = new JSONArray(data).getJSONObject(0).getString("remotepath");
                  finalMediaUrl = finalMediaUrl.replaceAll("\\\\", "");
              }
              Log.debug("getMediaUri image url", finalMediaUrl);
              GlideUtility.GlideRequest gr = new GlideUtility.GlideRequest(ctx);
              gr.url = finalMediaUrl;
              gr.drawableTarget = new CustomTarget<Drawable>() {
                  @Override
                  public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                      // Animated drawables are saved as GIFs and tagged "image/gif"; anything else
                      // is tagged "image/". Both go to postMediaNotification with the saved Uri.
                      if(drawable instanceof Animatable) {
                          Uri mediaUri = saveDrawableToUri(drawable, ctx);
                          postMediaNotification(senderDisplayStr, message, sessionName, senderNum, avatar, timestamp, messageData, "image/gif", mediaUri, ctx);
                      } else {
                          Uri mediaUri = saveDrawableToUri(drawable, ctx);
                          postMediaNotification(senderDisplayStr, message, sessionName, senderNum, avatar, timestamp, messageData, "image/", mediaUri, ctx);
                      }
                  }
                  @Override
                  public void onLoadCleared(@Nullable Drawable placeholder) {

                  }
              };
              GlideUtility.load(gr);
              return;
          } catch (Exception e) {
              e.printStackTrace();
              return;
          }
      }

      Log.debug(TAG,  "From number is " + senderNum);
      String participants = (String)messageData.get("participants");

      Intent notifIntent = new Intent(ctx, LinphoneLauncherActivity.class);
      notifIntent.putExtra("starting_screen", "chat_tab");
      notifIntent.putExtra("session_id", sessionName);
      notifIntent.putExtra("timestamp", timestamp);
      notifIntent.putExtra("number", senderNum);
      notifIntent.putExtra("participants", participants == null || participants.equals("") ? null : participants);
      notifIntent.putExtra("session_name", messagingSessionName);
      notifIntent.putExtra("smsani", dialed);
      notifIntent.setAction(Intent.ACTION_MAIN);
      notifIntent.addCategory(Intent.CATEGORY_LAUNCHER);
      notifIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
              Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
      Log.debug(TAG, "NotifIntent created");

      // Same id scheme as postMediaNotification: "" maps to 1 and any other name to its hashCode.
      int notificationId = sessionName.equals("") ? 1 : sessionName.hashCode();

      PendingIntent pendingIntent = PendingIntent.getActivity(ctx, notificationId, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

      // The person Uri joins the sender number and the session name, as in postMediaNotification.
      Person.Builder builder = new Person.Builder()
              .setName(senderDisplayStr)
              .setIcon(IconCompat.createWithBitmap(avatar))
              .setImportant(true)
              .setUri((senderNum != null ? senderNum : "").concat(sessionName));
      Person messagingPerson = builder.build();

      //default to current Date
      Date messageDate = messageDate(timestamp);
      Log.debug(TAG, "DateFormat created");
      // A reply sent from the notification has no sender: it is the user's own line.
      NotificationCompat.MessagingStyle.Message newMessage = new NotificationCompat.MessagingStyle.Message(message, messageDate.getTime(), messageData.containsKey("reply") ? null : messagingPerson);

      messages = messagesBySession.get(sessionName);
      if (messages == null) {
          messages = new ArrayList<NotificationCompat.MessagingStyle.Message>();
      }
      messages.add(newMessage);
      messagesBySession.put(sessionName, messages);
      Log.debug(TAG, "Message added to map");

      Context localizedContext = withUserLocale(ctx);
      String replyLabel = localizedContext.getString(R.string.notification_reply_label);
      RemoteInput remoteInput = new RemoteInput.Builder(NotificationReceiver.KEY_TEXT_REPLY)
              .setLabel(replyLabel)
              .build();
      Intent replyIntent = new Intent(ctx, NotificationReceiver.class);
      replyIntent.putExtra("notification_session_id", (String) messageData.get("session_id"));
      replyIntent.putExtra("notification_participants", (String) messageData.get("participants"));
      replyIntent.putExtra("notification_from_num", (String) messageData.get("from_num"));
      replyIntent.putExtra("notification_from_uid", (String) messageData.get("from_uid"));
      replyIntent.putExtra("notification_id", notificationId);
      replyIntent.putExtra("notification_session_name", (String) messageData.get("session_name"));
      replyIntent.putExtra("notification_dialed", (String) messageData.get("dialed"));
      replyIntent.setAction("notification_reply");
      Log.debug(TAG, "NotificationReceiver created");

      PendingIntent replyPendingIntent;
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
          replyPendingIntent = PendingIntent.getBroadcast(ctx.getApplicationContext(),
                  notificationId, replyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
      } else {
          replyPendingIntent = PendingIntent.getBroadcast(ctx.getApplicationContext(),
                  notificationId, replyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      }
      Log.debug(TAG, "ReplyPendingIntent created");

      NotificationCompat.Action.Builder actionBuilder =
              new NotificationCompat.Action.Builder(R.drawable.ic_send_24px,
                      localizedContext.getString(R.string.notification_reply_label), replyPendingIntent)
                      .addRemoteInput(remoteInput);
      actionBuilder.setAllowGeneratedReplies(true);
      actionBuilder.setShowsUserInterface(true);
      NotificationCompat.Action action = actionBuilder.build();

      Log.debug(TAG, "Notification action created");

      // The style's user is the logged-in user's full name, so reply lines added with a null
      // sender are shown as that user.
      NotificationCompat.MessagingStyle style =
              new NotificationCompat.MessagingStyle(new Person.Builder().setName(User.getFullName(ctx)).build());
      for(NotificationCompat.MessagingStyle.Message item : messagesBySession.get(sessionName)) {
          style.addMessage(item);
      }

      // The literal text "null" also counts as no participants.
      boolean isGroup = participants != null && !participants.equals("") && !participants.equalsIgnoreCase("null");
      if (isGroup) {
          style.setGroupConversation(true);
          String calculatedSessionName = buildSessionName((String) messageData.get("session_name"), participants, ctx);
          style.setConversationTitle(calculatedSessionName);
      }

      // Group notifications are only posted when group chat is enabled
      Log.debug("SMA-1884", "sendNotification: Group chat ui config is: " + User.groupChatEnabled(ctx));
      // A group message with group chat disabled is still stored in messagesBySession but is not
      // shown.
      if(isGroup && !User.groupChatEnabled(ctx)) {
          Log.debug(TAG, "is group but group chat not enabled");
      } else {
          // The large icon is the sender's avatar for one-to-one chats and the participant-count
          // badge for groups; unlike postMediaNotification, no shortcut or bubble metadata is
          // attached.
          NotificationCompat.Builder notifBuilder =
              new NotificationCompat.Builder(ctx, "1")
                  .setSmallIcon(R.drawable.silhouette_notif)
                  .setLargeIcon(!isGroup ? avatar : createGroupIcon(participants, ctx))
                  .setContentTitle(senderDisplayStr)
                  .setContentText(message)
                  .setColor(ContextCompat.getColor(ctx, R.color.primary))
                  .setCategory("msg")
                  .setContentIntent(pendingIntent)
                  .setGroup("1")
                  .setGroupSummary(true)
                  .setAutoCancel(true)
                  .setDefaults(NotificationCompat.DEFAULT_ALL)
                  .setPriority(NotificationCompat.PRIORITY_MAX)
                  .setStyle(style)
                  .addAction(action)
                  .extend(new NotificationCompat.WearableExtender().addAction(action));

          Log.debug(TAG, "Notification created");
          NotificationManagerCompat mNotifyMgr = NotificationManagerCompat.from(ctx);
          Notification finalNotif;
          Log.debug("MyFirebaseMessagingService", "Notification ID for message (2): " + notificationId);

          finalNotif = notifBuilder.build();
          if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
              return;
          }
          mNotifyMgr.createNotificationChannel(new NotificationChannelCompat.Builder("1", NotificationManagerCompat.IMPORTANCE_HIGH).setName(ctx.getString(R.string.title_chat_and_sms)).build());
          mNotifyMgr.notify(notificationId, finalNotif);
          Log.debug(TAG, "Notification posted");
      }
  }

  /**
   * Returns session_name when it is present. Otherwise it builds a title from the participants,
   * cutting each entry at "@" and using a contact's first name where one is found, e.g. contacts
   * Ann and Bob plus number 303 give "Ann, Bob and 303" with the localized "and". An empty list
   * after cleaning returns a fixed fallback title, and a list emptied by the removals below
   * returns "".
   */
  public static String buildSessionName(String sessionName, String participants, ContextWrapper ctx) {
      String name = "";

      if (sessionName != null && !sessionName.equals("")) {
          name = sessionName;
      } else {

          participants = cleanParticipants(participants);
          Log.debug("getSessionName", participants);

          StringTokenizer tokenizedParticipants = new StringTokenizer(participants, ",");
          ArrayList<String> listParticipants = new ArrayList<>();
          while (tokenizedParticipants.hasMoreTokens())
              listParticipants.add(tokenizedParticipants.nextToken());

          if (listParticipants.isEmpty()) {
              return "SNAPmobile";
          }

          // Remove the logged-in user
          ArrayList<String> newList = new ArrayList<>(listParticipants);
          newList.remove(User.getExtension() + "@" + User.getDomain());

          // And remove the phone numbers
          if (SMSNumber.smsNumbers != null && !SMSNumber.smsNumbers.isEmpty()) {
              // Each of the user's own SMS numbers is removed so it does not appear in the title.
              for (SMSNumber sms : SMSNumber.smsNumbers)
                  newList.remove(sms.getNumber());
          }

          // Get participant names
          Log.debug("getParticipantNames", newList.toString());
          Context localizedContext;
          localizedContext = withUserLocale(ctx);
          // Position decides the separator: ", " after earlier names, " and " after the
          // second-to-last, nothing after the last. A single name is returned alone because the
          // second-to-last index is then -1.
          for (int i = 0; i < newList.size(); i++) {
              String participantUsername = newList.get(i);
              int secondToLastParticipant = newList.size() - 2;
              int lastParticipant = newList.size() - 1;
              if (participantUsername.contains("@")) {
                  // Split the username for names
                  participantUsername = participantUsername.substring(0, participantUsername.indexOf("@"));
              }
              if (ContactUtility.findContact(participantUsername) != null) {
                  if (i == secondToLastParticipant)
                      name += ContactUtility.findContact(participantUsername).getFirstName() + " " + localizedContext.getString(R.string.and_text) + " ";
                  else if (i == lastParticipant)
                      name += ContactUtility.findContact(participantUsername).getFirstName();
                  else
                      name += ContactUtility.findContact(participantUsername).getFirstName() + ", ";
              } else {
                  if (i == secondToLastParticipant)
                      name += participantUsername + " " + localizedContext.getString(R.string.and_text) + " ";
                  else if (i == lastParticipant)
                      name += participantUsername;
                  else
                      name += participantUsername + ", ";
              }
          }
      }
      return name;
  }

  /* Returns a context configured with the system locale so notification strings are localized. */
  public static Context withUserLocale(Context ctx) {
      // The locale comes from Resources.getSystem(), the device-wide setting, not from the app's
      // current configuration; the first of several locales wins, and an empty list falls back to
      // Locale.getDefault().
      Configuration systemConfig = Resources.getSystem().getConfiguration();
      Locale systemLocale;
      if (systemConfig.getLocales().isEmpty()) {
          systemLocale = Locale.getDefault();
      } else {
          systemLocale = systemConfig.getLocales().get(0);
      }
      // The context's configuration is copied so only the locale changes and density and the other
      // values stay as they were.
      Configuration newConf = new Configuration(ctx.getResources().getConfiguration());
      newConf.setLocale(systemLocale);
      return ctx.createConfigurationContext(newConf);
  }

  /**
   * Decides whether a chat push becomes a notification and prepares the sender name, text and
   * avatar. Checks run in this order: the UI config and stored chat switch, duplicate message id,
   * the user's chat setting, the session's muted flag from the API, then an open bubble or
   * conversation showing this session. The notification is posted from notificationExecutor, after
   * an optional Glide load of the contact's Gravatar. replyFromBackground true lets an already
   * seen id through again.
   */
  public static void handleChatMessage(Map messageData, ContextWrapper ctx, boolean replyFromBackground) {
      if(!User.checkBoolUIConfig("MOBILE_ANDROID_CHAT_ENABLED", true, ctx))
          return;

      // Check sharedpreferences to see if chat is enabled
      SharedPreferences prefs = ctx.getSharedPreferences(
              ctx.getString(R.string.user_preferences_file_key), Context.MODE_PRIVATE);
      boolean chatEnabled = SharedPreferencesUtility.getBoolean(prefs, ctx.getString(R.string.user_preferences_chat_enabled), true);
      String sessionId = (String) messageData.get("session_id");
      String timestamp = (String) messageData.get("timestamp");

      // Look to see if the notification is messaging session based.
      String sessionName = " @ ";
      // The suffix later follows the sender's name: sender Ann in session Team gives "Ann @ Team".
      // Without session_name or remote_names the bare " @ " remains and only the name is shown.
      if(messageData.containsKey("session_name")) {
          sessionName = " @ " + (String) messageData.get("session_name");
      }
      // Use the remote names when session name is not present
      if(!messageData.containsKey("session_name") && messageData.containsKey("remote_names")) {
          sessionName = " @ " + (String) messageData.get("remote_names");
      }

      if(!chatEnabled) {
          Log.debug("Firebase", "chat disabled, skipping notification");
          return;
      }

      String messageId = (String)messageData.get("id");

      Log.debug("MyFirebaseMessagingService", "Message ID: " + messageId);

      // Don't repost a message that was already handled
      if (messageIds.containsKey(messageId) && !replyFromBackground) {
          Log.debug("Firebase", "MessageMap contains this ID. skipping.");
          return;
      }
      else {
          Log.debug("Firebase", "MessageMap does not contain this ID. continuing.");
      }

      if(!User.chatEnabled(ctx)) {
          Log.debug("Firebase", "User chat disabled, skipping notification");
          return;
      }

      // The id is recorded before the muted and open-conversation checks, so a muted or already
      // visible message is not processed again by a later duplicate push.
      messageIds.put(messageId, Boolean.TRUE);

      // The sender is the part of from_uid before "@", e.g. 101@dom gives 101; from_uid must be
      // present in the payload.
      String from_num = ((String)messageData.get("from_uid")).contains("@") ? ((String)messageData.get("from_uid")).substring(0, ((String)messageData.get("from_uid")).indexOf("@")) : (String)messageData.get("from_uid");

      // No notification for muted sessions
      if(isSessionMuted(sessionId, ctx)) {
          return;
      }

      // If the bubble shows this session, refresh it
      if(messageData.containsKey("session_id") && null != ChatAndSmsDetailsBubbleActivity.instance) {
          String session_id = (String) messageData.get("session_id");
          if (session_id != null && session_id.equals(ChatAndSmsDetailsBubbleActivity.currentSessionId)) {
              ChatAndSmsDetailsBubbleActivity.refreshMessages(true);
          }
      }
      // The open conversation shows the message in place of a notification, as for SMS.
      if (ChatAndSMSDetailsFragment.instance != null && ChatAndSMSDetailsFragment.isInForeground && sessionId != null && sessionId.equals(ChatAndSMSDetailsFragment.sessionId)) {
          ChatAndSMSDetailsFragment.refreshMessages(true);
          // The vibration takes the place of the notification's alert for the open conversation.
          HapticEngine.vibrate(HapticEngine.VibrationType.SOCKET_MESSAGE_RECEIVED, ChatAndSMSDetailsFragment.instance.getContext());
          return;
      }

      // Contacts are restored from storage when the in-memory list is empty, so findContact can
      // resolve the sender.
      if(ServerContact.serverContacts == null || ServerContact.serverContacts.isEmpty()){
          GsonUtility.restoreContacts(ctx);
      }

      Contact contact = ContactUtility.findContact(from_num);
      String fromDisplayStr;
      if (contact == null) {
          // An unknown sender is shown as the formatted number.
          fromDisplayStr = FormatPhoneNumber.format(from_num);
      } else {
          fromDisplayStr = contact.getWholeName(ctx);
      }

      String message = "";

      // chat-media messages show "New image" or "New video" based on media_type;
      // postMessageNotification later loads the media itself.
      if (((String)messageData.get("type")).equals("chat-media")) {
          String kindOfMedia = ((String)messageData.get("media_type")).contains("image") ? "image" : "video";
          message = "New " + kindOfMedia;
      } else {
          message = (String) messageData.get("text");
      }

      String finalSessionName = sessionName;
      String finalFromDisplayStr = fromDisplayStr;
      String finalMessage = message;
      // The Gravatar is fetched only for a known contact with a non-empty URL and only when
      // Gravatars are enabled; otherwise the default avatar drawable is used.
      if (contact != null && contact.getGravitarURL() != null && !contact.getGravitarURL().equals("") && GlideUtility.isGravatarEnabled(ctx)) {
          GlideUtility.GlideRequest gr = new GlideUtility.GlideRequest(ctx);
          gr.loadType = 0;
          gr.url = contact.getGravitarURL();
          // The listener acts only on failure, posting with the default avatar. Returning false
          // leaves Glide to notify the target as usual.
          gr.requestListener = new RequestListener<Bitmap>() {
              @Override
              public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                  return false;
              }
              @Override
              public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                  notificationExecutor.submit(new Runnable() {
                      @Override
                      public void run() {
                          String displayStr = !finalSessionName.equals(" @ ") ? finalFromDisplayStr + finalSessionName : finalFromDisplayStr;
                          Bitmap squareGravatar = BitmapFactory.decodeResource(ctx.getApplicationContext().getResources(),
                                  R.drawable.gravitar_default);
                          Bitmap roundedGravatarBitmap = cropToCircle(squareGravatar);
                          postMessageNotification(displayStr, finalMessage, sessionId, from_num, roundedGravatarBitmap, timestamp, messageData, ctx, (String)messageData.get("session_name"), null);
                      }
                  });
                  return false;
              }
          };
          // On success the bitmap is cropped to a circle and the post moves onto
          // notificationExecutor, off the thread that delivered the image.
          gr.bitmapTarget = new CustomTarget<Bitmap>() {
              @Override
              public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                  notificationExecutor.submit(new Runnable() {
                      @Override
                      public void run() {
                          String displayStr = !finalSessionName.equals(" @ ") ? finalFromDisplayStr + finalSessionName : finalFromDisplayStr;
                          Bitmap roundedGravatarBitmap = cropToCircle(resource);
                          postMessageNotification(displayStr, finalMessage, sessionId, from_num, roundedGravatarBitmap, timestamp, messageData, ctx, (String)messageData.get("session_name"), null);
                      }
                  });
              }
              @Override
              public void onLoadCleared(@Nullable Drawable placeholder) {
              }
          };
          GlideUtility.load(gr);
      } else {
          notificationExecutor.submit(new Runnable() {
              @Override
              public void run() {
                  String postMessageStr = !finalSessionName.equals(" @ ") ? finalFromDisplayStr + finalSessionName : finalFromDisplayStr;
                  Bitmap squareGravatar = BitmapFactory.decodeResource(ctx.getApplicationContext().getResources(),
                          R.drawable.gravitar_default);
                  Bitmap roundedGravatarBitmap = cropToCircle(squareGravatar);
                  // groupTitle is passed as messagingSessionName and becomes the "session_name"
                  // extra of the intent that opens the app.
                  String groupTitle = (String)messageData.get("session_name");
                  postMessageNotification(postMessageStr, finalMessage, sessionId, from_num, roundedGravatarBitmap, timestamp, messageData, ctx, groupTitle, null);
              }
          });
      }
  }

  /**
   * Same flow as handleChatMessage for sms and mms pushes, with these differences: the stored and
   * user-level chat switches are not checked, the sender comes from from_num, the bubble is
   * refreshed only while its socket is missing or disconnected, and the dialed number is passed on
   * to postMessageNotification.
   */
  public static void handleSmsMessage(Map messageData, ContextWrapper ctx, boolean replyFromBackground) {
        if(!User.checkBoolUIConfig("MOBILE_ANDROID_CHAT_ENABLED", true, ctx))
            return;

        String sessionId = (String) messageData.get("session_id");
        String messageId = (String) messageData.get("id");
        String timestamp = (String) messageData.get("timestamp");
        // getOrDefault with a null default behaves like get: an absent "dialed" gives null.
        String dialed = (String) messageData.getOrDefault("dialed", null);

        // Look to see if the notification is messaging session based.
        String sessionName = " @ ";
        if(messageData.containsKey("session_name")) {
            sessionName = " @ " + (String) messageData.get("session_name");
        }
        // Use the remote names when session name is not present
        if(!messageData.containsKey("session_name") && messageData.containsKey("remote_names")) {
            sessionName = " @ " + (String) messageData.get("remote_names");
        }

        // Don't repost a message that was already handled
        if (messageIds.containsKey(messageId) && !replyFromBackground) {
            Log.debug("Firebase", "MessageMap contains this ID. skipping.");
            return;
        }
        else {
            Log.debug("Firebase", "MessageMap does not contain this ID. continuing.");
        }

        messageIds.put(messageId, Boolean.TRUE);

        // The sender is from_num cut at "@", e.g. 200@dom gives 200; from_num must be present in
        // the payload.
        String fromNumber = ((String)messageData.get("from_num")).contains("@") ? ((String)messageData.get("from_num")).substring(0, ((String)messageData.get("from_num")).indexOf("@")) : (String)messageData.get("from_num");

        // No notification for muted sessions
        if(isSessionMuted(sessionId, ctx)) {
            return;
        }

        // If the bubble shows this session and its socket is not connected, refresh it
        if(messageData.containsKey("session_id") && null != ChatAndSmsDetailsBubbleActivity.instance && (null == ChatAndSmsDetailsBubbleActivity.socket || !ChatAndSmsDetailsBubbleActivity.socket.connected())) {
            String session_id = (String) messageData.get("session_id");
            if (session_id != null && session_id.equals(ChatAndSmsDetailsBubbleActivity.currentSessionId)) {
                ChatAndSmsDetailsBubbleActivity.refreshMessages(true);
            }
        }
        // Only the open conversation for this session is refreshed, with a vibration in place of a
        // notification; messages for other sessions still notify.
        if (ChatAndSMSDetailsFragment.instance != null && ChatAndSMSDetailsFragment.isInForeground) {
            Fragment currentChatFragment = ChatAndSMSDetailsFragment.instance;
            if (sessionId != null && sessionId.equals(ChatAndSMSDetailsFragment.sessionId)) {
                ChatAndSMSDetailsFragment.refreshMessages(true);
                HapticEngine.vibrate(HapticEngine.VibrationType.SOCKET_MESSAGE_RECEIVED, currentChatFragment.getContext());
                Log.debug(TAG,  "Current chat already in foreground, not showing notification");
                return;
            }
        }

        if(ServerContact.serverContacts == null || ServerContact.serverContacts.isEmpty()){
            GsonUtility.restoreContacts(ctx);
        }

        Contact contact = ContactUtility.findContact(fromNumber);
        String fromDisplayStr;
        if (contact == null) {
            fromDisplayStr = FormatPhoneNumber.format(fromNumber);
        } else {
            fromDisplayStr = contact.getWholeName(ctx);
        }

        String message = "";

        // mms messages show "New image" or "New video" based on media_type.
        if (((String)messageData.get("type")).equals("mms")) {
            String kindOfMedia = ((String)messageData.get("media_type")).contains("image") ? "image" : "video";
            message = "New " + kindOfMedia;
        } else {
            message = (String) messageData.get("text");
        }

        String finalSessionName = sessionName;
        String finalFromDisplayStr = fromDisplayStr;
        String finalMessage = message;
        if (contact != null && contact.getGravitarURL() != null && !contact.getGravitarURL().equals("") && GlideUtility.isGravatarEnabled(ctx)) {
            GlideUtility.GlideRequest gr = new GlideUtility.GlideRequest(ctx);
            gr.loadType = 0;
            gr.url = contact.getGravitarURL();
            gr.requestListener = new RequestListener<Bitmap>() {
                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    notificationExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            String displayStr = !finalSessionName.equals(" @ ") ? finalFromDisplayStr + finalSessionName : finalFromDisplayStr;
                            Bitmap squareGravatar = BitmapFactory.decodeResource(ctx.getApplicationContext().getResources(),
                                    R.drawable.gravitar_default);
                            Bitmap roundedGravatarBitmap = cropToCircle(squareGravatar);
                            postMessageNotification(displayStr, finalMessage, sessionId, fromNumber, roundedGravatarBitmap, timestamp, messageData, ctx, (String)messageData.get("session_name"), dialed);
                        }
                    });
                    return false;
                }
            };
            gr.bitmapTarget = new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    notificationExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            String displayStr = !finalSessionName.equals(" @ ") ? finalFromDisplayStr + finalSessionName : finalFromDisplayStr;
                            Bitmap roundedGravatarBitmap = cropToCircle(resource);
                            postMessageNotification(displayStr, finalMessage, sessionId, fromNumber, roundedGravatarBitmap, timestamp, messageData, ctx, (String)messageData.get("session_name"), dialed);
                        }
                    });
                }
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            };
            GlideUtility.load(gr);
        } else {
            notificationExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    String postMessageStr = !finalSessionName.equals(" @ ") ? finalFromDisplayStr + finalSessionName : finalFromDisplayStr;
                    Bitmap squareGravatar = BitmapFactory.decodeResource(ctx.getApplicationContext().getResources(),
                            R.drawable.gravitar_default);
                    Bitmap roundedGravatarBitmap = cropToCircle(squareGravatar);
                    String groupTitle = (String)messageData.get("session_name");
                    postMessageNotification(postMessageStr, finalMessage, sessionId, fromNumber, roundedGravatarBitmap, timestamp, messageData, ctx, groupTitle, dialed);
                }
            });
        }
    }

    @Override
    public void onCreate() {
        Log.debug("Firebase Messaging", "onCreate");
    }

    /**
     * Instance field overwritten on each call push from the Linphone visibility flags and only
     * logged; it starts as true.
     */
    public boolean inForegroundWhenCallReceived = true;

    /**
     * Checks whether a cancel push for this call id was recorded in the last second. It takes the
     * first "callId,millis" entry whose text contains the id and parses the milliseconds after the
     * comma. With a cancel stored at 5,000 ms, a call push at 5,600 counts as cancelled (600 <
     * 1000), one at 6,200 does not, and a stored time later than now does not count either.
     */
    public static boolean isCallCancelled(String callId, ContextWrapper ctx) {
        // Check to see if call already cancelled based on shared preferences
        SharedPreferences prefs = ctx.getSharedPreferences(
                ctx.getString(R.string.user_preferences_file_key), Context.MODE_PRIVATE);
        // A missing preference reaches the converter as null, and a null list means no cancel was
        // recorded.
        String json = SharedPreferencesUtility.getString(prefs, "call_id", null);
        ArrayList<String> set = Converters.toStringList(json);
        String cancelledCallId = null;
        if (set != null) {
            for (String id : set) {
                if (id.contains(callId)) {
                    cancelledCallId = id;
                    break;
                }
            }
        }
        if (cancelledCallId  == null) {
            return false;
        }
        long timeCancelled = Long.parseLong(cancelledCallId.substring(cancelledCallId.indexOf(",") + 1));

        long now = System.currentTimeMillis();
        boolean cancelled = false;
        // A cancellation only counts if it was recorded within the last second
        if (timeCancelled <= now && now - timeCancelled < 1000) {
            cancelled = true;
        }
        // Reached only after a match, so the list is non-null here.
        Log.debug(TAG, "Call ID: " + callId + " has been cancelled: " + cancelled + " in set " + set.toString());
        return cancelled;
    }

    @Override
    public void onDestroy() {
        Log.debug(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Asks the API for the user's message sessions and returns true only when the entry with this
     * session_id has muted set to "yes". A session that is not found, or any failure of the
     * request or the JSON parsing, returns false, so the notification still shows. A null or empty
     * session id returns true, which makes callers skip the notification; the request blocks the
     * calling thread.
     */
    public static boolean isSessionMuted(String sessionId, ContextWrapper ctx)
    {
        if(sessionId != null && !sessionId.equals(""))
        {
            // With no access token in memory, the stored one is loaded from encrypted preferences
            // before calling the API.
            if(ApiManager.accessToken == null || ApiManager.accessToken.equals("")) {
                EncryptedSharedPreferences settings = SharedPreferencesUtility.getEncryptedPreferences(ctx);

                if(settings != null)
                    ApiManager.accessToken = SharedPreferencesUtility.getString(settings, "accesstoken", "");
            }
            String api = "object=messagesession&action=read&format=json&domain="+User.getDomain()+"&user="+User.getExtension();

            try {
                String data = ApiManager.postApiData(User.user.getApiHostName(), api, new MutableInteger(), 12000, 40000, true, VolleyUtility.userAgent(ctx));

                JSONArray jsonArray = new JSONArray(data);
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    if (jsonObject.get("session_id").equals(sessionId)) {
                        String muted = jsonObject.getString("muted");
                        Log.debug("Message Session Muted", muted);
                        return muted.equals("yes")  ? true : false;
                    }
                }

            }
            catch (Exception e){
                return false;
            }
            return false;
        }
        return true;
    }

    /**
     * Registers the FCM token with the API on LinphoneActivity.executor, so no network work runs
     * on the caller's thread. The form body for AOR user u1 at dom starts with device=sip:u1@dom,
     * followed by user, domain, device_token and network=firebase. Nothing is sent when the token
     * is null or empty or either AOR part is empty.
     */
    public static void sendPushTokenToApi(Context context, String pushID){
        LinphoneActivity.executor.submit(new Runnable() {
            @Override
            public void run() {
                Log.debug("MyFirebaseMsgService", "Push token just received from Firebase, sending it to API...");

                String pushInfo = "";
                if(pushID != null && !pushID.equals("")) {

                    // The user is loaded from storage when it is not yet in memory.
                    if(User.user == null) {
                        User.user = GsonUtility.loadUser(context);
                    }
                    if(!"".equals(User.user.getAorUsername()) && !"".equals( User.user.getAorDomainName())) {
                        pushInfo = "device=" + "sip:" + User.user.getAorUsername() + "@" + User.user.getAorDomainName()
                                + "&user=" + User.getExtension()
                                + "&domain=" + User.getDomain() + "&device_token=" + pushID + "&network=firebase";
                    }
                }

                if(!pushInfo.equals("")) {
                    Log.debug("MyFirebaseMsgService", "Sending push token registration to API");
                    ApiManager.getApiArray("push", "create", pushInfo, true, VolleyUtility.userAgent(context));
                }
            }
        });
    }

    /**
     * Returns the self-managed Telecom account bound to MyConnectionService and registers a new
     * one when none is found. With READ_PHONE_STATE granted it first scans the app's self-managed
     * accounts for that component; without the permission the scan is skipped and a new account is
     * built and registered. The address is the Linphone core's primary contact when a core exists,
     * otherwise a fixed sip URI.
     */
    public static PhoneAccount getOrCreatePhoneAccount(Context context) {
        PhoneAccount phoneAccount = null;

        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);

            // check whether the phone account was already created
            List<PhoneAccountHandle> phoneAccountHandleList = telecomManager.getSelfManagedPhoneAccounts();

            ComponentName componentName = new ComponentName(context.getApplicationContext(), MyConnectionService.class);

            for (PhoneAccountHandle phoneAccountHandle : phoneAccountHandleList) {

                // The first account whose component is MyConnectionService is used.
                if (phoneAccountHandle.getComponentName().equals(componentName)) {
                    phoneAccount = telecomManager.getPhoneAccount(phoneAccountHandle);
                    Log.debug(TAG, "Found existing phone account: " + phoneAccount);
                    break;
                }
            }
        } else {
            Log.d(TAG, "User does not have READ_PHONE_STATE permission, cannot create phone account, returning null");
        }

        if(phoneAccount == null) {
            Log.debug(TAG, "Phone account does not exist, creating a new phone account");

            // create a new phone account
            ComponentName componentName = new ComponentName(context.getApplicationContext(), MyConnectionService.class);
            // The handle id is the package name, so every registration uses the same handle, and
            // registering again replaces the earlier account.
            PhoneAccountHandle phoneAccountHandle = new PhoneAccountHandle(componentName, context.getPackageName());

            Uri uri = Uri.parse(LinphoneManager.getCoreOrNull() != null ? LinphoneManager.getInstance().core.createPrimaryContactParsed().asStringUriOnly() : "sip:" + "mobile.android" + "@" + "sip.provider.example");

            Bundle extras = new Bundle();
            extras.putBoolean("EXTRA_ALWAYS_USE_VOIP_AUDIO_MODE", true);

            // CAPABILITY_SELF_MANAGED means the app shows its own call UI while Telecom handles
            // audio focus and concurrent calls; only sip URIs are declared.
            PhoneAccount.Builder builder = PhoneAccount.builder(phoneAccountHandle, "SNAPmobile")
                    .setSupportedUriSchemes(Collections.singletonList(PhoneAccount.SCHEME_SIP))
                    .setIcon(Icon.createWithResource(context, R.drawable.metric_logo))
                    .setHighlightColor(ContextCompat.getColor(context, R.color.primary))
                    .setCapabilities(PhoneAccount.CAPABILITY_SELF_MANAGED)
                    .setExtras(extras)
                    .setAddress(uri);

            phoneAccount = builder.build();
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);

            try {
                // A failed registration is only logged, and the built account is returned anyway.
                telecomManager.registerPhoneAccount(phoneAccount);
            } catch(Exception ex) {
                ex.printStackTrace();
                Log.d(TAG, "Cannot create phone account");
            }
            Log.debug(TAG, "Phone account created: " + phoneAccount);
        } else {
            Bundle phoneAccountUri = phoneAccount.getExtras();
            Log.debug(TAG, "Phone account already exists, returning it");
        }
        return phoneAccount;
    }

    /**
     * Called when a new FCM registration token is issued.
     * @param mToken the new token
     */
    @Override
    public void onNewToken(String mToken) {
        Log.debug(TAG, "Firebase Debug onNewToken called!");
        // The token is stored under "firebase_id" in the default preferences before it is sent to
        // the API.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("firebase_id", mToken);
        editor.apply();
        Log.debug(TAG, "Refreshed token stored");

        sendPushTokenToApi(this, mToken);
    }
}
