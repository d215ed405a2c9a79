/*
 * Handles clicks for the main screen's controls, with the action code fixed at construction
 * picking the branch. Actions 0 and 1 first make sure the static shared socket is connected.
 * Action 0 then asks the user for a room id, which RoomIdDialogListener finishes, and action 1
 * generates a four-character room id and joins it at once; both change which buttons are visible
 * and enabled. Action 3 sends a Stop command for the current room, actions 2, 4 and 5 post
 * MainAction runnables, 6 opens the options popup, and every other code opens the downloads
 * screen. State lives in MainActivity fields and SocketManager statics.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.mcevoy.syncrecordapp.MainActivity;
import app.mcevoy.syncrecordapp.R;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;

import org.json.JSONObject;

public final class MainClickListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick. Codes 0 to 6 have their own case, and any other value,
     * negatives included, opens downloads.
     */
    public final int action;
    public final MainActivity activity;

    public MainClickListener(MainActivity mainActivity, int action) {
        this.action = action;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        // The try covers every branch, so checked exceptions such as JSONException from
        // JSONObject.put leave through rethrow; View.OnClickListener.onClick declares none.
        try {
            switch (this.action) {
                case 0: {
                    MainActivity activity = this.activity;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    // activity.socketManager must be initialized even though the connection state
                    // comes from the static SocketManager.socket. If the field is null,
                    // UninitializedPropertyAccessException is thrown before any UI change.
                    if (activity.socketManager == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("socketManager");
                        throw null;
                    }
                    // socket is a static field, so every listener instance and the activity read
                    // the same socket.
                    io.socket.client.Socket socket = SocketManager.socket;
                    // Connecting is skipped only when a socket exists and it is connected.
                    if (socket == null || !socket.connected()) {
                        SocketManager socketManager = activity.socketManager;
                        if (socketManager == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("socketManager");
                            throw null;
                        }
                        Context context = socketManager.context;
                        Intrinsics.checkNotNullParameter(context, "context");
                        Log.d("SocketManager.Companion", "connectSharedSocket called.");
                        // The connect call uses the context held by the activity's SocketManager
                        // and the static serverUrl. The code then goes straight on to the dialog
                        // without checking the connection again.
                        SocketManager.connectSharedSocket(context, SocketManager.serverUrl, true, null, null);
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Input Required");
                    LayoutInflater layoutInflater = activity.getLayoutInflater();
                    Intrinsics.checkNotNullExpressionValue(layoutInflater, "getLayoutInflater(...)");
                    // With a null root, layout parameters on the layout's root element are not
                    // applied; the dialog hosts the view through setView.
                    View dialogView = layoutInflater.inflate(R.layout.array_token_input, null);
                    EditText editText = dialogView.findViewById(R.id.editText_dialog_input);
                    builder.setView(dialogView);
                    // Confirm hands the EditText to RoomIdDialogListener, which reads and trims
                    // its text when clicked; Cancel goes to MainDialogListener variant 0.
                    builder.setPositiveButton("Confirm", new RoomIdDialogListener(editText, activity));
                    builder.setNegativeButton("Cancel", new MainDialogListener(activity, 0));
                    // show() returns at once, so the label and button changes below happen while
                    // the dialog is still open, before the user confirms or cancels.
                    builder.create().show();
                    View roomTextStatic = activity.roomTextStatic;
                    if (roomTextStatic == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("roomTextStatic");
                        throw null;
                    }
                    roomTextStatic.setVisibility(View.VISIBLE);
                    View devNumStatic = activity.devNumStatic;
                    if (devNumStatic == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("devNumStatic");
                        throw null;
                    }
                    devNumStatic.setVisibility(View.VISIBLE);
                    View joinButton = activity.btnJoin;
                    if (joinButton == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("btnJoin");
                        throw null;
                    }
                    joinButton.setEnabled(false);
                    View createButton = activity.btnCreate;
                    if (createButton != null) {
                        createButton.setEnabled(false);
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("btnCreate");
                        throw null;
                    }
                }
                case 1: {
                    MainActivity activity = this.activity;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    if (activity.socketManager == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("socketManager");
                        throw null;
                    }
                    io.socket.client.Socket socket = SocketManager.socket;
                    // Same connect-if-needed step as action 0, with the same requirement that
                    // activity.socketManager be initialized.
                    if (socket == null || !socket.connected()) {
                        SocketManager socketManager = activity.socketManager;
                        if (socketManager == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("socketManager");
                            throw null;
                        }
                        Context context = socketManager.context;
                        Intrinsics.checkNotNullParameter(context, "context");
                        Log.d("SocketManager.Companion", "connectSharedSocket called.");
                        SocketManager.connectSharedSocket(context, SocketManager.serverUrl, true, null, null);
                    }
                    // Build a random room id from the allowed characters
                    IntRange range = new IntRange(1, 4);
                    ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(range, 10));
                    Iterator iterator = range.iterator();
                    while (iterator.hasNext()) {
                        ((IntIterator) iterator).nextInt();
                        kotlin.random.Random random = kotlin.random.Random.Default;
                        Intrinsics.checkNotNullParameter(random, "random");
                        // The alphabet has 58 characters and nextInt(58) returns 0 to 57, so every
                        // character can be drawn. Four draws give 58^4 = 11,316,496 ids; for
                        // example, indices 0, 24, 48 and 57 give "Aa09".
                        arrayList.add(Character.valueOf("ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz0123456789".charAt(random.nextInt(58))));
                    }
                    // With an empty separator, prefix and postfix, and a limit of -1, the four
                    // characters are concatenated as is; the "..." truncation marker is never
                    // used.
                    activity.arrayToken = CollectionsKt.joinToString(arrayList, "", "", "", -1, "...", null);
                    // In the shown code only this branch sets roomCreated; a room id entered
                    // through action 0's dialog leaves it unchanged.
                    activity.roomCreated = true;
                    TextView roomText = activity.roomText;
                    if (roomText == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("roomText");
                        throw null;
                    }
                    roomText.setText(activity.arrayToken);
                    JSONObject json = new JSONObject();
                    String token = activity.arrayToken;
                    if (token == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("arrayToken");
                        throw null;
                    }
                    // For the example id this produces {"room":"Aa09"}.
                    json.put("room", token);
                    if (activity.socketManager == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("socketManager");
                        throw null;
                    }
                    // joinRoom is called on the class, so the instance check just above only
                    // requires the field to be set.
                    SocketManager.joinRoom(json);
                    View joinButton = activity.btnJoin;
                    if (joinButton == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("btnJoin");
                        throw null;
                    }
                    // Final state for a created room: join and create disabled; record, sync
                    // record and calibrate shown and enabled; stop shown but disabled; both static
                    // labels shown.
                    joinButton.setEnabled(false);
                    View createButton = activity.btnCreate;
                    if (createButton == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("btnCreate");
                        throw null;
                    }
                    createButton.setEnabled(false);
                    View recordButton = activity.btnRecord;
                    if (recordButton == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("btnRecord");
                        throw null;
                    }
                    recordButton.setVisibility(View.VISIBLE);
                    recordButton = activity.btnRecord;
                    if (recordButton == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("btnRecord");
                        throw null;
                    }
                    recordButton.setEnabled(true);
                    View stopButton = activity.btnStop;
                    if (stopButton == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("btnStop");
                        throw null;
                    }
                    stopButton.setVisibility(View.VISIBLE);
                    stopButton = activity.btnStop;
                    if (stopButton == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("btnStop");
                        throw null;
                    }
                    stopButton.setEnabled(false);
                    View syncRecordButton = activity.btnSyncRecord;
                    if (syncRecordButton == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("btnSyncRecord");
                        throw null;
                    }
                    syncRecordButton.setVisibility(View.VISIBLE);
                    syncRecordButton = activity.btnSyncRecord;
                    if (syncRecordButton == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("btnSyncRecord");
                        throw null;
                    }
                    syncRecordButton.setEnabled(true);
                    View calibrateButton = activity.btnCalibrate;
                    if (calibrateButton == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("btnCalibrate");
                        throw null;
                    }
                    calibrateButton.setVisibility(View.VISIBLE);
                    calibrateButton = activity.btnCalibrate;
                    if (calibrateButton == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("btnCalibrate");
                        throw null;
                    }
                    calibrateButton.setEnabled(true);
                    View roomTextStatic = activity.roomTextStatic;
                    if (roomTextStatic == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("roomTextStatic");
                        throw null;
                    }
                    roomTextStatic.setVisibility(View.VISIBLE);
                    View devNumStatic = activity.devNumStatic;
                    if (devNumStatic != null) {
                        devNumStatic.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("devNumStatic");
                        throw null;
                    }
                }
                case 2: {
                    MainActivity activity = this.activity;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    // Cases 2, 4 and 5 differ only in the MainAction variant. Each one is posted with
                    // runOnUiThread instead of being run directly.
                    activity.runOnUiThread(new MainAction(activity, 0));
                    return;
                }
                case 3: {
                    MainActivity activity = this.activity;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    JSONObject json = new JSONObject();
                    // The Stop command needs arrayToken and timedate to be set already. If either
                    // is null, this branch throws UninitializedPropertyAccessException.
                    json.put("command", "Stop");
                    // In the shown code, arrayToken is set by action 1 and by
                    // RoomIdDialogListener.
                    String token = activity.arrayToken;
                    if (token == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("arrayToken");
                        throw null;
                    }
                    json.put("room", token);
                    String timedate = activity.timedate;
                    if (timedate == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("timedate");
                        throw null;
                    }
                    json.put("timedate", timedate);
                    if (activity.socketManager == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("socketManager");
                        throw null;
                    }
                    io.socket.client.Socket socket = SocketManager.socket;
                    // String.valueOf gets an Object argument here, so a missing socket or a null
                    // id is sent as the four-letter text "null", not as JSON null.
                    json.put("master", String.valueOf(socket != null ? socket.id() : null));
                    // calibrating is copied from the activity as it is when the click happens.
                    json.put("calibrating", activity.calibrating);
                    if (activity.socketManager == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("socketManager");
                        throw null;
                    }
                    // sendCommand is static. The payload carries command, room, timedate, master
                    // and calibrating, for example {"command":"Stop","room":"Aa09",...}.
                    SocketManager.sendCommand(json);
                    return;
                }
                case 4: {
                    MainActivity activity = this.activity;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    activity.runOnUiThread(new MainAction(activity, 1));
                    return;
                }
                case 5: {
                    MainActivity activity = this.activity;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    activity.runOnUiThread(new MainAction(activity, 2));
                    return;
                }
                case 6: {
                    MainActivity activity = this.activity;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    // The popup is anchored to the clicked view, so a null view fails here before
                    // any menu is built.
                    Intrinsics.checkNotNull(view);
                    PopupMenu popupMenu = new PopupMenu(activity, view);
                    MenuInflater menuInflater = popupMenu.getMenuInflater();
                    Intrinsics.checkNotNullExpressionValue(menuInflater, "getMenuInflater(...)");
                    menuInflater.inflate(R.menu.options_menu, popupMenu.getMenu());
                    // Item clicks go to OptionsMenuListener, which handles the socket-address and
                    // view-downloads entries.
                    popupMenu.setOnMenuItemClickListener(new OptionsMenuListener(activity));
                    popupMenu.show();
                    return;
                }
                default: {
                    MainActivity activity = this.activity;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    // Reached for any code outside 0 to 6, for example 7.
                    activity.openDownloads();
                    return;
                }
            }
        } catch (Throwable t) {
            // rethrow never returns normally; the outer throw only ends this path, and the
            // original throwable reaches the caller of onClick.
            throw rethrow(t);
        }
    }

    // Rethrows checked exceptions (e.g. from JSONObject.put) without wrapping them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, and the cast is erased at run time,
        // so the checked exception needs no declaration here.
        throw (T) thrown;
    }
}
