package app.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.PopupMenu;

import androidx.fragment.app.j0_2;

import app.mcevoy.syncrecordapp.MainActivity;
import app.mcevoy.syncrecordapp.R;

public final class OptionsMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final MainActivity activity;

    public OptionsMenuListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        int marker = MainActivity.initMarker;
        MainActivity activity = this.activity;
        e2.q_2.A(activity, "this$0");
        e2.q_2.A(menuItem, "item");
        int itemId = menuItem.getItemId();
        // Only the two handled items return true. Any other item returns false and is left to
        // other handlers.
        if (itemId != R.id.action_socket_address) {
            if (itemId != R.id.action_view_downloads) {
                return false;
            }
            activity.openDownloads();
        } else {
            int dialogMarker = SettingsDialog.initMarker;
            String currentAddress = activity.serverAddress;
            ServerType currentServerType = activity.serverType;
            e2.q_2.A(currentAddress, "currentAddress");
            e2.q_2.A(currentServerType, "currentServerType");
            SettingsDialog dialog = new SettingsDialog();
            Bundle bundle = new Bundle();
            bundle.putString("current_address", currentAddress);
            // The server type is passed as its enum name() string, not as the enum itself.
            bundle.putString("current_server_type", currentServerType.name());
            dialog.G(bundle);
            j0_2 fragmentManager = ((androidx.fragment.app.t_2) activity.u.g).k;
            dialog.k0 = false;
            dialog.l0 = true;
            fragmentManager.getClass();
            androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
            // The dialog is added under the tag "SettingsDialog" through a fragment transaction.
            transaction.e(0, dialog, "SettingsDialog", 1);
            transaction.d(false);
        }
        return true;
    }
}
