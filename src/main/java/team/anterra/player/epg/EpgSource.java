/*
 * Stores one EPG source row and reloads its data from an XMLTV document, read from a URL when
 * UrlUtils.isValidUrl accepts it and from a local file path otherwise. save writes the settings
 * through EPGContentProvider, reusing the row with the same type and url. parse opens the stream,
 * unwraps gzip when the first two bytes ask for it, and gives each channel and programme element a
 * new multidata id. Each value child becomes a multidata row. Only after the whole document has
 * parsed are the old rows deleted and the new ones bulk-inserted.
 */
package team.anterra.player.epg;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import okhttp3.Credentials;
import okhttp3.Request;
import okhttp3.Response;
import team.anterra.player.ApplicationBase;
import team.anterra.player.PlayerPrefs;
import team.anterra.player.util.HttpClient;
import team.anterra.player.util.ToastHelper;
import team.anterra.player.util.UrlUtils;

import ua.telelan.android.stb.tvplayer.release.R;

/**
 * One EPG source (a row of epgsources): type "EO" from the operator's list, "E" from the user's
 * sources; parse downloads its XMLTV document (gzip too) and replaces its channels and programmes.
 */
public class EpgSource {
    /**
     * One day in seconds, the unit that refresh uses.
     */
    public static int DEFAULT_REFRESH = 24 * 60 * 60;
    /**
     * One hour in seconds, the retrySeconds a new source starts with.
     */
    static int DEFAULT_RETRY = 60 * 60;

    /**
     * The id_epgsource. It stays 0 until save inserts a row or the id constructor sets it; when
     * save updates an existing row, id is left as it was.
     */
    public long id;
    public String type;
    public String typeapi;
    public String name;
    public String url;
    public String login;
    public String password;
    public boolean useLogo = true;
    /**
     * Read from the enable column. save writes no enable value, so the column keeps its stored
     * value or its default of 1.
     */
    public boolean enabled = true;
    /** Seconds. */
    public int refresh;
    /**
     * Written to the retry column only when save inserts a new row; an update leaves the stored
     * value alone.
     */
    public int retrySeconds = DEFAULT_RETRY;
    /** Time of the last update in ms. */
    public long lastModified;

    /**
     * A source that is not yet stored. The caller fills the public fields and then calls save.
     */
    public EpgSource(String type, String typeapi) {
        this.type = type;
        this.typeapi = typeapi;
    }

    public EpgSource(long id) {
        this.id = id;
        // Queries the sources URI with the id appended. When no row matches, every field except id
        // keeps its default.
        Cursor c = ApplicationBase.getAppContext().getContentResolver().query(Uri.withAppendedPath(EPGContentProvider.sourcesUri, String.valueOf(id)), null, null, null, null);
        if (c.moveToFirst()) {
            type = c.getString(c.getColumnIndex("type"));
            typeapi = c.getString(c.getColumnIndex("typeapi"));
            name = c.getString(c.getColumnIndex("name"));
            url = c.getString(c.getColumnIndex("url"));
            login = c.getString(c.getColumnIndex("login"));
            password = c.getString(c.getColumnIndex("password"));
            // uselogo and enable are stored as 1 or 0, and any other number reads as false.
            useLogo = c.getInt(c.getColumnIndex("uselogo")) == 1;
            enabled = c.getInt(c.getColumnIndex("enable")) == 1;
            refresh = c.getInt(c.getColumnIndex("refresh"));
            retrySeconds = c.getInt(c.getColumnIndex("retry"));
            lastModified = c.getLong(c.getColumnIndex("last_modifed"));
        }
        c.close();
    }

    /**
     * Inserts the source, or marks the row of the same type and url used again with the new
     * values. New sources are numbered in the order they are saved, which is their priority.
     */
    public void save() {
        ContentResolver resolver = ApplicationBase.getAppContext().getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put("typeapi", typeapi);
        cv.put("name", name);
        cv.put("login", login);
        cv.put("password", password);
        cv.put("uselogo", useLogo ? 1 : 0);
        cv.put("refresh", refresh);
        // Setting isuse to 1 clears the mark that EpgDatabase.prepareEpgSources sets, so
        // deleteUnusedEpgSources keeps this row.
        cv.put("isuse", 1);
        // The match is on type and url only, so a changed url creates a new row. On a matched row,
        // retry, last_modifed and priority stay untouched.
        if (resolver.update(EPGContentProvider.sourcesUri, cv, "type=? AND url=?", new String[]{type, url}) > 0)
            return;
        Cursor c = resolver.query(EPGContentProvider.epgSourceMaxIdUri, null, null, null, null);
        // The id follows the largest stored id: with a largest id of 3 the new id is 4. A cursor
        // with no row gives 1.
        id = c.moveToFirst() ? c.getLong(0) + 1 : 1;
        c.close();
        cv.put("id_epgsource", id);
        // The priority equals the id, so a source saved later gets a higher number.
        cv.put("priority", id);
        cv.put("type", type);
        cv.put("url", url);
        cv.put("retry", retrySeconds);
        cv.put("last_modifed", lastModified);
        resolver.insert(EPGContentProvider.sourcesUri, cv);
    }

