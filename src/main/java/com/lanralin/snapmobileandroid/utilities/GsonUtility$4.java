/*
 * Supplies the Map<String, ArrayList<Integer>> Type that parseNotificationMap passes to Gson.
 */
package com.lanralin.snapmobileandroid.utilities;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Map;

class GsonUtility$4 extends TypeToken<Map<String, ArrayList<Integer>>> {
    public GsonUtility$4() {
    }
}
