/*
 * Splits each emission of the call history LiveData into four lists (all, missed, incoming,
 * outgoing) and submits them to the owner's matching adapters. It then starts contact matching on
 * each list. Order is set relative to the first call of the emitted list: calls timed after it go
 * to the front, and the rest are appended in input order. After submitting, the selected filter
 * decides whether the empty view is shown, and the owner leaves its loading state unless a swipe
 * refresh is running. Setting readyToLoad at the end allows paging again.
 */
package com.lanralin.snapmobileandroid.fragments.tabs;

import androidx.lifecycle.Observer;

import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.models.CallHistory;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class CallHistoryFragment$1 implements Observer {
    public final CallHistoryFragment owner;

    public CallHistoryFragment$1(CallHistoryFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onChanged(Object value) {
        // Unchecked cast of the LiveData value; a null emission throws at size() before any list
        // is built.
        List<CallHistory> callHistoryTempList = (List<CallHistory>) value;
        Log.debug("CallHistoryFragment", "Call history size: " + callHistoryTempList.size());

        // Each call appears at most once per list, because every add is guarded by contains, which
        // relies on CallHistory equality.
        ArrayList<CallHistory> allAdapterList = new ArrayList<>();
        ArrayList<CallHistory> missedAdapterList = new ArrayList<>();
        ArrayList<CallHistory> incomingAdapterList = new ArrayList<>();
        ArrayList<CallHistory> outgoingAdapterList = new ArrayList<>();

        // Call types: 2 missed, 0 incoming, 1 and 3 outgoing
        for (CallHistory call : callHistoryTempList) {
            try {
                Date callDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(call.getTime());
                // The reference time is parsed again from element 0 for every call. Element 0 is
                // never after itself, so it is appended. For example, with element 0 at 10:00:00,
                // a call at 10:05:00 goes to index 0 and a call at 09:00:00 is appended.
                Date latestDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(callHistoryTempList.get(0).getTime());

                if (callDate.after(latestDate)) {
                    // Call is newer than the first call of the list, add it to the beginning of the list
                    if (!allAdapterList.contains(call)) {
                        allAdapterList.add(0, call);
                    }

                    // Type 2 calls also go into the incoming list, always appended at its end,
                    // even in this newer-than-first branch.
                    if (call.getType() == 2 && !missedAdapterList.contains(call)) {
                        missedAdapterList.add(0, call);

                        if (!incomingAdapterList.contains(call)) {
                            incomingAdapterList.add(call);
                        }
                    }

                    if (call.getType() == 0 && !incomingAdapterList.contains(call)) {
                        incomingAdapterList.add(0, call);
                    }

                    // Types 1 and 3 both count as outgoing; any type other than 0 to 3 reaches
                    // only the all list.
                    if ((call.getType() == 3 || call.getType() == 1) && !outgoingAdapterList.contains(call)) {
                        outgoingAdapterList.add(0, call);
                    }
                } else {
                    // Otherwise add it to the end of the list
                    if (!allAdapterList.contains(call)) {
                        allAdapterList.add(call);
                    }

                    if (call.getType() == 2 && !missedAdapterList.contains(call)) {
                        missedAdapterList.add(call);

                        if (!incomingAdapterList.contains(call)) {
                            incomingAdapterList.add(call);
                        }
                    }

                    if (call.getType() == 0 && !incomingAdapterList.contains(call)) {
                        incomingAdapterList.add(call);
                    }

                    if ((call.getType() == 3 || call.getType() == 1) && !outgoingAdapterList.contains(call)) {
                        outgoingAdapterList.add(call);
                    }
                }
            } catch (Exception e) {
                // If the date cannot be parsed, add the call to the end of the list, or to the beginning if refreshed
                if (!allAdapterList.contains(call)) {
                    // An unparsable call time lands here. If element 0's own time cannot be
                    // parsed, every call lands here. Only the all list honours isRefreshed by
                    // inserting at index 0; the filtered lists always append.
                    allAdapterList.add(call.isRefreshed() ? 0 : allAdapterList.size(), call);
                }

                if (call.getType() == 2 && !missedAdapterList.contains(call)) {
                    missedAdapterList.add(call);

                    if (!incomingAdapterList.contains(call)) {
                        incomingAdapterList.add(call);
                    }
                }

                if (call.getType() == 0 && !incomingAdapterList.contains(call)) {
                    incomingAdapterList.add(call);
                }

                if ((call.getType() == 3 || call.getType() == 1) && !outgoingAdapterList.contains(call)) {
                    outgoingAdapterList.add(call);
                }
            }
        }

        CallHistoryFragment fragment = this.owner;
        fragment.allAdapter.submitList(allAdapterList);
        fragment.missedAdapter.submitList(missedAdapterList);
        fragment.outgoingAdapter.submitList(outgoingAdapterList);
        fragment.incomingAdapter.submitList(incomingAdapterList);

        // Contact matching runs once per list, so a call present in several lists is passed to
        // several matching tasks.
        fragment.updateContacts(allAdapterList);
        fragment.updateContacts(missedAdapterList);
        fragment.updateContacts(outgoingAdapterList);
        fragment.updateContacts(incomingAdapterList);

        boolean adapterEmpty;
        // Decide whether to show empty view or not
        switch (CallHistoryFragment.currentFilter) {
            case 0:
                adapterEmpty = allAdapterList.isEmpty();
                break;
            case 1:
                adapterEmpty = missedAdapterList.isEmpty();
                break;
            case 2:
                adapterEmpty = incomingAdapterList.isEmpty();
                break;
            case 3:
                adapterEmpty = outgoingAdapterList.isEmpty();
                break;
            default:
                adapterEmpty = true;
                break;
        }

        // During a swipe refresh the screen is left unchanged; onLoadFinished clears the
        // refreshing flag later.
        if (!CallHistoryFragment.refreshing) {
            fragment.listView.finishLoading();
            fragment.setScreenState(TabFragment.State.DATA);
            fragment.updateStateUI(adapterEmpty);
        }

        // Reopens onLoadMore, which cleared this flag when it requested another page.
        fragment.readyToLoad = true;
    }
}
