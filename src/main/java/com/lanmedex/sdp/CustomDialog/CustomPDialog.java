/*
 * Wraps an Android Dialog built from a fixed progress layout and exposes a small set of calls to
 * fill its message, step counter, clock image and progress bar. The constructor inflates the
 * layout and caches each view once. All later methods act on those cached views, so the object
 * must be constructed before any setter runs. Most methods catch Throwable and only log it, so a
 * failure leaves the dialog as it was rather than stopping the caller. updateColorAndDrawable maps
 * a sync-stage key to an image, then recolours the counter, progress bar and cancel button through
 * updateColorOfAllViews.
 */
package com.lanmedex.sdp.CustomDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.R;

public class CustomPDialog {

    public static final int STYLE_SPINNER = 1;
    public static final int STYLE_HORIZONTAL = 2;

    /**
     * These fields stay null when the constructor fails before reaching them; the wrappers below
     * then catch the resulting exception and log it instead of acting.
     */
    private Dialog dialog;
    private TextView cancelButton, progressTextView, messageTextView, topCountTextView;
    private ProgressBar progressBar;
    private ImageView topClockImageView;

    public CustomPDialog(Context context) {
        try {
            dialog = new Dialog(context);
            // Title removal has to come before setContentView, because Android fixes window
            // features once content has been set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_progress_dialog);

            topClockImageView = dialog.findViewById(R.id.top_clock_imageview);
            topCountTextView = dialog.findViewById(R.id.count_textview);
            messageTextView = dialog.findViewById(R.id.message_textview);
            cancelButton = dialog.findViewById(R.id.cancel_button);
            progressBar = dialog.findViewById(R.id.progress_bar);
            progressTextView = dialog.findViewById(R.id.progress_count);
        } catch (Exception e) {
            // Only the stack trace is printed, and any views not yet looked up remain null for the
            // rest of this object's life.
            e.printStackTrace();
        }
    }

