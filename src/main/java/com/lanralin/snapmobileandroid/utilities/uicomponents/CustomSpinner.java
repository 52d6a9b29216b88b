/*
 * Spinner that reports its dropdown opening and closing. performClick sets opened and fires the
 * open callback before the normal click handling. The next window focus gain while opened clears
 * the flag and fires the close callback.
 */
package com.lanralin.snapmobileandroid.utilities.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

public class CustomSpinner extends AppCompatSpinner {


    /**
     * Optional; while it is null, both callbacks are skipped.
     */
    public OnSpinnerEventsListener eventsListener;
    /**
     * Guards the close callback, so focus changes without a prior click report nothing.
     */
    public boolean opened = false;

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    public void setListener(AdapterView.OnItemSelectedListener ootsl) {
        setOnItemSelectedListener(ootsl);
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
    }

    @Override
    public boolean performClick() {
        opened = true;
        if (eventsListener != null)
            eventsListener.onSpinnerOpened();
        return super.performClick();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (opened && hasFocus) {
            opened = false;
            if (eventsListener != null)
                eventsListener.onSpinnerClosed();
        }
    }


    public void setSpinnerEventsListener(OnSpinnerEventsListener onSpinnerEventsListener){
        eventsListener = onSpinnerEventsListener;
    }

    public interface OnSpinnerEventsListener {
        void onSpinnerOpened();

        void onSpinnerClosed();
    }

}
