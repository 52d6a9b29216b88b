/*
 * Abstract binding for a row of four text views, which it keeps as public final fields. It
 * declares no variables, and it gives the base class no binding component and a count of zero
 * observed fields.
 */
package com.lanralin.snapmobileandroid.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class ItemTodayMeetingBinding extends ViewDataBinding {

    public static final int EMPTY_INDEX;

    public final TextView txtJoin;
    public final TextView txtTime;
    public final TextView txtTitle;
    public final TextView txtUntil;

    static {
        EMPTY_INDEX = 0;
    }

    public ItemTodayMeetingBinding(View _root
        , TextView txtJoin
        , TextView txtTime
        , TextView txtTitle
        , TextView txtUntil
    ) {
        super((Object) null, _root, 0);
        this.txtJoin = txtJoin;
        this.txtTime = txtTime;
        this.txtTitle = txtTitle;
        this.txtUntil = txtUntil;
    }
}
