/*
 * Loads the app's content. A full load or a refresh runs loadBaseProcess on a background
 * AsyncTask. That step fills the playlist and EPG databases from cloud lists and stored sources,
 * rebuilds derived tables and the virtual playlist, and schedules background work. The
 * LoadListener is told on the main thread when a task starts and ends, and the loaded flag is
 * false while a task runs. A broadcast from sendRebuildBroadcast reaches the receiver registered
 * in the constructor and reruns the EPG channel, cross-channel and virtual playlist rebuilds.
 * close() unregisters that receiver and cancels pending tasks.
 */
package team.anterra.player;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import android.database.sqlite.SQLiteDatabase;

import team.anterra.player.account.AccountWork;
import team.anterra.player.applications.ListSourceAppRecomendedWork;
import team.anterra.player.branding.ContactWork;
import team.anterra.player.deals.ListSourcesDealsWork;
import team.anterra.player.epg.EPGContentProvider;
import team.anterra.player.epg.EpgCrosschannel;
import team.anterra.player.epg.EpgDatabase;
import team.anterra.player.epg.EpgSource;
import team.anterra.player.limits.LimitLiveData;
import team.anterra.player.limits.LimitParser;
import team.anterra.player.sources.ChannelStore;
import team.anterra.player.sources.DbSource;
import team.anterra.player.sources.VirtualPlaylistBuilder;
import team.anterra.player.time.NtpSyncTask;
import team.anterra.player.ui.ErrorInfo;
import team.anterra.player.util.HttpClient;
import team.anterra.player.util.ToastHelper;
import team.anterra.player.util.UrlUtils;
import team.anterra.player.works.EpgCheckerWork;
import team.anterra.player.works.PlaylistCheckerWork;
import team.anterra.player.works.feature.FeatureState;

import ua.telelan.android.stb.tvplayer.release.R;

public class ContentLoader
{
    private Context context;
    private LoadListener listener;
    /**
     * Set false by close() and by each task's onPreExecute, and set true by onPostExecute. A
     * cancelled AsyncTask gets onCancelled instead of onPostExecute, so a cancelled task never
     * sets it true.
     */
    private boolean loaded;
    /**
     * The latest base load and refresh tasks are kept so that a new start, or close(), can cancel
     * them.
     */
    BaseLoadTask baseLoadTask;
    RefreshTask refreshTask;
    AsyncTask<Void, Void, Void> rebuildTask;

    /**
     * rebuildReceiver is already assigned when the constructor body runs, because field
     * initializers run first, so the registration below gets a live receiver.
     */
    ContentLoader(Context context, LoadListener listener)
    {
        this.context = context;
        // The receiver is registered once, here, and stays until close().
        context.registerReceiver(rebuildReceiver, new IntentFilter("ua.telelan.android.stb.tvplayer.release.rebuildvirtualplaylist"));
        this.listener = listener;
        loaded = false;
    }

    /**
     *  Unregister the rebuild receiver, cancel running tasks and mark content loader as not loaded
     */
    public void close()
    {
        Log.w("ANT:ContentLoader", "close()");
        // unregisterReceiver throws when the receiver is no longer registered; that exception is
        // swallowed, so close() can be called more than once.
        if (rebuildReceiver != null) try { context.unregisterReceiver(rebuildReceiver); } catch (Exception e) {}
        UrlUtils.cancelTask(baseLoadTask);
        UrlUtils.cancelTask(refreshTask);
        UrlUtils.cancelTask(rebuildTask);
        loaded = false;
    }

    /**
     *  Set loaded status
     */
    public void setLoaded(boolean loaded)
    {
        this.loaded = loaded;
    }

    /**
     *  Return loaded status
     */
    public boolean isLoaded()
    {
        return loaded;
    }

