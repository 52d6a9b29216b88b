/*
 * Shows an About screen as a full-height bottom sheet with the app version, a privacy-policy link
 * and a row for sending logs by email. Tapping the submit row on newer API levels opens a dialog
 * that asks for a file name, and the static shareLogs then writes a log file, stores its
 * FileProvider URI in the shared AboutRepository and passes the file to aboutHelper for
 * processing. The submitResult LiveData observed in onCreate then either opens an email chooser
 * with that URI attached or shows a retry snackbar, and resets itself to null so each result is
 * handled once. While the view exists, a window-focus listener reports focus changes to
 * LinphoneService; pause, destroy and dismiss detach it.
 */
package com.lanralin.snapmobileandroid.fragments.drawer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.repositories.AboutRepository;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;
import com.lanralin.snapmobileandroid.viewModels.AboutViewModel;

import app.ui.handlers.FragmentClickListener;

import java.io.File;
import java.util.List;

import org.linphone.LinphoneActivity;
import org.linphone.LinphoneService;

public class AboutFragment extends BottomSheetDialogFragment {
    public AboutViewModel viewModel;
    public View mView;
    public AlertDialog alertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(AboutViewModel.class);
        // The observer is tied to the fragment's lifecycle and reads submitResult three ways: null
        // means no pending result, true means the log file at aboutRepository.uri is ready to
        // send, and false means processing failed.
        viewModel.aboutRepository.aboutHelper.submitResult.observe(this, result ->{
            if (result != null) {
                if (result) {
                    Uri uri = viewModel.aboutRepository.uri;
                    requireContext().grantUriPermission(requireContext().getPackageName() + ".provider", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    String emailTo = User.user.feedbackEmail;
                    // Unlike the check in onCreateView, this fallback covers only null and empty,
                    // so a stored literal "null" would be used as the address.
                    if (emailTo == null || emailTo.equals("")) {
                        emailTo = "feedback@app.example";
                    }

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/html");
                    shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailTo});
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "SNAPmobile Android Feedback");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "See attached logs.txt file");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    Intent chooserIntent = Intent.createChooser(shareIntent, requireContext().getString(R.string.send_logs));
                    // Each package that can handle the chooser is granted read and write access on
                    // the content URI, so whichever mail app the user picks can open the
                    // attachment from this app's FileProvider.
                    List<ResolveInfo> resInfoList = requireContext().getPackageManager().queryIntentActivities(chooserIntent, PackageManager.MATCH_DEFAULT_ONLY);

                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        requireContext().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }

