/*
 * Builds and prepares file paths under Android/data/<package name> on external storage, with a
 * Temp folder for the current recording and a Saved folder for kept recordings. The three path
 * getters all go through getFolderPath, which creates the folder and an empty placeholder file
 * before they append the file name. checkIfCurrentRecordingExist then treats such an empty
 * placeholder as no recording and deletes it, and getListFiles walks the Saved folder for the
 * recordings to show.
 */
package com.almefen.changer.helpers;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class FileHelper {

    /**
     * The leading dot keeps this file out of getListFiles results; these names are public and
     * non-final, so assigning one changes every later path built from it.
     */
    public static String tempFileName = ".record.wav";
    public static String tempShareFileName = "Effect.wav";
    public static String tempFolderName = "Temp";
    public static String saveFolderName = "Saved";


    /**
     * Passes tempFileName to getFolderPath, so the empty placeholder created is the recording
     * file, not Effect.wav; the returned path is Temp/Effect.wav inside the app folder.
     */
    public static String getFileSharePath(Context context) {
        return getFolderPath(context, tempFileName, tempFolderName) + File.separator + tempShareFileName;
    }

    /**
     * Creates an empty recording file if none exists, which checkIfCurrentRecordingExist later
     * deletes unless audio has been written to it.
     */
    public static String getFilePath(Context context) {
        return getFolderPath(context, tempFileName, tempFolderName) + File.separator + tempFileName;
    }

    /**
     * The ".wav" suffix is added here, so "voice1" gives Saved/voice1.wav, created empty if it
     * does not exist yet.
     */
    public static String getSaveFilePath(Context context, String filename) {
        return getFolderPath(context, filename + ".wav", saveFolderName) + File.separator + filename + ".wav";
    }


    /**
     * Reports true only when the temporary recording exists and has a duration other than "0". A
     * file that cannot be read, or has no duration metadata or a zero duration, is deleted, so a
     * leftover empty file is not offered as a recording.
     */
    public static boolean checkIfCurrentRecordingExist(Context context) {

        boolean fileExist = false;

        // Built directly rather than through getFolderPath, so checking never creates the folder
        // or the file.
        File mFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "Android/data/" + context.getPackageName() + File.separator + tempFolderName + File.separator + tempFileName);

        if (mFile.exists()) {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            String duration = null;
            try {
                mediaMetadataRetriever.setDataSource(mFile.getAbsolutePath());
                duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            } catch (RuntimeException e) {
                // An unreadable file, such as the empty one getFilePath creates, has no duration.
            }
            // Release sits in its own try so the retriever is freed whether or not reading the
            // file failed.
            try {
                mediaMetadataRetriever.release();
            } catch (IOException e) {
            }
            if (duration == null) {
                mFile.delete();
            } else if (duration.equalsIgnoreCase("0")) {
                mFile.delete();
            } else {
                fileExist = true;
            }
        }
        return fileExist;
    }


    /**
     * Returns the folder path, not the file path. Folders are made with any missing parents; a
     * failed mkdirs is ignored and a failed createNewFile is only printed, and the path is
     * returned either way.
     */
    public static String getFolderPath(Context context, String filename, String folderName) {

        File mFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "Android/data/" + context.getPackageName() + File.separator + folderName);

        if (!mFile.exists()) {
            mFile.mkdirs();
        }

        File file = new File(mFile, filename);

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return mFile.getAbsolutePath();

    }


    /**
     * If the Saved folder does not exist, listFiles yields null and the result is an empty list.
     */
    public static ArrayList<File> getListFiles(Context context) {

        File parentDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "Android/data/" + context.getPackageName() + File.separator + saveFolderName);

        return getListFiles(parentDir);
    }

    // Collects the visible .wav files of a folder, descending into subfolders
    private static ArrayList<File> getListFiles(File parentDir) {

        ArrayList<File> inFiles = new ArrayList<>();
        File[] files = parentDir.listFiles();

        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    inFiles.addAll(getListFiles(file));
                } else {
                    if (file.getName().endsWith(".wav") && !file.getName().startsWith(".")) {
                        inFiles.add(file);
                    }
                }
            }
        }
        // Reverses the order listFiles gave; this runs at every recursion level, so files from a
        // subfolder are reversed once more by the caller.
        Collections.reverse(inFiles);
        return inFiles;
    }

}
