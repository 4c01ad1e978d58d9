/*
 * Holds optional facts about a playing stream or track and turns them into display text: player
 * name, caption, language, flags for subtitles, teletext, 3D and recording, buffer, video size,
 * bitrates, formats, frame counts and URL. Every field is a boxed type, so null means unknown, and
 * the constructor nulls them all. describe and describeWithLabels build one separator-joined
 * string, and toInfoPairs builds a key/value list for the same fields in the same order. Both skip
 * null or empty strings, flags that are not true, and most numbers that are not above zero. Both
 * need a non-null Context to read resource strings.
 */
package app.player;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Every field is a Boolean, Integer or String, all of which are serializable, so an instance can
 * be serialized whole.
 */
public class MediaInfo implements Serializable {
    public Boolean hasSubtitle;
    public Boolean has3d;
    public Boolean hasTeletext;
    public Integer videoWidth;
    public Integer videoHeight;
    public Integer videoBitrate;
    public String videoFormat;
    public Integer videoFrameRate;
    public Integer videoFrameSkipped;
    public Integer videoStreamRatio;
    public Integer audioBitrate;
    public String audioFormat;
    public Integer audioSampleRate;
    public String url;
    public Integer networkBuffer;
    public Boolean isRecording;
    public String playbackMode;
    public String playerTypeName;
    public String caption;
    public String language;

    /**
     * Starts with every field null through clear, so a fresh instance describes as an empty string
     * and yields an empty pair list.
     */
    public MediaInfo() {
        clear();
    }

