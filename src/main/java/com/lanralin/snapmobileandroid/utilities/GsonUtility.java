/*
 * Saves and restores app state as JSON in SharedPreferences using Gson. The user, the meeting room
 * details and three contact lists live in encrypted preferences obtained from
 * SharedPreferencesUtility. The notification bundle lives in a plain private preferences file
 * named by a string resource; it maps a contact id to a list of integer hashes. loadUser and
 * getMyMeetingRoomDetails return fresh default objects when data is absent, parses to null or
 * fails, while the notification readers return what Gson yields or null. Contact saving and
 * restoring work on static lists held in ServerContact, and generic types are passed to Gson
 * through the GsonUtility$N TypeToken subclasses.
 */
package com.lanralin.snapmobileandroid.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import androidx.security.crypto.EncryptedSharedPreferences;


import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.iotumVideo.models.MyMeetingRoomDetails;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.models.ServerContact;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.util2.LogHelper;

public abstract class GsonUtility {

    // Notifications
    //============================
    public static Map parseNotificationMap(final String notificationData) {
        // There is no try block, so malformed JSON throws Gson's parse exception to the caller. A
        // null string gives a null map, because Gson returns null for null input.
        Type type = new GsonUtility$4().getType();
        Map map = new Gson().fromJson(notificationData, type);
        return map;
    }

    /**
     * Returns null when no "notification_bundle" key is stored. This key is written by
     * saveNotificationId and saveNotificationBundle and read here from the same preferences file.
     */
    public static Map getNotificationBundle(Context appContext) {
        Map map;
        SharedPreferences sharedPreferences = appContext.getSharedPreferences(appContext.getString(R.string.user_preferences_file_key), Context.MODE_PRIVATE);
        String notificationResult = SharedPreferencesUtility.getString(sharedPreferences, "notification_bundle", null);
        if (notificationResult != null) {
            Type type = new GsonUtility$6().getType();
            map = new Gson().fromJson(notificationResult, type);
        } else {
            return null;
        }
        return map;
    }

    /**
     * Every path assigns a non-null object: a missing key, JSON that parses to null and any
     * exception from preference access or parsing all give a new default MyMeetingRoomDetails. The
     * exception is printed, not rethrown.
     */
    public static MyMeetingRoomDetails getMyMeetingRoomDetails(Context context) {
        MyMeetingRoomDetails myMeetingRoomDetails;

        try {
            EncryptedSharedPreferences userPreferences = SharedPreferencesUtility.getEncryptedPreferences(context);
            String sharedPreferencesResult = SharedPreferencesUtility.getString(userPreferences,"myMeetingRoomDetails", null);

            if (sharedPreferencesResult == null) {
                myMeetingRoomDetails = new MyMeetingRoomDetails();
            } else {
                Gson gson = new Gson();

                Type MyMeetingRoomDetails = new GsonUtility$8().getType();
                myMeetingRoomDetails = gson.fromJson(sharedPreferencesResult, MyMeetingRoomDetails);

                if (myMeetingRoomDetails == null) {
                    myMeetingRoomDetails = new MyMeetingRoomDetails();
                }
            }
        }  catch (Exception error) {
            error.printStackTrace();
            myMeetingRoomDetails = new MyMeetingRoomDetails();
        }

        return myMeetingRoomDetails;
    }