    /**
     * Downloads and parses the document, then replaces this source's channels and programmes. A
     * document that fails leaves the stored data as it was and is shown as an error unless EPG
     * errors are ignored. Either way the time of this try is stored, so the next try waits
     * retrySeconds.
     */
    public void parse(Context context, long timeUTC) {
        ContentResolver resolver = context.getContentResolver();
        try {
            ArrayList<ContentValues> channels = new ArrayList<>();
            ArrayList<ContentValues> programs = new ArrayList<>();
            ArrayList<ContentValues> fields = new ArrayList<>();
            Cursor c = resolver.query(EPGContentProvider.multidataMaxIdUri, null, null, null, null);
            // The base for new multidata ids. readXmltv numbers each channel and programme from
            // base+1 upward, so the new ids do not collide with stored ones.
            long idMultidata = c.moveToFirst() ? c.getLong(0) : 0;
            c.close();
            // Network, file and parse errors all jump to the catch before any delete, so the
            // stored channels and programmes remain.
            InputStream in = open();
            try {
                // The whole document is gathered in memory first: one row per channel or
                // programme, plus one row per field.
                readXmltv(in, idMultidata, channels, programs, fields);
            } finally {
                in.close();
            }
            String[] args = {String.valueOf(id)};
            // Old multidata rows of this source are not deleted here. EpgDatabase.prepareDatabase
            // or purgeOldPrograms later drops the rows that no channel or programme refers to.
            resolver.delete(EPGContentProvider.channelsUri, "id_epgsource=?", args);
            resolver.delete(EPGContentProvider.programsUri, "id_epgsource=?", args);
            // Fields are inserted before the channels and programmes that refer to their ids.
            resolver.bulkInsert(EPGContentProvider.multidataUri, fields.toArray(new ContentValues[0]));
            resolver.bulkInsert(EPGContentProvider.channelsUri, channels.toArray(new ContentValues[0]));
            resolver.bulkInsert(EPGContentProvider.programsUri, programs.toArray(new ContentValues[0]));
            Log.w("ANT:EpgSource", url + ": channels " + channels.size() + ", programmes " + programs.size());
        } catch (Exception e) {
            UrlUtils.logError("EPG " + url, e);
            if (!PlayerPrefs.isIgnoreEpgError(context))
                ToastHelper.showError(context, ToastHelper.format(context.getString(R.string.toast_error_loading_epg), name, url));
        }
        lastModified = timeUTC;
        ContentValues cv = new ContentValues();
        cv.put("last_modifed", timeUTC);
        // Only last_modifed is written. The update matches by id, so id must come from save's
        // insert or from the id constructor.
        resolver.update(EPGContentProvider.sourcesUri, cv, "id_epgsource=?", new String[]{String.valueOf(id)});
    }

