/*
 * Supplies the Map<String, ArrayList<Integer>> Type that getNotificationBundle uses when parsing
 * stored JSON.
 */
package com.lanralin.snapmobileandroid.utilities;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Map;

class GsonUtility$6 extends TypeToken<Map<String, ArrayList<Integer>>> {
    public GsonUtility$6() {
    }
}
