/*
 * Feeds a RecyclerView with contact rows through a ListAdapter, adding fast-scroll letter sections
 * and a text filter over names and phone numbers. setData2 sorts the incoming list according to
 * the static sortMode, then rebuildSections maps each first letter to the first non-starred row
 * that carries it, flags those rows, and submits a copy of the list to the differ. ContactFilter
 * narrows the contacts field, and its publishResults also goes through rebuildSections, so the
 * sections are recomputed for the filtered list. onBindViewHolder reads sectionPositions and the
 * filter's lastQuery to decide which rows show a letter header and what query text to bind.
 */
package com.lanralin.snapmobileandroid.fragments.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestListener;

import contacts.CallHistoryClearTask;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.databinding.ItemContactBinding;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.models.PhoneContact;
import com.lanralin.snapmobileandroid.models.ServerContact;
import com.lanralin.snapmobileandroid.objects.ContactComparator;
import com.lanralin.snapmobileandroid.objects.OnContactItemClicked;
import com.lanralin.snapmobileandroid.utilities.FormatPhoneNumber;
import com.lanralin.snapmobileandroid.utilities.GlideUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.linphone.LinphoneManager;

/**
 * Holds two list references: contacts is what the rows and sections are built from, and
 * unfilteredContacts is the full sorted list that the filter falls back to. They are the same list
 * until a filter result is published.
 */
public class ContactAdapter extends ListAdapter<Contact, ContactAdapter.ContactViewHolder> implements SectionIndexer, Filterable {
    private static final String TAG = "ContactAdapter";

    public Filter filter;
    public String[] sectionLetters;

    /**
     * List currently shown, which may be a filtered subset. Section indexes in sectionPositions
     * are positions in this list.
     */
    public List contacts;
    /**
     * Full list from the last setData2 or constructor call. A filter query that does not extend
     * the previous one restarts from here.
     */
    public List unfilteredContacts;
    /**
     * Maps an upper-cased first letter to the index of the first row that starts that section. A
     * LinkedHashMap keeps insertion order, but the letters are sorted separately into
     * sectionLetters.
     */
    public LinkedHashMap sectionPositions = new LinkedHashMap();
    public OnContactItemClicked itemClickListener;
    public final boolean selectable;
    public final Runnable onDataChanged;
    /**
     * Static, so every adapter instance shares it. It picks the comparator in setData2 and the
     * letter and header rules in rebuildSections and onBindViewHolder.
     */
    public static int sortMode = 2;
    public boolean availableFirst = true;
    /**
     * Static flag read by diffCallback. While it is true, every row compares as changed and is
     * rebound.
     */
    public static boolean sortChanged = false;
    public static final DiffUtil.ItemCallback diffCallback = new DiffUtil.ItemCallback<Contact>() {
        @Override
        public final boolean areItemsTheSame(Contact oldConversation, Contact newContact) {
            // Identity comes from Contact.equals, so a contact that compares equal keeps its row
            // across list updates.
            return oldConversation.equals(newContact);
        }

        @Override
        public final boolean areContentsTheSame(Contact oldConversation,
                                          Contact newConversation) {
            // Contents count as changed when the sort setting changed, or the first available
            // number, starred state or tags differ. Any of these makes the differ rebind that row.
            Boolean isEqual = !sortChanged &&
                    oldConversation.getFirstAvailableNumber().equals(newConversation.getFirstAvailableNumber()) &&
                    oldConversation.isStarred() == newConversation.isStarred() &&
                    oldConversation.getTags() == newConversation.getTags();

            return isEqual;
        }
    };

    /**
     * The caller's list is stored directly as both contacts and unfilteredContacts, so no copy is
     * made here.
     */
    public ContactAdapter(ArrayList contacts, OnContactItemClicked contactItemClickListener, boolean selectable, Runnable onDataChanged) {
        super(diffCallback);

        this.contacts = contacts;
        this.unfilteredContacts = contacts;
        this.itemClickListener = contactItemClickListener;
        this.selectable = selectable;
        this.onDataChanged = onDataChanged;
        sectionPositions = new LinkedHashMap<>();

        // Builds a first-letter map from last names, skipping null entries, null names and empty
        // names. Only the first index for each letter is kept.
        if (contacts.size() > 0) {
            for (int i = 0; i < contacts.size(); i++) {
                if (contacts.get(i) == null) {
                    continue;
                }
                String contactLastName = ((Contact) contacts.get(i)).getLastName();

                if (contactLastName == null) {
                    continue;
                }

                if (contactLastName.length() > 0) {
                    String lastNameFirstLetter = contactLastName.substring(0, 1)
                            .toUpperCase(Locale.getDefault());

                    if (!sectionPositions.containsKey(lastNameFirstLetter)) {
                        sectionPositions.put(lastNameFirstLetter, i);
                    }
                }
            }
        }

        Set letters = sectionPositions.keySet();
        ArrayList letterList = new ArrayList(letters);
        Collections.sort(letterList);

        sectionLetters = new String[letterList.size()];
        letterList.toArray(sectionLetters);

        // rebuildSections replaces sectionPositions and sectionLetters and submits the first list
        // to the differ.
        rebuildSections(LinphoneManager.getContext());
    }

