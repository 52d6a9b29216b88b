/*
 * Fetches the greeting list of the user from the API into the shared myGreetings and runs the
 * local recording and playback of a new greeting. Recording opens the microphone at 8000 Hz and
 * writes a 44-byte placeholder, then raw samples from a worker thread. stopRecord joins that
 * thread before writing the real WAV header over the placeholder. setupRecorder must run first to
 * set the file path, and release ends both recording and playback.
 */
package com.lanralin.snapmobileandroid.models;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.fragments.drawer.GreetingsFragment;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;
import com.lanralin.snapmobileandroid.utilities.helpers.WavFormatHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;
import org.linphone.LinphoneActivity;

/**
 * A voicemail greeting of the user (object=audio, type=greeting): its index, name (the script) and
 * length in whole seconds, and whether it is the active one. A new greeting is recorded here as a
 * 16-bit mono WAV at the WavFormatHelper path; its length then reads "MM:SS".
 */
public class Greeting {
    private static final String TAG = "Greeting";
    private static final int SAMPLE_RATE = 8000;
    /**
     * Replaced as a whole after each read, sorted by index.
     */
    public static final ArrayList<Greeting> myGreetings = new ArrayList<>();
    /**
     * The highest index seen in the last successful read, 0 when there is none.
     */
    public static int maxGreetingIndex = 0;
    private static Greeting instance;

    private final String name;
    private final int index;
    private String length = "0";
    private String remotePath = "";
    private boolean defaultGreeting;

    private String filePath;
    private AudioRecord recorder;
    private Thread recordThread;
    /**
     * volatile, so the recording thread sees stopRecord clear it.
     */
    private volatile boolean recording;
    /**
     * Written by the recording thread and read in stopRecord only after the join.
     */
    private long recordedBytes;
    private MediaPlayer player;

    public Greeting(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public static synchronized Greeting getInstance() {
        if (instance == null) instance = new Greeting("", 0);
        return instance;
    }

    public String getName() { return name; }
    public int getIndex() { return index; }
    public String getLength() { return length; }
    public String getRemotePath() { return remotePath; }
    public boolean isDefaultGreeting() { return defaultGreeting; }
    public void setDefaultGreeting(boolean defaultGreeting) { this.defaultGreeting = defaultGreeting; }

    /** Reads the greetings into myGreetings and shows them in the greetings sheet. */
    public void getGreetingVolley() {
        Context context = LinphoneActivity.instance;
        if (context == null) return;
        HashMap<String, String> params = new HashMap<>();
        params.put("object", "audio");
        params.put("action", "read");
        params.put("type", "greeting");
        params.put("owner", User.getExtension());
        params.put("owner_domain", User.getDomain());
        params.put("format", "json");
        // Owner and domain come from the logged-in user, and the network-response callback does
        // nothing.
        VolleyUtility.postRequest(context, User.user.getApiHostName(), params, (response, code, extra) -> {
            ArrayList<Greeting> greetings = new ArrayList<>();
            int max = 0;
            try {
                // An object keyed by index; an empty list comes back as [].
                if (response.trim().startsWith("{")) {
                    JSONObject all = new JSONObject(response);
                    for (Iterator<String> keys = all.keys(); keys.hasNext(); ) {
                        JSONObject o = all.getJSONObject(keys.next());
                        // The index arrives as text. A non-numeric value throws and ends the
                        // parse, but the greetings read so far are still kept.
                        Greeting g = new Greeting(o.optString("script"), Integer.parseInt(o.optString("index", "0")));
                        g.length = o.optString("length", "0");
                        g.remotePath = o.optString("remotepath");
                        // The active greeting is the one whose index equals
                        // ApiManager.voicemailGreeting.
                        g.defaultGreeting = g.index == ApiManager.voicemailGreeting;
                        max = Math.max(max, g.index);
                        greetings.add(g);
                    }
                }
            } catch (Exception e) {
                Log.error(TAG, "Cannot read greetings: " + e.getMessage());
            }
            // Keys can arrive in any order, so the list is sorted by index before it replaces
            // myGreetings.
            greetings.sort((a, b) -> Integer.compare(a.index, b.index));
            myGreetings.clear();
            myGreetings.addAll(greetings);
            maxGreetingIndex = max;
            if (GreetingsFragment.instance != null) GreetingsFragment.instance.refreshState(TabFragment.State.DATA);
        }, (error, code, extra) -> {
            // A failure still moves the sheet to the data state, leaving the previous list on
            // show.
            if (GreetingsFragment.instance != null) GreetingsFragment.instance.refreshState(TabFragment.State.DATA);
        }, (networkResponse, code, extra) -> {
        });
    }

    public void setupRecorder(Context context) {
        filePath = new WavFormatHelper(context).getFilePath();
    }

    /** Starts recording from the microphone; needs the RECORD_AUDIO permission. */
    public void startRecord() throws IOException {
        resetRecording();
        // The buffer is never smaller than 4096 bytes, even when the device minimum is lower.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 4096);
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            recorder.release();
            recorder = null;
            throw new IOException("The microphone cannot be opened");
        }
        FileOutputStream out = new FileOutputStream(filePath);
        // Reserves room for the header; stopRecord writes the real one there once the data size is
        // known.
        out.write(new byte[44]);
        recordedBytes = 0;
        recording = true;
        recorder.startRecording();
        recordThread = new Thread(() -> {
            byte[] buffer = new byte[bufferSize];
            try {
                // Loops until stopRecord clears recording; the stream is closed here, on the
                // recording thread.
                while (recording) {
                    int read = recorder.read(buffer, 0, buffer.length);
                    if (read > 0) {
                        out.write(buffer, 0, read);
                        recordedBytes += read;
                    }
                }
                out.close();
            } catch (IOException e) {
                Log.error(TAG, "Recording failed: " + e.getMessage());
            }
        });
        recordThread.start();
    }

