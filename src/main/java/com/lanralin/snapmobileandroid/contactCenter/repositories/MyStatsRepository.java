/*
 * Builds the agent statistics read request and sends it through VolleyUtility, passing one shared
 * MyStatsHelper as all three callback arguments. The helper is created only while
 * MyStatsHelper.instance is null, so every MyStatsRepository built later reuses it.
 */
package com.lanralin.snapmobileandroid.contactCenter.repositories;

import android.content.Context;

import com.lanralin.snapmobileandroid.contactCenter.helpers.MyStatsHelper;
import com.lanralin.snapmobileandroid.contactCenter.utilities.MyStatsUtility;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import java.util.HashMap;

public class MyStatsRepository {
    public final MyStatsHelper helper;

    public static MyStatsRepository instance;

    public MyStatsRepository() {
        if (MyStatsHelper.instance == null) {
            MyStatsHelper.instance = new MyStatsHelper();
        }
        helper = MyStatsHelper.instance;
    }
    public void loadStats (Context ctx){
        HashMap<String, String> map = new HashMap<>();
        String userTimezoneOffsetInHours = User.user.getUserTimezoneOffsetInHours();
        map.put("object", "statistics");
        map.put("action", "read");
        map.put("user", User.getExtension());
        map.put("domain", User.getDomain());
        map.put("type", "agent");
        map.put("fields", "CH,TT,ATT,IA,IM,IAVG,OATT,OM,OAvg");
        map.put("format", "json");
        // The user's extension fills both user and op_term_sub, and fields lists the nine
        // statistics asked for.
        map.put("op_term_sub", User.getExtension());
        map.put("range_interval", userTimezoneOffsetInHours);
        // The window runs from twelve hours before now up to now, in the user's zone; called at
        // 20:15 it asks for 08:15 to 20:15.
        map.put("start_date", MyStatsUtility.getDailyStatsDate(true));
        map.put("end_date", MyStatsUtility.getDailyStatsDate(false));
        VolleyUtility.sendRequest(ctx, User.user.getApiHostName(), map, helper, helper, helper, 0, null);
    }
}
