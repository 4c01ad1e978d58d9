package team.anterra.player.epg;

import android.text.TextUtils;

import team.anterra.player.ApplicationBase;
import team.anterra.player.channel.Stream;

/**
 * Catch-up (archive) types of a stream, as the playlist's catchup attribute names them, and the
 * archive address each builds from the stream's template. In a template {utc}/{start} is the
 * programme start, {utcend}/{end} its end, {lutc}/{now} the current time (Unix seconds), {duration}
 * the length and {offset} the distance from now to the start (seconds).
 */
public enum CatchupUtils {
    /**
     * fromCode skips NO, so its empty code is never matched directly; NO is only the fallback.
     */
    NO(""), DEFAULT("default"), APPEND("append"), SHIFT("shift");

    private final String code;

    CatchupUtils(String code) {
        this.code = code;
    }

    /** A stream's code; empty or unknown means no catch-up. */
    public static CatchupUtils fromCode(String code) {
        for (CatchupUtils type : values()) {
            if (type != NO && type.code.equalsIgnoreCase(code)) return type;
        }
        return NO;
    }

    /** A source's catch-up type; an unset one is the default type. */
    public static CatchupUtils fromType(String type) {
        // isUnset is true for unknown codes too, so "foo" gives DEFAULT here while fromCode("foo")
        // gives NO.
        return isUnset(type) ? DEFAULT : fromCode(type);
    }

    public static boolean isUnset(String type) {
        return TextUtils.isEmpty(type) || fromCode(type) == NO;
    }

    public String getCode() {
        return code;
    }

    public boolean supportsTimeshift() {
        return this != NO;
    }

    /** The template this type applies: shift has a fixed one, append and default use the stream's. */
    public String formatTemplate(String template) {
        if (this == SHIFT && TextUtils.isEmpty(template)) return "?utc={utc}&lutc={lutc}";
        return this == NO || template == null ? "" : template;
    }

    /** Archive address of the stream from {@code from} to {@code to} (ms; a null end is now). */
    public String buildCatchupUrl(Stream stream, Long from, Long to) {
        long now = ApplicationBase.getCurrentTimeMillis() / 1000L;
        // from must not be null. Milliseconds become whole seconds, e.g. 90500 gives 90.
        long start = from / 1000L;
        long end = to != null ? to / 1000L : now;
        String template = stream.getFormattedCatchupUrl();
        String url;
        // DEFAULT uses its template as the whole address; the other types append the template to
        // the stream URL.
        if (this == DEFAULT && !TextUtils.isEmpty(template)) {
            url = template;
        } else if (this == NO) {
            // Returns the live URL untouched, with no placeholders replaced.
            return stream.getUrl();
        } else {
            String base = stream.getUrl();
            // template is expected non-null here. A template starting with "?" joins with "&" when
            // the base already has a query: base "a?x=1" plus "?utc={utc}" gives
            // "a?x=1&utc={utc}".
            url = template.startsWith("?") && base.contains("?") ? base + "&" + template.substring(1) : base + template;
        }
        // Example: start 3600, now 4200 and no end give {utcend}=4200, {duration}=600 and
        // {offset}=600.
        return url.replace("{utc}", String.valueOf(start)).replace("{start}", String.valueOf(start))
                .replace("{utcend}", String.valueOf(end)).replace("{end}", String.valueOf(end))
                .replace("{lutc}", String.valueOf(now)).replace("{now}", String.valueOf(now))
                .replace("{duration}", String.valueOf(end - start)).replace("{offset}", String.valueOf(now - start));
    }
}
