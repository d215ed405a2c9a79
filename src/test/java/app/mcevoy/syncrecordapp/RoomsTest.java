/*
 * Exercises rooms against the stub server, using a second raw socket.io client as another device.
 * The first test creates a room, checks its id and the button states, and watches the device count
 * rise to 2 when the client joins and fall to 1 when it leaves. The second test drives the Join
 * dialog through an empty entry, a cancel and a padded id.
 */
package app.mcevoy.syncrecordapp;

import static app.mcevoy.syncrecordapp.StubServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import io.socket.client.Socket;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RoomsTest {
    @Test
    public void createMakesARoomThatASecondDeviceJoins() throws Exception {
        MainActivity activity = StubServer.start(StubServer.address(), "LOCAL");
        activity.btnCreate.performClick();
        String room = activity.roomText.getText().toString();
        // The id is four characters drawn from digits and from letters without I, O, l and o.
        assertTrue(room, room.matches("[A-HJ-NP-Za-km-np-z0-9]{4}"));
        for (View button : new View[] {activity.btnRecord, activity.btnSyncRecord, activity.btnCalibrate, activity.btnStop}) {
            assertEquals(View.VISIBLE, button.getVisibility());
            // The take buttons are enabled right after creating a room; Stop stays disabled until
            // a take starts.
            assertEquals(button != activity.btnStop, button.isEnabled());
        }
        assertFalse(activity.btnJoin.isEnabled());
        Socket other = StubServer.client();
        String[] otherCount = {null};
        other.on("devices", args -> otherCount[0] = String.valueOf(((JSONObject) args[0]).optInt("count")));
        other.emit("join_room", new JSONObject().put("room", room));
        // Both sides must see 2, which shows the count reaches every member of the room.
        await(() -> "2".equals(activity.devNum.getText().toString()) && "2".equals(otherCount[0]));
        other.close();
        await(() -> "1".equals(activity.devNum.getText().toString()));
    }

    @Test
    public void joinTakesTheTrimmedIdRefusesAnEmptyOneAndCancels() throws Exception {
        MainActivity activity = StubServer.start(StubServer.address(), "LOCAL");
        Socket other = StubServer.client();
        // The other client joins ab12 first, so the room exists when this device joins it.
        other.emit("join_room", new JSONObject().put("room", "ab12"));
        AlertDialog dialog = openJoinDialog(activity, "");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubServer.idle();
        assertEquals("Input cannot be empty!", ShadowToast.getTextOfLatestToast());
        // The refused entry leaves the room text empty.
        assertEquals("", activity.roomText.getText().toString());
        openJoinDialog(activity, "").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StubServer.idle();
        // Cancel goes through MainDialogListener, which enables Join and Create again.
        assertTrue(activity.btnJoin.isEnabled() && activity.btnCreate.isEnabled());
        // The spaces around the id are trimmed before joining, as the next check shows.
        openJoinDialog(activity, " ab12 ").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubServer.idle();
        assertEquals("ab12", activity.roomText.getText().toString());
        await(() -> "2".equals(activity.devNum.getText().toString()));
        other.close();
    }

    private static AlertDialog openJoinDialog(MainActivity activity, String input) {
        activity.btnJoin.performClick();
        // Opening the dialog disables Join and Create until the dialog is answered.
        assertFalse(activity.btnJoin.isEnabled() || activity.btnCreate.isEnabled());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editText_dialog_input)).setText(input);
        return dialog;
    }
}
