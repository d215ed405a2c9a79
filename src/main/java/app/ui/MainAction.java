/*
 * Builds a take command for the current room and sends it over the shared socket. The take is
 * stamped with a time string to the second, which later names the recorded file and the upload.
 * Sending needs a connected socket and a room id already set on the activity, and Stop is enabled
 * once the command is sent.
 */
package app.ui;

import app.mcevoy.syncrecordapp.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/** Starts a take in the room, chosen by action: 0 Record (this device only), 1 SyncRecord, 2 Calibrate. */
public final class MainAction implements Runnable {
    public final int action;
    public final MainActivity activity;

    public MainAction(MainActivity mainActivity, int action) {
        this.action = action;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        // Locale.US keeps the digits ASCII on any device locale, so file names and query values
        // stay plain.
        activity.timedate = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        activity.calibrating = this.action == 2;
        JSONObject json = new JSONObject();
        try {
            // The action indexes the names directly, so 1 sends SyncRecord. A value outside 0 to 2
            // throws out of run, because only JSONException is caught.
            json.put("command", new String[] {"Record", "SyncRecord", "Calibrate"}[this.action]);
            json.put("room", activity.arrayToken);
            json.put("timedate", activity.timedate);
            // master carries the sender's socket id; WavRecorder starts a plain Record only on the
            // device whose id matches it.
            json.put("master", String.valueOf(SocketManager.socket.id()));
            json.put("calibrating", activity.calibrating);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        SocketManager.sendCommand(json);
        activity.btnStop.setEnabled(true);
    }
}
