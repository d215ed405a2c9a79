/*
 * Toasts "File downloaded: " followed by the file name, for example "File downloaded: hand.zip".
 */
package app.ui;

import app.mcevoy.syncrecordapp.DownloadsActivity;

import kotlin.coroutines.Continuation;

public final class ShowDownloadSuccess extends ShowToast {
    public ShowDownloadSuccess(DownloadsActivity activity, String fileName, Continuation completion) {
        super(activity, "File downloaded: " + fileName, completion);
    }
}
