/*
 * Shows the answering rules in a full-height bottom sheet, lets the user reorder them by dragging,
 * and saves the new order through the view model's store. onCreate builds the adapter and observes
 * the store's rules LiveData; each emission replaces `rules`, switches from the empty or loading
 * view to the list, and dismisses any progress dialog. onResume asks the store to fetch, while
 * releasing a drag and onDestroy save. A window-focus listener passes focus changes to
 * LinphoneService, and the static `instance` points at this fragment from onCreate until
 * onDestroy.
 */
package com.lanralin.snapmobileandroid.fragments.drawer;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.adapters.AnsweringRuleAdapter;
import com.lanralin.snapmobileandroid.helpers.AnalyticsHelper;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;
import com.lanralin.snapmobileandroid.viewModels.AnsweringRuleViewModel;

import java.util.ArrayList;
import java.util.Collections;

import org.linphone.LinphoneActivity;
import org.linphone.LinphoneService;

public class AnsweringRuleFragment extends BottomSheetDialogFragment {
    /**
     * Created in onCreate with an empty list, so it already exists when onViewCreated attaches it
     * to the RecyclerView.
     */
    public AnsweringRuleAdapter adapter;
    public static AnsweringRuleFragment instance;
    public View rootView;
    /**
     * Static, so its value is shared by every instance; onResume recomputes it and each rules
     * emission sets it to false.
     */
    public static boolean emptyState = true;
    public RelativeLayout emptyLoadingView, dataLayout;
    public AnsweringRuleViewModel viewModel;
    /**
     * Null until the first LiveData emission, then the emitted list itself; onMove swaps items in
     * place here, so saveRules stores the order the user dragged.
     */
    public ArrayList rules;
    /**
     * Replaced by a new dialog each time a drag is released, and dismissed by the next rules
     * emission.
     */
    public ProgressDialog loadingDialog;
    
    /**
     * Does nothing while rules is null or the fragment has no context; otherwise hands the whole
     * list to the store. Runs on the executor after a drag and on the main thread in onDestroy.
     */
    public final void saveRules() {
        if (rules != null) {
            Log.d("AnsweringRuleFragment", "updatedRules: ");
	        Context context = getContext();
	        if (context == null) {
	        	return;
	        }
            viewModel.repository.store.updateRules(rules, context);
        }
    }
    