    /**
     * Swaps the entry at contactIndex for a newly constructed instance of the same subtype,
     * carrying the section-label flag. Only ServerContact and PhoneContact are handled, and any
     * other subtype leaves the list unchanged. Putting a new object in the slot means the differ
     * sees a different instance in the copy it is given.
     */
    public final void replaceContact(int contactIndex, Contact contact, boolean updateFlag, Context context) {
        Contact newContact = null;

        if (contact instanceof ServerContact) {
            newContact = new ServerContact(contact, context);
        }
        if (contact instanceof PhoneContact) {
            newContact = new PhoneContact(contact);
        }
        if (newContact != null) {
            newContact.setIsContactUpdated(updateFlag);
            contacts.set(contactIndex, newContact);
        }
    }

    /**
     * Clearing lastQuery makes the next query search the full list and drops the highlight text
     * bound in onBindViewHolder. The sections are then rebuilt from whatever contacts currently
     * holds.
     */
    public final void resetFilter(Context context) {
        if (filter != null) {
            ((ContactFilter) filter).lastQuery = "";
        }
        rebuildSections(context);
    }

    /**
     * Marks the sort as changed only on an actual change, so repeated calls with the same value do
     * not force a full rebind.
     */
    public final void setAvailableFirst(boolean b) {
        if(availableFirst != b) {
            availableFirst = b;
            sortChanged = true; //force areContentsTheSame() to return false. Needs to update
        }
    }

    /**
     * contacts and unfilteredContacts point to the caller's list, so sorts in modes 1 to 3 reorder
     * that list in place. Mode 0 builds a new list for contacts, and unfilteredContacts then points
     * to that sorted list as well.
     */
    public final void setData2(List<Contact> contacts, boolean dataHasChanged, Context context) {
        Log.debug(TAG, "setData() called, size before sorting is " + contacts.size());

        this.contacts = contacts;
        this.unfilteredContacts = this.contacts;

        // Values outside 0 to 3 leave the list in the order it was passed in.
        switch (ContactAdapter.sortMode) {
            case 0:
                this.contacts = new ArrayList<>();

                List<Contact> active = new ArrayList<>();
                List<Contact> inactive = new ArrayList<>();

                //split the contacts by presence
                for (Contact contact : contacts) {
                    // Presence 0 or 2 counts as available, and 1 or -1 as unavailable. A contact
                    // with any other presence value is left out of the list built in this mode.
                    if (contact.presence == 0 || contact.presence == 2) {
                        active.add(contact);
                    } else if (contact.presence == 1 ||
                            contact.presence == -1) {
                        inactive.add(contact);
                    }
                }

                active.sort(new ContactComparator(1, true));
                inactive.sort(new ContactComparator(1, true));

                //merge them. Decide whether to have available contacts first based on setting
                if(availableFirst) {
                    this.contacts.addAll(active);
                    this.contacts.addAll(inactive);
                } else {
                    this.contacts.addAll(inactive);
                    this.contacts.addAll(active);
                }
                break;
            case 1:
                this.contacts.sort(new ContactComparator(4, availableFirst));
                break;
            case 2:
                this.contacts.sort(new ContactComparator(1, availableFirst));
                break;
            case 3:
                this.contacts.sort(new ContactComparator(2, availableFirst));
                break;
        }

        // List.sort is stable, so this extra sort keeps the order from the switch among contacts
        // the mode-6 comparator treats as equal.
        if(dataHasChanged) {
            this.contacts.sort(new ContactComparator(6, true));
        }

        // Points the filter's fallback list at the sorted result. In mode 0 that is the new list
        // rather than the caller's.
        this.unfilteredContacts = this.contacts;

        Log.debug(TAG, "setData() called, size after sorting is " + contacts.size());
        rebuildSections(context);
    }

