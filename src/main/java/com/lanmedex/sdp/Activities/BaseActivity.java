/*
 * Mirrors a background sync in a modal dialog that local broadcasts drive. Seven receivers are
 * registered in onResume and removed in onPause. They share the mProgressDialog and mCustomDialog
 * fields, and read intent extras through Common to create, reuse, update or dismiss those dialogs.
 * Cancel buttons raise static isDownloadingCanceled flags on the download task classes and switch
 * the dialog to a cancel-in-progress message. On resume, the "pref_is_syncing" preference decides
 * whether a leftover dialog is dismissed or a fresh one is shown. Two protected receivers forward
 * dashboard reload and URL requests to a listener, and this class does not register them itself.
 */
package com.lanmedex.sdp.Activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanmedex.sdp.CustomDialog.CustomPDialog;
import com.lanmedex.sdp.R;
import com.lanmedex.sdp.SdpAsyncTask.DownloadJobsAsyncTask;
import com.lanmedex.sdp.SdpAsyncTask.DownloadKowaForms;
import com.lanmedex.sdp.SdpAsyncTask.DownloadTechnicianTaskList;
import com.lanmedex.sdp.SdpAsyncTask.DownloadTimeSheetAsyncTask;
import com.lanmedex.sdp.SdpAsyncTask.DownloadZipFiles;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.interfaces.DashboardWebViewActionsListener;
import com.lanmedex.sdp.util.PreferenceUtils;

