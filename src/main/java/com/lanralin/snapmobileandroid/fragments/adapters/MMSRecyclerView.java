/*
 * Adapter that shows MMSItem media thumbnails and lets the user toggle any number of them as
 * selected. Selection is kept in the adapter's selectedItems map, not on the items.
 * onBindViewHolder reads that map to paint each recycled row, and each holder's onClick writes to
 * it and then hands the whole map to the OnMMSSelected listener. Thumbnails load through
 * GlideUtility, and video rows also get a minutes:seconds duration label.
 */
package com.lanralin.snapmobileandroid.fragments.adapters;

import app.util.MiscUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.models.MMSItem;
import com.lanralin.snapmobileandroid.utilities.GlideUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import java.util.LinkedHashMap;

public class MMSRecyclerView extends ListAdapter<MMSItem, MMSRecyclerView.ViewHolder> {
    /**
     * Rows are matched by isSameMmsItem and redrawn only when equals reports a change, so
     * submitList updates just the rows that differ.
     */
    public static final DiffUtil.ItemCallback<MMSItem> DIFF_CALLBACK = new DiffUtil.ItemCallback<MMSItem>() {
        @Override
        public boolean areItemsTheSame(@NonNull MMSItem oldItem, @NonNull MMSItem newItem) {
            return oldItem.isSameMmsItem(newItem);
        }

        @Override
        public boolean areContentsTheSame(@NonNull MMSItem oldItem, @NonNull MMSItem newItem) {
            return oldItem.equals(newItem);
        }
    };
    public final OnMMSSelected listener;
    /**
     * Maps each selected MMSItem to the adapter position it had when tapped, and the linked order
     * keeps selections in the order they were made. Lookups rely on MMSItem equals and hashCode,
     * and this same map instance is passed to the listener on every change.
     */
    public final LinkedHashMap selectedItems = new LinkedHashMap<MMSItem, Integer>();

    public MMSRecyclerView(OnMMSSelected listener) {
        super(DIFF_CALLBACK);
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = MiscUtils.inflateView(parent, R.layout.mms_item, parent, false);
        return new ViewHolder(view, listener, parent.getContext());
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ViewHolder viewHolder = holder;
        final MMSItem item = getItem(position);
        viewHolder.item = item;
        // Holders are reused across items, so the selected flag, tint and check icon are
        // recomputed from selectedItems on every bind instead of keeping the holder's last state.
        viewHolder.selected = selectedItems.containsKey(item);
        // Alpha 21 out of 255 gives the selected colour about 8% opacity, a faint tint over the
        // row.
        viewHolder.container.setBackgroundColor(viewHolder.selected ? ColorUtils.setAlphaComponent(viewHolder.selectedColor, 21) : viewHolder.unSelectedColor);
        viewHolder.selectedIcon.setVisibility(viewHolder.selected ? View.VISIBLE : View.INVISIBLE);
        final TextView lengthIfVideo = viewHolder.durationView;
        final ImageView imgView = viewHolder.imageView;

        if (item.isVideo()) {
            if(item.getUri() != null) {
                GlideUtility.GlideRequest request = new GlideUtility.GlideRequest(imgView.getContext());
                request.uri = item.getUri();
                request.imageView = imgView;
                GlideUtility.load(request);
                lengthIfVideo.setVisibility(View.VISIBLE);
                // Duration is in milliseconds and is split into minutes and a zero-padded seconds
                // remainder. For example, 65000 ms gives 65 s and the label 1:05, while 754000 ms
                // gives 12:34.
                int currentDurationInSec = item.getDuration() / 1000;
                lengthIfVideo.setText((currentDurationInSec / 60) + ":" + ((currentDurationInSec % 60) < 10 ? "0" + (currentDurationInSec % 60) : (currentDurationInSec % 60)));
                // Brought to front so the label draws over the thumbnail.
                lengthIfVideo.bringToFront();
            }
        } else {
            GlideUtility.GlideRequest request = new GlideUtility.GlideRequest(imgView.getContext());
            request.uri = item.getUri();
            request.imageView = imgView;
            GlideUtility.load(request);
            // Hidden for images because a recycled holder may still show a previous video's
            // duration.
            lengthIfVideo.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Non-static so that onClick can read and write the adapter's selectedItems directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView imageView;
        public final TextView durationView;
        public final ImageView selectedIcon;
        public final View container;
        public final OnMMSSelected listener;
        public final int unSelectedColor;
        public final int selectedColor;

        /**
         * This flag lives on the holder, not the item, so it is reset from selectedItems each time
         * an MMSItem is bound to it.
         */
        public boolean selected = false;
        public MMSItem item;

        public ViewHolder(View view, OnMMSSelected listener, Context context) {
            super(view);
            imageView = view.findViewById(R.id.mms_image);
            durationView = view.findViewById(R.id.lengthIfVideo);
            selectedIcon = view.findViewById(R.id.mediaSelected);
            container = view.findViewById(R.id.mms_view);
            this.listener = listener;
            container.setOnClickListener(this);
            // Colours are resolved once per holder, from the context passed by onCreateViewHolder.
            unSelectedColor = ContextCompat.getColor(context, R.color.white);
            selectedColor = ContextCompat.getColor(context, R.color.MMSSelectedFade);
        }
        @Override
        public void onClick(View itemView) {
            Log.debug("MMSOnclick", "true");
            if (selected) {
                selected = false;
                container.setBackgroundColor(unSelectedColor);
                selectedIcon.setVisibility(View.INVISIBLE);
                selectedItems.remove(item);
            } else {
                selected = true;
                container.setBackgroundColor(ColorUtils.setAlphaComponent(selectedColor, 21));
                imageView.setForegroundGravity(Gravity.CENTER);
                selectedIcon.setVisibility(View.VISIBLE);
                // Selecting an item already in the map keeps its first recorded position instead
                // of overwriting it.
                if (!selectedItems.containsKey(item)) {
                    selectedItems.put(item, getBindingAdapterPosition());
                }
            }
            // Called after every toggle, on select or clear, with the full current map, so the
            // listener sees the whole selection rather than one change.
            listener.onItemsSelected(selectedItems);
        }
    }
}
