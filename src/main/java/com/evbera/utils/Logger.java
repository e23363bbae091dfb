/*
 * Logging helpers. The public ErrorLog has an empty body, so calls to it record nothing. The two
 * private helpers write and read one text file, whose name comes from Constants.LOGFILENAME and is
 * resolved through FileNameCreation.createNewFile.
 */
package com.evbera.utils;

import android.util.Log;

import com.evbera.helper.FileNameCreation;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class Logger {

    public static void ErrorLog(String TAG, String message) {
    }

    private static void saveMessageIntoSDCard(String data) {
        try {
            File logFile = FileNameCreation.createNewFile(Constants.LOGFILENAME);
            Log.d("Saved Data : ", data);
            // FileWriter opened without append mode truncates the file, so each save replaces
            // everything written before.
            FileWriter writer = new FileWriter(logFile);
            writer.write(data);
            writer.flush();
            writer.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static String readMessageFromSDCard() {
        String data = "";
        File logFile = FileNameCreation.createNewFile(Constants.LOGFILENAME);
        try {
            FileReader reader = new FileReader(logFile);
            char[] ch = new char[512];
            int readBytes;
            while ((readBytes = reader.read(ch)) > 0) {
                // Copies only the readBytes characters filled on this pass, because stale
                // characters from an earlier, longer pass can remain later in the 512-char buffer.
                for (int i = 0; i < readBytes; i++) {
                    data = data + ch[i];
                }
            }
            reader.close();
            Log.d("read Data : ", data);

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("read Data : ", "empty");
            // Any failure returns "", so a caller cannot tell an empty log from one that could not
            // be read.
            data = "";
        }

        return data;

    }
}
