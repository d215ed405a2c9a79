/*
 * Starts MainActivity under Robolectric with no saved settings, then checks what setup leaves
 * behind: the settings toast, the server URL, button visibility, the debug text and the permission
 * request.
 */
package app.mcevoy.syncrecordapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import app.ui.SocketManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startLoadsDefaultSettingsAndShowsJoinAndCreate() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Loaded settings: Address=localhost:3000, Type=LOCAL", ShadowToast.getTextOfLatestToast());
        // The LOCAL type's "http" scheme joined to the default address gives this URL, read from a
        // static field of SocketManager.
        assertEquals("http://localhost:3000", SocketManager.serverUrl);
        assertEquals(View.VISIBLE, activity.btnJoin.getVisibility());
        assertEquals(View.VISIBLE, activity.btnCreate.getVisibility());
        assertEquals(View.GONE, activity.btnRecord.getVisibility());
        // Only the start of the text is checked, so anything after this notice may vary.
        assertTrue(activity.debugText.getText().toString().startsWith("Unprocessed audio access is not supported"));
        // The latest request must ask for exactly one permission, RECORD_AUDIO.
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
