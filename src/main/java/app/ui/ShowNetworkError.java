/*
 * Toasts "Network error: " followed by the exception's message, which may be null.
 */
package app.ui;

import app.mcevoy.syncrecordapp.DownloadsActivity;

import kotlin.coroutines.Continuation;

public final class ShowNetworkError extends ShowToast {
    public ShowNetworkError(DownloadsActivity activity, Exception e, Continuation completion) {
        super(activity, "Network error: " + e.getMessage(), completion);
    }
}
