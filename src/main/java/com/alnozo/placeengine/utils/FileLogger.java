/*
 * Appends timestamped, level-tagged lines to a text file for each day in a log directory on
 * external storage, and can delete that directory. writeLog creates the directory if it is missing
 * and names the file from the current month and day. It also stores the file's path in static
 * state, which getLogFilePath returns; that value is null until writeLog has run. Level 7 entries
 * are pretty-printed through JsonFormatter on their own lines.
 */
package com.alnozo.placeengine.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class FileLogger {

    /**
     * The trailing slash matters because logFilePath is built by plain concatenation with the file
     * name.
     */
    private static String logDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/log/com.alnozo.placeengine/";
    private static String logFilePath = null;

    public static boolean writeLog(int logMode, String log) {
        File path = new File(logDir);
        if (!path.exists()) {
            path.mkdirs();
        }
        File file = new File(logDir, createFileName());
        logFilePath = logDir + createFileName();
        String datetime = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.KOREA).format(new Date());
        // Append mode adds to the day's file instead of overwriting it.
        try (FileOutputStream fileOutputStream = new FileOutputStream(file, true);
             OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8")) {
            String levelStr = null;
            // An unknown level leaves levelStr null, and string concatenation writes it as the
            // text null.
            switch (logMode) {
                case 1:
                    levelStr = "V";
                    break;
                case 2:
                    levelStr = "D";
                    break;
                case 3:
                    levelStr = "I";
                    break;
                case 4:
                    levelStr = "W";
                    break;
                case 5:
                    levelStr = "E";
                    break;
                case 6:
                    levelStr = "A";
                    break;
                case 7:
                    levelStr = "J";
                    break;
            }
            // For level 7 the header line stands alone and the formatted JSON follows on the next
            // line.
            if (logMode == 7) {
                outputStreamWriter.write(datetime + ", " + levelStr + ":\n");
                outputStreamWriter.write(JsonFormatter.format(log) + "\n");
            } else {
                outputStreamWriter.write(datetime + ", " + levelStr + ": " + log + "\n");
            }
            outputStreamWriter.flush();
            fileOutputStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getLogFilePath() {
        return logFilePath;
    }

    /**
     * Removes each entry, then the directory itself; an empty directory, or one whose listing
     * fails, is left in place.
     */
    public static void deleteLogs() {
        File path = new File(logDir);
        if (path.exists()) {
            if (path.listFiles() != null) {
                if (path.listFiles().length != 0) {
                    for (File item : path.listFiles()) {
                        item.delete();
                    }
                    // File.delete does not remove a non-empty directory, so this succeeds only if
                    // every entry above was deleted.
                    path.delete();
                }
            }
        }
    }

    /**
     * Gives names such as log_03-05.txt from the month and day only.
     */
    private static String createFileName() {
        String datetime = new SimpleDateFormat("MM-dd", Locale.KOREA).format(new Date());
        return "log_" + datetime + ".txt";
    }
}
