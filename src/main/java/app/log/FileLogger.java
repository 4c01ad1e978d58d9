/*
 * Appends timestamped, tagged lines to a text file and creates the file first if it is missing.
 * write builds each line as "dd.MM.yyyy HH:mm:ss : (tag) text" plus a newline, then opens the file
 * in append mode and closes it in a finally block on every call. Any I/O failure is printed and
 * swallowed, so callers never see an exception. writeWithExtras folds key:value pairs into the
 * text before handing it to write.
 */
package app.log;

import android.os.Handler;
import android.util.Pair;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;

public class FileLogger {

    private File file;

    private boolean enabled;

    public FileLogger(File file) {
        // the Handler is created on the calling thread but not kept
        new Handler();
        this.file = file;
        this.enabled = false;
    }

    /**
     * A new formatter is built on each call, using the device's default locale and time zone.
     */
    private String formatTimestamp() {
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        return format.format(System.currentTimeMillis());
    }

    public void write(String tag, String text) {
        try {
            if (!file.exists()) {
                file.createNewFile();
            }

            StringBuilder builder = new StringBuilder();
            builder.append(formatTimestamp());
            builder.append(" : (");
            builder.append(tag);
            builder.append(") ");
            builder.append(text);
            builder.append("\n");

            if (!file.exists()) {
                file.createNewFile();
            }
            // true appends to the existing file
            BufferedWriter buf = new BufferedWriter(new FileWriter(file, true));
            try {
                buf.write(builder.toString());
            } finally {
                buf.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Extras whose value is null are skipped, and each other pair adds " key:value" through
     * toString. For example, text "fail" with (code, 3) and (id, null) writes "fail code:3".
     */
    public void writeWithExtras(String tag, String text, Pair<String, Object>... extras) {
        StringBuilder errorBuilder = new StringBuilder();
        for (Pair<String, Object> extra : extras) {
            if (null != extra.second) {
                errorBuilder.append(" ").append(extra.first).append(":").append(extra.second.toString());
            }
        }
        write(tag, text + errorBuilder.toString());
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
