/*
 * Keeps one process-wide channel list and the channel being played. reload reads the database
 * without holding the lock, then, under the store's monitor, swaps the list and picks the current
 * channel again; getChannel and setChannel share that monitor. The list field is volatile, so
 * getChannels sees the latest swap without locking. Mode and position are plain fields:
 * setPosition switches to catch-up and goLive switches back. findProgram asks the EPG builder
 * about one channel at one moment.
 */
package team.anterra.player.sources;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import team.anterra.player.ApplicationBase;
import team.anterra.player.BackgroundUtils;
import team.anterra.player.PlaylistDatabase;
import team.anterra.player.channel.Channel;
import team.anterra.player.channel.ChannelCopy;
import team.anterra.player.epg.EpgBuilder;
import team.anterra.player.epg.EpgProgram;

/**
 * The channel list in memory, read from virtual_playlist (channels sharing a base are merged into
 * one entry), with the current channel and whether it plays live or from a catch-up position.
 * Channels without a number from the playlist are numbered by their place in the list.
 */
public class ChannelStore {
    public enum PlaybackMode { live, catchup }

    private static ChannelStore instance;
    private volatile ArrayList<ChannelCopy> channels = new ArrayList<>();
    private ChannelCopy channel;
    private PlaybackMode mode = PlaybackMode.live;
    private long position;

    /**
     * The context is not used; the store is created on the first call.
     */
    public static synchronized ChannelStore getInstance(Context context) {
        if (instance == null) instance = new ChannelStore();
        return instance;
    }

    public static void reload(Context context) {
        ArrayList<ChannelCopy> list = new ArrayList<>();
        HashMap<Long, ChannelCopy> bases = new HashMap<>();
        Cursor cursor = PlaylistDatabase.getInstance(context).getReadableDatabase()
                .rawQuery("SELECT uid_channel, baseid_channel FROM virtual_playlist ORDER BY _id", null);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            Channel loaded = Channel.loadChannel(context, cursor.getLong(0));
            if (loaded == null) continue;
            // A row whose baseid_channel was already seen merges into that first copy instead of
            // adding an entry. Rows whose channel fails to load are skipped and take no number.
            ChannelCopy base = bases.get(cursor.getLong(1));
            if (base != null) {
                base.copyFromChannel(loaded);
            } else {
                ChannelCopy copy = new ChannelCopy(loaded);
                // For example, with two entries already kept, an untitled one becomes "3".
                if (TextUtils.isEmpty(copy.getTitle())) copy.setTitle(String.valueOf(list.size() + 1));
                bases.put(cursor.getLong(1), copy);
                list.add(copy);
            }
        }
        cursor.close();
        ChannelStore store = getInstance(context);
        synchronized (store) {
            store.channels = list;
            ChannelCopy current = null;
            for (ChannelCopy copy : list) {
                // Matched by key; the loop does not stop, so the last match wins.
                if (store.channel != null && copy.getKey().equals(store.channel.getKey())) current = copy;
            }
            // If the previous channel is gone, the first channel is chosen, or null when the list
            // is empty.
            store.channel = current != null || list.isEmpty() ? current : list.get(0);
        }
    }

    public static synchronized void reset() {
        // Only the list is cleared; the current channel, mode and position stay.
        if (instance != null) instance.channels = new ArrayList<>();
    }

    public ArrayList<ChannelCopy> getChannels() {
        return channels;
    }

    public synchronized ChannelCopy getChannel() {
        return channel;
    }

    public synchronized void setChannel(ChannelCopy channel) {
        this.channel = channel;
    }

    public PlaybackMode getMode() {
        return mode;
    }

    /** The catch-up position (ms) the current channel plays from. */
    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
        mode = PlaybackMode.catchup;
    }

    /**
     * The catch-up position is kept; the next setPosition replaces it.
     */
    public void goLive() {
        mode = PlaybackMode.live;
    }

    /** The programme of the channel that airs at the given time (ms), or null. */
    public EpgProgram findProgram(ChannelCopy channel, long time) {
        EpgBuilder builder = new EpgBuilder(ApplicationBase.getAppContext(), BackgroundUtils.DEFAULT_SOURCE, new long[]{channel.getId()}, 1, 0, null);
        builder.setTime(time);
        builder.build();
        ArrayList<EpgProgram> programs = builder.getPrograms(String.valueOf(channel.getId()));
        // Only the first programme returned is checked; it must contain the time, or null is
        // returned.
        return programs == null || programs.isEmpty() || !programs.get(0).contains(time) ? null : programs.get(0);
    }
}
