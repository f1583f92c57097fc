/*
 * Checks two logging paths. FileLogger appends entries to a file named for the day and
 * pretty-prints a JSON message under its header line. ChunkedLog prints a long message to logcat
 * in pieces of at most 4000 characters, and prints nothing for level 9.
 */
package com.alnozo.placeengine.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

    @Test
    public void writeLogAppendsToTheDaysFile() throws Exception {
        // Deleting the logs first leaves only this test's lines in the day's file.
        FileLogger.deleteLogs();
        assertTrue(FileLogger.writeLog(7, "{\"place\":{\"floor\":2}}"));
        assertTrue(FileLogger.writeLog(4, "scan failed"));
        String path = FileLogger.getLogFilePath();
        // The file name is log_ followed by the month and day, formatted with a Korean locale.
        assertTrue(path.endsWith("/log_" + new SimpleDateFormat("MM-dd", Locale.KOREA).format(new Date()) + ".txt"));
        String[] lines = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8).split("\n");
        assertTrue(lines[0].endsWith(", J:"));
        assertEquals("{", lines[1]);
        assertEquals("    \"place\": {", lines[2]);
        assertEquals("        \"floor\": 2", lines[3]);
        assertEquals("}", lines[5]);
        assertTrue(lines[6].endsWith(", W: scan failed"));
        // One header, five JSON lines and one warning line make 7.
        assertEquals(7, lines.length);
    }

    @Test
    public void printChunkedSplitsAt4000() {
        StringBuilder message = new StringBuilder();
        // A 9000-character message cycling through a to z, so each chunk has different content.
        for (int i = 0; i < 9000; i++) message.append((char) ('a' + i % 26));
        ChunkedLog.printChunked(3, "chunks", message.toString());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("chunks");
        // 9000 splits into 4000, 4000 and 1000, so there are three log entries, and the last one
        // starts at offset 8000.
        assertEquals(3, logs.size());
        assertEquals(message.substring(0, 4000), logs.get(0).msg);
        assertEquals(message.substring(8000), logs.get(2).msg);
        // Level 3 is printed at Log.INFO.
        assertEquals(Log.INFO, logs.get(2).type);
        ChunkedLog.printChunked(9, "quiet", "not printed");
        assertTrue(ShadowLog.getLogsForTag("quiet").isEmpty());
    }
}