    /**
     *  Load base process
     */
    public void startBaseLoad()
    {
        // Only one load task runs at a time: the serial executor starts the new one after the task
        // still running ends (a cancel does not stop it), and a cancelled task that waits never runs.
        UrlUtils.cancelTask(baseLoadTask);
        UrlUtils.cancelTask(refreshTask);
        Log.w("ANT:ContentLoader", "Start BASE LOAD TASK...");
        baseLoadTask = new BaseLoadTask();
        baseLoadTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     *  Load refresh process
     */
    public void startRefresh()
    {
        Log.w("ANT:ContentLoader", "Start REFRESH TASK...");
        // Uses the same cancel-and-restart pattern as startBaseLoad, but the refresh task resets
        // the channel store first and skips the account refresh.
        UrlUtils.cancelTask(baseLoadTask);
        UrlUtils.cancelTask(refreshTask);
        refreshTask = new RefreshTask();
        refreshTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Runs synchronously on the calling thread. The ready flag is set only after both the build
     * and the channel store reload have returned.
     */
    public static void rebuildVirtualPlaylist(Context context)
    {
        new VirtualPlaylistBuilder(context).build();
        ChannelStore.reload(context);
        LoadingStatus.setVirtualPlaylistReady(true);
    }

    public static void loadChannelsCloud(Context context)
    {
        // Calling this with type "PO" replaces every "PO" row with the lines listed at the cloud
        // URL; a failed or empty list keeps them. Toasts appear only when debug messages are enabled.
        SourceUtils.updateSources(context, Config.getCloudChannelsUrl(), Config.isCloudChannelsEnabled(), "PO", "m3u", context.getString(R.string.source_channels_cloud), new SourceUtils.UpdateCallback() {
			@Override
			public void onStarted(boolean debug, String url) {
				if(debug){
					ToastHelper.show(context, ToastHelper.format(context.getString(R.string.toast_debug_start_loading_sources_playlists), "", url));
				}
			}

			@Override
			public void onFinished(boolean debug, String url) {
				if(debug){
					ToastHelper.show(context, ToastHelper.format(context.getString(R.string.toast_debug_end_loading_sources_playlists), "", url));
				}
			}

			@Override
			public void onError(boolean debug, ErrorInfo info, String url) {
				if(debug){
					ToastHelper.showError(context, ToastHelper.format(info.describe() + context.getString(R.string.toast_debug_error_loading_sources_playlists), "", url));
				}
			}
			@Override
			public void onEmpty(boolean debug, String url) {
				if(debug) {
					ToastHelper.showError(context, ToastHelper.format(context.getString(R.string.toast_debug_empty_loading_sources_playlists), "", url));
				}
			}
		});
    }

    /**
     * Two independent passes run on the calling thread. The first saves "EO" sources listed at the
     * EPG sources URL. The second copies enabled custom "E" rows of the playlist sources table
     * into EPG sources, in priority order.
     */
    public static void loadEpgSources(Context context)
    {
        if (Config.isEpgSourcesUrlEnabled())
        {
            boolean needShowMessages = PlayerPrefs.isDebugMessages(context);
        	//reload info from URL
        	String epgsUrl = Config.getEpgSourcesUrl();
        	if(needShowMessages)
        	{
        		ToastHelper.show(context, ToastHelper.format(context.getString(R.string.toast_debug_start_loading_sources_epg),"",epgsUrl));
        	}
        	ErrorInfo result = HttpClient.fetch(epgsUrl);
        	if (result.isError())
        	{
        		// Errors are toasted even when debug messages are off; the start, empty and finish
        		// toasts appear only in debug mode.
        		ToastHelper.showError(context, ToastHelper.format(result.describe() + context.getString(R.string.toast_debug_error_loading_sources_epg), "", epgsUrl));
        	}
        	else
        	{
        		if(needShowMessages) {
        			// A blank list gives both the empty toast and the finish toast.
        			if (result.isMessageBlank()) ToastHelper.show(context, ToastHelper.format(context.getString(R.string.toast_debug_empty_loading_sources_epg), "", epgsUrl));
                    ToastHelper.show(context, ToastHelper.format(context.getString(R.string.toast_debug_end_loading_sources_epg), "", epgsUrl));
                }
        	}
		    
			if(!result.isMessageBlank()) {
				// Each line becomes one xmltv EPG source with the default refresh; lines that
				// resolve to an empty or invalid URL are skipped.
				String[] lines = result.message.split("\n");
				if (lines != null) {
					for (String s : lines) {
        				String url = Config.resolveUrl(s);
        				if (TextUtils.isEmpty(url) || !UrlUtils.isValidUrl(url)) continue;

						EpgSource epg = new EpgSource("EO", "xmltv");
						epg.refresh = EpgSource.DEFAULT_REFRESH;
						epg.url = url.trim();
						epg.save();
					}
				}
			} else {
				// A failed or empty list keeps the stored "EO" sources that prepareEpgSources marked unused.
				EpgDatabase.getInstance(context).getWritableDatabase().execSQL("UPDATE epgsources SET isuse=1 WHERE type=?", new Object[]{"EO"});
			}
		}

        if(Config.isCustomEpgSourcesEnabled())
	    {
	        // Rows come sorted by priority, so sources are saved lowest priority value first.
	        Cursor cursor = PlaylistDatabase.getInstance(context).getReadableDatabase().rawQuery("SELECT * FROM sources WHERE enable=1 AND type=? ORDER BY priority", new String[] { "E" });
	        for (cursor.moveToLast(), cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext() ) {
	        	EpgSource source = new EpgSource("E", cursor.getString(cursor.getColumnIndex("typeapi")));
	        	source.name = cursor.getString(cursor.getColumnIndex("name"));
	        	source.url = cursor.getString(cursor.getColumnIndex("url"));
	        	source.login = cursor.getString(cursor.getColumnIndex("login"));
	        	source.password = cursor.getString(cursor.getColumnIndex("password"));
	        	source.useLogo = cursor.getInt(cursor.getColumnIndex("isuse_logo")) == 1;
	        	source.refresh = cursor.getInt(cursor.getColumnIndex("refresh"));
	        	source.lastModified = cursor.getInt(cursor.getColumnIndex("last_modifed"));
	        	source.save();
	        }
	        cursor.close();
	    }
    }

    /**
     * The online state is whatever FeatureState.isEnabled reports. The toast appears only when
     * showToast is set and uses the application context, so no context is needed here.
     */
    public static boolean checkConnection(boolean showToast)
    {
        boolean online = FeatureState.isEnabled();
    	if (!online && showToast)
    	{
    		ToastHelper.show(ApplicationBase.getAppContext(), R.string.toast_noconnection_operation);
    	}
    	return online;
    }

    public static void resetLimits(Context context)
    {
        // Observers receive null first; then the local limits are loaded and the remote fetch from
        // the configured limits source is scheduled.
        LimitLiveData.getInstance().postValue(null);
        LimitParser.loadLimits(context);
        LimitParser.scheduleRemoteLimits(Config.getLimitsSource());
    }

    /**
     * Updates the playlist of every enabled "PO" and "P" source in priority order. Each source
     * gets its 1-based position among all of them as its offset, so both types share one
     * numbering.
     */
    public static void parseChannels(Context context)
    {
        SourceUtils.forEachSource(context, "PO", "P", new SourceUtils.SourceVisitor() {
            @Override
            public void visit(DbSource src, int offset, boolean custom) {
                src.updatePlaylist(context, offset);
            }
        });
    }

    /**
     * onPreExecute and onPostExecute run on the main thread around loadBaseProcess(true), which
     * also schedules the account refresh.
     */
    private class BaseLoadTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            loadBaseProcess(true);
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            loaded = true;
            listener.onBaseLoadFinished();
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            loaded = false;
            listener.onBaseLoadStarted();
        }
    }

