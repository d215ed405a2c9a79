/*
 * Drives the downloads screen end to end against the stub server. Two zips with the same random
 * bytes are listed; one downloads and its saved bytes match, while the other is deleted before its
 * tap and gives a 404 toast. Finally, an unreachable server URL gives a network-error toast.
 */
package app.mcevoy.syncrecordapp;

import static app.mcevoy.syncrecordapp.StubServer.await;
import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import app.ui.SocketManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    @Test
    public void downloadsListsTheZipsAndSavesOneOrReportsWhyNot() throws Exception {
        MainActivity main = StubServer.start(StubServer.address(), "LOCAL");
        byte[] zip = new byte[100000];
        new Random().nextBytes(zip);
        StubServer.DATA.mkdirs();
        // Both files exist when the screen fetches its list, so both names appear in it.
        Files.write(new File(StubServer.DATA, "hand.zip").toPath(), zip);
        Files.write(new File(StubServer.DATA, "gone.zip").toPath(), zip);
        main.findViewById(R.id.btnDownloads).performClick();
        DownloadsActivity activity = Robolectric.buildActivity(DownloadsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        await(() -> activity.getListAdapter() != null);

        tap(activity, "hand.zip");
        await(() -> "File downloaded: hand.zip".equals(ShadowToast.getTextOfLatestToast()));
        // The saved location is read from the first log line under the activity's tag, with its
        // prefix stripped to leave a content URI.
        String savedTo = ShadowLog.getLogsForTag(DownloadsActivity.TAG).get(0).msg.replace("File downloaded to: ", "");
        try (InputStream saved = activity.getContentResolver().openInputStream(Uri.parse(savedTo))) {
            assertArrayEquals(zip, saved.readAllBytes());
        }

        // The file is deleted after the list was loaded, so the name is still shown but the server
        // no longer has the file.
        new File(StubServer.DATA, "gone.zip").delete();
        tap(activity, "gone.zip");
        await(() -> "Download failed: 404 - Not Found".equals(ShadowToast.getTextOfLatestToast()));

        // Nothing listens on port 1 of the loopback address, so the next request fails before any
        // response arrives.
        SocketManager.serverUrl = "http://127.0.0.1:1";
        tap(activity, "hand.zip");
        await(() -> ShadowToast.getTextOfLatestToast().startsWith("Network error: "));
    }

    private static void tap(DownloadsActivity activity, String name) {
        // Clicks every list position whose text equals name; a name that is not in the list clicks
        // nothing.
        for (int position = 0; position < activity.getListAdapter().getCount(); position++) {
            if (name.equals(activity.getListAdapter().getItem(position))) {
                shadowOf(activity.getListView()).performItemClick(position);
            }
        }
    }
}
