package com.evbera.helper;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.evbera.utils.Logger;

import java.io.File;
import java.io.IOException;

public class FileNameCreation {

    private static final String TAG = FileNameCreation.class.getSimpleName();

    /**
     * To get the main directory name
     */
    public static File getMainDirectoryName() {
        // Uses mkdir, not mkdirs, so the external storage root must already exist. The File is
        // returned even if creation fails.
        File mainDir = new File(Environment.getExternalStorageDirectory() + "/KitKatGame" + "");
        if (!mainDir.exists()) {
            if (mainDir.mkdir())
                Log.e(TAG, "Main Directory Created : " + mainDir);
        }
        // Runs after the directory step on every call. It does nothing once .nomedia exists.
        createNoMediaFile();
        return mainDir;
    }

    /**
     * To create a .nomedia file so media scanners skip the main directory
     */
    private static void createNoMediaFile() {
        File noMediaFile = new File(Environment.getExternalStorageDirectory() + "/KitKatGame/.nomedia" + "");
        if (!noMediaFile.exists()) {
            try {
                if (noMediaFile.createNewFile())
                    Log.e(TAG, "Main Directory Created : " + noMediaFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * To create a file
     */
    public static File createNewFile(String filename) {
        // filename is relative to KitKatGame, which this method does not create. The File is
        // returned even when creation fails.
        File file = new File(Environment.getExternalStorageDirectory() + "/KitKatGame/" + filename);
        if (!file.exists()) {
            try {
                if (file.createNewFile())
                    Log.e(TAG, "File name Created : " + file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * To create a zip file directory name
     */
    public static File getZipFileDirectoryName(File mainDirectory, String wordId) {
        // Builds a path only and creates nothing; wordId "12" gives mainDirectory/12.zip.
        return new File(mainDirectory, wordId + ".zip");
    }


    /**
     * To create db file
     */
    public static File getDBFileDirectoryName(File mainDirectory, String dbName) {
        return new File(mainDirectory, dbName + ".db");
    }


    /**
     * To get the unzip file path
     */
    public static String getUnzippedFilePath() {

        // Calling getMainDirectoryName creates the directory if it can. The result ends with a
        // separator, or is null when the directory is still missing.
        File unzipDirectory = new File(getMainDirectoryName().getAbsolutePath() + File.separator);
        if (unzipDirectory.exists()) {
            return unzipDirectory.getAbsolutePath() + File.separator;
        }
        return null;
    }


    /**
     * To delete a file
     */
    public static void deleteFile(String filename) {
        File file = new File(filename);
        if (file.exists()) {
            Logger.ErrorLog(TAG, "File Exists : " + filename);
            file.delete();
        }
    }


    /**
     * To check if file exist or not
     */
    public static boolean ifFileExist(String filename) {
        // Resolved against the external storage root, not KitKatGame.
        File file = new File(Environment.getExternalStorageDirectory() + "/" + filename);
        return file.exists();
    }


    /**
     * To get the Database folder path, ending with a separator; DatabaseHandler appends the file name
     */
    public static String getPath(Context context) {
        return context.getApplicationInfo().dataDir + "/databases/";
    }


    /**
     * To create the parent directories of the given path
     */
    public static void _dirChecker(String dir) {
        // "/a/b/c.zip" creates /a/b. A bare name has no parent, and new File(null) throws
        // NullPointerException.
        File file = new File(dir);
        File parentDirectory = new File(file.getParent());
        // mkdirs returns false when the directories already exist, so the log marks only new
        // creation.
        if (parentDirectory.mkdirs()) {
            Logger.ErrorLog(TAG, "Zip created");
        }
    }
}
