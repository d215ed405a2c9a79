/*
 * Builds the room screen: it binds the views, gives each button a click listener keyed by its
 * position, creates the socket helper, asks for microphone permission and loads the saved server
 * settings. It then picks the raw unprocessed audio source when the device reports support for it,
 * and otherwise falls back to the plain microphone and shows a notice. The public fields are
 * shared state that the app.ui listeners, runnables and WavRecorder read and write, so this
 * activity is the hub between the UI and the socket.
 */
package app.mcevoy.syncrecordapp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.ui.MainClickListener;
import app.ui.MainUiRunnable;
import app.ui.ServerType;
import app.ui.SocketManager;

/** The one room screen: join or create a room, run takes in it, and reach settings and downloads. */
public final class MainActivity extends Activity {
    public SocketManager socketManager;
    public TextView roomTextStatic, devNumStatic, roomText, devNum, debugText;
    public Button btnJoin, btnCreate, btnRecord, btnStop, btnSyncRecord, btnCalibrate;
    /**
     * arrayToken is the room id sent as "room" with each command; timedate names the current take,
     * both in the recorded file name and in the upload.
     */
    public String arrayToken, timedate, serverAddress;
    public ServerType serverType;
    /**
     * calibrating is set by each MainAction run and is true only for a Calibrate take.
     */
    public boolean roomCreated, calibrating;
    /**
     * Audio source passed to each WavRecorder; it is chosen once in onCreate.
     */
    public int audioSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        roomTextStatic = findViewById(R.id.roomTextStatic);
        devNumStatic = findViewById(R.id.devNumStatic);
        roomText = findViewById(R.id.roomText);
        devNum = findViewById(R.id.devNum);
        debugText = findViewById(R.id.debugText);
        btnJoin = findViewById(R.id.btnJoin);
        btnCreate = findViewById(R.id.btnCreate);
        btnRecord = findViewById(R.id.btnRecord);
        btnStop = findViewById(R.id.btnStop);
        btnSyncRecord = findViewById(R.id.btnSyncRecord);
        btnCalibrate = findViewById(R.id.btnCalibrate);
        // The array order fixes each button's action number: Join 0, Create 1, Record 2, Stop 3,
        // SyncRecord 4, Calibrate 5, options 6, downloads 7. Reordering the array changes what
        // each button does.
        View[] buttons = {btnJoin, btnCreate, btnRecord, btnStop, btnSyncRecord, btnCalibrate, findViewById(R.id.btnOptions), findViewById(R.id.btnDownloads)};
        for (int action = 0; action < buttons.length; action++) {
            buttons[action].setOnClickListener(new MainClickListener(this, action));
        }
        socketManager = new SocketManager(this);
        requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, 1);
        SharedPreferences preferences = getSharedPreferences("settings", MODE_PRIVATE);
        // The defaults apply on first run. A stored type that is not a ServerType name makes
        // valueOf throw. applySettings writes the values back, so the defaults are saved on the
        // first start.
        applySettings(preferences.getString("server_address", "localhost:3000"), ServerType.valueOf(preferences.getString("server_type", "LOCAL")));
        runOnUiThread(new MainUiRunnable(this, 5));
        AudioManager audioManager = getSystemService(AudioManager.class);
        // getProperty may return null; comparing from the literal treats null like any other value
        // that is not "true".
        boolean unprocessed = "true".equals(audioManager.getProperty(AudioManager.PROPERTY_SUPPORT_AUDIO_SOURCE_UNPROCESSED));
        audioSource = unprocessed ? MediaRecorder.AudioSource.UNPROCESSED : MediaRecorder.AudioSource.MIC;
        if (!unprocessed) {
            runOnUiThread(new MainUiRunnable(this, 1));
        }
    }

    /** Sets and saves the server settings; the next join or create connects to the new server. */
    public void applySettings(String address, ServerType type) {
        serverAddress = address;
        serverType = type;
        // The new values are visible at once to a fresh activity, as SettingsTest checks by
        // building a second MainActivity.
        getSharedPreferences("settings", MODE_PRIVATE).edit().putString("server_address", address).putString("server_type", type.name()).apply();
        SocketManager.serverUrl = type.scheme + "://" + address;
        // Closing drops the connection to the old server; the static field keeps the closed socket
        // until the next connect replaces it.
        if (SocketManager.socket != null) {
            SocketManager.socket.close();
        }
        runOnUiThread(new MainUiRunnable(this, 0));
    }

    public void openDownloads() {
        startActivity(new Intent(this, DownloadsActivity.class));
    }
}
