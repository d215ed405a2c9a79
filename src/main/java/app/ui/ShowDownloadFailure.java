/*
 * Toasts a message exactly as given, with no prefix, through ShowToast's coroutine body.
 */
package app.ui;

import app.mcevoy.syncrecordapp.DownloadsActivity;

import kotlin.coroutines.Continuation;

public final class ShowDownloadFailure extends ShowToast {
    public ShowDownloadFailure(DownloadsActivity activity, String message, Continuation completion) {
        super(activity, message, completion);
    }
}
