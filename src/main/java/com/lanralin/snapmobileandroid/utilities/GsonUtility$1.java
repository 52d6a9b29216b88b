/*
 * Subclassing TypeToken keeps ArrayList<ServerContact> available at runtime; restoreContacts
 * passes its getType() to Gson.
 */
package com.lanralin.snapmobileandroid.utilities;

import com.google.gson.reflect.TypeToken;
import com.lanralin.snapmobileandroid.models.ServerContact;

import java.util.ArrayList;

class GsonUtility$1 extends TypeToken<ArrayList<ServerContact>> {
    public GsonUtility$1() {
    }
}
