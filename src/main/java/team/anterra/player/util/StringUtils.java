/*
 * Stateless string helpers. Two readers, one for raw resources and one for local files, share a
 * private loop that reads the whole stream into memory, decodes it as UTF-8 and closes it. Both
 * readers return null instead of throwing. The other methods work on values in memory, mostly
 * treating null and empty alike through TextUtils.isEmpty.
 */
package team.anterra.player.util;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * String helpers: joining, normalizing downloaded values and reading raw resources or local files.
 */
public class StringUtils {

    /**
     * Joins the non-empty parts with the separator.
     */
    public static String join(String separator, String[] parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            // Null and empty parts are skipped without leaving a doubled separator: {"a", "", "b"}
            // with ", " gives "a, b".
            if (TextUtils.isEmpty(part)) continue;
            if (sb.length() > 0) sb.append(separator);
            sb.append(part);
        }
        return sb.toString();
    }

    public static String joinLongs(long[] values, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            // {1, 2, 3} with "," gives "1,2,3"; an empty array gives "".
            if (i > 0) sb.append(separator);
            sb.append(values[i]);
        }
        return sb.toString();
    }

    public static String firstNotEmpty(String[] values) {
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) return value;
        }
        // Returns null when every value is null or empty, or when the array is empty.
        return null;
    }

    public static String concat(String... parts) {
        StringBuilder sb = new StringBuilder();
        // A null part is appended as the text "null".
        for (String part : parts) sb.append(part);
        return sb.toString();
    }

    /**
     * A downloaded value without byte order mark and surrounding blanks or line breaks.
     */
    public static String normalize(String value) {
        // Every byte order mark is removed, not only a leading one.
        return value == null ? null : value.replace("\uFEFF", "").trim();
    }

    public static String readRaw(Context context, int rawId) {
        try {
            return read(context.getResources().openRawResource(rawId));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Content of a local file given as a path or a file:// URL; null when it can't be read.
     */
    public static String readContent(String path) {
        if (path == null) return null;
        if (path.startsWith("file://")) path = path.substring("file://".length());
        try {
            return read(new FileInputStream(new File(path)));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public static String substringBetween(String value, String open, String close) {
        if (value == null) return null;
        int start = value.indexOf(open);
        if (start < 0) return null;
        start += open.length();
        int end = value.indexOf(close, start);
        // The close marker is searched for only after the open one: "[a] b" with "[" and "]" gives
        // "a". A missing marker gives null.
        return end < 0 ? null : value.substring(start, end).trim();
    }

    public static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * A colour value such as "#RRGGBB", "#AARRGGBB" or a colour name; def when it doesn't parse.
     */
    public static int parseColor(String value, int def) {
        try {
            // A null value fails on trim and also yields def.
            return Color.parseColor(value.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static String capitalize(String value) {
        if (TextUtils.isEmpty(value)) return value;
        // Only the first character changes, using the default locale: "abc" becomes "Abc".
        return value.substring(0, 1).toUpperCase() + value.substring(1);
    }
}
