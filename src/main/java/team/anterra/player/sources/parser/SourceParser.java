package team.anterra.player.sources.parser;

import android.content.Context;

import java.util.ArrayList;

import team.anterra.player.channel.Channel;
import team.anterra.player.sources.DbSource;

/**
 * Turns a playlist source's text into channels; the header values it finds (name, refresh, logo,
 * tvg ids inside the playlist) are read by DbSource when it saves the channels.
 */
public abstract class SourceParser {
    protected final DbSource source;
    protected boolean convert;
    /**
     * Set to true by a subclass and never cleared here, so it stays true for the rest of this
     * parser's life.
     */
    protected boolean internal;
    protected String name;
    /**
     * Null when the playlist gives no numeric refresh.
     */
    protected Integer refresh;
    protected String logo;

    public SourceParser(DbSource source) {
        this.source = source;
    }

    public abstract ArrayList<Channel> parse(Context context, String data, Integer sourcePosition, boolean isNew);

    public void setConvert(boolean convert) {
        this.convert = convert;
    }

    public boolean isInternal() {
        return internal;
    }

    public String getName() {
        return name;
    }

    public Integer getRefresh() {
        return refresh;
    }

    public String getLogo() {
        return logo;
    }
}
