/*
 * Handles the options popup opened by MainClickListener action 6. The socket-address item opens a
 * SettingsDialog filled from the activity's current address and server type, the view-downloads
 * item opens the downloads screen, and any other item is left unhandled.
 */
package app.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.PopupMenu;

import app.mcevoy.syncrecordapp.MainActivity;
import app.mcevoy.syncrecordapp.R;

import kotlin.jvm.internal.Intrinsics;

public final class OptionsMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final MainActivity activity;

    public OptionsMenuListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        MainActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intrinsics.checkNotNullParameter(menuItem, "item");
        int itemId = menuItem.getItemId();
        if (itemId != R.id.action_socket_address) {
            if (itemId != R.id.action_view_downloads) {
                // false tells the popup that this click was not consumed.
                return false;
            }
            activity.openDownloads();
        } else {
            String currentAddress = activity.serverAddress;
            ServerType currentServerType = activity.serverType;
            Intrinsics.checkNotNullParameter(currentAddress, "currentAddress");
            // Both values must be non-null; these checks fail before any dialog is created.
            Intrinsics.checkNotNullParameter(currentServerType, "currentServerType");
            SettingsDialog dialog = new SettingsDialog();
            Bundle bundle = new Bundle();
            bundle.putString("current_address", currentAddress);
            // The server type goes into the Bundle as the text of its enum constant name.
            bundle.putString("current_server_type", currentServerType.name());
            dialog.setArguments(bundle);
            FragmentManager fragmentManager = activity.getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(dialog, "SettingsDialog");
            // commit() schedules the transaction instead of running it at once, so the dialog
            // appears after this method has returned true.
            transaction.commit();
        }
        return true;
    }
}
