/*
 * Base AsyncTask that turns background failures into user-visible dialogs and tracks whether the
 * task is still running. Subclasses call doNotifyError from doInBackground. It records the
 * exception, picks a message and posts showError to the UI thread of the weakly held activity,
 * where the blocker flag decides the dialog kind. The exception field doubles as the error state
 * read by isError. isWorking is true from construction until onPostExecute or onCancelled.
 */
package com.renvilia.spotlime.network.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.renvilia.R;
import com.renvilia.spotlime.dialog.DialogFactory;
import com.renvilia.spotlime.network.exception.ResponseErrorException;

import java.lang.ref.WeakReference;

public abstract class ErrorHandlingAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private static final String LOG_TAG = "ErrorHandlingAsynTask";
    /**
     * Strong reference to the context passed in, used for resources, for dialogs and by subclasses
     * through getContext.
     */
    private final Context context;
    /**
     * Weak, so the activity can be collected while the task runs. Null when the context was not an
     * Activity or after cancellation.
     */
    private WeakReference<Activity> activityWeakReference;
    /**
     * Resolved once from resources. Null only when the context was null, which makes doNotifyError
     * fall back to the exception's own message.
     */
    protected final String defaultErrorMessage;
    /**
     * Set by doNotifyError. showError draws nothing until this is non-null.
     */
    protected Exception exception;
    private boolean isBlockerError;
    /**
     * When false, doNotifyError ignores the exception entirely and does not even record it.
     */
    protected boolean shouldShowError;
    private ErrorReportingInterface errorReportingInterface;
    private boolean isWorking;


    public ErrorHandlingAsyncTask(final Context context) {

        this.context = context;
        this.exception = null;
        this.isBlockerError = false;
        this.shouldShowError = true;
        // isWorking is already true at construction, before execute is called.
        this.isWorking = true;

        if (context != null) {
            defaultErrorMessage = context.getResources().getString(R.string.network_generic_error_message);

            if (context instanceof Activity) {
                this.setActivityReference((Activity) context);
            } else {
                this.setActivityReference(null);
            }

            //KEEPS THE CONTEXT AS ERROR REPORTING INTERFACE WHEN IT IMPLEMENTS IT
            if (context instanceof ErrorReportingInterface) {
                this.errorReportingInterface = (ErrorReportingInterface) context;
            } else {
                this.errorReportingInterface = null;
            }
        } else {
            this.setActivityReference(null);
            defaultErrorMessage = null;
        }
    }

    protected void isBlockerError(final boolean isBlockerError) {
        this.isBlockerError = isBlockerError;
    }

    private void enableErrorReporting(final boolean enable) {
        shouldShowError = enable;
    }

    protected void enableErrorReporting() {
        this.enableErrorReporting(true);
    }

    protected void disableErrorReporting() {
        this.enableErrorReporting(false);
    }


    /**
     * Shows nothing unless an exception was recorded. Blocker errors use a panel on the live
     * activity and all others a simple error dialog built from the context. If the blocker flag is
     * set but the activity is gone, it falls back to the simple dialog.
     */
    protected void showError(final String errorMsg) {
        if (isError() && context != null) {

            if (this.isBlockerError && getActivityReference() != null) {

                DialogFactory.createPanel(errorMsg, getActivityReference()).show();

            } else {
                DialogFactory.createSimpleErrorDialog(errorMsg, null, context).show();
            }
        }
    }

    /**
     * Message priority is the server's localized description for a ResponseErrorException, then
     * the default resource string, then the exception's localized message. For example, a
     * GenericNetworkException with a non-null context shows the generic network string.
     */
    protected void doNotifyError(final Exception ex) {
        if (shouldShowError) {
            this.exception = ex;
            String errorMessage = null;

            if (ex instanceof ResponseErrorException) {
                errorMessage = ((ResponseErrorException) ex).getError().getLocalizedDescription();
            } else if (defaultErrorMessage != null) {
                errorMessage = defaultErrorMessage;
            } else {
                errorMessage = ex.getLocalizedMessage();
            }
            doNotifyError(errorMessage);
        }
    }

    /**
     * Needs a live activity: without one the message is dropped silently, because there is no UI
     * thread to post to. Dialogs are built on the UI thread, which is why showError runs inside
     * runOnUiThread rather than straight from doInBackground.
     */
    protected void doNotifyError(final String message) {
        if (getActivityReference() != null) {
            getActivityReference().runOnUiThread(new Runnable() {
                public void run() {
                    showError(message);
                }
            });
        }
    }

    protected boolean isError() {
        return exception != null;
    }

    public Context getContext() {
        return context;
    }

    public void setActivityReference(final Activity activity) {
        if (activity != null) {
            this.activityWeakReference = new WeakReference<Activity>(activity);
        } else {
            this.activityWeakReference = null;
        }
    }

    /**
     * Returns null both when no activity was set and when the weakly held one has been collected.
     */
    protected Activity getActivityReference() {
        return activityWeakReference != null ? activityWeakReference.get() : null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        isWorking = true;
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);

        isWorking = false;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        isWorking = false;
        // Clearing the activity reference after cancellation stops any later doNotifyError from
        // posting a dialog.
        activityWeakReference = null;
    }

    public boolean isWorking() {
        return isWorking;
    }
}
