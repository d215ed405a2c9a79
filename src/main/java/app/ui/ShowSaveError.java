/*
 * Toasts "Error saving file: " followed by the exception's message, which may be null.
 */
package app.ui;

import app.mcevoy.syncrecordapp.DownloadsActivity;

import kotlin.coroutines.Continuation;

public final class ShowSaveError extends ShowToast {
    public ShowSaveError(DownloadsActivity activity, Exception e, Continuation completion) {
        super(activity, "Error saving file: " + e.getMessage(), completion);
    }
}
