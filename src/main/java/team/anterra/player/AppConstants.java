/*
 * Holds shared string arrays: the locations checked for updates, the MIME types accepted for
 * package files (ending in a wildcard), and access tags.
 */
package team.anterra.player;

public final class AppConstants {
    public static final String[] UPDATE_URLS = new String[]{
            "https://config.example/config/update.json",
            "https://pastebin.com/raw/Xx00Yy11"
    };
    public static final String[] APK_MIME_TYPES = new String[]{
            "application/apk",
            "application/vnd.android.package-archive",
            "application/*"
    };
    public static final String[] ACCESS_TAGS = new String[]{"sampleuser"};
}
