/*
 * Builds 16-bit mono PCM WAV bytes by hand and plants one as the app's current recording.
 * Alongside it goes the duration that Robolectric's media retriever will report and the rate saved
 * in preferences. Such files are parsed back into samples after their header is checked. waitFor
 * advances the main looper in small steps so that work posted by background threads runs.
 * LegacyMediaStore is an in-memory SQLite table that answers content-provider calls.
 */
package com.almefen.changer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;

import com.almefen.changer.Effects.models.EffectItem;
import com.almefen.changer.helpers.FileHelper;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** Makes and reads the WAV files the tests use, waits for the app's background work, and stands for a device's media store. */
final class TestRecordings {
    /**
     * Samples per second, written into the WAV header and saved as the app's sampleRate
     * preference.
     */
    static final int RATE = 8000;

    /** A 16-bit mono WAV of a rising saw wave, read back by {@link #samples}. */
    static byte[] wav(int rate, int count) {
        // A 44-byte header, then two bytes per sample: 8000 samples give 16044 bytes.
        ByteBuffer wav = ByteBuffer.allocate(44 + 2 * count).order(ByteOrder.LITTLE_ENDIAN);
        // RIFF size is the file length minus 8; the fmt chunk is 16 bytes of PCM format 1, one
        // channel, byte rate 2*rate, block align 2 and 16 bits.
        wav.put("RIFF".getBytes()).putInt(36 + 2 * count).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(2 * rate).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(2 * count);
        for (int i = 0; i < count; i++) {
            // Rises by 100 from -10000 to 9900 over 200 samples, then starts again: 40 cycles a
            // second at 8000 Hz.
            wav.putShort((short) (i % 200 * 100 - 10000));
        }
        return wav.array();
    }

    /** Temp/.record.wav as the recorder leaves it, with the duration a device's media service reads. */
    static File makeCurrentRecording(Context context, double seconds) throws Exception {
        File recording = new File(FileHelper.getFilePath(context));
        Files.write(recording.toPath(), wav(RATE, (int) (seconds * RATE)));
        // Robolectric's retriever reports nothing for a path unless given metadata for it; 1.5
        // seconds is stored as "1500" milliseconds.
        ShadowMediaMetadataRetriever.addMetadata(recording.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf((int) (seconds * 1000)));
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt("sampleRate", RATE).apply();
        return recording;
    }

    /** The samples of a 16-bit mono PCM WAV file, after checking that its header is right. */
    static short[] samples(File file, int rate) throws Exception {
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // These offsets hold only for a header whose data chunk follows a 16-byte fmt chunk
        // directly, so a file with any other chunk fails here.
        assertEquals(wav.capacity() - 8, wav.getInt(4));
        assertEquals(1, wav.getShort(22));
        assertEquals(rate, wav.getInt(24));
        assertEquals(16, wav.getShort(34));
        assertEquals(wav.capacity() - 44, wav.getInt(40));
        short[] samples = new short[(wav.capacity() - 44) / 2];
        wav.position(44);
        wav.asShortBuffer().get(samples);
        return samples;
    }

    /** True when no row of a list is marked as playing. */
    static boolean nonePlaying(List<EffectItem> rows) {
        for (EffectItem row : rows) {
            if (row.isPlaying()) {
                return false;
            }
        }
        return true;
    }

    /** Runs the main looper, its clock keeping pace, until the condition holds, as threads of the app post to it. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of 10 ms of looper time plus 10 ms of real sleep, about ten seconds,
        // before failing; the sleep gives the app's threads real time to post their work.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /**
     * The media store of a device on which this app, targeting SDK 22, keeps legacy storage and may
     * write _data. The host's own media store models scoped storage, which refuses it.
     */
    public static class LegacyMediaStore extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // TITLE in capitals: a device's media cursor, read across processes, finds columns in any case.
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data, TITLE, mime_type, _size, artist, is_ringtone, is_notification, is_alarm)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The URI is ignored: every query reads the one audio table.
            return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            // The row id comes from the URI's last segment, so getType works only on item URIs
            // that end in an id.
            try (Cursor row = query(uri, new String[]{"mime_type"}, "_id=?", new String[]{uri.getLastPathSegment()}, null)) {
                return row.moveToFirst() ? row.getString(0) : null;
            }
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the given URI; SQLiteDatabase.insert gives -1 when no
            // row is inserted.
            return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return db.update("audio", values, selection, selectionArgs);
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return db.delete("audio", selection, selectionArgs);
        }
    }
}