    private InputStream open() throws IOException {
        InputStream in;
        if (UrlUtils.isValidUrl(url)) {
            Request.Builder request = new Request.Builder().url(url);
            // Basic auth is sent only when a login is set; a null password is sent as empty.
            if (!TextUtils.isEmpty(login))
                request.header("Authorization", Credentials.basic(login, password != null ? password : ""));
            Response response = HttpClient.getClient().newCall(request.build()).execute();
            // A reply outside 2xx is closed and turned into an IOException, which parse reports as
            // a failed load.
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("HTTP " + response.code());
            }
            in = response.body().byteStream();
        } else {
            in = new FileInputStream(url);
        }
        in = new BufferedInputStream(in);
        // mark(2) lets reset go back after the two probe bytes. The BufferedInputStream wrapper
        // provides mark support that the raw stream may not have.
        in.mark(2);
        // 0x1f 0x8b is the gzip header. The && stops after one byte when the first is not 0x1f,
        // and an empty stream reads -1, so it counts as plain.
        boolean gzip = in.read() == 0x1f && in.read() == 0x8b;
        in.reset();
        return gzip ? new GZIPInputStream(in) : in;
    }

    private void readXmltv(InputStream in, long idMultidata, ArrayList<ContentValues> channels, ArrayList<ContentValues> programs, ArrayList<ContentValues> fields) throws Exception {
        XmlPullParser xp = Xml.newPullParser();
        xp.setInput(in, null);
        xp.nextTag();
        // The root element must be tv; otherwise require throws and the load fails.
        xp.require(XmlPullParser.START_TAG, null, "tv");
        // Holds the multidata id of the latest channel or programme. Every field tag that follows
        // is attached to it until the next channel or programme starts.
        Long owner = null;
        // Selects the field for the next value tags: rating sets the age rating, and star-rating
        // sets a rating by its system attribute. It keeps that value until the next rating or
        // star-rating tag.
        int valueField = 0;
        // Only start tags are handled here; each field's text is read by nextText at its own tag.
        for (int event = xp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xp.next()) {
            if (event != XmlPullParser.START_TAG)
                continue;
            String tag = xp.getName();
            String lang = xp.getAttributeValue(null, "lang");
            int field = 0;
            if (tag.equals("channel") || tag.equals("programme")) {
                ContentValues cv = new ContentValues();
                cv.put("id_epgsource", id);
                // Pre-increment: with a base of 120, the first channel gets 121 and the next
                // programme 122.
                cv.put("id_multidata", ++idMultidata);
                owner = idMultidata;
                if (tag.equals("channel")) {
                    cv.put("id_epgchannel", xp.getAttributeValue(null, "id"));
                    channels.add(cv);
                } else {
                    cv.put("id_epgchannel", xp.getAttributeValue(null, "channel"));
                    // A missing or malformed start or stop throws inside parseTime and fails the
                    // whole document.
                    cv.put("time_start", parseTime(xp.getAttributeValue(null, "start")));
                    cv.put("time_end", parseTime(xp.getAttributeValue(null, "stop")));
                    programs.add(cv);
                }
            } else if (tag.equals("display-name")) {
                field = EpgProgram.FIELD_CHANNEL_NAME;
            } else if (tag.equals("title")) {
                field = EpgProgram.FIELD_TITLE;
            } else if (tag.equals("sub-title")) {
                field = EpgProgram.FIELD_SUBTITLE;
            } else if (tag.equals("desc")) {
                field = EpgProgram.FIELD_DESCRIPTION;
            } else if (tag.equals("category")) {
                field = EpgProgram.FIELD_CATEGORY;
            } else if (tag.equals("rating")) {
                // A rating tag carries no text of its own; its value child holds the label.
                valueField = EpgProgram.FIELD_AGE_RATING;
            } else if (tag.equals("star-rating")) {
                String system = xp.getAttributeValue(null, "system");
                // A system that is neither of the two named ones gives 0, so its value tags store
                // nothing.
                valueField = "imdb".equalsIgnoreCase(system) ? EpgProgram.FIELD_IMDB : "kinopoisk".equalsIgnoreCase(system) ? EpgProgram.FIELD_KINOPOISK : 0;
            } else if (tag.equals("value")) {
                field = valueField;
            }
            // Field tags that come before the first channel or programme have no owner and are
            // dropped.
            if (field != 0 && owner != null) {
                // nextText reads the text and moves to the end tag. It throws if the element has
                // child elements, which fails the load.
                String value = xp.nextText().trim();
                if (field == EpgProgram.FIELD_IMDB || field == EpgProgram.FIELD_KINOPOISK)
                    value = value.split("/")[0];
                ContentValues cv = new ContentValues();
                cv.put("id_multidata", owner);
                cv.put("field_type", field);
                // A missing lang is stored as null, which EpgProgram.addField turns into the empty
                // key.
                cv.put("language", lang);
                cv.put("value", value);
                fields.add(cv);
            }
        }
    }

    /**
     * XMLTV time "yyyyMMddHHmmss +hhmm"; without a zone it is UTC.
     */
    static long parseTime(String value) throws ParseException {
        value = value.trim();
        // The length after trim picks the pattern: 14 digits alone are parsed as UTC, and a longer
        // value is parsed with its zone offset.
        SimpleDateFormat format = new SimpleDateFormat(value.length() > 14 ? "yyyyMMddHHmmss Z" : "yyyyMMddHHmmss", Locale.US);
        // The UTC zone affects only the plain pattern. With Z the offset in the text applies, so a
        // local 12:00 at +0200 becomes 10:00 UTC.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(value).getTime();
    }
}
