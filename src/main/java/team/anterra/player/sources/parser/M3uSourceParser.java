/*
 * Reads the playlist line by line, carrying state between lines. #EXTINF, #EXTGRP and #EXTVLCOPT
 * lines set the entry, title, group and agent that the next address line uses. The header sets the
 * inherited name, refresh and logo fields and, in some cases, the source's catch-up settings.
 * Addresses whose lowercased titles match are merged into one channel as extra streams. The user
 * agents seen are written back to the source.
 */
package team.anterra.player.sources.parser;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import team.anterra.player.channel.Channel;
import team.anterra.player.channel.Stream;
import team.anterra.player.epg.CatchupUtils;
import team.anterra.player.sources.DbSource;
import team.anterra.player.util.StringUtils;

/**
 * Extended M3U: "#EXTM3U" header attributes (name, refresh in seconds, tvg-logo, catchup,
 * catchup-source, catchup-days), "#PLAYLIST:name", and per entry "#EXTINF:-1 attributes,Name" with
 * tvg-id, tvg-name, tvg-logo, tvg-chno, group-title (";" separated), catchup, catchup-source,
 * catchup-days, radio, aspect-ratio, audio-track, player, user-agent, then "#EXTGRP:",
 * "#EXTVLCOPT:http-user-agent=" and the stream address. Entries of the same name are one channel
 * with several streams.
 */