    /**
     * Resets the channel store before loading and calls loadBaseProcess(false), so unlike the base
     * load the account is not refreshed.
     */
    private class RefreshTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            ChannelStore.reset();
            loadBaseProcess(false);
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            loaded = true;
            listener.onRefreshFinished();
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            loaded = false;
            listener.onRefreshStarted();
        }
    }

    /**
     * These are called from the tasks' onPreExecute and onPostExecute, so they arrive on the main
     * thread; onRefreshFinished also fires after each rebuild broadcast.
     */
    public interface LoadListener
    {
        void onBaseLoadStarted();
        void onBaseLoadFinished();
        void onRefreshStarted();
        void onRefreshFinished();
    }

    public static boolean ensureConnection()
    {
        return checkConnection(true);
    }

    public static void refreshAccount()
    {
        AccountWork.scheduleNow();
    }

    /**
     * Rebuilds the playlist database's epg_channels table from the EPG database. All rows are
     * deleted, then one row is inserted per distinct source, channel id and field_type 1 value,
     * with the name lowercased. For example, a value "News 24" is stored as "news 24".
     */
    public static void rebuildEpgChannels(Context context)
    {
        context.getContentResolver().delete(BaseContentProvider.epgChannelsUri, null, null);

        SQLiteDatabase mpdb = PlaylistDatabase.getInstance(context).getWritableDatabase();
        Cursor c = EpgDatabase.getInstance(context).getReadableDatabase().rawQuery("SELECT c.id_epgsource,c.id_epgchannel, m.value FROM channels c, multidata m WHERE c.id_multidata=m.id_multidata AND m.field_type=1 GROUP BY c.id_epgsource,c.id_epgchannel, m.value", null, null);
        // All inserts share one non-exclusive transaction, which endTransaction rolls back unless
        // setTransactionSuccessful was reached. The delete above went through the content resolver
        // before this transaction began and is not part of it.
        mpdb.beginTransactionNonExclusive();
        try {

            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                ContentValues cv = new ContentValues();
                cv.put("id_epgsource", c.getLong(0));
                cv.put("id_epgchannel", c.getString(1));
                cv.put("name", c.getString(2).toLowerCase());
                mpdb.insert("epg_channels", null, cv);
            }
            mpdb.setTransactionSuccessful();

        } finally {
            mpdb.endTransaction();
        }
        c.close();
    }

    public static void loadAppRecommendations()
    {
        if (Config.isAppRecommendationsEnabled()) ListSourceAppRecomendedWork.enqueue(true);
    }

    /**
     * synchronized covers only the work cancel and the thread start. The database work runs on a
     * new thread after the method returns, so two calls can overlap.
     */
    public static synchronized void reloadEpgSources(final Context context)
    {
        EpgCheckerWork.cancelWork();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentValues cv = new ContentValues();
                cv.put("isuse", 0);
                // Every "E" EPG source is marked unused before the re-save; the final delete
                // removes the enabled ones still at isuse=0.
                context.getContentResolver().update(EPGContentProvider.sourcesUri, cv, "type='E'", null);

                // Both "E" and "EO" rows of the playlist sources table are saved as type "E" EPG
                // sources.
                Cursor cursor = PlaylistDatabase.getInstance(context).getReadableDatabase().rawQuery("SELECT name, url, typeapi, refresh, isuse_logo, login, password FROM sources WHERE enable=1 AND (type='E' OR type='EO') ORDER BY priority", null);
                for (cursor.moveToLast(), cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    EpgSource source = new EpgSource("E", cursor.getString(2));
                    source.name = cursor.getString(0);
                    source.url = cursor.getString(1);
                    source.refresh = cursor.getInt(3);
                    source.useLogo = cursor.getInt(4) == 1;
                    source.login = cursor.getString(5);
                    source.password = cursor.getString(6);
                    source.save();
                }
                cursor.close();

                context.getContentResolver().delete(EPGContentProvider.sourcesUri, "isuse=0 and enable=1", null);
            }
        }).start();
    }

    public static void loadDeals()
    {
        if(Config.isDealsEnabled()) ListSourcesDealsWork.enqueue(true);
    }

    /**
     * Sends the action the constructor registers rebuildReceiver for, so each ContentLoader not
     * yet closed runs a rebuild.
     */
    public static void sendRebuildBroadcast(Context context)
    {
        Intent intent = new Intent();
        intent.setAction("ua.telelan.android.stb.tvplayer.release.rebuildvirtualplaylist");
        context.sendBroadcast(intent);
    }

    public static void loadContacts()
    {
        ContactWork.scheduleNow();
    }

    /**
     * Deletes all rows behind both cache URIs; this runs at the start of every load.
     */
    private void clearCachedContent()
    {
        context.getContentResolver().delete(BaseContentProvider.cacheUri, null, null);
        context.getContentResolver().delete(BaseContentProvider.extraCacheUri, null, null);
    }

    public static void reloadApplications()
    {
        loadAppRecommendations();
    }

    public static void reloadDeals()
    {
        loadDeals();
    }

    /**
     * Broadcast receiver that receive broadcast about rebuild epg channels and etc.
     */
    BroadcastReceiver rebuildReceiver = new BroadcastReceiver()
    {
        // Each broadcast replaces rebuildTask, so close() can cancel only the latest rebuild.
        @Override
        public void onReceive(final Context context, Intent intent)
        {
            // The rebuild runs off the main thread, after any load task, on the load tasks' executor.
            rebuildTask = new AsyncTask<Void, Void, Void>()
            {
                @Override
                protected Void doInBackground(Void... params)
                {
                    rebuildEpgChannels(context);
                    EpgCrosschannel.rebuild(context);
                    rebuildVirtualPlaylist(context);
                    return null;
                }

                @Override
                protected void onPostExecute(Void result)
                {
                    // The listener hears onRefreshFinished, the same callback a finished refresh
                    // uses.
                    listener.onRefreshFinished();
                }
            }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    };

    /**
     * Every step runs synchronously on the calling thread, in this order: caches cleared, EPG
     * sources prepared, and cloud "PO" sources updated before parseChannels reads them. Then EPG
     * sources are saved, the virtual playlist is built, unused EPG sources are removed and the
     * cross-channel data is rebuilt. Background jobs are then started or scheduled; baseLoad true
     * adds the account refresh.
     */
    public void loadBaseProcess(boolean baseLoad)
    {
        // Setting this true also clears the virtual-playlist-ready and EPG-loading flags;
        // rebuildVirtualPlaylist sets the ready flag again later in this method.
        LoadingStatus.setBaseLoading(true);

        EpgDatabase.init(context);
        PlaylistDatabase.enableWalMode(context);

        Log.w("ANT:ContentLoader", "BaseLoadingProcess : prepare");
        clearCachedContent();

        Log.w("ANT:ContentLoader", "BaseLoadingProcess : prepageEpgSource");
        EpgDatabase.prepareEpgSources(context);

        Log.w("ANT:ContentLoader", "BaseLoadingProcess : loadChannelsCloud");
        loadChannelsCloud(context);

        Log.w("ANT:ContentLoader", "BaseLoadingProcess : parseChannels");
        parseChannels(context);

        Log.w("ANT:ContentLoader", "BaseLoadingProcess : loadEpgSources");
        loadEpgSources(context);

        Log.w("ANT:ContentLoader", "BaseLoadingProcess : buildVirtualPlaylist");
        rebuildVirtualPlaylist(context);

        Log.w("ANT:ContentLoader", "BaseLoadingProcess : deleteNotUseEpgSource");
        EpgDatabase.deleteUnusedEpgSources(context);

        Log.w("ANT:ContentLoader", "BaseLoadingProcess : rebuildCrosschannel");
        EpgCrosschannel.rebuild(context);

        PlaylistDatabase.noOp(context);

        // Checker scheduling and the stored app start time wait for the time sync callback, so the
        // start time is the synced time.
        NtpSyncTask.start(new NtpSyncTask.OnTimeSyncListener()
        {
            @Override
            public void onTimeSynced(Long now)
            {
                EpgCheckerWork.restoreSchedule(context);
                PlaylistCheckerWork.schedulePlaylistCheck();
                PlayerPrefs.setAppStartTime(context, now);
            }
        });

        loadAppRecommendations();
        loadContacts();
        resetLimits(context);
        loadDeals();

        if (baseLoad) refreshAccount();

        // This marks only the synchronous steps as done; the jobs scheduled above are not waited
        // for.
        LoadingStatus.setBaseLoading(false);
    }
}