    /**
     * For each row it takes a sorting letter and records the first non-starred index for each
     * upper-cased letter. For example, rows [Ann (starred), Bob, Bill, Carl] give B to 1 and C to
     * 3. A row that starts a section is replaced with its flag set to true, and a later row that
     * still carries the flag is replaced with the flag cleared. Each replacement happens only when
     * the flag has to change.
     */
    public final void rebuildSections(Context context) {
        sectionPositions = new LinkedHashMap();

        // Re-generate section positions
        if (contacts == null) { return; }

        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i) == null) {
                return;
            }

            //if starred there is no first char to display so let's skip this for starred contacts
            String contactFirstName = (sortMode == 3) ?
                    ((Contact) contacts.get(i)).getLastNameSortingLetter() :
                    ((Contact) contacts.get(i)).getSortingLetter(context);

            if (contactFirstName.length() > 0 && i < contacts.size() && !((Contact) contacts.get(i)).isStarred()) {
                String firstNameFirstLetter = contactFirstName.substring(0, 1).toUpperCase(Locale.getDefault());

                if (!sectionPositions.containsKey(firstNameFirstLetter)) {
                    sectionPositions.put(firstNameFirstLetter, i);
                    if (!((Contact) contacts.get(i)).getIsContactUpdated()) {
                        replaceContact(i, (Contact) contacts.get(i), true, context); // True is when the label is added
                    }
                } else {
                    if (((Contact) contacts.get(i)).getIsContactUpdated()) {
                        replaceContact(i, (Contact) contacts.get(i), false, context); // false is when the label is removed
                    }
                }
            }
        }

        // The letters are sorted on their own, so a section's index in sectionLetters follows
        // alphabetical order and not row order.
        Set letters = new HashSet();
        letters.addAll(sectionPositions.keySet());
        ArrayList letterList = new ArrayList(letters);
        Collections.sort(letterList);

        sectionLetters = new String[letterList.size()];
        letterList.toArray(sectionLetters);

        // A copy is submitted: the differ skips a list instance it already holds, and the entries
        // above were replaced in place.
        submitList(new ArrayList<>(contacts), new CallHistoryClearTask(this, 18));
    }

    /**
     * Turns a fast-scroll section index into a row position through the sorted letters. A section
     * index outside sectionLetters throws.
     */
    @Override
    public final int getPositionForSection(int section) {
        String fff = sectionLetters[section];
        return (int) sectionPositions.get(fff);
    }

    @Override
    public final int getSectionForPosition(int arg0) {
        return 0;
    }

    @Override
    public final Object[] getSections() {
        return sectionLetters;
    }

    @Override
    public final ContactViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        ItemContactBinding itemView = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.item_contact, parent, false);
        return new ContactViewHolder(itemView);
    }

    /**
     * Binds the query text, the selectable flag, the avatar or initials, the section-letter
     * visibility and the click handler. The pending bindings are then executed straight away so
     * the row is complete before it is drawn.
     */
    @Override
    public final void onBindViewHolder(ContactViewHolder holder, final int position) {

        final ContactViewHolder contactHolder = holder;
        final Contact contact = getItem(position);
        final Context context = contactHolder.avatar.getContext();

        contactHolder.binding.setExtension(this.filter != null ? ((ContactFilter) this.filter).lastQuery : "");
        contactHolder.binding.setCallable(selectable);
        contactHolder.binding.setStarVisibility(position);
        contactHolder.binding.setContext(context);

        // Check if the contact has a gravatar icon
        if ( !contact.getGravitarURL().equals("") && GlideUtility.isGravatarEnabled(context)) {
            final String initials = contact.getInitials(context);

            contactHolder.initials.setText(initials);

            GlideUtility.GlideRequest request = new GlideUtility.GlideRequest(context);
            request.url = contact.getGravitarURL();
            request.placeholderId = R.color.grayInfoColor;
            request.listener = new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                    contactHolder.initials.setVisibility(View.INVISIBLE);
                    // Returning false lets Glide go on to put the image into the target as usual.
                    return false;
                }

                @Override
                public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                    // If there is an error loading the gravatar,
                    // show the contacts initials as normal
                    contactHolder.avatar.setImageResource(R.color.grayInfoColor);
                    contactHolder.initials.setVisibility(View.VISIBLE);
                    contactHolder.initials.setText(initials);
                    contactHolder.initials.bringToFront();
                    return false;
                }
            };
            request.imageView = contactHolder.avatar;
            GlideUtility.load(request);
        } else {
            // Rows are recycled, and an earlier binding may have hidden the initials, so
            // visibility is reset here.
            contactHolder.avatar.setImageResource(R.color.grayInfoColor);
            contactHolder.initials.setVisibility(View.VISIBLE);
            contactHolder.initials.setText(contact.getInitials(context));
        }

        try {
            Integer sectionPosition;

            //In sort mode by last the first letter NOT index 0 is relevant so we need to check against that
            if(ContactAdapter.sortMode != 2 && ContactAdapter.sortMode != -1) {
                sectionPosition = (Integer) sectionPositions.get(contact.getLastNameSortingLetter());
            } else {
                sectionPosition = (Integer) sectionPositions.get(contact.getSortingLetter(context));
            }

            // A header shows only on the row recorded as the first of its letter, only for
            // non-starred contacts, and only in sort modes 2, 3 and -1.
            contactHolder.binding.setSortingLetterVisible(sectionPosition == position && !contact.isStarred() && (ContactAdapter.sortMode == 2 || ContactAdapter.sortMode == 3 || ContactAdapter.sortMode == -1));
        } catch (Exception e) {
            e.printStackTrace();
            contactHolder.binding.setSortingLetterVisible(false);
            Log.debug(TAG, "No sorting letter");
        }

        contactHolder.binding.setSortingPosition(ContactAdapter.sortMode);

        // The contact is captured at bind time, and each rebind replaces the listener, so a click
        // reports the contact last bound to this row.
        contactHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    contactHolder.getAdapterPosition();
                    itemClickListener.onContactClicked(contact);
                }
            }
        });

        contactHolder.binding.setContact(contact);
        contactHolder.binding.executePendingBindings();
    }

    /**
     * The filter is created on first request and then reused, so lastQuery carries over from one
     * query to the next.
     */
    @Override
    public final Filter getFilter() {
        if (this.filter == null) {
            this.filter = new ContactFilter();
        }
        return this.filter;
    }

    public class ContactFilter extends Filter {
        /**
         * A single FilterResults object is reused for every query, and performFiltering overwrites
         * its values and count each time.
         */
        public final FilterResults results = new FilterResults();
        public String lastQuery = "";

        @Override
        public final FilterResults performFiltering(CharSequence constraint) {
            // An empty or null query restores the full list and clears lastQuery.
            if ((constraint == null || constraint.length() == 0)) {
                results.values = unfilteredContacts;
                results.count = unfilteredContacts.size();
                lastQuery = "";
            } else if (!constraint.toString().contains(lastQuery)) {
                // Query does not extend the last one, start from the full list
                filterContacts(unfilteredContacts, constraint);
            } else {
                // Work from the last results
                filterContacts(contacts, constraint);
            }
            // Saved so the next query can tell whether it extends this one. For example, after
            // "AN" a query of "ANN" contains "AN" and searches only the current results, while
            // "BO" starts again from the full list. An empty lastQuery is contained in any query,
            // so the first search runs over the current contacts.
            lastQuery = constraint == null ? "" : constraint.toString();

            return results;
        }

        /**
         * A contact matches when the upper-cased query appears in its first, last or whole name,
         * or in any of its four numbers after normalizing. The results replace the shared
         * FilterResults contents.
         */
        public final void filterContacts(List list, CharSequence constraint) {
            ArrayList<Contact> filteredContacts = new ArrayList<>();

            // Compare everything in upper case
            Locale currentLocale = Locale.getDefault();
            for (Object contact : list) {
                String firstName = ((Contact) contact).getFirstName().toUpperCase(currentLocale);
                String lastName = ((Contact) contact).getLastName().toUpperCase(currentLocale);
                String wholeName = ((Contact) contact).getWholeName(LinphoneManager.getContext()).toUpperCase(currentLocale);

                String extension = FormatPhoneNumber.normalize(((Contact) contact).getExtension());
                String work = FormatPhoneNumber.normalize(((Contact) contact).getWorkNumber());
                String home = FormatPhoneNumber.normalize(((Contact) contact).getHomeNumber());
                String cell = FormatPhoneNumber.normalize(((Contact) contact).getCellNumber());

                String query = constraint.toString().toUpperCase(currentLocale);

                // Search for the first/last/whole name
                // OR any of the numbers

                if (firstName.contains(query) || lastName.contains(query) ||
                        wholeName.contains(query)) {
                    filteredContacts.add((Contact) contact);
                } else if (extension.contains(query) || work.contains(query) ||
                        home.contains(query) || cell.contains(query)) {
                    filteredContacts.add((Contact) contact);
                }
            }

            results.values = filteredContacts;
            results.count = filteredContacts.size();
        }

        /**
         * Android's Filter calls this on the main thread. It swaps the visible list and rebuilds
         * the sections, which also submits the filtered list to the differ.
         */
        @Override
        public final void publishResults(CharSequence constraint, FilterResults results) {
            contacts = (List) results.values;
            rebuildSections(LinphoneManager.getContext());
        }
    }

    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        public final ItemContactBinding binding;

        public final CircleImageView avatar;
        public final TextView initials;
        public final View root;
        public ContactViewHolder(ItemContactBinding binding) {
            // binding.getRoot() is the row's root view. Both view lookups below depend on it.
            super(binding.getRoot());

            root = binding.getRoot();
            // Both views are looked up inside the inflated item_contact layout and kept so that
            // binding does not search for them again.
            avatar = root.findViewById(R.id.contact_item_circle_image);
            initials = root.findViewById(R.id.contact_item_image_initials);
            this.binding = binding;
        }
    }
}
