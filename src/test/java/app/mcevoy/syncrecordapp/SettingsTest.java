/*
 * Covers the options menu and the settings dialog. The first test opens downloads from the menu
 * and creates a room to get a live socket. It then checks that an empty address is refused while a
 * valid remote one is saved, that the URL switches to https, that the old socket closes, and that
 * the settings survive a restart. The second test runs a TLS server with a fresh self-signed
 * certificate and checks that connecting to it as REMOTE shows the SSL error on the debug line.
 */
package app.mcevoy.syncrecordapp;

import static app.mcevoy.syncrecordapp.StubServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RadioGroup;

import app.ui.SocketManager;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void optionsMenuOpensDownloadsAndSettingsThatSaveOrRefuseAnEmptyAddress() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        chooseOption(activity, R.id.action_view_downloads);
        assertEquals(DownloadsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.btnCreate.performClick();
        // Kept so the test can check that saving new settings closes the socket that Create
        // opened.
        io.socket.client.Socket oldSocket = SocketManager.socket;
        saveSettings(activity, "", R.id.radio_remote);
        assertEquals("Local IP cannot be empty!", ShadowToast.getTextOfLatestToast());
        // The refused save leaves the stored address unchanged, even though REMOTE was checked.
        assertEquals("localhost:3000", activity.serverAddress);
        saveSettings(activity, "127.0.0.1:4000", R.id.radio_remote);
        assertEquals("Loaded settings: Address=127.0.0.1:4000, Type=REMOTE", ShadowToast.getTextOfLatestToast());
        assertEquals("https://127.0.0.1:4000", SocketManager.serverUrl);
        // applySettings closed the old socket, so it is no longer active.
        assertFalse(oldSocket.isActive());
        // A second activity reads the saved preferences, so the same settings are loaded and
        // toasted again.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("Loaded settings: Address=127.0.0.1:4000, Type=REMOTE", ShadowToast.getTextOfLatestToast());
    }

    private static void chooseOption(MainActivity activity, int itemId) {
        activity.findViewById(R.id.btnOptions).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup is not clicked through the UI; its listener is called directly with the menu
        // item.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        StubServer.idle();
    }

    private static void saveSettings(MainActivity activity, String address, int serverType) {
        chooseOption(activity, R.id.action_socket_address);
        // The dialog fragment is found by the tag it was shown under.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("SettingsDialog")).getDialog();
        EditText addressInput = dialog.findViewById(R.id.editText_address);
        // The dialog must open prefilled with the current address.
        assertEquals(activity.serverAddress, addressInput.getText().toString());
        addressInput.setText(address);
        dialog.<RadioGroup>findViewById(R.id.radio_server_type).check(serverType);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubServer.idle();
    }

    @Test
    public void untrustedCertificateShowsTheSslError() throws Exception {
        File keyStoreFile = new File("target/tmp/self-signed.p12");
        // keytool refuses to add an alias that already exists in the store, so any store left by
        // an earlier run is removed first.
        keyStoreFile.delete();
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA", "-alias", "server",
                "-dname", "CN=127.0.0.1", "-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(), "-storepass", "changeit")
                .inheritIO().start().waitFor();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new FileInputStream(keyStoreFile), "changeit".toCharArray());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        // Port 0 lets the system choose a free port.
        SSLServerSocket server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0);
        Thread serverThread = new Thread(() -> {
            // Each connection gets a handshake attempt. Once the server socket is closed, accept
            // throws, the catch swallows the exception and the loop ends.
            while (!server.isClosed()) {
                try (SSLSocket socket = (SSLSocket) server.accept()) {
                    socket.startHandshake();
                } catch (Exception e) {
                    // The client refuses the certificate
                }
            }
        });
        serverThread.start();
        // REMOTE makes the URL https, so the socket performs a TLS handshake against the
        // self-signed certificate.
        MainActivity activity = StubServer.start("127.0.0.1:" + server.getLocalPort(), "REMOTE");
        activity.btnCreate.performClick();
        // The rejected certificate reaches the connect-error handler as an SSLException in the
        // cause chain, and that handler shows this message.
        await(() -> activity.debugText.getText().toString().startsWith("SSL Error: Certificate Fingerprint Mismatch."));
        // Closing the server ends the accept loop on the server thread.
        server.close();
    }
}
