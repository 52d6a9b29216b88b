/*
 * Subclassing TypeToken keeps Map<String, ArrayList<Integer>> available at runtime, so getType()
 * can drive Gson parsing.
 */
package com.lanralin.snapmobileandroid.utilities;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Map;

class GsonUtility$2 extends TypeToken<Map<String, ArrayList<Integer>>> {
    public GsonUtility$2() {
    }
}
