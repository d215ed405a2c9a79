package e2;

import android.content.Context;
import android.util.Log;

import app.mcevoy.syncrecordapp.MainActivity;
import app.ui.MainUiRunnable;
import app.ui.SocketManager;
import app.ui.WavRecorder;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.Closeable;
import java.net.URI;

import javax.net.ssl.SSLException;

import kotlin.ResultKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

import org.json.JSONObject;

/** Static helpers that the app's classes call: Kotlin's runtime checks, coroutine launch and the shared socket. */
public final class q_2 {
    public static void A(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static void A1(String name) {
        Intrinsics.throwUninitializedPropertyAccessException(name);
    }

    public static void z(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void x(Object value) {
        Intrinsics.checkNotNull(value);
    }

    public static void z1(Object result) {
        ResultKt.throwOnFailure(result);
    }

    public static void G(Closeable closeable, Throwable cause) {
        CloseableKt.closeFinally(closeable, cause);
    }

    public static Job B0(CoroutineScope scope, CoroutineContext context, Function2 block, int mask) {
        return BuildersKt.launch(scope, context, CoroutineStart.DEFAULT, block);
    }

    /** connectSharedSocket: opens SocketManager.socket to url with the app's event handlers. */
    public static void q0(Context context, String url, boolean forceNew, Emitter.Listener connectListener, Emitter.Listener errorListener) {
        MainActivity activity = (MainActivity) context;
        IO.Options options = new IO.Options();
        options.forceNew = forceNew;
        Socket socket = IO.socket(URI.create(url), options);
        socket.on(Socket.EVENT_CONNECT_ERROR, args -> {
            for (Object cause = args.length > 0 ? args[0] : null; cause instanceof Throwable; cause = ((Throwable) cause).getCause()) {
                if (cause instanceof SSLException) {
                    Log.e("SocketManager.Companion", "SSL error connecting to " + url, (Throwable) cause);
                    activity.runOnUiThread(new MainUiRunnable(activity, 3));
                    return;
                }
            }
        });
        socket.on("devices", args -> activity.runOnUiThread(() -> activity.devNum.setText(String.valueOf(((JSONObject) args[0]).optInt("count")))));
        socket.on("command", args -> WavRecorder.onCommand(activity, (JSONObject) args[0]));
        socket.on("download_ready", args -> activity.runOnUiThread(new MainUiRunnable(activity, 6)));
        if (connectListener != null) {
            socket.on(Socket.EVENT_CONNECT, connectListener);
        }
        if (errorListener != null) {
            socket.on(Socket.EVENT_CONNECT_ERROR, errorListener);
        }
        SocketManager.socket = socket;
        socket.connect();
    }
}
