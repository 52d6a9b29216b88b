/*
 * Gson type token that captures MeetingModel for generic deserialization.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import com.google.gson.reflect.TypeToken;
import com.lanralin.snapmobileandroid.iotumVideo.models.MeetingModel;

class MeetingModelTypeToken extends TypeToken<MeetingModel> {
}