public class M3uSourceParser extends SourceParser {
    /**
     * A key of word characters and hyphens followed by a double-quoted value: tvg-id="abc" gives
     * ("tvg-id", "abc"), while an unquoted tvg-chno=5 is not matched.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)=\"([^\"]*)\"");

    public M3uSourceParser(DbSource source) {
        super(source);
    }

    @Override
    public ArrayList<Channel> parse(Context context, String data, Integer sourcePosition, boolean isNew) {
        ArrayList<Channel> channels = new ArrayList<>();
        HashMap<String, Channel> byName = new HashMap<>();
        LinkedHashSet<String> agents = new LinkedHashSet<>();
        HashMap<String, String> entry = null;
        String title = null, group = null, agent = null;
        for (String raw : data.split("\n")) {
            // Trimming also removes the "\r" left by splitting CRLF text on "\n".
            String line = raw.trim();
            if (line.startsWith("#EXTM3U")) {
                HashMap<String, String> header = attributes(line);
                name = header.get("name");
                if (isNumber(header.get("refresh"))) refresh = Integer.valueOf(header.get("refresh"));
                logo = header.containsKey("tvg-logo") ? header.get("tvg-logo") : header.get("logo");
                // Header catch-up applies only to a new source or one whose type is unset, so
                // catch-up settings already on an existing source are kept.
                if ((isNew || CatchupUtils.isUnset(source.catchupType)) && header.containsKey("catchup")) {
                    source.catchupType = header.get("catchup");
                    source.catchupTemplate = StringUtils.nullToEmpty(header.get("catchup-source"));
                    source.setCatchupTime(days(header.get("catchup-days")));
                }
            } else if (line.startsWith("#PLAYLIST:")) {
                // 10 is the length of "#PLAYLIST:"; whichever of this line and the header name
                // comes last wins.
                name = line.substring(10).trim();
            } else if (line.startsWith("#EXTINF")) {
                entry = attributes(line);
                int comma = nameComma(line);
                title = comma < 0 ? "" : line.substring(comma + 1).trim();
                // A new #EXTINF clears the group and takes its agent from the user-agent
                // attribute. An #EXTGRP or #EXTVLCOPT line therefore counts only after it, and the
                // VLC option replaces that attribute.
                group = null;
                agent = entry.get("user-agent");
            } else if (line.startsWith("#EXTGRP:")) {
                group = line.substring(8).trim();
            } else if (line.startsWith("#EXTVLCOPT:http-user-agent=")) {
                agent = line.substring(27).trim();
            } else if (!line.isEmpty() && !line.startsWith("#")) {
                // An address without an #EXTINF line gives a channel without a name, which is not saved.
                if (entry == null) entry = new HashMap<>();
                Stream stream = toStream(line, entry, agent);
                if (!TextUtils.isEmpty(agent)) agents.add(agent);
                String key = title == null ? "" : title.toLowerCase();
                Channel channel = byName.get(key);
                // An empty key never merges. A repeated name only adds its stream, and that
                // entry's number, logo and groups are dropped. The order is, for example, 2 *
                // 100000 + 3 = 200003 for source position 2 after three channels.
                if (channel == null || key.isEmpty()) {
                    channel = toChannel(title, entry, group, stream, sourcePosition * 100000 + channels.size());
                    byName.put(key, channel);
                    channels.add(channel);
                }
                channel.addEpisode(stream);
                // Group and agent are not cleared, so they carry over to a following address until
                // the next #EXTINF.
                entry = null;
                title = null;
            }
        }
        // Distinct agents, in the order first seen, joined by newlines; useragentItems is filled
        // only when it is empty.
        source.useragentItemsFromSource = TextUtils.join("\n", agents);
        if (TextUtils.isEmpty(source.useragentItems)) source.useragentItems = source.useragentItemsFromSource;
        return channels;
    }

    private Channel toChannel(String title, HashMap<String, String> entry, String group, Stream stream, int order) {
        String number = StringUtils.nullToEmpty(entry.get("tvg-chno"));
        Channel channel = new Channel(source.id, number);
        channel.setSubtitle(title);
        // The number becomes the title and the playlist name the subtitle; with no tvg-chno both
        // the number and the title are empty.
        channel.setTitle(number);
        channel.setOrderPos(order);
        channel.addImage(entry.get("tvg-logo"));
        if (!TextUtils.isEmpty(entry.get("tvg-name"))) channel.addNameAlias(entry.get("tvg-name"));
        // Without group-title, splitting "" still passes one empty tag.
        for (String tag : StringUtils.nullToEmpty(entry.get("group-title")).split(";")) channel.addTag(tag.trim());
        channel.addTag(group);
        // Archive flags come only from the first stream, since merged streams never reach
        // toChannel.
        channel.setHasArchive(stream.hasCatchup());
        channel.setArchivePastDuration(stream.getCatchupSeconds());
        return channel;
    }

    private Stream toStream(String url, HashMap<String, String> entry, String agent) {
        Stream stream = new Stream(url);
        String tvgId = entry.get("tvg-id");
        if (!TextUtils.isEmpty(tvgId)) {
            stream.setChannelNick(tvgId);
            // Once any entry has a tvg-id, internal stays true for the rest of the parse.
            internal = true;
        }
        stream.setRadio("true".equalsIgnoreCase(entry.get("radio")));
        stream.setAspect(entry.get("aspect-ratio"));
        if (isNumber(entry.get("audio-track"))) stream.setAudioTrack(Integer.parseInt(entry.get("audio-track")));
        stream.setPlayerType(entry.get("player"));
        stream.setUserAgent(agent);
        // A channel without its own catch-up attributes takes the source's.
        boolean own = entry.containsKey("catchup");
        // An entry with its own catchup key also takes its own catchup-source and catchup-days,
        // even when they are absent (null template, 0 seconds).
        CatchupUtils type = CatchupUtils.fromCode(own ? entry.get("catchup") : source.catchupType);
        stream.setCatchupType(type.getCode());
        stream.setCatchupTemplate(own ? entry.get("catchup-source") : source.catchupTemplate);
        stream.setCatchupSeconds(own ? days(entry.get("catchup-days")) : source.getCatchupTime());
        stream.setCatchupEnable(type != CatchupUtils.NO && source.catchupEnabled);
        stream.setCatchupIcon(type != CatchupUtils.NO);
        return stream;
    }

    private static HashMap<String, String> attributes(String line) {
        HashMap<String, String> map = new HashMap<>();
        Matcher matcher = ATTRIBUTE.matcher(line);
        while (matcher.find()) map.put(matcher.group(1).toLowerCase(), matcher.group(2));
        return map;
    }

    /** The comma before the name, outside quoted attribute values; -1 when there is none. */
    private static int nameComma(String line) {
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') quoted = !quoted;
            else if (c == ',' && !quoted) return i;
        }
        return -1;
    }

    private static int days(String value) {
        // For example, "7" gives 604800 seconds; an absent or non-digit value gives 0.
        return isNumber(value) ? Integer.parseInt(value) * 86400 : 0;
    }

    private static boolean isNumber(String value) {
        // Signs fail the digit test, so "-1" counts as no number.
        return !TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value);
    }
}
