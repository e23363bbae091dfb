/*
 * Helpers for the game's SQLite database file: they detect a GZIP stream by peeking at its first
 * two bytes, check a database file's integrity read-only, and copy the app's database out to
 * external storage. The three methods share no state. The peek uses mark and reset so the bytes
 * can be read again. The check and the copy each open their own handles and close them in a
 * finally block.
 */
package com.evbera.helper;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.widget.Toast;

import com.evbera.utils.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.zip.GZIPInputStream;

public class DBUtils {


    /**
     * The stream must support mark for the peek, so a stream without it is wrapped in a
     * BufferedInputStream and the wrapper is marked and reset.
     */
    public static boolean isGZipped(InputStream in) {
        if (!in.markSupported()) {
            in = new BufferedInputStream(in);
        }
        in.mark(2);
        boolean isGzip;
        try {
            int magic = in.read();
            // The first byte becomes the low half and the second the high half. For bytes 0x1f
            // then 0x8b this gives 0x1f | 0x8b00 = 0x8b1f. At end of stream read returns -1, which
            // yields 0xffff, so a short stream reports false.
            magic = magic & 0xff | in.read() << 8 & 0xff00;
            in.reset();
            // 0x8b1f: the GZIP magic number read as little-endian
            isGzip = magic == GZIPInputStream.GZIP_MAGIC;
        } catch (IOException e) {
            // A failed read or reset is treated as not gzipped rather than passed to the caller.
            isGzip = false;
        }

        return isGzip;
    }


    /**
     * A quick_check result other than "ok", or a corruption exception, gives false; any other
     * SQLiteException still returns true.
     */
    public boolean isExistingDatabaseOk(String existingDatabaseLoc) {
        // It starts true, so only the quick_check result or a corruption exception can turn it
        // false.
        boolean isOk = true;
        SQLiteDatabase checkDB = null;
        try {
            checkDB = SQLiteDatabase.openDatabase(existingDatabaseLoc, null, SQLiteDatabase.OPEN_READONLY);
            // quick_check(1) limits the report to one row, and stringForQuery returns its first
            // column. equalsIgnoreCase returns false on a null result.
            isOk = "ok".equalsIgnoreCase(DatabaseUtils.stringForQuery(checkDB, "PRAGMA quick_check(1)", null));

        } catch (SQLiteDatabaseCorruptException ex) {
            // uh oh, it was corrupt, hopefully this doesn't happen under normal
            // circumstances
            isOk = false;
        } catch (SQLiteException e) {

        } finally {
            if (checkDB != null && checkDB.isOpen()) {
                checkDB.close();
            }
        }
        return isOk;
    }


    /**
     * The source is /data/data/com.evbera/databases/GameDatabase.db, because getDataDirectory() is
     * "/data". The copy goes to GameDatabase.db at the external storage root and overwrites any
     * earlier copy.
     */
    public static void exportDB(Context mContext) {
        Logger.ErrorLog("Exort DB","Insied");
        File sd = Environment.getExternalStorageDirectory();
        File data = Environment.getDataDirectory();
        FileChannel source = null;
        FileChannel destination = null;
        final String CURRENT_DB_PATH = "/data/com.evbera/databases/GameDatabase.db";
        String backupDBPath = "GameDatabase.db";
        File currentDB = new File(data, CURRENT_DB_PATH);
        File backupDB = new File(sd, backupDBPath);
        Logger.ErrorLog("Exort DB","Path : "+currentDB +" - "+backupDB);
        try {
            source = new FileInputStream(currentDB).getChannel();
            destination = new FileOutputStream(backupDB).getChannel();
            // The whole file is copied in one call, from position 0 for source.size() bytes.
            destination.transferFrom(source, 0, source.size());
            source.close();
            destination.close();
            Logger.ErrorLog("Export DB","DB Exported");
            // The toast is only reached when every copy step succeeded. An IOException skips it
            // and is only logged.
            Toast.makeText(mContext, "DB Exported!", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            Logger.ErrorLog("DB Ex","Exception : "+e.getLocalizedMessage());
        } finally {
            // This repeats the closes for the failure path. Closing a channel that is already
            // closed has no effect.
            try {
                if (source != null) source.close();
                if (destination != null) destination.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
