/*
 * Sends the rule's new enabled state to the server on an executor thread, reading isDisabled after
 * MenuItemClickListener has flipped it.
 */
package com.lanralin.snapmobileandroid.fragments.drawer;

import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

class MenuUpdateRunnable implements Runnable {
    public final MenuItemClickListener menuListener;

    public MenuUpdateRunnable(MenuItemClickListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void run() {
        String timeFrame = menuListener.fragment.answeringRule.name;
        // A rule named "Default" is sent with a time frame of "*".
        if (timeFrame.equals("Default")) {
            timeFrame = "*";
        }
        String user = User.getExtension();
        String domain = User.getDomain();
        String parameters;
        if (!menuListener.fragment.answeringRule.isDisabled) {
            parameters = "user=" + user + "&domain=" + domain + "&time_frame=" + timeFrame + "&enable=yes";
        } else {
            parameters = "user=" + user + "&domain=" + domain + "&time_frame=" + timeFrame + "&enable=no";
        }
        // Only spaces are escaped; a rule named "After Hours" that is being enabled is sent as
        // "time_frame=After%20Hours&enable=yes".
        parameters = parameters.replaceAll(" ", "%20");
        ApiManager.getApiArray("answerrule", "update", parameters, true, VolleyUtility.getRequestQueue(menuListener.fragment.getContext()));
    }
}
