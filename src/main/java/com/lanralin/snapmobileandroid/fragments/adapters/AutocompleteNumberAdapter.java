/*
 * ArrayAdapter over one contact's numbers: getView reuses the recycled row when given one and
 * fills the icon and the formatted number from the item at that position.
 */
package com.lanralin.snapmobileandroid.fragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.models.AutocompleteDialogNumber;
import com.lanralin.snapmobileandroid.utilities.FormatPhoneNumber;

import java.util.ArrayList;

/** Numbers of one contact in the "which number?" chooser: icon of the number type and the number. */
public class AutocompleteNumberAdapter extends ArrayAdapter<AutocompleteDialogNumber> {

    public AutocompleteNumberAdapter(Context context, ArrayList<AutocompleteDialogNumber> numbers) {
        super(context, R.layout.item_autocomplete_number, numbers);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Because a recycled row is reused, both child views are looked up on every call and must
        // exist in every row.
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.item_autocomplete_number, parent, false);
        AutocompleteDialogNumber number = getItem(position);
        ((ImageView) view.findViewById(R.id.autocomplete_number_icon)).setImageDrawable(number.getIcon());
        ((TextView) view.findViewById(R.id.autocomplete_number_text)).setText(FormatPhoneNumber.format(number.getNumber()));
        return view;
    }
}