                    requireContext().startActivity(chooserIntent);
                } else {
                    String submitFailed = getString(R.string.submit_log_failed);
                    if (mView != null) {
                        Snackbar mSnackBar = Snackbar.make(mView, submitFailed, BaseTransientBottomBar.LENGTH_LONG);
                        View snackbarView = mSnackBar.getView();

                        String retry = getString(R.string.retry);
                        mSnackBar.setAction(retry, new FragmentClickListener(this, 0));

                        // The cast assumes the snackbar view carries CoordinatorLayout parameters;
                        // bottom gravity and a zero margin pin it to the bottom edge of the layout
                        // it is added to below.
                        CoordinatorLayout.LayoutParams snackbarParams = (CoordinatorLayout.LayoutParams) snackbarView.getLayoutParams();
                        snackbarParams.gravity = Gravity.BOTTOM;
                        snackbarParams.anchorGravity = Gravity.BOTTOM;
                        snackbarParams.bottomMargin = 0;
                        snackbarView.setLayoutParams(snackbarParams);

                        // Show the snackbar inside the fragment's own coordinator layout
                        CoordinatorLayout parentCoordinatorLayout = (CoordinatorLayout) mView.findViewById(R.id.snackbar_layout);
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // The snackbar view is added with full width and wrapped height before
                        // show is called.
                        parentCoordinatorLayout.addView(snackbarView, layoutParams);
                        mSnackBar.show();
                    } else {
                        // If no view has been inflated yet, the failure is only logged and the
                        // user sees nothing.
                        android.util.Log.d("LOGS_TT", "showSnackBar: Parent view is null");
                    }
                }
                // LiveData replays its latest value to a new active observer, so without this
                // reset a later subscriber would handle the same true or false again; the null
                // emission itself is skipped by the check above.
                viewModel.aboutRepository.aboutHelper.submitResult.postValue(null);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is not attached to the container here; the dialog fragment attaches it.
        mView = inflater.inflate(R.layout.fragment_about, container, false);

        TextView version = (TextView) mView.findViewById(R.id.fragment_about_version);
        TextView voiceVersion = (TextView) mView.findViewById(R.id.fragment_about_voice_version);
        String appVersion = null;
        String voiceVersionString = null;
        try {
            // If the package lookup throws, both strings stay null and neither text view is
            // changed from its layout.
            appVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            voiceVersionString = "1";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (appVersion != null) {
            version.setText(getString(R.string.version) + ": " + appVersion);
        }

        if (voiceVersionString != null) {
            voiceVersion.setText(getString(R.string.voice_version) + ": " + voiceVersionString);
        }

        RelativeLayout rlsubmitFeedback = mView.findViewById(R.id.fragment_about_submit_layout);
        View divider = mView.findViewById(R.id.submit_layout_line);

        String emailTo = User.user.feedbackEmail;

        // An address counts as configured only when it is non-null, non-empty and not the text
        // "null" in any letter case.
        if (emailTo != null && !emailTo.equals("") && !emailTo.equalsIgnoreCase("null")) {
            divider.setVisibility(View.VISIBLE);
            rlsubmitFeedback.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.VISIBLE);
            rlsubmitFeedback.setVisibility(View.VISIBLE);
        }


        rlsubmitFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When User.ApiVersionFortyFourPlus returns true, the user names the log file in a
                // dialog; otherwise submission is handed to the host, which must be a
                // LinphoneActivity for the cast to succeed.
                boolean apiForty4 = User.ApiVersionFortyFourPlus();
                if (apiForty4) {
                    // The context is captured once at click time and used later by both dialog
                    // callbacks that call shareLogs.
                    final Context context = getContext();

                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View fileDialogLayout = inflater.inflate(R.layout.submit_logs_dialog_layout, null);

                    final EditText userInput = (EditText) fileDialogLayout.findViewById(R.id.dialog_edit_Text);

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                    alertDialogBuilder.setView(fileDialogLayout);
                    // Back and outside touches do not close the dialog, so it closes only through
                    // OK, Cancel or the keyboard's GO action.
                    alertDialogBuilder.setCancelable(false);
                    alertDialog = alertDialogBuilder.create();
                    // The GO action is handled below with the same steps as the OK button.
                    userInput.setImeOptions(EditorInfo.IME_ACTION_GO);
                    userInput.setMaxLines(4);
                    userInput.setOnFocusChangeListener((view, hasFocus) -> {
                        if (hasFocus) {
                            // The soft keyboard is forced visible whenever the field gains focus;
                            // getWindow is available because the dialog was already created.
                            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        }
                    });
                    userInput.setOnEditorActionListener((v1, actionId, event) -> {
                        if (actionId == EditorInfo.IME_ACTION_GO) {
                            // The trimmed name is passed on unchecked, so an empty name is left
                            // for Log.createLogFile to handle.
                            String newFilename = userInput.getText().toString().trim();
                            shareLogs(AboutFragment.this, context, newFilename);

                            if (alertDialog != null) {
                                alertDialog.dismiss();
                            }

                            // Returning true consumes the GO action; any other action returns
                            // false and falls through to default handling.
                            return true;
                        }
                        return false;
                    });

                    Button ok = (Button) fileDialogLayout.findViewById(R.id.dialog_ok_button);
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String newFilename = userInput.getText().toString().trim();
                            shareLogs(AboutFragment.this, context, newFilename);

                            if (alertDialog != null) {
                                alertDialog.dismiss();
                            }
                        }
                    });

                    Button cancel = (Button) fileDialogLayout.findViewById(R.id.dialog_cancel_button);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (alertDialog != null) {
                                alertDialog.dismiss();
                            }
                        }
                    });

                    // alertDialog is a field that each tap on the row overwrites with a new
                    // dialog, so the dismiss calls always act on the newest one.
                    if (alertDialog != null) {
                        alertDialog.show();
                    }
                } else {
                    ((LinphoneActivity)getActivity()).submitLogs();
                }
            }
        });

        RelativeLayout corp = (RelativeLayout) mView.findViewById(R.id.fragment_about_corp);
        corp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LinphoneActivity)getActivity()).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://corp.example/privacy-policy/")));
            }
        });

        Toolbar toolbar = mView.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_about));
        toolbar.setNavigationIcon(R.drawable.ic_baseline_close_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // This registers the listener each time the view is created; onResume removes it before
        // adding it again so it is never registered twice.
        mView.getViewTreeObserver().addOnWindowFocusChangeListener(windowFocusListener);

        return mView;
    }


    /**
     * A single final instance is kept so the very same reference can be removed in onPause,
     * onDestroy and onDismiss.
     */
    public final ViewTreeObserver.OnWindowFocusChangeListener windowFocusListener
            = new ViewTreeObserver.OnWindowFocusChangeListener() {
        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            Log.debug("AboutFragment", "hasFocus: " + hasFocus);
            LinphoneService.setWindowFocus(hasFocus);
        }
    };

    @Override
    public void onDestroy() {
        try {
            // The try covers a null mView when no view was created, and the IllegalStateException
            // a ViewTreeObserver throws once it is no longer alive.
            mView.getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        try {
            mView.getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Focus loss is reported explicitly because the listener, now removed, will not report it.
        LinphoneService.setWindowFocus(false);
        super.onDismiss(dialog);
        FragmentActivity activity = getActivity();
        // The dismissal is passed on to the host activity only if it implements OnDismissListener.
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }

    @Override
    public void onPause() {
        try {
            mView.getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // On the first resume, onCreateView has already added the listener, so removing it
            // first prevents a duplicate registration.
            mView.getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
            mView.getViewTreeObserver().addOnWindowFocusChangeListener(windowFocusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The bottom-sheet container exists only once the dialog is shown, so resizing happens in
        // the show listener.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
                // design_bottom_sheet is the Material library's id for the sheet's container.
                FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                    ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
                    int windowHeight = getWindowHeight();
                    if (layoutParams != null) {
                        // The sheet height is set to the full display height and the state set to
                        // expanded, so it opens fully rather than at its peek height; on a display
                        // 2400 pixels tall the sheet becomes 2400 pixels.
                        layoutParams.height = windowHeight;
                    }
                    bottomSheet.setLayoutParams(layoutParams);
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });
        return dialog;
    }

    private int getWindowHeight() {
        // Calculate window height for fullscreen use
        int height = Resources.getSystem().getDisplayMetrics().heightPixels;
        return height;
    }




    /**
     * The URI is stored in the repository before processLogFile runs, so it is already set when
     * the observer in onCreate reads it after a true result.
     */
    public static void shareLogs(AboutFragment fragment, Context mContext, String newFilename) {
        AboutRepository aboutRepository = AboutRepository.instance();
        File logFile = Log.createLogFile(mContext, newFilename);
        // The authority, package name plus ".provider", must match a FileProvider declared for the
        // app, or getUriForFile throws IllegalArgumentException.
        aboutRepository.uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider", new File(logFile.getAbsolutePath()));
        android.util.Log.d("LOGS_TT", "Encoded file generated");

        aboutRepository.aboutHelper.processLogFile(mContext, logFile);
    }
}
