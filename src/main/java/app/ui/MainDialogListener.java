package app.ui;

import android.content.DialogInterface;

import app.mcevoy.syncrecordapp.MainActivity;

/** Dialog buttons of MainActivity, chosen by action: 0 cancels the room id dialog and enables join and create again. */
public final class MainDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public MainDialogListener(MainActivity mainActivity, int action) {
        this.action = action;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        this.activity.btnJoin.setEnabled(true);
        this.activity.btnCreate.setEnabled(true);
    }
}
