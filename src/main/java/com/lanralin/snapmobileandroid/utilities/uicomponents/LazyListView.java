/*
 * Extends RecyclerView with paging: when the user scrolls to the bottom of a non-empty list, it
 * sets a shared loading flag and asks its EndlessListener for the next page. The caller then adds
 * its rows and calls finishLoading, which clears the flag and redraws the adapter.
 * refreshAdapterData and resetAdapterData remove or add the adapter's loading row, choosing the
 * adapter class from fragmentType, so setFragmentType and setAdapter must agree. setListener must
 * be called before the user can reach the bottom.
 */
package com.lanralin.snapmobileandroid.utilities.uicomponents;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.lanralin.snapmobileandroid.contactCenter.adapters.MyQueueAdapter;
import com.lanralin.snapmobileandroid.contactCenter.adapters.QueueAgentAdapter;
import com.lanralin.snapmobileandroid.contactCenter.adapters.QueueCallerWaitingAdapter;
import com.lanralin.snapmobileandroid.fragments.adapters.CallHistoryAdapter;
import com.lanralin.snapmobileandroid.fragments.adapters.VoicemailAdapter;

public class LazyListView extends RecyclerView {
    /**
     * isLoading is static, so every LazyListView shares one load-in-progress flag; an attached
     * list that never calls finishLoading blocks paging in all of them.
     */
    public static boolean isLoading = false;
    /**
     * Marks the instance that set the shared flag, so only that instance clears the flag when it
     * is detached.
     */
    private boolean ownsLoading = false;
    /**
     * Kept as a raw Adapter so the fragment-type methods can cast it to the concrete adapter
     * class.
     */
    public RecyclerView.Adapter adapter;
    public EndlessListener endlessListener;
    /**
     * scrolling is true in any non-idle state; userScrolling is true only while dragging or
     * settling, so onScrolled calls made in the idle state, such as after layout changes, never
     * start paging.
     */
    public boolean scrolling = false;
    public boolean userScrolling = false;
    /**
     * Always true, so paging depends only on the other conditions in onScrolled.
     */
    public final boolean loadMoreEnabled = true;
    /**
     * Selects the adapter class in the refresh and reset methods; it defaults to 0, the
     * call-history case.
     */
    public int fragmentType;

    public LazyListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                recyclerView.clearAnimation();
                userScrolling = newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING;
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (scrolling) {
                        scrolling = false;
                    }
                } else {
                    if (!scrolling)
                        scrolling = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Request the next page once the user scrolls to the bottom
                if (getAdapter() != null && getAdapter().getItemCount() != 0 && userScrolling && !recyclerView.canScrollVertically(1) && loadMoreEnabled && !isLoading) {
                    isLoading = true;
                    ownsLoading = true;
                    endlessListener.onLoadMore();
                }
            }
        });
    }

    /**
     * Clears the shared flag whether or not this instance set it, then redraws every row so newly
     * added items appear.
     */
    public final void finishLoading() {
        isLoading = false;
        ownsLoading = false;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Removes the loading row from the adapter matching fragmentType. A mismatched adapter fails
     * the cast, and that exception, like the one thrown for type 4, is only printed; type 1 casts
     * to the voicemail adapter and changes no rows.
     */
    public final void refreshAdapterData() {
        try {
            switch (fragmentType) {
                case 5:
                    QueueCallerWaitingAdapter callerWaitingAdapter = ((QueueCallerWaitingAdapter) adapter);
                    if (callerWaitingAdapter != null) {
                        callerWaitingAdapter.removeLoadingRow();
                    }
                    break;
                case 2:
                    MyQueueAdapter myQueueAdapter = (MyQueueAdapter) adapter;
                    if (myQueueAdapter != null) {
                        myQueueAdapter.removeLoadingRow();
                    }
                    break;
                case 3:
                    QueueAgentAdapter queueAgentAdapter = (QueueAgentAdapter) adapter;
                    if (queueAgentAdapter != null) {
                        queueAgentAdapter.removeLoadingRow();
                    }
                    break;
                case 4:
                    // No adapter handled here matches this fragment type
                    if (adapter != null) {
                        throw new ClassCastException();
                    }
                    break;
                case 1:
                    VoicemailAdapter voicemailAdapter = ((VoicemailAdapter) adapter);
                    break;
                case 0:
                    CallHistoryAdapter callHistoryAdapter = ((CallHistoryAdapter) adapter);
                    if (callHistoryAdapter != null) {
                        callHistoryAdapter.removeLoadingRow();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a loading row, using the same type-to-adapter mapping and error handling as
     * refreshAdapterData.
     */
    public final void resetAdapterData() {
        try {
            switch (fragmentType) {
                case 5:
                    QueueCallerWaitingAdapter callerWaitingAdapter = ((QueueCallerWaitingAdapter) adapter);
                    if (callerWaitingAdapter != null) {
                        callerWaitingAdapter.addLoadingRow();
                    }
                    break;
                case 2:
                    MyQueueAdapter myQueueAdapter = (MyQueueAdapter) adapter;
                    if (myQueueAdapter != null) {
                        myQueueAdapter.addLoadingRow();
                    }
                    break;
                case 3:
                    QueueAgentAdapter queueAgentAdapter = (QueueAgentAdapter) adapter;
                    if (queueAgentAdapter != null) {
                        queueAgentAdapter.addLoadingRow();
                    }
                    break;
                case 4:
                    // No adapter handled here matches this fragment type
                    if (adapter != null) {
                        throw new ClassCastException();
                    }
                    break;
                case 1:
                    VoicemailAdapter voicemailAdapter = ((VoicemailAdapter) adapter);
                    break;
                case 0:
                    CallHistoryAdapter callHistoryAdapter = ((CallHistoryAdapter) adapter);
                    if (callHistoryAdapter != null) {
                        callHistoryAdapter.addLoadingRow();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A list whose view goes away releases the shared flag it set
        if (ownsLoading) {
            ownsLoading = false;
            isLoading = false;
        }
    }

    /**
     * Must agree with the adapter passed to setAdapter, because the refresh and reset methods cast
     * the adapter according to this value.
     */
    public void setFragmentType(int fragmentType) {
        this.fragmentType = fragmentType;
    }

    public void setListener(EndlessListener endlessListener) {
        this.endlessListener = endlessListener;
    }

    public interface EndlessListener {
        void onLoadMore();
    }

}
