/*
 * Performs one UI update on MainActivity, selected by the action code. The updates are toasts for
 * loaded settings, an empty local IP and a new download; fixed warning texts in debugText; copying
 * arrayToken into roomText; showing join and create; and enabling or disabling single buttons.
 * Views may only be touched on the main thread, so instances are handed to runOnUiThread, as
 * RoomIdDialogListener does with action 4. Each run reads the activity fields when it executes,
 * not when it was built. A view field that is still null throws
 * UninitializedPropertyAccessException.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.mcevoy.syncrecordapp.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class MainUiRunnable implements Runnable {
    /**
     * Codes 0 to 12 have their own case; any other value, such as 13, disables btnSyncRecord.
     */
    public final int action;
    public final MainActivity activity;

    public MainUiRunnable(MainActivity mainActivity, int action) {
        this.action = action;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                MainActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Address and type are read when run() executes, so settings changed after posting
                // show their new values. The type is joined in through its toString.
                Toast.makeText(activity, "Loaded settings: Address=" + activity.serverAddress + ", Type=" + activity.serverType, Toast.LENGTH_LONG).show();
                return;
            }
            case 1: {
                MainActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                TextView debugText = activity.debugText;
                if (debugText != null) {
                    // Replaces the whole debug text rather than adding to it; action 3 does the
                    // same with another message.
                    debugText.setText("Unprocessed audio access is not supported on this device. Results might not be accurate.");
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("debugText");
                    throw null;
                }
            }
            case 2: {
                MainActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Toast.makeText(activity, "Local IP cannot be empty!", Toast.LENGTH_LONG).show();
                return;
            }
            case 3: {
                MainActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                TextView debugText = activity.debugText;
                if (debugText != null) {
                    // The \n splits the message over two lines in the TextView.
                    debugText.setText("SSL Error: Certificate Fingerprint Mismatch.\nCheck logs for details.");
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("debugText");
                    throw null;
                }
            }
            case 4: {
                MainActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                TextView roomText = activity.roomText;
                if (roomText == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("roomText");
                    throw null;
                }
                // arrayToken must be set before action 4 is posted. If it is null, the branch
                // throws UninitializedPropertyAccessException on the UI thread.
                String token = activity.arrayToken;
                if (token != null) {
                    roomText.setText(token);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("arrayToken");
                    throw null;
                }
            }
            case 5: {
                MainActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                View joinButton = activity.btnJoin;
                if (joinButton == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("btnJoin");
                    throw null;
                }
                // Only visibility changes here; enabled state is untouched, so join and create
                // stay disabled if MainClickListener disabled them earlier.
                joinButton.setVisibility(View.VISIBLE);
                View createButton = activity.btnCreate;
                if (createButton != null) {
                    createButton.setVisibility(View.VISIBLE);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("btnCreate");
                    throw null;
                }
            }
            case 6: {
                MainActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Toast.makeText(activity, "New Download Ready.", Toast.LENGTH_LONG).show();
                return;
            }
            case 7: {
                MainActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                View calibrateButton = activity.btnCalibrate;
                if (calibrateButton != null) {
                    // The enable and disable pairs are 7 and 11 for calibrate, 8 and 12 for
                    // record, and 9 and the default for sync record. Action 10 only disables stop,
                    // and no action here enables it.
                    calibrateButton.setEnabled(true);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("btnCalibrate");
                    throw null;
                }
            }
            case 8: {
                MainActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                View recordButton = activity.btnRecord;
                if (recordButton != null) {
                    recordButton.setEnabled(true);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("btnRecord");
                    throw null;
                }
            }
            case 9: {
                MainActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                View syncRecordButton = activity.btnSyncRecord;
                if (syncRecordButton != null) {
                    syncRecordButton.setEnabled(true);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("btnSyncRecord");
                    throw null;
                }
            }
            case 10: {
                MainActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                View stopButton = activity.btnStop;
                if (stopButton != null) {
                    stopButton.setEnabled(false);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("btnStop");
                    throw null;
                }
            }
            case 11: {
                MainActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                View calibrateButton = activity.btnCalibrate;
                if (calibrateButton != null) {
                    calibrateButton.setEnabled(false);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("btnCalibrate");
                    throw null;
                }
            }
            case 12: {
                MainActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                View recordButton = activity.btnRecord;
                if (recordButton != null) {
                    recordButton.setEnabled(false);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("btnRecord");
                    throw null;
                }
            }
            default: {
                MainActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                View syncRecordButton = activity.btnSyncRecord;
                if (syncRecordButton != null) {
                    // Reached for 13 and any other code outside 0 to 12.
                    syncRecordButton.setEnabled(false);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("btnSyncRecord");
                    throw null;
                }
            }
        }
    }
}
