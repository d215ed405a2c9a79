/*
 * Keeps the one socket.io socket and the server base URL in static fields, so every screen and
 * helper reaches the same connection. connectSharedSocket builds a socket, wires the app's events
 * to MainActivity and WavRecorder, stores the socket and connects. joinRoom and sendCommand emit
 * on whatever socket is stored, so they need a connect first.
 */
package app.ui;

import android.content.Context;
import android.util.Log;

import app.mcevoy.syncrecordapp.MainActivity;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URI;

import javax.net.ssl.SSLException;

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

    /** Opens SocketManager.socket to url with the app's event handlers. */
    public static void connectSharedSocket(Context context, String url, boolean forceNew, Emitter.Listener connectListener, Emitter.Listener errorListener) {
        MainActivity activity = (MainActivity) context;
        IO.Options options = new IO.Options();
        // forceNew makes socket.io open a new connection instead of reusing a cached manager for
        // the same URL.
        options.forceNew = forceNew;
        Socket socket = IO.socket(URI.create(url), options);
        socket.on(Socket.EVENT_CONNECT_ERROR, args -> {
            // Walks the cause chain of the first argument. The first SSLException found at any
            // depth is logged and posts runnable 3, which the tests expect to show the SSL error.
            // A non-Throwable argument ends the loop at once, and errorListener, when given, is
            // registered separately and sees every error.
            for (Object cause = args.length > 0 ? args[0] : null; cause instanceof Throwable; cause = ((Throwable) cause).getCause()) {
                if (cause instanceof SSLException) {
                    Log.e("SocketManager.Companion", "SSL error connecting to " + url, (Throwable) cause);
                    activity.runOnUiThread(new MainUiRunnable(activity, 3));
                    return;
                }
            }
        });
        // The count arrives as a JSON object; when the count key is missing, 0 is shown.
        socket.on("devices", args -> activity.runOnUiThread(() -> activity.devNum.setText(String.valueOf(((JSONObject) args[0]).optInt("count")))));
        // Take commands go straight to WavRecorder on the socket's event thread, not the UI
        // thread.
        socket.on("command", args -> WavRecorder.onCommand(activity, (JSONObject) args[0]));
        socket.on("download_ready", args -> activity.runOnUiThread(new MainUiRunnable(activity, 6)));
        if (connectListener != null) {
            socket.on(Socket.EVENT_CONNECT, connectListener);
        }
        if (errorListener != null) {
            socket.on(Socket.EVENT_CONNECT_ERROR, errorListener);
        }
        // The socket is stored before connect, so connect handlers already find the new socket in
        // the static field.
        SocketManager.socket = socket;
        socket.connect();
    }
}
