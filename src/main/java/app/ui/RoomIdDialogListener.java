/*
 * Handles the Confirm button of the room id dialog built by MainClickListener action 0. It reads
 * the typed id, stores it in arrayToken, joins that room through SocketManager, and then posts
 * MainUiRunnable action 4 to show the id in roomText. Checked exceptions from building the JSON
 * leave through rethrow.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import app.mcevoy.syncrecordapp.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class RoomIdDialogListener implements DialogInterface.OnClickListener {
    public final EditText input;
    public final MainActivity activity;

    public RoomIdDialogListener(EditText editText, MainActivity mainActivity) {
        this.input = editText;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            MainActivity activity = this.activity;
            Intrinsics.checkNotNullParameter(activity, "this$0");
            // The empty check applies to the value returned by trim, and that same value becomes
            // arrayToken.
            String roomId = StringsKt.trim((CharSequence) this.input.getText().toString()).toString();
            // Empty input leaves arrayToken unchanged and sends nothing.
            if (roomId.length() <= 0) {
                Toast.makeText(activity, "Input cannot be empty!", Toast.LENGTH_SHORT).show();
                return;
            }
            // For example, input "  Ab12 " is stored as "Ab12" and the toast reads "ID saved:
            // Ab12".
            activity.arrayToken = roomId;
            Toast.makeText(activity, "ID saved: ".concat(roomId), Toast.LENGTH_SHORT).show();
            JSONObject json = new JSONObject();
            String token = activity.arrayToken;
            if (token == null) {
                Intrinsics.throwUninitializedPropertyAccessException("arrayToken");
                throw null;
            }
            json.put("room", token);
            if (activity.socketManager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("socketManager");
                throw null;
            }
            SocketManager.joinRoom(json);
            // The join request comes before roomText is updated. Dialog clicks arrive on the main
            // thread, where runOnUiThread runs the runnable at once.
            activity.runOnUiThread(new MainUiRunnable(activity, 4));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Rethrows checked exceptions (e.g. from JSONObject.put) without wrapping them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so JSONException needs no throws
        // clause on onClick.
        throw (T) thrown;
    }
}
