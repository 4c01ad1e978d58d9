/*
 * Builds, per channel uid, a short list of upcoming EpgProgram objects from the provider's joined
 * EPG query, and hands the result to a BuildListener. scheduleBuild posts message 0 to a Handler;
 * its callback starts a BuildTask that runs build in the background. The task's onPostExecute then
 * notifies the listener and schedules the next build after refreshIntervalMs, so builds repeat
 * until cancelScheduled or stop removes the pending message. build folds cursor rows that share a
 * channel and program bounds into one EpgProgram, then swaps the finished map in at the end. The
 * Handler binds to the Looper of the thread that first schedules a build.
 */
package team.anterra.player.epg;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import team.anterra.player.ApplicationBase;
import team.anterra.player.PlayerPrefs;
import team.anterra.player.time.NtpTime;
import team.anterra.player.util.Stopwatch;
import team.anterra.player.util.StringUtils;
import team.anterra.player.util.UrlUtils;

public class EpgBuilder {
    private NtpTime timeSource;
    /**
     * Value returned by the stopwatch mark taken right after the query. It is passed on to the
     * listener with each result.
     */
    private long requestTimeMs;
    /**
     * Channel uids joined with commas, sent as the query selection, which the provider's toIdList
     * turns into the SQL IN list. build skips while this is null.
     */
    private String channelIds;
    /**
     * Used twice: as the per-source-channel LIMIT in the query URI, and as the cap on each
     * channel's list while building.
     */
    private Integer maxPrograms;
    private Long refreshIntervalMs;
    /**
     * Wall-clock start of the last build. scheduleUpdate compares it with a 30 s threshold.
     */
    private long lastUpdateTimeMs;
    // Replaced, never changed, by a build, so the main thread reads a whole map while the next is built.
    private volatile HashMap<String, ArrayList<EpgProgram>> programsByChannel;
    private Context context;
    private boolean building;
    /**
     * When null, scheduleBuild does nothing, so results come only from direct build or
     * buildAndNotify calls.
     */
    private BuildListener listener;
    private String sourceName;
    /**
     * Created lazily on the first scheduleBuild call that has a listener.
     */
    private Handler handler;
    /**
     * Last task started. Each handler message replaces it.
     */
    BuildTask buildTask;

    public EpgBuilder(Context context, String sourceName, long[] channelIds, int maxPrograms, long refreshIntervalMs, BuildListener listener) {
        init(context, sourceName, StringUtils.joinLongs(channelIds, ","), maxPrograms, refreshIntervalMs, listener);
    }

    public EpgBuilder(Context context, String sourceName, long channelIds[], BuildListener listener) {
        // Defaults to 2 programs per channel and a 30 000 ms refresh interval.
        init(context, sourceName, StringUtils.joinLongs(channelIds, ","), 2, 30 * 1000, listener);
    }

    /**
     * Nothing is scheduled here. The map starts empty, and lastUpdateTimeMs starts at 0, so the
     * first scheduleUpdate builds almost at once.
     */
    private void init(Context context, String sourceName, String channelIds, int maxPrograms, long refreshIntervalMs, BuildListener listener) {
        Log.w("ANT:EpgBuilder", "init");
        building = false;
        this.context = context;
        this.channelIds = channelIds;
        this.maxPrograms = maxPrograms;
        this.refreshIntervalMs = refreshIntervalMs;
        this.sourceName = sourceName;
        this.listener = listener;

        this.programsByChannel = new HashMap<>();
        this.lastUpdateTimeMs = 0;
        timeSource = new NtpTime(ApplicationBase.getInstance());
    }

