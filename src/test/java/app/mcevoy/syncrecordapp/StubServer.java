package app.mcevoy.syncrecordapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Runs node stubs/server.js on loopback for the tests, and starts the app pointed at it. */
final class StubServer {
    static final File DATA = new File("target/server-data").getAbsoluteFile();
    static int port;

    static synchronized String address() throws Exception {
        if (port == 0) {
            ProcessBuilder builder = new ProcessBuilder("node", "stubs/server.js").redirectErrorStream(true);
            builder.environment().put("PORT", "0");
            builder.environment().put("DATA_DIR", DATA.getPath());
            Process process = builder.start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            port = Integer.parseInt(new BufferedReader(new InputStreamReader(process.getInputStream())).readLine().replace("listening on ", ""));
        }
        return "127.0.0.1:" + port;
    }

    /** Starts MainActivity with these saved settings, as a user left them. */
    static MainActivity start(String address, String serverType) {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
                .putString("server_address", address).putString("server_type", serverType).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A second device: a plain socket.io client on the stand-in server. */
    static Socket client() throws Exception {
        IO.Options options = new IO.Options();
        options.forceNew = true;
        return IO.socket(URI.create("http://" + address()), options).connect();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until condition holds, for at most ten seconds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            idle();
        }
    }
}
