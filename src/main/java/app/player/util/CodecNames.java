package app.player.util;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * Device codec check, the URL kinds the players open, language names and the player's file paths.
 */
public class CodecNames {

    /**
     * True when the device lists an Amlogic decoder, which the AMCodec engine mode needs.
     */
    public static boolean isSupported() {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
            // Locale.ROOT keeps the lowercasing independent of the device language, for example
            // the Turkish dotless i.
            if (info.getName().toLowerCase(Locale.ROOT).contains("amlogic")) {
                return true;
            }
        }
        return false;
    }

    /**
     * A file in the folder of that name on external storage (the folder is created when missing).
     */
    public static File resolvePath(String folder, String fileName) {
        File dir = new File(Environment.getExternalStorageDirectory(), folder == null ? "" : folder);
        // mkdirs returns false when the folder exists or cannot be made. The File is returned
        // either way.
        dir.mkdirs();
        return new File(dir, fileName);
    }

    /**
     * Stream addresses with a scheme the players open, e.g. "http://host/a.m3u8" or "udp://@239.0.0.1:1234".
     */
    public static boolean isSupportedUrl(String url) {
        return url.matches("(?i)(https?|udp|rtp|rtsp|rtmp|file|content)://.+");
    }

    /**
     * "eng" or "en" gives "English"; a code without a known language is returned as it is.
     */
    public static String getDisplayName(String langCode) {
        // The name comes out in the device's default language.
        String name = new Locale(langCode).getDisplayLanguage();
        return name.isEmpty() ? langCode : name;
    }
}
