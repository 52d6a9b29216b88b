/*
 * Shows the user's greetings in a full-height bottom sheet that holds an expandable list, and
 * switches between loading, empty and list views. Static state survives between instances:
 * onResume starts a fetch only when state is START, and onDestroy sets it back to START.
 * refreshState sets that state and shows or hides the list, empty view, progress bar and select
 * text. A window-focus listener passes focus changes to LinphoneService while the sheet is
 * showing. Closing the sheet stops the adapter's progress thread and its shared media player.
 */
package com.lanralin.snapmobileandroid.fragments.drawer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.fragments.adapters.GreetingAdapter;
import com.lanralin.snapmobileandroid.models.Greeting;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import org.linphone.LinphoneActivity;
import org.linphone.LinphoneService;

public class GreetingsFragment extends BottomSheetDialogFragment implements View.OnClickListener, AbsListView.OnScrollListener, ExpandableListView.OnGroupExpandListener, ExpandableListView.OnChildClickListener
{
    private static final String TAG = "GreetingsFragment";
    /**
     * Set in onCreate and onResume and cleared in onPause, so it is null whenever the fragment is
     * paused.
     */
    public static GreetingsFragment instance;
    /**
     * Static, so it outlives this fragment; onResume reads it to decide between a fresh fetch
     * (START) and showing the data already loaded.
     */
    public static TabFragment.State state = TabFragment.State.START;

    /**
     * Static; the first onCreateView clears it, and it stays false for every later instance.
     */
    public static boolean firstView = true;

    public View rootView;
    public TextView selectText;

    public View listContainer;
    public View emptyView;
    public ProgressBar progressBar;

    public LinphoneActivity activity;

    public GreetingAdapter adapter;

    public ExpandableListView expandableList;