    @Override
    public void onDestroy() {
        try {
			// Any exception, such as a null rootView when no view was ever created, is only
			// printed so teardown carries on.
			rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
        super.onDestroy();
	    Log.d("AnsweringRuleFragment", "onDestroy answerrule");
        // The save must come before the clear, because saveRules sends this same list object.
        saveRules();
        if (rules != null)
            rules.clear();
        instance = null;
    }
    
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        try {
			rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
        // The closing sheet marks the app as unfocused, since the focus listener is removed just
        // above and will report nothing more.
        LinphoneService.setAppFocused(false);
        super.onDismiss(dialog);
        FragmentActivity activity = getActivity();
        // Lets the host activity react to the sheet closing when it implements the dismiss
        // listener.
        if (activity instanceof DialogInterface.OnDismissListener)
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
    }
    
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("AnsweringRuleFragment", "onCreateView: ");
        AnalyticsHelper.getInstance().logScreenView("AnsweringRules", AnsweringRuleFragment.class.getName());
        rootView = inflater.inflate(R.layout.fragment_answering_rule, container, false);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_answering_rules));
        toolbar.setNavigationIcon(R.drawable.ic_baseline_close_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The listener is added on every view creation and in onResume, and removed in onPause,
        // onDismiss and onDestroy.
        rootView.getViewTreeObserver().addOnWindowFocusChangeListener(focusListener);
		// onResume and the rules observer toggle these two layouts, so they are looked up here
		// first.
		emptyLoadingView = rootView.findViewById(R.id.empty_loading_view);
		dataLayout = rootView.findViewById(R.id.data_layout);
        return rootView;
    }
    
    @Override
    public void onPause() {
        try {
			rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
        super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        try {
			// Removing before adding keeps the listener from being registered twice, since
			// onCreateView already added it.
			rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
			rootView.getViewTreeObserver().addOnWindowFocusChangeListener(focusListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	    // A null or empty list shows the empty/loading view and hides the list; with three rules
	    // the list is shown instead.
	    emptyState = rules == null || rules.size() == 0;
	    emptyLoadingView.setVisibility(emptyState
			    ? View.VISIBLE
			    : View.GONE);
	    dataLayout.setVisibility(emptyState
			    ? View.GONE
			    : View.VISIBLE);
	    Context context = getContext();
	    if (context == null) {
		    return;
	    }
	    if (viewModel != null) {
		    // The fetched rules arrive through the rulesLiveData observer set up in onCreate, not
		    // through a return value.
		    viewModel.repository.store.fetchRules(context);
	    }
    }
    
    /**
     * Kept as one final object so each teardown method can remove exactly the listener that was
     * added.
     */
    public final ViewTreeObserver.OnWindowFocusChangeListener focusListener = new ViewTreeObserver.OnWindowFocusChangeListener() {
        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            Log.d("AnsweringRuleFragment", "hasFocus: " + hasFocus);
            LinphoneService.setAppFocused(hasFocus);
        }
    };
    
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Log.d("AnsweringRuleFragment", "onViewCreated: ");
        RecyclerView dynamicListView = view.findViewById(R.id.answeringRuleDynamicListView);
        dynamicListView.setAdapter(adapter);
        if (getContext() != null) {
            // Without a context no layout manager is set, and the list would not lay out items.
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            dynamicListView.setLayoutManager(mLayoutManager);
        }
        
        // Rules can be dragged in every direction; swiping is disabled
        ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END, 0) {
            
            // Track the lift animation across onChildDraw calls: the first draw raises the item
            // and clears canRaise; clearView sets needsLower, and the draw call that sees it
            // lowers the item and re-arms canRaise.
            boolean canRaise = true;
            boolean needsLower = false;
            
            @Override
            public boolean onMove(@NonNull RecyclerView p1, @NonNull RecyclerView.ViewHolder draggedViewHolder,
                                  @NonNull RecyclerView.ViewHolder targetViewHolder) {
                Log.d("AnsweringRuleFragment", "onMove");
                // Called for each target the dragged item passes, swapping just two entries;
                // dragging A from 0 onto B at 1 turns [A, B, C] into [B, A, C].
                int fromPosition = draggedViewHolder.getAdapterPosition();
                int toPosition = targetViewHolder.getAdapterPosition();
                Collections.swap(rules, fromPosition, toPosition);
                adapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }
            
            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                Log.d("AnsweringRuleFragment", "onSwiped");
            }

            @Override
            public void clearView(@NonNull final RecyclerView itemView, @NonNull RecyclerView.ViewHolder view) {
                Log.d("AnsweringRuleFragment", "clearView");
                View holder = view.itemView;
                // Restores the elevation recorded by onChildDraw under this tag, then clears the
                // tag so the next drag records a fresh original.
                Object originalElevation = holder.getTag(R.id.item_touch_helper_previous_elevation);
                if (originalElevation != null && originalElevation instanceof Float) {
                    ViewCompat.setElevation(holder, (Float) originalElevation);
                }
                holder.setTag(R.id.item_touch_helper_previous_elevation, null);
                // Undoes the offsets onChildDraw applied from dX and dY.
                holder.setTranslationY(0f);
                holder.setTranslationX(0f);
                // Dialog
                if (getActivity() != null) {
                    // Shown while the new order is saved; the rules observer dismisses it when the
                    // store emits again.
                    loadingDialog = new ProgressDialog(getActivity());
                    loadingDialog.setMessage(getString(R.string.loading_answering_rules));
                    loadingDialog.setIndeterminate(true);
                    loadingDialog.setCancelable(true);
                    loadingDialog.show();
                }
                
                // Saves on the shared executor rather than the main thread; any failure is only
                // printed.
                LinphoneActivity.executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (rules != null) {
                                saveRules();
                            }
                        }
                        
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Makes the next onChildDraw call animate the item back down to zero translationZ.
                needsLower = true;
            }

            @Override
            public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView,
                                    @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY,
                                    int actionState, boolean isCurrentlyActive) {
                Log.d("AnsweringRuleFragment", "onChildDraw");
                // Raises the item to a translationZ of 16 over 200 ms once per drag.
                if (canRaise) {
                    ViewPropertyAnimator animator = viewHolder.itemView.animate();
                    animator.translationZ(16);
                    animator.setDuration(200);
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.start();
                    canRaise = false;
                }
                
                if (needsLower) {
                    ViewPropertyAnimator animator = viewHolder.itemView.animate();
                    animator.translationZ(0);
                    animator.setDuration(200);
                    animator.setInterpolator(new AccelerateInterpolator());
                    canRaise = true;
                    needsLower = false;
                }
                View view = viewHolder.itemView;
                // While the finger is down and no elevation is recorded yet, the view is lifted
                // one unit above every other child; with others at 2 and 4 it becomes 5, and the
                // saved tag stops this from repeating each frame.
                if (isCurrentlyActive) {
                    Object originalElevation = view.getTag(
                                                       R.id.item_touch_helper_previous_elevation);
                    if (originalElevation == null) {
                        originalElevation = ViewCompat.getElevation(view);
                        float newElevation = 1f +
                                findMaxElevation(recyclerView, view);
                        ViewCompat.setElevation(view, newElevation);
                        view.setTag(R.id.item_touch_helper_previous_elevation,
                                    originalElevation);
                    }
                }

                // Moves the view with the finger, because this override does not call the default
                // drawing.
                view.setTranslationX(dX);
                view.setTranslationY(dY);
            }

            // Scans only children currently attached to the RecyclerView, skipping the dragged
            // view, and returns 0 when there are no others.
            private float findMaxElevation(RecyclerView recyclerView, View itemView) {
                final int childCount = recyclerView.getChildCount();
                float max = 0;
                for (int i = 0; i < childCount; i++) {
                    final View child = recyclerView.getChildAt(i);
                    if (child == itemView) {
                        continue;
                    }
                    final float elevation = ViewCompat.getElevation(child);
                    if (elevation > max) {
                        max = elevation;
                    }
                }
                return max;
            }
        };
        
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        // Connects the drag handling above to the rules list.
        touchHelper.attachToRecyclerView(dynamicListView);
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("AnsweringRuleFragment", "onCreate");
        ArrayList list = new ArrayList();
        adapter = new AnsweringRuleAdapter(AnsweringRuleAdapter.DIFF_CALLBACK);
        // An empty list lets the adapter render before any rules arrive.
        adapter.submitList((ArrayList) list);
        viewModel = new ViewModelProvider(this).get(AnsweringRuleViewModel.class);
        LiveData rulesData;
        // Reads the store's LiveData while holding the view model's lock; the observer below is
        // tied to the fragment's lifecycle, not the view's.
        synchronized (viewModel) {
            rulesData = viewModel.repository.store.rulesLiveData;
        }
        rulesData.observe(this, new Observer() {
            @Override
            public void onChanged(Object objects) {
                ArrayList result = (ArrayList) objects;
                // Every emission, even an empty list, shows the list layout and hides the empty
                // view, so dataLayout is always made visible here.
                emptyState = false;
                emptyLoadingView.setVisibility(View.GONE);
                dataLayout.setVisibility(emptyState
                        ? View.GONE
                        : View.VISIBLE);
                // From here on, drags reorder this emitted list object in place.
                rules = result;
                adapter.submitList((ArrayList) result);
                if (null != loadingDialog && loadingDialog.isShowing() && getActivity() != null) {
                    // Dismissal is posted through the activity's UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            loadingDialog.dismiss();
                        }
                    });
                }
            }
        });
        setHasOptionsMenu(true);
        // Published last, once the adapter, view model and observer are set up.
        instance = this;
    }
    
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        
        // The sheet's size can only be changed once the dialog is shown and its container view
        // exists.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
                BottomSheetBehavior bottomSheetBehavior;
                FrameLayout bottomSheet = bottomSheetDialog.findViewById(
                                                   R.id.design_bottom_sheet);
                // When Material's sheet container is not found, the sheet keeps its default size
                // and behaviour.
                if (bottomSheet != null) {
                    bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                    ViewGroup.LayoutParams layoutParams =
                    bottomSheet.getLayoutParams();
                    
                    // Uses the full physical screen height from the system display metrics, so the
                    // sheet covers the screen.
                    int screenHeight =
                    Resources.getSystem().getDisplayMetrics().heightPixels;
                    
                    if (null != layoutParams) {
                        layoutParams.height = screenHeight;
                    }
                    bottomSheet.setLayoutParams(layoutParams);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    // Opens fully expanded and cannot be swiped down; the toolbar's close button
                    // calls dismiss instead.
                    bottomSheetBehavior.setDraggable(false);
                }
            }
        });
        return dialog;
    }
    
}
