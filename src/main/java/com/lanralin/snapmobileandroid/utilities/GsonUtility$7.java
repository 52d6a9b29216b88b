/*
 * Wraps TransportType in a TypeToken so getType() yields it for Gson.
 */
package com.lanralin.snapmobileandroid.utilities;

import com.google.gson.reflect.TypeToken;

import org.linphone.core.TransportType;

class GsonUtility$7 extends TypeToken<TransportType>{
    public GsonUtility$7() {
    }
}
