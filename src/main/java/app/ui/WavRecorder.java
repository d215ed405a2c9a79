/*
 * Captures 16-bit mono PCM at 44100 Hz into a file on a dedicated thread. A blank 44-byte header
 * is written first, and the real WAV header replaces it once recording stops and the data length
 * is known. onCommand turns server commands into these steps: a start command creates a recorder,
 * stores it in the static current slot and begins reading. Stop takes that recorder out of the
 * slot, stops it, writes the header and posts the file with the take's room and time stamp. The
 * activity supplies the audio source and file directory, and it receives UI updates as numbered
 * runnables.
 */
package app.ui;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.util.Log;

import app.mcevoy.syncrecordapp.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Records the microphone into a WAV file (44100 Hz, mono, 16-bit PCM) while a take runs, and
 * handles the commands the server relays to the room: a start records, Stop stops and uploads.
 */
public final class WavRecorder implements Runnable {
    public static final int SAMPLE_RATE = 44100;
    /**
     * The recorder of the take in progress, or null; it is shared between the command that starts
     * a take and the Stop that ends it.
     */
    public static WavRecorder current;
    public final AudioRecord audioRecord;
    public final File file;
    public final Thread thread = new Thread(this);
    /**
     * volatile, so the loop on the recording thread sees the write made by stop().
     */
    public volatile boolean recording = true;

    public WavRecorder(int audioSource, File file) {
        this.file = file;
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize returns a negative error code for an unsupported format; max keeps the
        // buffer at 8192 bytes or more either way.
        this.audioRecord = new AudioRecord(audioSource, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, 8192));
    }

    /** SyncRecord and Calibrate record on every device in the room, Record only on its master. */
    public static void onCommand(MainActivity activity, JSONObject json) {
        try {
            String command = json.getString("command");
            if (command.equals("Stop")) {
                // UI runnables 7 to 10 are posted before the recorder stops, so the screen updates
                // even if stopping or uploading fails.
                for (int action = 7; action <= 10; action++) {
                    activity.runOnUiThread(new MainUiRunnable(activity, action));
                }
                WavRecorder recorder = current;
                // The slot is cleared first, so a start that arrives after this point gets a fresh
                // recorder.
                current = null;
                if (recorder != null) {
                    recorder.stop();
                    upload(recorder.file, json);
                }
            } else if (!command.equals("Record") || json.getString("master").equals(SocketManager.socket.id())) {
                // The file sits in app-private storage under the take's timedate; a second start
                // with the same timedate truncates and overwrites it.
                current = new WavRecorder(activity.audioSource, new File(activity.getFilesDir(), json.getString("timedate") + ".wav"));
                current.audioRecord.startRecording();
                current.thread.start();
                for (int action = 11; action <= 13; action++) {
                    activity.runOnUiThread(new MainUiRunnable(activity, action));
                }
            }
        } catch (Exception e) {
            // Any failure, from a missing JSON key to audio or network errors, is only logged, so
            // the socket handler keeps running.
            Log.e("WavRecorder", "Command failed: " + json, e);
        }
    }

    @Override
    public final void run() {
        try (FileOutputStream out = new FileOutputStream(this.file)) {
            // Room for the header, which stop() writes once the data length is known
            out.write(new byte[44]);
            byte[] buffer = new byte[4096];
            while (this.recording) {
                // read blocks until audio arrives. Once stop() has stopped the recorder, read
                // returns and the loop exits on the cleared flag.
                int read = this.audioRecord.read(buffer, 0, buffer.length);
                if (read > 0) {
                    out.write(buffer, 0, read);
                }
            }
        } catch (IOException e) {
            Log.e("WavRecorder", "Recording failed", e);
        }
    }

    /**
     * The order matters. Clearing the flag and stopping the recorder end the loop, join waits
     * until the last bytes are written and the stream is closed, and only then is the recorder
     * released and the header written over the 44 reserved bytes.
     */
    public final void stop() throws Exception {
        this.recording = false;
        this.audioRecord.stop();
        this.thread.join();
        this.audioRecord.release();
        // For example, one second of audio is 44100 samples of 2 bytes each, so the file is 88244
        // bytes and dataLength is 88200.
        int dataLength = (int) this.file.length() - 44;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8 bytes: 36 + 88200 = 88236 for that
        // one-second take.
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataLength).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        // fmt chunk: size 16, format 1 (PCM), 1 channel, 44100 Hz, byte rate 44100 × 2 = 88200,
        // block align 2, 16 bits per sample.
        header.putInt(16).putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
        header.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataLength);
        // "rw" mode writes at offset 0 without truncating, so the audio after the header stays in
        // place.
        try (RandomAccessFile raf = new RandomAccessFile(this.file, "rw")) {
            raf.write(header.array());
        }
    }

    public static void upload(File file, JSONObject json) throws Exception {
        // The query values come from the Stop command plus this device's socket id; calibrating
        // defaults to false when the command lacks it.
        HttpUrl url = HttpUrl.get(SocketManager.serverUrl + "/upload").newBuilder()
                .addQueryParameter("room", json.getString("room"))
                .addQueryParameter("timedate", json.getString("timedate"))
                .addQueryParameter("device", SocketManager.socket.id())
                .addQueryParameter("calibrating", String.valueOf(json.optBoolean("calibrating")))
                .build();
        Request request = new Request.Builder().url(url).post(RequestBody.create(file, MediaType.get("audio/wav"))).build();
        // execute blocks until the server answers, and the response is closed right away.
        new OkHttpClient().newCall(request).execute().close();
    }
}
