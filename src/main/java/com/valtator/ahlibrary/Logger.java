/*
 * Writes SDK log lines through the one shared instance: debug, info, logEvent and print all pass a
 * level letter, a tag and the text to write. For each line, write decides the Android log output
 * and the file output separately.
 */
package com.valtator.ahlibrary;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's log: lines go to the Android log while enabled, and to sdk.log in the folder given to
 * setLogDir (SdkManager.initLogFile) once one is set, whether enabled or not.
 */
class Logger {
    static final Logger instance = new Logger();
    private static final String TAG = "ahlibrary";

    /**
     * Set through setEnabled and read only in write; it controls the Android log output and never
     * the file.
     */
    private boolean enabled;
    private File logFile;

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * mkdirs creates missing parent folders, so a new folder path works too.
     */
    void setLogDir(String logDir) {
        File dir = new File(logDir);
        dir.mkdirs();
        logFile = new File(dir, "sdk.log");
    }

    void debug(String message) {
        write("D", TAG, message);
    }

    void info(String message) {
        write("I", TAG, message);
    }

    void logEvent(String event, String value) {
        write("I", TAG, event + ": " + value);
    }

    void print(String tag, Object message) {
        write("D", tag, ObjectFormatter.defaultInstance.toPrettyString(message));
    }

    /**
     * Synchronized, so lines from several threads are appended one whole line at a time.
     */
    private synchronized void write(String level, String tag, String message) {
        if (enabled) {
            // Only "D" maps to DEBUG; any other letter is written at INFO.
            Log.println(level.equals("D") ? Log.DEBUG : Log.INFO, tag, message);
        }
        if (logFile != null) {
            // The file is opened in append mode and closed for each line.
            try (Writer out = new FileWriter(logFile, true)) {
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
                out.write(time + " " + level + "/" + tag + ": " + message + "\n");
            } catch (IOException e) {
                // A failed file write goes to the Android log as a warning even while logging is
                // disabled, and the line is lost from the file.
                Log.w(TAG, "log file: " + e.getMessage());
            }
        }
    }
}