    /**
     * Renders the message as HTML, so callers can pass markup such as bold tags. API 24 and up use
     * the overload with the compact-mode flag, and older releases use the single-argument form. If
     * rendering fails, the raw string is shown instead. Nothing is set when either the view or the
     * message is null.
     */
    public void setMessage(String message) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                messageTextView.setText(Html.fromHtml(message), TextView.BufferType.SPANNABLE);
            } else {
                messageTextView.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT), TextView.BufferType.SPANNABLE);
            }
        } catch (Throwable e) {
            if (messageTextView != null && message != null) {
                messageTextView.setText(message);
            }
            Log.d("CUSTOM_DIALOG_EXCEPTION", "setMessage: " + ExceptionHandler.getExceptionString(e));
        }
    }

    /**
     * Unlike the other setters this has no try block, so a failure here reaches the caller.
     */
    public void setCountTextView(String string) {
        topCountTextView.setText(string);
    }

    /**
     * Counter labels of the form step/15, suited to setCountTextView.
     */
    public static final class Steps {
        public static final String STEP_0 = "0/15";
        public static final String STEP_1 = "01/15";
        public static final String STEP_2 = "02/15";
        public static final String STEP_3 = "03/15";
        public static final String STEP_4 = "04/15";
        public static final String STEP_5 = "05/15";
        public static final String STEP_6 = "06/15";
        public static final String STEP_7 = "07/15";
        public static final String STEP_8 = "08/15";
        public static final String STEP_9 = "09/15";
        public static final String STEP_10 = "10/15";
        public static final String STEP_11 = "11/15";
        public static final String STEP_12 = "12/15";
        public static final String STEP_13 = "13/15";
        public static final String STEP_14 = "14/15";
        public static final String STEP_15 = "15/15";
    }

    /**
     * Sync-stage keys accepted by updateColorAndDrawable. The string values are the switch labels
     * it matches on, so each must stay distinct from the others.
     */
    public static final class DRAWABLE_FOR_SYNC {
        public static final String CHECKING_UPDATES = "checking_updates";
        public static final String UPDATING_APPLICATION = "updating_applicatoin";
        public static final String CHECKING_JOB_UPDATE = "checking_job_update";
        public static final String VERIFING_JOBS = "verifing_jobs";
        public static final String DOWNLOADING_TASKS = "downloading_tasks";
        public static final String DOWNLOADING_JOB = "downloading_job";
        public static final String UPDATING_JOBS = "updating_jobs";
        public static final String UPLOADING_JOBS = "uploading_jobs";
        public static final String UPLOADING_TASKS = "uploading_tasks";
        public static final String UPDATING_APP_DATA = "updating_app_data";
    }

    /**
     * Works in two passes: the key string is first reduced to an index, then the index picks a
     * drawable. A key outside DRAWABLE_FOR_SYNC leaves which at -1, which matches no case, so the
     * dialog is left untouched. A null key makes the string switch throw, which is caught and
     * logged.
     */
    public void updateColorAndDrawable(final Context context, String keyString) {
        try {
            int which = -1;
            switch (keyString) {
                case DRAWABLE_FOR_SYNC.CHECKING_UPDATES:
                    which = 0;
                    break;
                case DRAWABLE_FOR_SYNC.UPDATING_APP_DATA:
                    which = 1;
                    break;
                case DRAWABLE_FOR_SYNC.UPDATING_APPLICATION:
                    which = 2;
                    break;
                case DRAWABLE_FOR_SYNC.CHECKING_JOB_UPDATE:
                    which = 3;
                    break;
                case DRAWABLE_FOR_SYNC.VERIFING_JOBS:
                    which = 4;
                    break;
                case DRAWABLE_FOR_SYNC.DOWNLOADING_TASKS:
                    which = 5;
                    break;
                case DRAWABLE_FOR_SYNC.DOWNLOADING_JOB:
                    which = 6;
                    break;
                case DRAWABLE_FOR_SYNC.UPDATING_JOBS:
                    which = 7;
                    break;
                case DRAWABLE_FOR_SYNC.UPLOADING_JOBS:
                    which = 8;
                    break;
                case DRAWABLE_FOR_SYNC.UPLOADING_TASKS:
                    which = 9;
                    break;
            }

            // Indices 4 and 5 share the step5 image, and 8 and 9 share step8, so ten keys map onto
            // eight images. Every case applies the same header colour.
            switch (which) {
                case 0:
                    topClockImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.step1));
                    updateColorOfAllViews(context, context.getResources().getColor(R.color.komserv_header_color));
                    break;
                case 1:
                    topClockImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.step2));
                    updateColorOfAllViews(context, context.getResources().getColor(R.color.komserv_header_color));
                    break;
                case 2:
                    topClockImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.step3));
                    updateColorOfAllViews(context, context.getResources().getColor(R.color.komserv_header_color));
                    break;
                case 3:
                    topClockImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.step4));
                    updateColorOfAllViews(context, context.getResources().getColor(R.color.komserv_header_color));
                    break;
                case 4:
                case 5:
                    topClockImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.step5));
                    updateColorOfAllViews(context, context.getResources().getColor(R.color.komserv_header_color));
                    break;
                case 6:
                    topClockImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.step6));
                    updateColorOfAllViews(context, context.getResources().getColor(R.color.komserv_header_color));
                    break;
                case 7:
                    topClockImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.step7));
                    updateColorOfAllViews(context, context.getResources().getColor(R.color.komserv_header_color));
                    break;
                case 8:
                case 9:
                    topClockImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.step8));
                    updateColorOfAllViews(context, context.getResources().getColor(R.color.komserv_header_color));
                    break;
            }
        } catch (Throwable e) {
            Log.d("CUSTOM_DIALOG_EXCEPTION", "show: " + ExceptionHandler.getExceptionString(e));
        }
    }

    /**
     * The counter takes the given colour, but the progress bar is tinted with its own fixed colour
     * whatever the argument. Only the drawable for the bar's current mode is tinted, so call
     * setIndeterminate before this runs, or the drawable shown after a later switch can keep its
     * old colour.
     */
    private void updateColorOfAllViews(Context context, int color) {
        try {
            topCountTextView.setBackgroundColor(color);
            if (progressBar.isIndeterminate()) {
                progressBar.getIndeterminateDrawable().setColorFilter(
                        context.getResources().getColor(R.color.komserv_sync_progress_bar_color),
                        PorterDuff.Mode.SRC_IN
                );
            } else {
                progressBar.getProgressDrawable().setColorFilter(
                        context.getResources().getColor(R.color.komserv_sync_progress_bar_color),
                        PorterDuff.Mode.SRC_IN
                );
            }

            // The button takes the passed colour only while it is enabled; a disabled button gets
            // the disabled background. Change its enabled state through getButton before updating
            // colours so the right branch is taken.
            if (cancelButton.isEnabled()) {
                cancelButton.setBackgroundColor(color);
            } else {
                cancelButton.setBackgroundColor(context.getResources().getColor(R.color.btn_disabled_backgroud));
            }
        } catch (Throwable e) {
            Log.d("CUSTOM_DIALOG_EXCEPTION", "show: " + ExceptionHandler.getExceptionString(e));
        }
    }

    public void show() {
        try {
            dialog.show();
        } catch (Throwable e) {
            Log.d("CUSTOM_DIALOG_EXCEPTION", "show: " + ExceptionHandler.getExceptionString(e));
        }
    }

    public void dismiss() {
        try {
            dialog.dismiss();
        } catch (Throwable e) {
            Log.d("CUSTOM_DIALOG_EXCEPTION", "show: " + ExceptionHandler.getExceptionString(e));
        }
    }

    /**
     * Reports false rather than throwing when the dialog cannot be queried.
     */
    public boolean isShowing() {
        try {
            return dialog.isShowing();
        } catch (Throwable e) {
            Log.d("CUSTOM_DIALOG_EXCEPTION", "isShowing: " + ExceptionHandler.getExceptionString(e));
        }
        return false;
    }

    /**
     * The argument is not consulted; the cancel view is returned for any value.
     */
    public TextView getButton(int button) {
        try {
            return cancelButton;
        } catch (Throwable e) {
            Log.d("CUSTOM_DIALOG_EXCEPTION", "getButton: " + ExceptionHandler.getExceptionString(e));
        }
        return null;
    }

    public void setCancelable(boolean cancelable) {
        try {
            dialog.setCancelable(cancelable);
        } catch (Throwable e) {
            Log.d("CUSTOM_DIALOG_EXCEPTION", "setCancelable: " + ExceptionHandler.getExceptionString(e));
        }
    }

    public void setCanceledOnTouchOutside(boolean cancelable) {
        try {
            dialog.setCanceledOnTouchOutside(cancelable);
        } catch (Throwable e) {
            Log.d("CUSTOM_DIALOG_EXCEPTION", "setCanceledOnTouchOutside: " + ExceptionHandler.getExceptionString(e));
        }
    }

    /**
     * Updates the bar and its label together. The label shows the value passed in over the current
     * max, e.g. setProgress(7) with a max of 15 shows 7/15. Set the max first, because setMax does
     * not refresh the label.
     */
    public void setProgress(int progress) {
        try {
            progressBar.setProgress(progress);
            progressTextView.setText(progress + "/" + progressBar.getMax());
        } catch (Throwable e) {
            Log.d("CUSTOM_DIALOG_EXCEPTION", "setCanceledOnTouchOutside: " + ExceptionHandler.getExceptionString(e));
        }
    }

    /**
     * Clearing the label when switching to indeterminate hides a stale count. Switching back
     * leaves the label empty until the next setProgress.
     */
    public void setIndeterminate(boolean indeterminate) {
        try {
            progressBar.setIndeterminate(indeterminate);
            if (indeterminate) {
                progressTextView.setText("");
            }
        } catch (Throwable e) {
            Log.d("CUSTOM_DIALOG_EXCEPTION", "setCanceledOnTouchOutside: " + ExceptionHandler.getExceptionString(e));
        }
    }

    /**
     * Returns 0 when the bar is unavailable.
     */
    public int getMax() {
        try {
            return progressBar.getMax();
        } catch (Throwable e) {
            Log.d("CUSTOM_DIALOG_EXCEPTION", "setCanceledOnTouchOutside: " + ExceptionHandler.getExceptionString(e));
        }
        return 0;
    }

    public void setMax(int max) {
        try {
            progressBar.setMax(max);
        } catch (Throwable e) {
            Log.d("CUSTOM_DIALOG_EXCEPTION", "setCanceledOnTouchOutside: " + ExceptionHandler.getExceptionString(e));
        }
    }
}
