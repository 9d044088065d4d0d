/*
 * getInstanse probes the rates in order and binds one AudioRecord to the instance. prepare writes
 * a header with zero sizes; start runs a worker thread that appends each read to the file and adds
 * it to payloadSize; stop clears the flag, joins the worker and rewrites the header from the final
 * count. The file and payloadSize belong to the worker between start and stop, and the join in
 * stop is what makes the final count visible to writeHeader.
 */
package com.almefen.changer.helpers;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Records the microphone into a WAV file: AudioRecord's 16-bit mono PCM after a 44-byte header
 * whose sizes are written on stop(). The rate it records at is stored as "sampleRate" in the
 * app's preferences, where the effect screens read it. Use: getInstanse, setOutputFile, prepare,
 * start, stop, release.
 */
public class ExtAudioRecorder {

    // 44100 Hz works on every device; the others are tried where it does not.
    private static final int[] SAMPLE_RATES = {44100, 22050, 16000, 11025, 8000};

    private final AudioRecord audioRecord;
    private final int sampleRate;
    private final int bufferSize;
    private String filePath;
    private RandomAccessFile file;
    /**
     * Bytes of PCM after the header, used in both size fields; one second at 44100 Hz mono 16-bit
     * is 88200.
     */
    private int payloadSize;
    private Thread thread;
    /**
     * Volatile so the worker sees stop() clear it; it is checked only between reads, so the worker
     * finishes its current read first.
     */
    private volatile boolean recording;

    private ExtAudioRecorder(AudioRecord audioRecord, int sampleRate, int bufferSize) {
        this.audioRecord = audioRecord;
        this.sampleRate = sampleRate;
        this.bufferSize = bufferSize;
    }

    /**
     * Returns a recorder at the first sample rate AudioRecord accepts, or null when it accepts
     * none. Only uncompressed recording is made, which is what the app asks for (false).
     */
    public static ExtAudioRecorder getInstanse(Context context, boolean compressed) {
        for (int rate : SAMPLE_RATES) {
            // getMinBufferSize returns a negative error code for a rate or format the device
            // cannot do, so such rates are skipped.
            int size = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            if (size <= 0) {
                continue;
            }
            // Twice the minimum for headroom between reads; the same size is kept for the worker's
            // read buffer.
            AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size * 2);
            if (record.getState() == AudioRecord.STATE_INITIALIZED) {
                // Written before returning, so anything reading the preference sees the rate of
                // the file this recorder will write.
                context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt("sampleRate", rate).apply();
                return new ExtAudioRecorder(record, rate, size * 2);
            }
            // A rejected AudioRecord is released before the next rate is tried, so it does not
            // keep its resources.
            record.release();
        }
        return null;
    }

    public void setOutputFile(String filePath) {
        this.filePath = filePath;
    }

    /** Opens the output file, emptied, and writes a header with zero sizes. */
    public void prepare() {
        try {
            file = new RandomAccessFile(filePath, "rw");
            // Truncated because "rw" keeps bytes past what is written, so a longer earlier file
            // would otherwise leave its tail after the new data.
            file.setLength(0);
            payloadSize = 0;
            writeHeader();
        } catch (IOException e) {
            Log.e("ExtAudioRecorder", "cannot prepare " + filePath, e);
        }
    }

    /** Appends what the microphone gives to the file, on a thread of its own, until stop(). */
    public void start() {
        audioRecord.startRecording();
        recording = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[bufferSize];
                try {
                    while (recording) {
                        int read = audioRecord.read(buffer, 0, buffer.length);
                        if (read > 0) {
                            // Only the bytes actually read are written; a short read writes less,
                            // and a negative error code writes nothing.
                            file.write(buffer, 0, read);
                            payloadSize += read;
                        }
                    }
                } catch (IOException e) {
                    Log.e("ExtAudioRecorder", "cannot write " + filePath, e);
                }
            }
        }, "ExtAudioRecorder");
        thread.start();
    }

    /** Ends the recording and writes the header's sizes, so the file is a complete WAV. */
    public void stop() {
        recording = false;
        try {
            // The join must come before writeHeader: the worker must finish its last write and
            // count, and the header's seek(0) would otherwise move the file pointer under the
            // worker's appends.
            thread.join();
            audioRecord.stop();
            writeHeader();
            file.close();
        } catch (InterruptedException | IOException e) {
            Log.e("ExtAudioRecorder", "cannot finish " + filePath, e);
        }
    }

    public void release() {
        audioRecord.release();
    }

    private void writeHeader() throws IOException {
        // The standard 44-byte little-endian PCM WAV header: RIFF size 36 plus the data size, a
        // 16-byte fmt chunk, format 1, one channel, byte rate sampleRate times 2 (88200 at 44100),
        // block align 2, 16 bits per sample, then the data size.
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + payloadSize).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(sampleRate).putInt(sampleRate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(payloadSize);
        // Writing from offset 0 leaves the pointer at 44, so after prepare the samples follow the
        // header directly.
        file.seek(0);
        file.write(header.array());
    }
}
