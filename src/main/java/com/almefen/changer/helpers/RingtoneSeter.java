/*
 * Makes a sound file the device default ringtone, notification or alarm sound, picked by
 * ringtoneId 0, 1 or 2. It first updates existing audio rows in the external and internal media
 * tables whose title equals the file name. If any row changed, it scans that table for the title
 * to rebuild the row's content URI; otherwise it inserts a new row and uses the URI returned.
 * RingtoneManager then stores that URI as the default for the chosen type, and a toast reports
 * success or failure.
 */
package com.almefen.changer.helpers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.almefen.changer.R;

import java.io.File;

public class RingtoneSeter {


    public static void setRingtoneFromExternalStorage(Context mContext, int ringtoneId, File sound) {
        String successMessage = "";
        String name = sound.getName();
        // The range check that follows guarantees one branch below replaces this value.
        int action = RingtoneManager.TYPE_RINGTONE;
        // An id outside 0 to 2 returns before any media table is touched and shows no toast.
        if (ringtoneId < 0 || ringtoneId > 2)
            return;

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, sound.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.MediaColumns.SIZE, sound.length());
        values.put(MediaStore.Audio.Media.ARTIST, mContext.getString(R.string.appName));

        if (ringtoneId == 0) {
            successMessage = mContext.getString(R.string.infoSetRingtone);
            action = RingtoneManager.TYPE_RINGTONE;
        } else if (ringtoneId == 1) {
            successMessage = mContext.getString(R.string.infoSetNotification);
            action = RingtoneManager.TYPE_NOTIFICATION;
        } else if (ringtoneId == 2) {
            successMessage = mContext.getString(R.string.infoSetAlarm);
            action = RingtoneManager.TYPE_ALARM;
        }

        // All three flags are set whatever ringtoneId is, while only the default selected by
        // action is changed.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);

        // Picks the internal or external audio table from the file's path; it is used only by the
        // insert branch.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(sound.getAbsolutePath());
        ContentResolver mContentResolver = mContext.getContentResolver();
        // Both updates always run, and their row counts decide the branch: for example, 1 external
        // and 0 internal leads to a scan of the external table.
        int externMediaUpdate = mContentResolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, "TITLE=?", new String[]{name});
        int internMediaUpdate = mContentResolver.update(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, values, "TITLE=?", new String[]{name});
        if (externMediaUpdate > 0 || internMediaUpdate > 0) {
            try {
                Uri baseUri = null;
                Uri newUri = null;
                Cursor cursor = null;
                // The volume where rows were updated is searched, external storage first.
                if (externMediaUpdate > 0) {
                    cursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
                    baseUri = Uri.parse("content://media/external/audio/media");
                } else if (internMediaUpdate > 0) {
                    cursor = mContext.getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, null, null, null, null);
                    baseUri = Uri.parse("content://media/internal/audio/media");
                }
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String currentTitle = cursor.getString(cursor.getColumnIndex("TITLE"));
                    if (name.compareToIgnoreCase(currentTitle) == 0) {
                        int currentId = cursor.getInt(cursor.getColumnIndex("_id"));
                        newUri = Uri.withAppendedPath(baseUri, "" + currentId);
                        break;
                    }
                    cursor.moveToNext();
                }
                cursor.close();
                // No matching row after the scan means the default is left unchanged and the error
                // toast is shown.
                if (newUri != null) {
                    RingtoneManager.setActualDefaultRingtoneUri(mContext, action, newUri);
                    Toast.makeText(mContext, successMessage, Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(mContext, mContext.getString(R.string.errorWhileSettingRingtone), Toast.LENGTH_SHORT).show();
            } catch (Throwable t) {
                // Any exception from the query, the scan or setting the default, including one
                // from writing system settings, ends in the same error toast.
                Toast.makeText(mContext, mContext.getString(R.string.errorWhileSettingRingtone), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Reached when no row already had this title; a null URI means the insert failed and
            // nothing is set.
            Uri newUri = mContentResolver.insert(uri, values);
            if (newUri != null) {
                try {
                    RingtoneManager.setActualDefaultRingtoneUri(mContext, action, newUri);
                    Toast.makeText(mContext, successMessage, Toast.LENGTH_SHORT).show();
                } catch (Throwable t) {
                    Toast.makeText(mContext, mContext.getString(R.string.errorWhileSettingRingtone), Toast.LENGTH_SHORT).show();
                }
            } else
                Toast.makeText(mContext, mContext.getString(R.string.errorWhileSettingRingtone), Toast.LENGTH_SHORT).show();
        }
    }

}
