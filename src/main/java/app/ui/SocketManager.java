package app.ui;

import android.content.Context;

import io.socket.client.Socket;

import org.json.JSONObject;

/** Holds the one socket that all screens share, and the server it connects to. */
public final class SocketManager {
    public static Socket socket;
    public static String serverUrl = "http://localhost:3000";
    public final Context context;

    public SocketManager(Context context) {
        this.context = context;
    }

    public static void joinRoom(JSONObject json) {
        socket.emit("join_room", json);
    }

    public static void sendCommand(JSONObject json) {
        socket.emit("command", json);
    }
}