    /**
     * Position of the one group left open, or -1 before any group has been expanded.
     */
    public int expandedGroup = -1;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The host must be a LinphoneActivity, or this cast throws ClassCastException.
        activity = (LinphoneActivity) getActivity();
        instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_greetings, container, false);

        selectText = rootView.findViewById(R.id.greetings_select_text);

        Button addButton = rootView.findViewById(R.id.greetings_empty_button);
        addButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Guards against a null activity, for example when the fragment is not attached.
                if (activity != null)
                {
                    AddGreetingFragment addGreetingFragment = new AddGreetingFragment();
                    addGreetingFragment.show(activity.getSupportFragmentManager(), "add_greeting_fragment");
                }
            }
        });

        expandableList = rootView.findViewById(R.id.greetings_list_view);
        if (firstView)
        {
            firstView = false;
        }

        // This looks up the same id as expandableList, so hiding listContainer hides the list
        // itself.
        listContainer = rootView.findViewById(R.id.greetings_list_view);
        emptyView = rootView.findViewById(R.id.greetings_empty_view);
        progressBar = rootView.findViewById(R.id.greetings_progress_bar);

        // The adapter gets Greeting.myGreetings; refreshState later reads adapter.greetings to
        // choose between the empty view and the list.
        adapter = new GreetingAdapter(activity, this, Greeting.myGreetings);

        expandableList.setAdapter(adapter);
        expandableList.setOnScrollListener(this);
        expandableList.setOnGroupExpandListener(this);
        expandableList.setOnChildClickListener(this);

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_greetings));
        toolbar.setNavigationIcon(R.drawable.ic_baseline_close_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
        toolbar.inflateMenu(R.menu.add_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                if (item.getItemId() == R.id.action_bar_add)
                {
                    AddGreetingFragment addGreetingFragment = new AddGreetingFragment();
                    addGreetingFragment.show(activity.getSupportFragmentManager(), "add_greeting_fragment");
                }

                // Returning false leaves the click unconsumed for any other menu handling.
                return false;
            }
        });


        // Registered here, removed in onPause, onDismiss and onDestroy, and registered again in
        // onResume.
        rootView.getViewTreeObserver().addOnWindowFocusChangeListener(focusListener);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // On a first show, when state is START, onResume calls getGreetingVolley again.
        Greeting.getInstance().getGreetingVolley();
    }

    @Override
    public void onDestroy()
    {
        if(adapter != null)
        {
            // Setting finished and interrupting the thread stops any playback-progress work the
            // adapter is running.
            adapter.finished = true;
            if(adapter.progressThread != null)
            {
                adapter.progressThread.interrupt();
                adapter.progressThread = null;
            }
        }

        try
        {
            // Any exception, such as from an observer that is no longer alive, is printed and
            // ignored.
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // Reset, so the next instance starts a new fetch in onResume instead of showing old data.
        state = TabFragment.State.START;

        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {
        try
        {
            if (GreetingAdapter.mediaPlayer != null)
            {
                // The player is static on GreetingAdapter. After release it is set to null, so the
                // released object is never used again.
                GreetingAdapter.mediaPlayer.stop();
                GreetingAdapter.mediaPlayer.release();
                GreetingAdapter.mediaPlayer = null;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        try
        {
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // Reports focus lost directly, because the listener is removed before it can report the
        // loss itself.
        LinphoneService.setWindowFocus(false);

        super.onDismiss(dialog);

        // Passes the dismiss on to the host activity, but only when it implements
        // OnDismissListener.
        FragmentActivity activity = getActivity();
        if (activity instanceof DialogInterface.OnDismissListener)
        {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }

    @Override
    public void onClick(View v)
    {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // Clears any animation on the list when scrolling starts or stops.
        view.clearAnimation();
    }

    @Override
    public void onGroupExpand(int groupPosition)
    {
        // Stops the adapter's progress thread before the newly expanded group's content is shown.
        adapter.finished = true;
        if (adapter.progressThread != null)
        {
            adapter.progressThread.interrupt();
            adapter.progressThread = null;
        }

        // Keeps at most one group open. For example, with group 2 open, expanding group 5
        // collapses 2, and expandedGroup becomes 5.
        if (groupPosition != expandedGroup)
        {
            expandableList.collapseGroup(expandedGroup);
        }

        expandedGroup = groupPosition;
    }

    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
    {
        return false;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        try
        {
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        instance = null;
    }

    @Override
    public void onResume()
    {
        Log.debug(TAG, "onResume: ");
        super.onResume();
        Log.debug(TAG, "fragmentVisible: ");
        // This local copy hides the static field, so only its value is read here.
        TabFragment.State state = GreetingsFragment.state;
        if(state == TabFragment.State.START)
        {
            // START means nothing has been loaded, so a fetch begins and the progress view is
            // shown until data arrives.
            Greeting.getInstance().getGreetingVolley();
            refreshState(TabFragment.State.LOADING);
        }
        else
            refreshState(TabFragment.State.DATA);

        try
        {
            ViewTreeObserver observer = rootView.getViewTreeObserver();
            // Removing the listener before adding it keeps a resume that follows onCreateView from
            // registering it twice.
            observer.removeOnWindowFocusChangeListener(focusListener);
            observer.addOnWindowFocusChangeListener(focusListener);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        instance = this;
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialogInterface)
            {
                BottomSheetDialog dialog = (BottomSheetDialog) dialogInterface;
                FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
                if (bottomSheet != null)
                {
                    //The part that changes the height of the bottomsheet
                    BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
                    ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
                    if (layoutParams != null)
                        layoutParams.height = Resources.getSystem().getDisplayMetrics().heightPixels;
                    bottomSheet.setLayoutParams(layoutParams);
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        return dialog;
    }

    /**
     * Shows the progress bar and select text and hides the list and the empty view; each view is
     * null-checked because it may not be inflated yet.
     */
    public void showLoadingState()
    {
        if(adapter != null)
            adapter.notifyDataSetChanged();

        if(listContainer != null)
            listContainer.setVisibility(View.GONE);
        if(emptyView != null)
            emptyView.setVisibility(View.GONE);
        if(progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
        if(selectText != null)
            selectText.setVisibility(View.VISIBLE);
    }

    public void refreshState(TabFragment.State newState)
    {
        // The static state is stored before the view check, so a call made before the views exist
        // is still applied when onResume redraws.
        state = newState;

        Log.debug(TAG, "refreshStateUI");

        if (listContainer == null || emptyView == null || progressBar == null)
        {
            return;
        }

        switch (state)
        {
            // START has no break and falls through to LOADING, so it also shows the loading state.
            case START:
            {
                Log.debug(TAG, "refreshStateUI: START");
            }
            case LOADING:
            {
                Log.debug(TAG, "refreshStateUI: LOADING");
                showLoadingState();
                break;
            }
            case DATA:
            {
                Log.debug(TAG, "refreshStateUI: DATA");
                // With no greetings, only the empty view (with its add button) is visible.
                if (adapter.greetings.size() == 0)
                {
                    if(listContainer != null)
                        listContainer.setVisibility(View.GONE);
                    if(emptyView != null)
                        emptyView.setVisibility(View.VISIBLE);
                    if(progressBar != null)
                        progressBar.setVisibility(View.GONE);
                    if(selectText != null)
                        selectText.setVisibility(View.GONE);
                }
                else
                {
                    // Collapses groups 0 up to greetings.size() - 1 (for 3 greetings: 0, 1, 2) and
                    // then refreshes the adapter. A NullPointerException from a missing view is
                    // printed and skipped.
                    try
                    {
                        if(listContainer != null)
                            listContainer.setVisibility(View.VISIBLE);
                        if(selectText != null)
                            selectText.setVisibility(View.VISIBLE);
                        if(emptyView != null)
                            emptyView.setVisibility(View.GONE);
                        if(progressBar != null)
                            progressBar.setVisibility(View.GONE);
                        for (int i = 0; i < adapter.greetings.size(); ++i)
                        {
                            if (expandableList.isGroupExpanded(i))
                                expandableList.collapseGroup(i);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    catch (NullPointerException ex)
                    {
                        ex.printStackTrace();
                    }
                }
                break;
            }
        }
    }

    /**
     * Passes each window focus change to LinphoneService.setWindowFocus while it is registered.
     */
    public final ViewTreeObserver.OnWindowFocusChangeListener focusListener = new ViewTreeObserver.OnWindowFocusChangeListener()
    {
        @Override
        public void onWindowFocusChanged(boolean hasFocus)
        {
            Log.debug(TAG, "hasFocus: " + hasFocus);
            LinphoneService.setWindowFocus(hasFocus);
        }
    };
}
