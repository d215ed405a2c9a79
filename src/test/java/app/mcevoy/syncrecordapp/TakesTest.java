/*
 * Tests the three recording buttons end to end against the local node server. Before each test, a
 * fake microphone is installed and a room is built from the app and a plain socket.io client
 * acting as a second device. take presses a button, waits for the other buttons to lock, records
 * for about 300 ms and stops. It then waits for the toast and for the second device to see the
 * zip's name, and opens that zip from the server's data directory for the tests to inspect.
 */
package app.mcevoy.syncrecordapp;

import static app.mcevoy.syncrecordapp.StubServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.ui.SocketManager;

import io.socket.client.Socket;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TakesTest {
    /**
     * The app under test, rebuilt for each test.
     */
    MainActivity activity;
    Socket other;
    /**
     * A copy-on-write list, because socket callbacks add to it off the test thread while await
     * reads it.
     */
    final List<Object> otherEvents = new CopyOnWriteArrayList<>();

    @Before
    public void createRoomWithTwoDevices() throws Exception {
        // The microphone gives the sample 0x1234 over and over, 10 ms a read
        ShadowAudioRecord.setSourceProvider(audioRecord -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // Writes each 16-bit sample low byte first, so a little-endian read gives 0x1234.
                for (int i = offsetInBytes; i < offsetInBytes + sizeInBytes; i += 2) {
                    audioData[i] = 0x34;
                    audioData[i + 1] = 0x12;
                }
                try {
                    // Paces reads like a real device, so the 300 ms take yields audio instead of
                    // racing ahead.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // Keeps the interrupt flag set for the recording thread after the early wake.
                    Thread.currentThread().interrupt();
                }
                return sizeInBytes;
            }
        });
        activity = StubServer.start(StubServer.address(), "LOCAL");
        activity.btnCreate.performClick();
        other = StubServer.client();
        // Payloads are kept whole, and later checks match file names or commands in their string
        // form.
        other.on("command", args -> otherEvents.add(args[0])).on("download_ready", args -> otherEvents.add(args[0]));
        other.emit("join_room", new JSONObject().put("room", activity.arrayToken));
        // A count of 2 means the room holds both devices, so commands sent from now on reach each
        // side.
        await(() -> "2".equals(activity.devNum.getText().toString()) && SocketManager.socket.connected() && other.connected());
    }

    @After
    public void closeSecondDevice() {
        other.close();
    }

    /** Starts a take with button, stops it, and returns the zip that the server made of it. */
    private ZipFile take(View button, String prefix) throws Exception {
        button.performClick();
        assertTrue(activity.btnStop.isEnabled());
        await(() -> !activity.btnRecord.isEnabled() && !activity.btnSyncRecord.isEnabled() && !activity.btnCalibrate.isEnabled());
        // Gives the fake microphone time to fill the data chunk, which must not be empty.
        Thread.sleep(300);
        activity.btnStop.performClick();
        await(() -> ShadowToast.showedToast("New Download Ready."));
        assertTrue(activity.btnRecord.isEnabled() && activity.btnSyncRecord.isEnabled() && activity.btnCalibrate.isEnabled());
        assertFalse(activity.btnStop.isEnabled());
        String name = prefix + activity.arrayToken + "_" + activity.timedate + ".zip";
        // The zip is opened only after the second device has been told its name.
        await(() -> otherEvents.toString().contains(name));
        return new ZipFile(new File(StubServer.DATA, name));
    }

    @Test
    public void syncRecordThenStopUploadsAWavOfTheMicrophone() throws Exception {
        ZipFile zip = take(activity.btnSyncRecord, "");
        ZipEntry entry = zip.entries().nextElement();
        assertEquals(SocketManager.socket.id() + ".wav", entry.getName());
        ByteBuffer wav = ByteBuffer.wrap(zip.getInputStream(entry).readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav.array(), 0, 4));
        // Offset 22 holds the channel count (1 is mono), 24 the sample rate, 34 the bits per
        // sample and 40 the data chunk size.
        assertEquals(1, wav.getShort(22));
        assertEquals(44100, wav.getInt(24));
        assertEquals(16, wav.getShort(34));
        int dataLength = wav.getInt(40);
        // The data must fill the whole file after the 44-byte header.
        assertTrue(dataLength > 0 && dataLength == wav.capacity() - 44);
        short[] samples = new short[dataLength / 2];
        ((ByteBuffer) wav.position(44)).asShortBuffer().get(samples);
        for (short sample : samples) {
            assertEquals(0x1234, sample);
        }
        assertTrue(otherEvents.toString().contains("SyncRecord"));
    }

    @Test
    public void calibrateMakesACalibrationZip() throws Exception {
        // A calibration take zips just one file, and the app stays in calibration mode afterwards.
        assertEquals(1, take(activity.btnCalibrate, "calibration_").size());
        assertTrue(activity.calibrating);
    }

    @Test
    public void recordRecordsOnlyOnTheMaster() throws Exception {
        // Another device's Record reaches this one before its own, and must not start it
        other.emit("command", new JSONObject().put("command", "Record").put("room", activity.arrayToken)
                .put("timedate", "other").put("master", other.id()).put("calibrating", false));
        // Waiting for the relayed command makes sure the app received the other device's Record
        // before pressing its own.
        await(() -> otherEvents.toString().contains("\"timedate\":\"other\""));
        assertEquals(1, take(activity.btnRecord, "").size());
        // No other.wav means the other device's Record did not start recording here.
        assertFalse(new File(activity.getFilesDir(), "other.wav").exists());
    }
}
