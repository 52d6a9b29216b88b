/*
 * Subclassing TypeToken keeps ArrayList<String> available at runtime for Gson through getType().
 */
package com.lanralin.snapmobileandroid.utilities;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class GsonUtility$3 extends TypeToken<ArrayList<String>>{
    public GsonUtility$3() {
    }
}
