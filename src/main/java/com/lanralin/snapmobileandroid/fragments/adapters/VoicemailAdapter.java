/*
 * Shows voicemails in a RecyclerView through ListAdapter with two row kinds: a loading row for
 * empty items and a data-bound row with call back, save, forward, info and delete buttons. Each
 * bind attaches new click listeners that capture the row's voicemail and reach back into this
 * adapter's public fields and into VoicemailFragment's static instance and currentTab. The adapter
 * also holds the forward dialog's state and receives its contact picks through onContactClicked.
 * Each committed list asks the fragment to refresh its UI.
 */
package com.lanralin.snapmobileandroid.fragments.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.databinding.ItemVoicemailBinding;
import com.lanralin.snapmobileandroid.fragments.tabs.VoicemailFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.DetailsClickListener;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.models.Voicemail;
import com.lanralin.snapmobileandroid.objects.OnContactItemClicked;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class VoicemailAdapter extends ListAdapter<Voicemail, RecyclerView.ViewHolder> implements OnContactItemClicked {

    /**
     * Forward target: the picked contact's extension or the typed search text, read by the Forward
     * button handler.
     */
    public String searchQuery;
    /**
     * Replaced each time a forward dialog opens; the search and cancel handlers filter it.
     */
    public ContactAdapter contactAdapter;
    /**
     * Set when a forward dialog opens; onContactClicked dereferences it, so picks must come from
     * that dialog's list.
     */
    public SearchView searchView;
    /**
     * When true, bound rows hide the forward button.
     */
    public boolean readOnly = false;
    /**
     * Rows count as the same voicemail by isSameVoicemail and are redrawn when equals reports a
     * change.
     */
    public static final DiffUtil.ItemCallback<Voicemail> DIFF_CALLBACK = new DiffUtil.ItemCallback<Voicemail>() {
        @Override
        public boolean areItemsTheSame(Voicemail oldItem, Voicemail newItem) {
            return oldItem.isSameVoicemail(newItem);
        }

        @Override
        public boolean areContentsTheSame(Voicemail oldItem, Voicemail newItem) {
            return oldItem.equals(newItem);
        }
    };
    public final VoicemailFragment fragment;
    public final LayoutInflater layoutInflater;
    public final Activity activity;
    public final String voicemailType;


    public VoicemailAdapter(FragmentActivity activity, ArrayList<Voicemail> voicemails, VoicemailFragment fragment, boolean readOnly, String voicemailType) {
        super(DIFF_CALLBACK);
        this.activity = activity;
        this.fragment = fragment;
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.readOnly = readOnly;
        this.voicemailType = voicemailType;

        // Hands the initial list to ListAdapter; each list change it commits calls
        // onCurrentListChanged.
        submitList(voicemails);
    }

    // Items without any voicemail data are shown as loading rows (type 0)
    @Override
    public int getItemViewType(int position) {
        // An item with only fromNumber set and empty vmailUrl and recordTime is type 1; an item
        // that is not forwarded and has every field empty or null is type 0.
        Voicemail item = getItem(position);
        // Type 1 (a full voicemail row) needs a non-null item with at least one populated field;
        // a null or empty item is a loading row (type 0). vmailUrl and recordTime are
        // dereferenced, so either being null on a non-null item throws.
        return (item == null || !(item.isForwarded || !item.vmailUrl.equals("") || item.fromNumber != null || !item.recordTime.equals("") || item.fromName != null || item.duration != null || item.index != null || item.transcription != null)) ? 0 : 1;
    }

    @Override
    public void onContactClicked(Contact contact) {
        // Picks arrive here from the forward dialog's ContactAdapter.
        searchQuery = contact.getExtension();
        // With submit true, setQuery fires onQueryTextChange, which filters to the extension and
        // clears contactSelected, and then onQueryTextSubmit.
        searchView.setQuery(searchQuery, true);
        searchView.setVisibility(View.GONE);
        // Set last because the query-change callback above resets it to false.
        contactSelected = true;
    }

    /**
     * True only between a contact pick and the next search edit or dialog opening; Forward checks
     * it.
     */
    public boolean contactSelected;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LoadingViewHolder) {
            return;
        }

        Holder myHolder = (Holder) holder;

        Voicemail voicemail = getItem(position);
        myHolder.callBackButton.setTag(position);
        // Listeners are rebuilt on every bind, so each one captures the voicemail now at this
        // position in a recycled holder.
        myHolder.callBackButton.setOnClickListener(new VoicemailAdapter$2(this, voicemail));

        myHolder.saveButton.setTag(position);
        myHolder.saveButton.setOnClickListener(new VoicemailAdapter$3(this, voicemail));

        myHolder.forwardButton.setTag(position);
        myHolder.forwardButton.setOnClickListener(new VoicemailAdapter$4(this, voicemail));

        myHolder.infoButton.setTag(position);
        myHolder.infoButton.setOnClickListener(new DetailsClickListener(5, this, voicemail));

        myHolder.deleteButton.setTag(position);
        myHolder.deleteButton.setOnClickListener(new VoicemailAdapter$5(this, voicemail));

        if (voicemail.type.equals("trash")) {
            myHolder.deleteButton.setVisibility(View.GONE);
        }

        myHolder.root.setOnClickListener(new VoicemailAdapter$6(this, myHolder));

        // Each visibility is set both ways because holders are recycled from rows in other states;
        // tabs 0 and 2 show save.
        if (VoicemailFragment.currentTab == 0 || VoicemailFragment.currentTab == 2) {
            myHolder.saveButton.setVisibility(View.VISIBLE);
        } else {
            myHolder.saveButton.setVisibility(View.GONE);
        }

        // Tab 2 hides delete and any other tab shows it.
        if (VoicemailFragment.currentTab == 2) {
            myHolder.deleteButton.setVisibility(View.GONE);
        } else {
            myHolder.deleteButton.setVisibility(View.VISIBLE);
        }

        if (!this.readOnly) {
            myHolder.forwardButton.setVisibility(View.VISIBLE);
        } else {
            myHolder.forwardButton.setVisibility(View.GONE);
        }
        Voicemail currentItem = getItem(position);
        // executePendingBindings applies the binding now instead of on the next frame, so the row
        // is current before onRowBound runs.
        myHolder.binding.setVoicemail(currentItem);
        myHolder.binding.executePendingBindings();
        // A reused row is closed unless it shows the message that plays.
        if (fragment != null) fragment.onRowBound(myHolder.root, currentItem);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // View type 0 gets the loading layout; any other type gets a data-bound voicemail row.
        if (viewType == 0) {
            return new LoadingViewHolder(LayoutInflater.from(activity).inflate(R.layout.loading_layout, parent, false));
        } else {
            return new Holder((ItemVoicemailBinding) DataBindingUtil.inflate(LayoutInflater.from(activity),
                    R.layout.item_voicemail, parent, false));
        }
    }

    @Override
    public void onCurrentListChanged(@NonNull List previousList, @NonNull List currentList) {
        // Runs after each committed list; the refresh happens only when a VoicemailFragment
        // instance exists.
        Log.debug("VoicemailAdapter", "VA onCurrentListChanged prev list size::" + previousList.size() + "::currentList size::" + currentList.size() + "::vmail type::" + voicemailType);
        VoicemailFragment voicemailFragment = VoicemailFragment.getInstance();
        if (voicemailFragment != null) {
            Log.debug("VoicemailAdapter", "VA onCurrentListChanged refreshing UI");
            voicemailFragment.refreshUi();
        } else {
            Log.debug("VoicemailAdapter", "VA onCurrentListChanged unable to refresh UI");
        }
    }

    /**
     * Row holder that looks up the five action buttons once, so each bind reuses the cached views.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageView callBackButton;
        public final ImageView saveButton;
        public final ImageView forwardButton;
        public final ImageView infoButton;
        public final ImageView deleteButton;
        public final View root;
        public final ItemVoicemailBinding binding;

        public Holder(ItemVoicemailBinding binding) {
            super(binding.getRoot());
            root = binding.getRoot();
            this.binding = binding;
            callBackButton = root.findViewById(R.id.voicemailCallBack);
            saveButton = root.findViewById(R.id.voicemailSave);
            forwardButton = root.findViewById(R.id.voicemailForward);
            infoButton = root.findViewById(R.id.voicemailInfo);
            deleteButton = root.findViewById(R.id.voicemailDelete);
        }
    }

    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }
}