    /** Stops recording, completes the WAV header and sets the length ("MM:SS"). */
    public void stopRecord() {
        if (recorder == null) return;
        recording = false;
        try {
            // Waiting for the thread first means its last read is done and the file is closed
            // before the recorder stops and the header is written.
            recordThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        recorder.stop();
        recorder.release();
        recorder = null;
        try (RandomAccessFile wav = new RandomAccessFile(filePath, "rw")) {
            // Writes at offset 0, over the placeholder.
            wav.write(wavHeader(recordedBytes));
        } catch (IOException e) {
            Log.error(TAG, "Cannot finish the recording: " + e.getMessage());
        }
        // 16-bit mono at 8000 Hz is 16000 bytes a second, so 1,000,000 bytes gives 62 s, shown as
        // "01:02".
        long seconds = recordedBytes / (SAMPLE_RATE * 2L);
        length = String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private static byte[] wavHeader(long dataBytes) {
        ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The header holds PCM format 1, one channel, 8000 Hz, 16000 bytes a second, 2-byte frames
        // and 16 bits; the RIFF size is the data size plus 36 bytes.
        b.put("RIFF".getBytes()).putInt((int) (36 + dataBytes)).put("WAVE".getBytes()).put("fmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt((int) dataBytes);
        return b.array();
    }

    /** Plays the recording back and returns the started player. */
    public MediaPlayer playbackRecording() {
        // Releases any earlier player first.
        resetRecording();
        player = new MediaPlayer();
        try {
            player.setDataSource(filePath);
            player.prepare();
            player.start();
        } catch (IOException e) {
            // When the file cannot be played, the unstarted player is still returned.
            Log.error(TAG, "Cannot play the recording: " + e.getMessage());
        }
        return player;
    }

    /** Stops a playback of the recording. */
    public void resetRecording() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void release() {
        // Stops a running recording so the microphone and its thread are freed.
        if (recording) stopRecord();
        resetRecording();
    }
}