    /**
     * Returns null for any text that Integer.parseInt rejects, such as null, blank, "12.5" or a
     * value beyond int range; the exception is printed, not thrown. Example: "42" gives 42 and
     * "abc" gives null.
     */
    public static Integer parseIntegerOrNull(String text) {
        Integer value = null;
        try {
            value = Integer.parseInt(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Null becomes "0" rather than "null", so a missing side of the video size reads as 0; for
     * example, height 720 with no width gives "720x0".
     */
    public static String integerToString(Integer value) {
        if (value != null) {
            return value.toString();
        }
        return "0";
    }

    /**
     * Resets all twenty fields to null, the unknown state that the describe and pair methods skip;
     * a field added to the class must be added here to be reset too.
     */
    private void clear() {
        playerTypeName = null;
        caption = null;
        language = null;
        hasSubtitle = null;
        hasTeletext = null;
        has3d = null;
        isRecording = null;
        playbackMode = null;
        networkBuffer = null;
        videoHeight = null;
        videoWidth = null;
        videoBitrate = null;
        videoFormat = null;
        videoStreamRatio = null;
        audioSampleRate = null;
        videoFrameRate = null;
        videoFrameSkipped = null;
        audioBitrate = null;
        audioFormat = null;
        url = null;
    }

    /**
     * This is the unlabeled form: includeLabels is false, so the empty label separator is never
     * appended and only values joined by separator appear.
     */
    public String describe(Context context, String separator) {
        return describeWithLabels(context, false, "", separator);
    }

    /**
     * Walks the fields in a fixed order. For each field that has a value, it appends an optional
     * resource label plus labelSeparator, then the value, then itemSeparator. Example with labels
     * off and ", ": playerTypeName "EXO", language "en" and hasSubtitle true give "EXO, en, " plus
     * the subtitle text, and the trailing separator is then cut.
     */
    public String describeWithLabels(Context context, boolean includeLabels, String labelSeparator, String itemSeparator) {
        StringBuilder sb = new StringBuilder();
        // The unit suffixes are read once up front, even when no field uses them; they are
        // appended straight after the number with no space.
        String mbitsec = context.getResources().getString(AspectStrings.mbitsec);
        String hz = context.getResources().getString(AspectStrings.hz);
        if (!TextUtils.isEmpty(playerTypeName)) {
            if (includeLabels) {
                sb.append(context.getResources().getString(AspectStrings.virtualmetada_player));
                sb.append(labelSeparator);
            }
            sb.append(playerTypeName);
            sb.append(itemSeparator);
        }

        // The caption never gets a label, even when includeLabels is true.
        if (!TextUtils.isEmpty(caption)) {
            sb.append(caption);
            sb.append(itemSeparator);
        }

        if (!TextUtils.isEmpty(language)) {
            if (includeLabels) {
                sb.append(context.getResources().getString(AspectStrings.virtualmetada_language));
                sb.append(labelSeparator);
            }
            sb.append(language);
            sb.append(itemSeparator);
        }

        // A flag is shown only when it is true, as its resource text alone with no label; false
        // and null both leave it out.
        if (hasSubtitle != null && hasSubtitle) {
            sb.append(context.getResources().getString(AspectStrings.virtualmetada_ispresentsubtitle));
            sb.append(itemSeparator);
        }

        if (hasTeletext != null && hasTeletext) {
            sb.append(context.getResources().getString(AspectStrings.virtualmetada_ispresentteletext));
            sb.append(itemSeparator);
        }

        if (has3d != null && has3d) {
            sb.append(context.getResources().getString(AspectStrings.virtualmetada_ispresent3d));
            sb.append(itemSeparator);
        }

        if (isRecording != null && isRecording) {
            sb.append(context.getResources().getString(AspectStrings.virtualmetada_isrecording));
            sb.append(itemSeparator);
        }

        if (!TextUtils.isEmpty(playbackMode)) {
            if (includeLabels) {
                sb.append(context.getResources().getString(AspectStrings.virtualmetada_playbackmode));
                sb.append(labelSeparator);
            }
            sb.append(playbackMode);
            sb.append(itemSeparator);
        }

        // This number and most that follow are shown only when above zero, so a zero or negative
        // value is treated like unknown.
        if (networkBuffer != null && networkBuffer > 0) {
            if (includeLabels) {
                sb.append(context.getResources().getString(AspectStrings.virtualmetada_networkbuffer));
                sb.append(labelSeparator);
            }
            sb.append(networkBuffer);
            sb.append(itemSeparator);
        }

        // Size is shown when either side is known, height first and then width. Unlike the other
        // numbers it has no above-zero check, so two known zero sides still print as "0x0".
        if (videoHeight != null || videoWidth != null) {
            if (includeLabels) {
                sb.append(context.getResources().getString(AspectStrings.virtualmetada_videosize));
                sb.append(labelSeparator);
            }
            sb.append(integerToString(videoHeight));
            sb.append("x");
            sb.append(integerToString(videoWidth));
            sb.append(itemSeparator);
        }

        // The mbitsec resource text is appended directly after the number, so 8 becomes "8"
        // followed by that text.
        if (videoBitrate != null && videoBitrate > 0) {
            if (includeLabels) {
                sb.append(context.getResources().getString(AspectStrings.virtualmetada_videobitrade));
                sb.append(labelSeparator);
            }
            sb.append(videoBitrate);
            sb.append(mbitsec);
            sb.append(itemSeparator);
        }

        if (!TextUtils.isEmpty(videoFormat)) {
            if (includeLabels) {
                sb.append(context.getResources().getString(AspectStrings.virtualmetada_videoformat));
                sb.append(labelSeparator);
            }
            sb.append(videoFormat);
            sb.append(itemSeparator);
        }

        if (videoStreamRatio != null && videoStreamRatio > 0) {
            if (includeLabels) {
                sb.append(context.getResources().getString(AspectStrings.virtualmetada_videostreamratio));
                sb.append(labelSeparator);
            }
            sb.append(videoStreamRatio);
            sb.append(itemSeparator);
        }

        if (videoFrameRate != null && videoFrameRate > 0) {
            if (includeLabels) {
                sb.append(context.getResources().getString(AspectStrings.virtualmetada_videoframerate));
                sb.append(labelSeparator);
            }
            sb.append(videoFrameRate);
            sb.append(itemSeparator);
        }

        if (videoFrameSkipped != null && videoFrameSkipped > 0) {
            if (includeLabels) {
                sb.append(context.getResources().getString(AspectStrings.virtualmetada_videoframeskipped));
                sb.append(labelSeparator);
            }
            sb.append(videoFrameSkipped);
            sb.append(itemSeparator);
        }

        // The sample rate uses the virtualmetada_videosamplerate label and the hz suffix.
        if (audioSampleRate != null && audioSampleRate > 0) {
            if (includeLabels) {
                sb.append(context.getResources().getString(AspectStrings.virtualmetada_videosamplerate));
                sb.append(labelSeparator);
            }
            sb.append(audioSampleRate);
            sb.append(hz);
            sb.append(itemSeparator);
        }

        if (audioBitrate != null && audioBitrate > 0) {
            if (includeLabels) {
                sb.append(context.getResources().getString(AspectStrings.virtualmetada_audiobitrade));
                sb.append(labelSeparator);
            }
            sb.append(audioBitrate);
            sb.append(mbitsec);
            sb.append(itemSeparator);
        }

        if (!TextUtils.isEmpty(audioFormat)) {
            if (includeLabels) {
                sb.append(context.getResources().getString(AspectStrings.virtualmetada_audioformat));
                sb.append(labelSeparator);
            }
            sb.append(audioFormat);
            sb.append(itemSeparator);
        }

        if (!TextUtils.isEmpty(url)) {
            if (includeLabels) {
                sb.append(context.getResources().getString(AspectStrings.virtualmetada_url));
                sb.append(labelSeparator);
            }
            sb.append(url);
            sb.append(itemSeparator);
        }

        // Removes the final separator.
        if (sb.length() > 0) {
            // Every appended item ends with itemSeparator, so cutting that many characters off the
            // end leaves the last value intact; for example, "EXO, en, " minus 2 characters is
            // "EXO, en". The empty case skips the cut, which would otherwise ask for a negative
            // end index.
            return sb.toString().substring(0, sb.length() - itemSeparator.length());
        } else {
            return sb.toString();
        }
    }

    /**
     * Builds pairs for the same fields in the same order as describeWithLabels, using InfoKey
     * constants instead of resource labels. Each true flag gets the localized yes text as its
     * value.
     */
    public ArrayList<Pair<InfoKey, String>> toInfoPairs(Context context) {
        final ArrayList<Pair<InfoKey, String>> output = new ArrayList<>();
        String mbitsec = context.getResources().getString(AspectStrings.mbitsec);
        String hz = context.getResources().getString(AspectStrings.hz);
        String yes = context.getResources().getString(AspectStrings.yes);

        if (!TextUtils.isEmpty(playerTypeName)) {
            output.add(Pair.create(InfoKey.playertype, playerTypeName));
        }

        if (!TextUtils.isEmpty(caption)) {
            output.add(Pair.create(InfoKey.caption, caption));
        }

        if (!TextUtils.isEmpty(language)) {
            output.add(Pair.create(InfoKey.language, language));
        }

        if (hasSubtitle != null && hasSubtitle) {
            output.add(Pair.create(InfoKey.ispresentsubtitle, yes));
        }

        if (hasTeletext != null && hasTeletext) {
            output.add(Pair.create(InfoKey.ispresentteletext, yes));
        }

        if (has3d != null && has3d) {
            output.add(Pair.create(InfoKey.ispresent3d, yes));
        }

        if (isRecording != null && isRecording) {
            output.add(Pair.create(InfoKey.isrecording, yes));
        }

        if (!TextUtils.isEmpty(playbackMode)) {
            output.add(Pair.create(InfoKey.playbackmode, playbackMode));
        }
        if (networkBuffer != null && networkBuffer > 0) {
            output.add(Pair.create(InfoKey.networkbuffer, networkBuffer.toString()));
        }

        // Height and width become separate pairs, each added whenever it is non-null, even when it
        // is zero.
        if (videoHeight != null) {
            output.add(Pair.create(InfoKey.videoheight, videoHeight.toString()));
        }
        if (videoWidth != null) {
            output.add(Pair.create(InfoKey.videowidth, videoWidth.toString()));
        }
        // The video bitrate value carries no unit here, while the sample rate and audio bitrate
        // values below keep their hz and mbitsec suffixes.
        if (videoBitrate != null && videoBitrate > 0) {
            output.add(Pair.create(InfoKey.videobitrade, videoBitrate.toString()));
        }
        if (!TextUtils.isEmpty(videoFormat)) {
            output.add(Pair.create(InfoKey.videoformat, videoFormat));
        }
        if (videoStreamRatio != null && videoStreamRatio > 0) {
            output.add(Pair.create(InfoKey.videostreamratio, videoStreamRatio.toString()));
        }
        if (videoFrameRate != null && videoFrameRate > 0) {
            output.add(Pair.create(InfoKey.videoframerate, videoFrameRate.toString()));
        }
        if (videoFrameSkipped != null && videoFrameSkipped > 0) {
            output.add(Pair.create(InfoKey.videoframeskip, videoFrameSkipped.toString()));
        }
        if (audioSampleRate != null && audioSampleRate > 0) {
            // The audio sample rate is filed under the videosamplerate key.
            output.add(Pair.create(InfoKey.videosamplerate, audioSampleRate.toString() + hz));
        }
        if (audioBitrate != null && audioBitrate > 0) {
            output.add(Pair.create(InfoKey.audiobitrade, audioBitrate.toString() + mbitsec));
        }
        if (!TextUtils.isEmpty(audioFormat)) {
            output.add(Pair.create(InfoKey.audioformat, audioFormat));
        }
        if (!TextUtils.isEmpty(url)) {
            output.add(Pair.create(InfoKey.url, url));
        }
        return output;
    }

    /**
     * Keys for toInfoPairs. Pairs come out in toInfoPairs' own order, not this declaration order;
     * for example, videoheight comes before videowidth there.
     */
    public enum InfoKey {
        playertype,
        caption,
        language,
        ispresentsubtitle,
        ispresentteletext,
        ispresent3d,
        isrecording,
        playbackmode,
        networkbuffer,
        videowidth,
        videoheight,
        videobitrade,
        videoformat,
        videostreamratio,
        videosamplerate,
        videoframerate,
        videoframeskip,
        audiobitrade,
        audioformat,
        url
    }
}