public class BaseActivity extends AppCompatActivity {
    /**
     * Used only by the onResume and cancel-click debug logs; each receiver's else branch logs
     * under its own literal tag instead.
     */
    private String TAG = "BASE_ACTIVITY_INSIDE";
    /**
     * The one sync dialog that onResume and every receiver share. getInfoDialog and
     * getProgressDialog hand back this same object while it is showing, so building a different
     * dialog needs hideProgressDialog first to null it.
     */
    private CustomPDialog mProgressDialog;
    /**
     * Holds the error dialog from Common.showCustomDialog so that any later progress or info
     * broadcast can close it before drawing its own dialog.
     */
    private Dialog mCustomDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        registerReceivers();
        // First case: a dialog from before the pause is still up, but "pref_is_syncing" is false,
        // so the sync ended meanwhile and the dialog is dismissed.
        if (mProgressDialog != null
                && mProgressDialog.isShowing()
                && !PreferenceUtils.getDefaultInstance(this).getBoolean("pref_is_syncing", false)) {
            mProgressDialog.dismiss();
        } else if (PreferenceUtils.getDefaultInstance(this).getBoolean("pref_is_syncing", false)) {
            Log.d(TAG, "onResume: sync is in progress");

            if (mProgressDialog == null || !mProgressDialog.isShowing()) {
                Log.d(TAG, "onResume: new progress dialog initiated");
                // The two strings are joined with "<br/>", the same separator the cancel handlers
                // use when they rewrite the message.
                showProgressBar(getString(R.string.please_wait_sync_in_progress) + "<br/>"
                        + getString(R.string.please_wait_for_sync_process));
            } else {
                Log.d(TAG, "onResume: progress is showing");
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with registerReceivers in onResume, so every pause and resume cycle registers each
        // receiver once and removes it once.
        unRegisterReceivers();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Each receiver gets its own action string, and the same string is checked again inside its
     * onReceive. Renaming an action therefore means changing both the filter here and the
     * receiver's check.
     */
    private void registerReceivers() {
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mShowInfoDialogReceiver,
                new IntentFilter("action_sync_show_info_dialog")
        );
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mShowProgressDialogReceiver,
                new IntentFilter("action_sync_show_progress_dialog")
        );
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mUpdateProgressReceiver,
                new IntentFilter("action_sync_update_progress_dialog")
        );
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mUpdateSecondaryProgressReceiver,
                new IntentFilter("action_sync_update_secondary_progress")
        );
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mUpdateDialogMessageReceiver,
                new IntentFilter("action_sync_update_dialog_message")
        );
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mDismissProgressDialogReceiver,
                new IntentFilter("action_sync_dismiss_progress_dialog")
        );
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mShowCustomDialogReceiver,
                new IntentFilter("action_sync_show_error_dialog")
        );
    }

    /**
     * Removes the same seven receivers that registerReceivers adds. A receiver added there has to
     * be added here too.
     */
    private void unRegisterReceivers() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mShowInfoDialogReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mShowProgressDialogReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUpdateProgressReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUpdateSecondaryProgressReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUpdateDialogMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDismissProgressDialogReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mShowCustomDialogReceiver);
    }

    /**
     * Acts only when the dialog is showing. Nulling the field is what makes the next getInfoDialog
     * or getProgressDialog call build a new dialog rather than return this one. If the dialog is
     * not showing, the field keeps its value.
     */
    private void hideProgressDialog() {
        if (mProgressDialog != null
                && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Same pattern as hideProgressDialog, applied to the error dialog.
     */
    private void hideCustomDialog() {
        if (mCustomDialog != null
                && mCustomDialog.isShowing()) {
            mCustomDialog.dismiss();
            mCustomDialog = null;
        }
    }

    /**
     * Shows an indeterminate dialog with a message, an icon/colour type, a count text and an
     * optional cancel button. The error dialog is closed first even when the message turns out
     * null or empty, in which case nothing new appears.
     */
    private final BroadcastReceiver mShowInfoDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null &&
                    intent.getAction() != null &&
                    intent.getAction().equalsIgnoreCase("action_sync_show_info_dialog")) {
                hideCustomDialog();

                String message = Common.extractBroadcastStringExtra(intent, "extra_message");
                String drawable_type = Common.extractBroadcastStringExtra(intent, "extra_drawable_type");
                String process_count = Common.extractBroadcastStringExtra(intent, "extra_process_count_string");

                boolean is_cancelable = Common.extractBroadcastBooleanExtra(intent, "extra_is_cancelable");
                if (message != null && !message.isEmpty()) {
                    // getInfoDialog returns the showing dialog switched to indeterminate, or a new
                    // one. Because of that, show() below runs only for a newly built dialog.
                    mProgressDialog = getInfoDialog(message, is_cancelable);

                    if (!mProgressDialog.isShowing()) {
                        mProgressDialog.show();
                    }
                    // Cancel does not dismiss the dialog. It sets isDownloadingCanceled on five
                    // task classes, DownloadKowaForms among them. It then disables the button,
                    // greys it and replaces the message with the cancel-in-progress text.
                    if (is_cancelable) {
                        mProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
                        mProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                DownloadZipFiles.isDownloadingCanceled = true;
                                DownloadJobsAsyncTask.isDownloadingCanceled = true;
                                DownloadTimeSheetAsyncTask.isDownloadingCanceled = true;
                                DownloadTechnicianTaskList.isDownloadingCanceled = true;
                                DownloadKowaForms.isDownloadingCanceled = true;
                                mProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);

                                mProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundColor(context.getResources().getColor(R.color.btn_disabled_backgroud));
                                mProgressDialog.setMessage(context.getResources().getString(R.string.cancel_in_progress) + "<br/>"
                                        + context.getResources().getString(R.string.please_wait_for_sync_process));
                                Log.d(TAG, "onClick: Cancel Click");
                            }
                        });
                    } else {
                        // A non-cancelable broadcast keeps the button visible but disabled.
                        mProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
                    }

                    // The icon/colour type and the count text are applied on every path, whether
                    // the dialog was just built or reused.
                    mProgressDialog.updateColorAndDrawable(context, drawable_type);
                    mProgressDialog.setCountTextView(process_count);
                }

            } else {
                Log.e("mShowInfoDialogReceiver", "inside else");
            }
        }
    };

    /**
     * Shows a determinate dialog using the broadcast's max and progress. Unlike the info receiver,
     * it does not check the message first.
     */
    private final BroadcastReceiver mShowProgressDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null &&
                    intent.getAction() != null &&
                    intent.getAction().equalsIgnoreCase("action_sync_show_progress_dialog")) {
                hideCustomDialog();

                String message = Common.extractBroadcastStringExtra(intent, "extra_message");
                int max_progress = Common.extractBroadcastIntExtra(intent, "extra_max_progress");
                int progress = Common.extractBroadcastIntExtra(intent, "extra_progress");
                boolean is_cancelable = Common.extractBroadcastBooleanExtra(intent, "extra_is_cancelable");
                String drawable_type = Common.extractBroadcastStringExtra(intent, "extra_drawable_type");
                String process_count = Common.extractBroadcastStringExtra(intent, "extra_process_count_string");

                // Reuse example: an info dialog that is showing, receiving max 50 and progress 10,
                // becomes the same dialog turned determinate at 10 of 50, so no second window
                // opens.
                mProgressDialog = getProgressDialog(message, max_progress, progress, is_cancelable);
                if (!mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
                if (is_cancelable) {
                    mProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
                    // This cancel handler raises four flags; it leaves DownloadKowaForms
                    // unchanged.
                    mProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DownloadZipFiles.isDownloadingCanceled = true;
                            DownloadJobsAsyncTask.isDownloadingCanceled = true;
                            DownloadTimeSheetAsyncTask.isDownloadingCanceled = true;
                            DownloadTechnicianTaskList.isDownloadingCanceled = true;
                            mProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);

                            mProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundColor(context.getResources().getColor(R.color.btn_disabled_backgroud));
                            mProgressDialog.setMessage(context.getResources().getString(R.string.cancel_in_progress) + "<br/>" + context.getResources().getString(R.string.please_wait_for_sync_process));
                            Log.d(TAG, "onClick: Cancel Click");
                        }
                    });
                } else {
                    mProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
                }

                mProgressDialog.updateColorAndDrawable(context, drawable_type);
                mProgressDialog.setCountTextView(process_count);

            } else {
                Log.e("mShowProgress", "inside else");
            }
        }
    };

    /**
     * Either updates the showing dialog in place or replaces it, depending on whether its max
     * still matches the broadcast.
     */
    private final BroadcastReceiver mUpdateProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null &&
                    intent.getAction() != null &&
                    intent.getAction().equalsIgnoreCase("action_sync_update_progress_dialog")) {

                String message = Common.extractBroadcastStringExtra(intent, "extra_message");
                int max_progress = Common.extractBroadcastIntExtra(intent, "extra_max_progress");
                int progress = Common.extractBroadcastIntExtra(intent, "extra_progress");
                boolean is_cancelable = Common.extractBroadcastBooleanExtra(intent, "extra_is_cancelable");
                String drawable_type = Common.extractBroadcastStringExtra(intent, "extra_drawable_type");
                String process_count = Common.extractBroadcastStringExtra(intent, "extra_process_count_string");

                // An empty message makes the whole broadcast a no-op: any dialog, including an
                // error dialog, stays as it is.
                if (!message.isEmpty()) {
                    hideCustomDialog();
                    // The dialog is rebuilt when none is showing or when the max changed. Example:
                    // a dialog showing max 20 that receives max 30 is dismissed and replaced by a
                    // new 0..30 dialog at the broadcast's progress.
                    if (mProgressDialog == null
                            || !mProgressDialog.isShowing()
                            || mProgressDialog.getMax() != max_progress) {
                        // This must run before getProgressDialog. Clearing the field is what stops
                        // that method from returning the dialog that is still showing.
                        hideProgressDialog();

                        mProgressDialog = getProgressDialog(message, max_progress, progress, is_cancelable);
                        // show() is called unconditionally here, because the field was cleared
                        // just above and the dialog is always new.
                        mProgressDialog.show();
                        if (is_cancelable) {
                            mProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
                            mProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    DownloadZipFiles.isDownloadingCanceled = true;
                                    DownloadJobsAsyncTask.isDownloadingCanceled = true;
                                    DownloadTimeSheetAsyncTask.isDownloadingCanceled = true;
                                    DownloadTechnicianTaskList.isDownloadingCanceled = true;
                                    mProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);

                                    mProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundColor(context.getResources().getColor(R.color.btn_disabled_backgroud));
                                    mProgressDialog.setMessage(context.getResources().getString(R.string.cancel_in_progress) + "<br/>" + context.getResources().getString(R.string.please_wait_for_sync_process));
                                    Log.d(TAG, "onClick: Cancel Click");
                                }
                            });
                        } else {
                            mProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
                        }
                    } else {
                        // This branch is reached only when getMax() already equals max_progress.
                        // Example: a showing max of 20 and a broadcast max of 20 with progress 7
                        // update the message and move the bar to 7.
                        if (mProgressDialog.getMax() == 100) {
                            mProgressDialog.setMax(max_progress);
                        }
                        mProgressDialog.setMessage(message);
                        mProgressDialog.setProgress(progress);

                        // The in-place path can only switch cancel off. Enabling it happens only
                        // when a dialog is built here, or through the show receivers.
                        if (!is_cancelable) {
                            mProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
                        }
                    }
                    // Icon/colour and count text are refreshed after either branch, so each
                    // progress tick can also change them.
                    mProgressDialog.updateColorAndDrawable(context, drawable_type);
                    mProgressDialog.setCountTextView(process_count);
                }
            } else {
                Log.e("mUpdateProgressReceiver", "inside else");
            }
        }
    };

    private final BroadcastReceiver mUpdateSecondaryProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null
                    && intent.getAction() != null
                    && intent.getAction().equalsIgnoreCase("action_sync_update_secondary_progress")) {
                // The secondary progress extra is read only while a dialog is showing; with no
                // dialog, the broadcast has no effect.
                if (mProgressDialog != null
                        && mProgressDialog.isShowing()) {

                    int sec_progress = Common.extractBroadcastIntExtra(intent, "extra_secondary_progress");
                    int sec_max_progress = mProgressDialog.getMax();

                }

            } else {
                Log.e("mUpdateProgressReceiver", "inside else");
            }
        }
    };

    /**
     * Changes only the text of the sync dialog, and keeps it determinate if it already is.
     */
    private final BroadcastReceiver mUpdateDialogMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null &&
                    intent.getAction() != null &&
                    intent.getAction().equalsIgnoreCase("action_sync_update_dialog_message")) {

                String message = Common.extractBroadcastStringExtra(intent, "extra_message");
                boolean is_cancelable = Common.extractBroadcastBooleanExtra(intent, "extra_is_cancelable");
                String drawable_type = Common.extractBroadcastStringExtra(intent, "extra_drawable_type");
                String process_count = Common.extractBroadcastStringExtra(intent, "extra_process_count_string");

                if (!message.isEmpty()) {
                    hideCustomDialog();
                    // Example: with no dialog showing, a new indeterminate info dialog appears.
                    // With a determinate dialog at 7 of 20, only its message changes and the bar
                    // stays at 7.
                    if (mProgressDialog == null
                            || !mProgressDialog.isShowing()) {
                        mProgressDialog = getInfoDialog(message, is_cancelable);

                        mProgressDialog.show();
                        if (is_cancelable) {
                            mProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
                            mProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    DownloadZipFiles.isDownloadingCanceled = true;
                                    DownloadJobsAsyncTask.isDownloadingCanceled = true;
                                    DownloadTimeSheetAsyncTask.isDownloadingCanceled = true;
                                    DownloadTechnicianTaskList.isDownloadingCanceled = true;
                                    mProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);

                                    mProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundColor(context.getResources().getColor(R.color.btn_disabled_backgroud));
                                    mProgressDialog.setMessage(context.getResources().getString(R.string.cancel_in_progress) + "<br/>" + context.getResources().getString(R.string.please_wait_for_sync_process));
                                    Log.d(TAG, "onClick: Cancel Click");
                                }
                            });
                        } else {
                            mProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
                        }
                    } else {
                        mProgressDialog.setMessage(message);

                        if (!is_cancelable) {
                            mProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
                        }
                    }
                    mProgressDialog.updateColorAndDrawable(context, drawable_type);
                    mProgressDialog.setCountTextView(process_count);
                }
            } else {
                Log.e("mUpdateDialogMessage", "inside else");
            }
        }
    };

    /**
     * Closes only the sync dialog; an error dialog from mShowCustomDialogReceiver stays open.
     */
    private final BroadcastReceiver mDismissProgressDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null &&
                    intent.getAction() != null &&
                    intent.getAction().equalsIgnoreCase("action_sync_dismiss_progress_dialog")) {
                hideProgressDialog();
            } else {
                Log.e("mDismissProgressDialog", "inside else");
            }
        }
    };

    /**
     * Replaces both dialogs with a single error dialog built from the title and message extras,
     * and keeps it in mCustomDialog so later sync broadcasts can close it.
     */
    private final BroadcastReceiver mShowCustomDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null
                    && intent.getAction() != null
                    && intent.getAction().equalsIgnoreCase("action_sync_show_error_dialog")) {
                hideProgressDialog();
                hideCustomDialog();

                String title = Common.extractBroadcastStringExtra(intent, "extra_title");
                String message = Common.extractBroadcastStringExtra(intent, "extra_message");
                // The activity itself is passed as the dialog's owner, rather than the context
                // that onReceive receives.
                mCustomDialog = Common.showCustomDialog(BaseActivity.this, title, message);
            } else {
                Log.e("mShowCustomDialog", "inside else");
            }
        }
    };

    /**
     * is_cancelable is not used inside this method. Both paths make the dialog immune to the back
     * key and outside touches, so cancelling is possible only through the negative button that
     * callers set up.
     */
    private CustomPDialog getInfoDialog(String message, boolean is_cancelable) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.setMessage(message);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            return mProgressDialog;
        }

        CustomPDialog progressDialog = new CustomPDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        return progressDialog;
    }

    /**
     * Unlike the overload above, it never reuses mProgressDialog and always builds a new dialog;
     * showProgressBar relies on this.
     */
    private CustomPDialog getInfoDialog(String message) {

        CustomPDialog progressDialog = new CustomPDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        return progressDialog;
    }

    /**
     * A showing dialog is reconfigured in place, otherwise a new one is built. On both paths the
     * max is set before the progress, so the progress is applied against the new range.
     */
    private CustomPDialog getProgressDialog(String message, int max_progress, int progress, boolean is_cancelable) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.setMessage(message);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(max_progress);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setProgress(progress);
            return mProgressDialog;
        }

        CustomPDialog progressDialog = new CustomPDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(max_progress);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgress(progress);

        return progressDialog;
    }

    /**
     * Delegates unchanged to Common.escapeMetaCharacters.
     */
    public String escapeMetaCharacters(String inputString) {
        return Common.escapeMetaCharacters(inputString);
    }

    /**
     * Expected to be set by subclasses that host the dashboard web view; both dashboard receivers
     * below do nothing while it is null.
     */
    protected DashboardWebViewActionsListener mDashboardWebViewListener;

    /**
     * Asks the listener to run a JavaScript reload of the current page.
     */
    protected BroadcastReceiver mReloadDashboardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null &&
                    intent.getAction() != null &&
                    intent.getAction().equalsIgnoreCase("action_reload_dashboard_web_view")) {

                if (mDashboardWebViewListener != null) {
                    mDashboardWebViewListener.reloadUrlInWebView("javascript:window.location.reload( true )");
                }
            } else {
                Log.e("mReloadDashboard", "inside else");
            }
        }
    };

    /**
     * Loads the URL from "extra_url" and then forces a reload through the same JavaScript call. An
     * empty URL or a missing listener causes nothing to happen.
     */
    protected BroadcastReceiver mDashboardWebViewLoadUrlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null &&
                    intent.getAction() != null &&
                    intent.getAction().equalsIgnoreCase("action_dashboard_web_view_load_url")) {

                String url = Common.extractBroadcastStringExtra(intent, "extra_url");
                if (mDashboardWebViewListener != null
                        && !url.isEmpty()) {
                    mDashboardWebViewListener.reloadUrlInWebView(url);
                    mDashboardWebViewListener.reloadUrlInWebView("javascript:window.location.reload( true )");
                }
            } else {
                Log.e("mDashboardWebView", "inside else");
            }
        }
    };

    /**
     * Used only by onResume when a sync is running but no dialog is showing. It builds the dialog
     * with a fixed icon type and a fixed count text, and with cancel disabled and greyed. Any
     * Throwable is caught and printed, so a failure here does not propagate out of onResume.
     */
    private void showProgressBar(String progressMessageStr) {
        try {

            // Always a new dialog, because this overload does not reuse the field; whatever the
            // field held before is overwritten.
            mProgressDialog = getInfoDialog(progressMessageStr);

            mProgressDialog.updateColorAndDrawable(BaseActivity.this, "checking_updates");
            mProgressDialog.setCountTextView("0/15");
            mProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
            mProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundColor(getResources().getColor(R.color.btn_disabled_backgroud));

            mProgressDialog.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