    /**
     * Replaces the three static ServerContact lists, using an empty list for each missing key. The
     * lists are assigned one after another without taking the ServerContact locks. If a parse
     * throws partway through, the lists already assigned keep their new values and the rest keep
     * their old ones.
     */
    public static void restoreContacts(Context context) {
        try {
            EncryptedSharedPreferences userPreferences = SharedPreferencesUtility.getEncryptedPreferences(context);
            String sharedPreferencesResultServerContacts = SharedPreferencesUtility.getString(userPreferences,"server_contacts", null);
            String sharedPreferencesResultSharedContacts = SharedPreferencesUtility.getString(userPreferences,"shared_contacts", null);
            String sharedPreferencesResultSavedContacts = SharedPreferencesUtility.getString(userPreferences,"saved_contacts", null);

            Gson gson = new Gson();
            // All three lists share the element type ServerContact, so one captured Type serves
            // every parse.
            Type list = new GsonUtility$1().getType();

            ServerContact.serverContacts = sharedPreferencesResultServerContacts != null ? gson.fromJson(sharedPreferencesResultServerContacts, list) : new ArrayList<>();
            ServerContact.sharedContacts = sharedPreferencesResultSharedContacts != null ? gson.fromJson(sharedPreferencesResultSharedContacts, list) : new ArrayList<>();
            ServerContact.myContacts = sharedPreferencesResultSavedContacts != null ? gson.fromJson(sharedPreferencesResultSavedContacts, list) : new ArrayList<>();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Passes through to loadUser.
     */
    public static User getStoredUser(Context context) {
        return loadUser(context);
    }

    /**
     * Always returns a non-null User and does not assign User.user itself; that is the field
     * saveUser later reads from.
     */
    public static User loadUser(Context context) {
        User user;

        try {
            EncryptedSharedPreferences userPreferences = SharedPreferencesUtility.getEncryptedPreferences(context);
            String sharedPreferencesResult = SharedPreferencesUtility.getString(userPreferences,"user", null);

            if (sharedPreferencesResult == null) {
                user = new User();
            } else {
                Gson gson = new Gson();
                // User is not generic, so its Class is enough for Gson and no TypeToken is needed.
                user = gson.fromJson(sharedPreferencesResult, User.class);

                if (user == null) {
                    user = new User();
                }
            }
        }  catch (Exception error) {
            error.printStackTrace();
            user = new User();
        }

        return user;
    }

    /**
     * Read-modify-write of the stored bundle: parse the map, add the hash of sentDateTime to the
     * list under contactUuid, then write the whole map back. For example, with nothing stored, a
     * call for contact "a" stores {"a":[h]} where h is sentDateTime.hashCode(); repeating the call
     * leaves the list unchanged. A null sentDateTime throws NullPointerException at hashCode.
     */
    public static void saveNotificationId(String contactUuid, String sentDateTime, ContextWrapper appContext) {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences(appContext.getString(R.string.user_preferences_file_key), Context.MODE_PRIVATE);
        String jsonString = SharedPreferencesUtility.getString(sharedPreferences, "notification_bundle", null);
        Map map;

        Log.debug("MyFirebaseMessagingService", LogHelper.concat("Putting session id **", contactUuid, "** and message id **", sentDateTime, "** into map"));

        if (jsonString == null) {
            map = new HashMap<String, ArrayList<Integer>>();
        } else {
            // Reading with the typed token keeps list entries as Integer, so contains below
            // compares like with like against the Integer hash.
            Type type = new GsonUtility$5().getType();
            map = new Gson().fromJson(jsonString, type);
        }

        ArrayList<Integer> sessionList = (ArrayList)map.get(contactUuid);

        if (sessionList == null) {
            sessionList = new ArrayList<>();
        }

        // Only the hash is stored, so two different date-time strings with the same hashCode count
        // as one entry.
        if (!sessionList.contains(sentDateTime.hashCode())) {
            sessionList.add(sentDateTime.hashCode());
        }

        map.put(contactUuid, sessionList);

        Log.debug("GsonUtility", "notification map: " + map.toString());

        Gson gson = new Gson();
        jsonString = gson.toJson(map);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getNotificationBundle already sees this map.
        sharedPreferences.edit().putString("notification_bundle", jsonString).apply();
    }

    /**
     * Overwrites the whole stored bundle with the given map rather than merging. A null map is
     * written as the JSON text "null", which getNotificationBundle then parses back to null.
     */
    public static void saveNotificationBundle(Context appContext, Map notificationBundle) {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences(appContext.getString(R.string.user_preferences_file_key), Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String jsonString = gson.toJson(notificationBundle);
        sharedPreferences.edit().putString("notification_bundle", jsonString).apply();
    }


    // Contacts
    //============================
    public static void saveContacts(Context context) {
        try {
            EncryptedSharedPreferences userPreferences = SharedPreferencesUtility.getEncryptedPreferences(context);
            Gson gson = new Gson();

            ArrayList<ServerContact> persistentServerContacts = new ArrayList<>();
            ArrayList<ServerContact> persistentSharedContacts = new ArrayList<>();
            ArrayList<ServerContact> persistentSavedContacts = new ArrayList<>();

            // The lock is held only while copying, so Gson work and preference writes do not block
            // other threads that use these lists.
            synchronized (ServerContact.MY_SERVER_CONTACTS_LOCK) {
                if (ServerContact.serverContacts != null) {
                    for (Contact contact : ServerContact.serverContacts) {
                        persistentServerContacts.add((ServerContact) contact);
                    }
                }
            }
            synchronized (ServerContact.MY_SHARED_CONTACTS_LOCK) {
                if (ServerContact.sharedContacts != null) {
                    for (Contact contact : ServerContact.sharedContacts) {
                        persistentSharedContacts.add((ServerContact) contact);
                    }
                }
            }
            synchronized (ServerContact.MY_CONTACTS_LOCK) {
                if (ServerContact.myContacts != null) {
                    for (Contact contact : ServerContact.myContacts) {
                        persistentSavedContacts.add((ServerContact) contact);
                    }
                }
            }

            String serverContactsJsonString = gson.toJson(persistentServerContacts);
            String sharedContactsJsonString = gson.toJson(persistentSharedContacts);
            String savedContactsJsonString = gson.toJson(persistentSavedContacts);

            // Each key goes through its own editor and apply, so the three writes are committed
            // independently of one another.
            SharedPreferences.Editor serverEditor = userPreferences.edit();
            serverEditor.putString("server_contacts", serverContactsJsonString);
            serverEditor.apply();

            SharedPreferences.Editor sharedEditor = userPreferences.edit();
            sharedEditor.putString("shared_contacts", sharedContactsJsonString);
            sharedEditor.apply();

            SharedPreferences.Editor savedEditor = userPreferences.edit();
            savedEditor.putString("saved_contacts", savedContactsJsonString);
            savedEditor.apply();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * serializeNulls writes null fields as explicit JSON nulls, and loadUser reads them back with
     * a plain Gson. The API host name from User.getApiHostname is also stored under its own key,
     * through a separate editor.
     */
    public static void saveUser(Activity activity) {
        try {
            EncryptedSharedPreferences userPreferences = SharedPreferencesUtility.getEncryptedPreferences(activity);
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.serializeNulls().create();
            String userJsonString = gson.toJson(User.user);

            SharedPreferences.Editor editor = userPreferences.edit();
            editor.putString("user", userJsonString);
            editor.apply();

            SharedPreferences.Editor persistentHostName = userPreferences.edit();
            persistentHostName.putString("api_hostname", User.getApiHostname());
            persistentHostName.apply();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }
}