    /**
     * Removing message 0 first keeps at most one build pending. The delay is 200 ms when
     * startImmediately is true, otherwise refreshIntervalMs, such as 30 000 ms by default.
     */
    private void scheduleBuild(boolean startImmediately) {
        Log.w("ANT:EpgBuilder", "Start immediately: " + String.valueOf(startImmediately));
        if (listener != null) {
            if (handler == null)
                handler = new Handler(handlerCallback);
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, startImmediately ? 200 : refreshIntervalMs);
        }
    }

    Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A cancelled AsyncTask skips onPostExecute, so it neither notifies nor reschedules;
            // the new task carries on the loop. Because build is synchronized, the new task waits
            // for any build still running.
            if (buildTask != null) {
                if (buildTask.getStatus() != AsyncTask.Status.FINISHED) buildTask.cancel(true);
            }
            buildTask = new BuildTask();
            buildTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return false;
        }
    };

    private boolean isAvailable() {
        return PlayerPrefs.isLocalEpg(context);
    }

    /**
     * Looks up by channel uid in the latest published map. It returns null for a channel that had
     * no list or whose list was not kept.
     */
    public ArrayList<EpgProgram> getPrograms(String uid) {
        if (programsByChannel != null) {
            return programsByChannel.get(uid);
        }
        return null;
    }

    /**
     * Synchronized, so concurrent callers run one at a time. It queries programs not ended at the
     * time source's now, builds a fresh map and publishes it in one assignment.
     */
    public synchronized void build() {
        if (channelIds == null || timeSource == null || building) {
            Log.w("ANT:EpgBuilder", "build skipped");
            return;
        }

        // The debug-messages preference is passed as the first argument to EpgDatabase.getPriority
        // for every field.
        boolean onlyPrimaryPriority = PlayerPrefs.isDebugMessages(context);

        building = true;

        lastUpdateTimeMs = System.currentTimeMillis();

        final boolean isLocalEpg = isAvailable();
        long currentTimeMs = timeSource.getCurrentTime();

        Stopwatch sw = new Stopwatch("ANT:EpgBuilder");

        // For now = 1000 and maxPrograms = 2, this gives .../epg/1000/2, which matches the
        // provider's "epg/#/#" pattern.
        Uri epgRequestUri = ContentUris.withAppendedId(ContentUris.withAppendedId(EPGContentProvider.epgUri, currentTimeMs), maxPrograms);

        Cursor cursor = context.getContentResolver().query(epgRequestUri, null, channelIds, null, null);

        int indexIdChannel = cursor.getColumnIndex("uid_channel");
        int indexTimeStart = cursor.getColumnIndex("time_start");
        int indexTimeEnd = cursor.getColumnIndex("time_end");
        int indexFieldType = cursor.getColumnIndex("field_type");
        int indexLang = cursor.getColumnIndex("language");
        int indexValue = cursor.getColumnIndex("value");
        int indexIdEpgSource = cursor.getColumnIndex("id_epgsource");

        requestTimeMs = sw.mark("EPB Builder request");
        sw.mark("Start processing");

        HashMap<String, ArrayList<EpgProgram>> built = new HashMap<>();

        // oldIdChannel starts empty, so the first row always counts as a new channel. On an empty
        // cursor, isAfterLast is true at once and the map stays empty.
        String oldIdChannel = "";
        cursor.moveToFirst();
        long startTime = 0;
        long endTime = 0;
        EpgProgram curTvg = null;
        ArrayList<EpgProgram> tvgsList = null;
        while (!cursor.isAfterLast()) {
            String idChannel;
            try {
                idChannel = cursor.getString(indexIdChannel);
                long curStartTime = cursor.getLong(indexTimeStart);
                long curEndTime = cursor.getLong(indexTimeEnd);

                // Rows of the same channel where only one of the program bounds changed are skipped
                if (!idChannel.equals(oldIdChannel) || (curStartTime == startTime && curEndTime == endTime) || (curStartTime != startTime && curEndTime != endTime)) {

                    int fieldType = cursor.getInt(indexFieldType);
                    String lang = cursor.getString(indexLang);
                    String value = cursor.getString(indexValue);
                    Long idEpgSource = cursor.getLong(indexIdEpgSource);

                    // A new channel or a changed start or end marks a new program; the finished one is kept only
                    // while the channel list has room below maxPrograms.
                    if (!idChannel.equals(oldIdChannel) || curStartTime != startTime || curEndTime != endTime) {
                        if (curTvg != null) {
                            if (tvgsList != null && tvgsList.size() < maxPrograms)
                                tvgsList.add(curTvg);
                        }
                        curTvg = new EpgProgram(idEpgSource, idChannel, curStartTime, curEndTime);
                    }

                    if (!oldIdChannel.equals(idChannel)) {
                        // An earlier channel is kept only if its first program is on air. With now
                        // = 1000, a first program of 900–1100 is kept, while 1100–1200 drops the
                        // whole channel.
                        if (!TextUtils.isEmpty(oldIdChannel) && tvgsList != null && tvgsList.size() > 0 && (tvgsList.size() > 0 && currentTimeMs > tvgsList.get(0).getStart() && currentTimeMs < tvgsList.get(0).getEnd())) {
                            built.put(oldIdChannel, tvgsList);
                        }

                        tvgsList = new ArrayList<>();
                    }

                    // curTvg is non-null here because the first row of any channel creates a
                    // program above.
                    final String priority = EpgDatabase.getPriority(onlyPrimaryPriority, idEpgSource);
                    curTvg.addField(isLocalEpg, sourceName, fieldType, lang, value, priority);
                    startTime = curStartTime;
                    endTime = curEndTime;

                    oldIdChannel = idChannel;
                }
            } catch (Exception e) {
                // A failing row is logged and skipped, and the loop moves on to the next row.
                UrlUtils.logError("indexIdChannel: " + indexIdChannel, e);
            }
            cursor.moveToNext();
        }
        cursor.close();

        // Flushes the last program, which no later row boundary would add.
        if (curTvg != null) {
            if (tvgsList != null && tvgsList.size() < maxPrograms)
                tvgsList.add(curTvg);
        }

        // The last channel is published without the airing-now check used for earlier channels: a one-channel
        // builder (the description, findProgram) reads from a set time, and the cards check what is on air.
        if (!TextUtils.isEmpty(oldIdChannel) && tvgsList != null && tvgsList.size() > 0) {
            built.put(oldIdChannel, tvgsList);
        }
        // Publishing one finished map in a single write lets readers see either the old map or the
        // new one.
        programsByChannel = built;
        sw.mark("End processing");

        building = false;
    }

    /**
     * Moves the clock without scheduling a build.
     */
    public void setTime(long timeMs) {
        timeSource.setNtpTime(timeMs);
    }

    public void setTimeAndUpdate(long timeMs, boolean timeHasChanged) {
        timeSource.setNtpTime(timeMs);
        scheduleUpdate(timeHasChanged);
    }

    public void scheduleUpdate(boolean timeHasChanged) {
        // If the last build started more than 30 s ago, for example 40 s, the next build starts in
        // 200 ms; otherwise it waits refreshIntervalMs.
        boolean flagTime = System.currentTimeMillis() - lastUpdateTimeMs > 30 * 1000;
        Log.w("ANT:EpgBuilder", "update flagTime:" + flagTime);
        scheduleBuild(timeHasChanged || flagTime);
    }

    /**
     * A build is scheduled for 200 ms later only if a listener exists.
     */
    public void setChannels(long[] channelIds) {
        this.channelIds = StringUtils.joinLongs(channelIds, ",");
        scheduleBuild(true);
    }

    /**
     * A task already running is not cancelled. The clear empties the same map object that
     * listeners were given.
     */
    public void stop() {
        Log.w("ANT:EpgBuilder", "stop");
        cancelScheduled();
        if (programsByChannel != null)
            programsByChannel.clear();
    }

    public NtpTime getTimeSource() {
        return timeSource;
    }

    public boolean isScheduled() {
        return handler != null && handler.hasMessages(0);
    }

    public void cancelScheduled() {
        Log.w("ANT:EpgBuilder", "Stop");
        if (handler != null)
            handler.removeMessages(0);
    }

    public void requestUpdate() {
        scheduleUpdate(false);
    }

    /**
     * Builds soon when there is nothing to show yet; otherwise it waits a full refresh interval.
     */
    public void updateNext() {
        Log.w("ANT:EpgBuilder", "updateNext");
        boolean immediate = programsByChannel.size() <= 0;
        scheduleBuild(immediate);
    }

    /**
     * Runs on the caller's thread and notifies once, without scheduling further builds.
     */
    public void buildAndNotify() {
        build();
        if (listener != null)
            listener.onBuilt(timeSource.getCurrentTime(), programsByChannel, requestTimeMs);
    }

    /**
     * Receives the live map itself, not a copy, so a later stop empties what the listener holds.
     */
    public interface BuildListener {
        void onBuilt(long currentTimeMs, HashMap<String, ArrayList<EpgProgram>> programsByChannelId, long requestTimeMs);
    }

    private class BuildTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            build();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (listener != null)
                listener.onBuilt(timeSource.getCurrentTime(), programsByChannel, requestTimeMs);
            // Each completed task schedules the next build, which keeps the refresh loop going.
            scheduleBuild(false);
        }
    }
}
