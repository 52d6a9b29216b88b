/*
 * Receives the whole media selection map after each toggle.
 */
package com.lanralin.snapmobileandroid.fragments.adapters;

import java.util.LinkedHashMap;

public interface OnMMSSelected {
     void onItemsSelected(LinkedHashMap selectedMediaItems);
}
