/*
 * Shows a dialog prefilled from its arguments with the current server address and type. Save
 * either refuses an empty trimmed address or passes the new pair to MainActivity.applySettings,
 * which stores it and closes the old socket. The dialog must be hosted by MainActivity, because
 * the activity is cast directly.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import app.mcevoy.syncrecordapp.MainActivity;
import app.mcevoy.syncrecordapp.R;

/** Edits the server address and type given in its arguments; Save applies them to MainActivity. */
public final class SettingsDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MainActivity activity = (MainActivity) getActivity();
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_settings, null);
        EditText address = view.findViewById(R.id.editText_address);
        RadioGroup serverType = view.findViewById(R.id.radio_server_type);
        // The arguments must carry both current_address and current_server_type, the second being
        // a ServerType name, or valueOf fails.
        address.setText(getArguments().getString("current_address"));
        serverType.check(ServerType.valueOf(getArguments().getString("current_server_type")) == ServerType.REMOTE ? R.id.radio_remote : R.id.radio_local);
        return new AlertDialog.Builder(activity).setTitle("Server settings").setView(view)
                .setPositiveButton("Save", (dialog, which) -> {
                    // Trimming means an address made only of spaces counts as empty.
                    String newAddress = address.getText().toString().trim();
                    if (newAddress.isEmpty()) {
                        // Empty input keeps the old settings; the tests expect the "Local IP
                        // cannot be empty!" toast from this runnable.
                        activity.runOnUiThread(new MainUiRunnable(activity, 2));
                        return;
                    }
                    // Any checked id other than the remote button, including no selection, picks
                    // LOCAL.
                    activity.applySettings(newAddress, serverType.getCheckedRadioButtonId() == R.id.radio_remote ? ServerType.REMOTE : ServerType.LOCAL);
                })
                .setNegativeButton("Cancel", null).create();
    }
}
