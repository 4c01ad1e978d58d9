/*
 * Plays a media URL through ExoPlayer behind the app's BasePlayer and PlayerEngine contract. Each
 * play() releases any earlier player and builds a new SimpleExoPlayer and DefaultTrackSelector. It
 * then picks a DASH, SmoothStreaming, HLS or progressive source from the URL suffix and reads it
 * over HTTP or UDP, optionally through a disk cache shared by all instances. Track listing,
 * selection and selection state all go through the selector's mapped track info, located by
 * getRendererIndex, with two negative group indices standing for a disabled or unselected
 * renderer. Player state, errors, video size, subtitle cues and once-a-second frame and buffer
 * statistics are passed on to the listener; release() stops both the player and the statistics
 * loop.
 */
package app.player.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.analytics.AnalyticsListener.EventTime;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSource.MediaPeriodId;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector.SelectionOverride;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.UdpDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSink;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import app.player.AspectStrings;
import app.player.BasePlayer;
import app.player.MediaInfo;
import app.player.PlayerEngine;
import app.player.PlayerType;
import app.player.SelectionState;
import app.player.TrackInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import team.anterra.virtualmediaplayer.aspect.VirtualAspectView;

/**
 * Registers itself as the surface callback, media source event listener, player event listener,
 * analytics listener and text output, so ExoPlayer and surface events all arrive in this one
 * object.
 */
public class ExoPlayerImpl extends BasePlayer implements
	SurfaceHolder.Callback,
	MediaSourceEventListener,
	ExoPlayer.EventListener,
	AnalyticsListener,
	TextOutput{
		
		/**
		 * Static, so every instance and every player built by play() shares one bandwidth
		 * estimate; it is also passed as the transfer listener to data sources that track network
		 * reads.
		 */
		private final static DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
		/**
		 * Created lazily by the first cached data source and then kept for the whole process, so
		 * all instances share one cache over the same folder.
		 */
		private static SimpleCache cache;
		// Group index markers: renderer switched off / no explicit selection
		private static final int TRACK_GROUP_DISABLED = -2;
		private static final int TRACK_GROUP_UNSELECTED = -1;
		/**
		 * Null before the first play() and after release(); most methods check it and do nothing,
		 * or report no tracks, while it is null.
		 */
		private SimpleExoPlayer player;
		/**
		 * Replaced on every play(), so overrides and disabled renderers set through selectTrack do
		 * not carry over to the next play().
		 */
		private DefaultTrackSelector trackSelector;
		/**
		 * Bound to the thread that runs initialize(); media source events are delivered on this
		 * handler.
		 */
		private Handler handler;
		
		/**
		 * Counter totals seen at the previous statistics poll, used to turn the decoder's running
		 * totals into per-second deltas.
		 */
		private int lastRenderedFrames;
		private int lastSkippedFrames;
		/**
		 * Set by setAspectView; stays null until then, and cues that arrive in the meantime are
		 * dropped.
		 */
		private SubtitleView subtitleView;
		/**
		 * Read once in initialize(), so a later change to the cache preference only affects
		 * players built after initialize() runs again.
		 */
		private boolean useCache;

		
		/**
		 * initialize() runs after the super constructor, so the context it reads preferences from
		 * is already set.
		 */
		public ExoPlayerImpl(Context context, PlayerEngine listener){
			super(context, listener);
			initialize();
		}
		
		@Override
		public boolean isSupported(PlayerType type) {
			return type == PlayerType.EXOPLAYER;
		}
		

        /**
         * Classifies the URL by extension, also when a query string follows it. "a.mpd" or
         * "a.mpd?x=1" gives 0, ".ism"/".isml" gives 1, ".m3u8" gives 2, and anything else,
         * including null, gives C.TYPE_OTHER (4).
         */
        private int getMediaType(String url){
            int mediaType = C.TYPE_OTHER;
            if(url == null)
                return mediaType;
            // DASH is tested first, then SmoothStreaming, then HLS, so "a.mpd?u=b.m3u8" is treated
            // as DASH even though it also contains ".m3u8".
            if(url.endsWith(".mpd") || url.contains(".mpd?")) {
                mediaType = C.TYPE_DASH;
            } else if(!url.endsWith(".ism") && !url.endsWith(".isml") && !url.contains(".ism?") && !url.contains(".isml?")) {
                if(!url.endsWith(".m3u8") && !url.contains(".m3u8?")) {
                    mediaType = C.TYPE_OTHER;
                } else {
                    mediaType = C.TYPE_HLS;
                }
            } else {
                mediaType = C.TYPE_SS;
            }
            return mediaType;
        }
        HttpDataSource.Factory createHttpDataSourceFactory(DefaultBandwidthMeter defaultBandwidthMeter) {
            // The bandwidth meter is handed on as the transfer listener, so each HTTP source it
            // creates reports its reads to the meter; a null meter means no reporting.
            return new HttpDataSourceFactory(getUserAgent(context), defaultBandwidthMeter, getHeaders());
        }
        DataSource.Factory createUdpDataSourceFactory(DefaultBandwidthMeter defaultBandwidthMeter) {
            return new UdpDataSourceFactory(defaultBandwidthMeter);
        }
        DataSource.Factory createDefaultDataSourceFactory(DefaultBandwidthMeter defaultBandwidthMeter){
            // Only a source starting with "udp" gets UDP as its network layer; every other scheme
            // falls back to HTTP. DefaultDataSourceFactory still serves file, asset and content
            // URIs itself and uses the given factory only for the remaining schemes.
            if(source.startsWith("udp"))
                return new DefaultDataSourceFactory(context, defaultBandwidthMeter, createUdpDataSourceFactory(defaultBandwidthMeter));
            else
                return new DefaultDataSourceFactory(context, defaultBandwidthMeter, createHttpDataSourceFactory(defaultBandwidthMeter));
        }
        private DataSource.Factory createDataSourceFactory(boolean trackOnline){
            // trackOnline chooses whether reads feed the shared bandwidth meter; with false, the
            // factory is built with a null meter and nothing is reported.
            return createDefaultDataSourceFactory(trackOnline ? bandwidthMeter : null);
        }

        private DataSource.Factory createCacheDataSourceFactory(boolean trackOnline){
            // The cache is set up inside createDataSource rather than here, so nothing is created
            // on disk until ExoPlayer asks for its first data source.
            return new DataSource.Factory() {
                @Override
                public DataSource createDataSource() {
                    // A new 100 MiB least-recently-used evictor is built on every call, but it
                    // only takes effect on the call that creates the cache.
                    LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(100 * 1024 * 1024);
                    // The cache lives in a "media_cache" folder under the app's cache directory;
                    // once it exists, later calls reuse it regardless of which instance created
                    // it.
                    if (cache == null) cache = new SimpleCache(new File(context.getCacheDir(), "media_cache"), evictor);
                    // Reads go to the network source on a cache miss, and cached spans are read
                    // back through FileDataSource. Written data is split into files of at most 10
                    // MiB. FLAG_BLOCK_ON_CACHE makes a read wait while another reader holds the
                    // same cached span, instead of bypassing the cache.
                    return new CacheDataSource(cache, createDefaultDataSourceFactory(trackOnline ? bandwidthMeter : null).createDataSource(),
                            new FileDataSource(), new CacheDataSink(cache, 10 * 1024 * 1024), CacheDataSource.FLAG_BLOCK_ON_CACHE, null);
                }
            };
        }

        public static boolean isCacheEnabled(Context context){
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Caching is off unless the "exoplayer_cache" preference has been set to true.
            return preferences.getBoolean("exoplayer_cache", false);
        }

        public static boolean allowsNonIdrKeyframes(Context context) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Defaults to true, so MPEG-TS streams accept non-IDR keyframes unless the preference
            // is turned off.
            return preferences.getBoolean("exoplayer_allownonidrkeyframes", true);
        }

        public void initialize(){
            player = null;
            // The no-argument Handler uses the calling thread's Looper, so initialize() must run
            // on a thread that has one, normally the main thread.
            handler = new Handler();
            useCache = isCacheEnabled(context);
        }

        /**
         * Any earlier player is released first, so repeated starts (for example, every
         * surfaceCreated with auto start) do not leave a second player running. A failure
         * releases the partly set up player and reaches the listener as an error.
         */
        @Override
        public void play(){
            // The base class is updated first; any exception below is caught and turned into a
            // header error rather than thrown to the caller.
            super.play();
            try {
                	this.release();
                    // release also drops the surface callback, which auto start and the display need
                    addSurfaceCallback(this);
                    AdaptiveTrackSelection.Factory factory = new AdaptiveTrackSelection.Factory();
                    // A new adaptive selector per play() means track choices start from defaults
                    // each time a source is played.
                    trackSelector = new DefaultTrackSelector(factory);
                    // When the listener asks for extension renderers, the renderers factory
                    // prefers extension decoders over platform ones; otherwise the builder uses
                    // its default renderers.
                    player = listener.useExtensionRenderers() ?
                            new SimpleExoPlayer.Builder(context, new DefaultRenderersFactory(context).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build():
                            new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();
                    player.addListener(this);
                    player.addAnalyticsListener(this);
                    // The surface holder is attached before prepare, so video can render as soon
                    // as the first frame is decoded.
                    player.setVideoSurfaceHolder(getSurfaceHolder());
                    // playWhenReady is set before prepare, so playback starts on its own once the
                    // source reaches the ready state.
                    player.setPlayWhenReady(true);
                    // The media type from getMediaType is passed straight through as a C.TYPE_*
                    // value, so the numbering there must keep matching 0 = DASH, 1 =
                    // SmoothStreaming, 2 = HLS, C.TYPE_OTHER = other.
                    MediaSource mediaSource = createMediaSource(Uri.parse(source), getMediaType(source));
                    // Load events from the source arrive on the handler created in initialize(),
                    // and so on that thread.
                    mediaSource.addEventListener(handler, this);
                    player.prepare(mediaSource);
                    player.addTextOutput(this);
                    // Starts the once-a-second poll only after the player exists; each poll reads
                    // this player's video decoder counters.
                    setStatsPolling(true);
            } catch (Exception e) {
                // After the stack trace, release() tears down whatever part of the player was
                // already built, so no partial player or statistics poll stays active.
                e.printStackTrace();
                release();
                if (listener != null)
                    listener.setHeader("(Exoplayer) Player error:" + e.getMessage(), null);
            }
        }

        @Override
        public void release(){
            // Also removes the surface callback and stops statistics polling, so a released
            // instance no longer reacts to surface events until play() or setAspectView adds the
            // callback again.
            super.release();
            removeSurfaceCallback(this);
            setStatsPolling(false);
            // The player is stopped before it is released, and then nulled so that later calls
            // such as isPlaying or getTracks see no player.
            if (player != null) {
				player.stop();
                player.release();
                player = null;
            }
        }

        @Override
        public void stop(){
            super.stop();
            // the player stays for the next play, which builds it anew
            if (player != null)
                player.stop();
        }

        @Override
        public void setSource(String path){
            super.setSource(path);
        }

        private MediaSource createMediaSource(Uri uri, int type){
            // Only this factory can go through the disk cache, and neither factory reports to the
            // bandwidth meter. It serves DASH, SmoothStreaming and progressive sources, for both
            // manifests and media.
            DataSource.Factory mediaDataSourceFactory = useCache ? createCacheDataSourceFactory(false) : createDataSourceFactory(false);
            // Reports to the shared bandwidth meter and is used only for HLS, which therefore
            // never goes through the disk cache.
            DataSource.Factory mediaDataSourceFactoryOnline = createDataSourceFactory(true);
            switch (type){
                case C.TYPE_DASH:
                    // The same factory backs both the chunk source and the manifest loader, so
                    // when caching is on, manifests are cached along with media.
                    return new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(mediaDataSourceFactory), mediaDataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
                case C.TYPE_SS:
                    return new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(mediaDataSourceFactory), mediaDataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
                case C.TYPE_HLS:
                    // HLS is built from the metered, uncached factory and keeps the library's
                    // default extractors.
                    return new HlsMediaSource.Factory(mediaDataSourceFactoryOnline).createMediaSource(MediaItem.fromUri(uri));
                case C.TYPE_OTHER:
                    // Progressive and TS streams, including UDP sources, are handled here; the
                    // extractor flags only change how the TS reader treats keyframes.
                    DefaultExtractorsFactory extractorFactory = new DefaultExtractorsFactory();
                    boolean allowNonIdrKeyframes = allowsNonIdrKeyframes(context);
                    if (allowNonIdrKeyframes) {
                        extractorFactory.setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES);
                    }
                    return new ProgressiveMediaSource.Factory(mediaDataSourceFactory, extractorFactory).createMediaSource(MediaItem.fromUri(uri));
                // getMediaType only returns the four types handled above, so this branch is
                // reached only if that mapping changes; play() then catches the exception and
                // reports it as a player error.
                default: {
                    throw new IllegalStateException("Unsupported type: " + type);
                }
            }
        }
        
        /**
         * Fills only the MediaInfo fields that the format actually carries; fields whose value is
         * Format.NO_VALUE or an empty language are left at their defaults.
         */
        private static MediaInfo buildTrackInfo(Format format, int type) {
        	 MediaInfo info = new MediaInfo();
             if (format.width != Format.NO_VALUE) {
                 info.videoHeight = format.width;
             }
             if (format.height != Format.NO_VALUE) {
                 info.videoWidth = format.height;
             }
             // "und" is the undetermined language code, treated here the same as no language.
             if (!TextUtils.isEmpty(format.language) && !"und".equals(format.language)) {
                 info.language = format.language;
             }
             if (format.sampleRate != Format.NO_VALUE) {
                 info.audioSampleRate = format.sampleRate;
             }
             int bitrate = format.bitrate;
             // Codecs and MIME type are joined with no separator, for example "mp4a.40.2" and
             // "audio/mp4a-latm" give "mp4a.40.2audio/mp4a-latm"; if both are null the result is
             // empty and no format is set.
             String sampleMimeType = (format.codecs == null ? "" : format.codecs) + (format.sampleMimeType == null ? "" : format.sampleMimeType);
             
             // type 2 marks audio tracks in this player's numbering
             if (type == 2) {
                 if (bitrate != Format.NO_VALUE) {
                    info.audioBitrate = bitrate;
                 }
                 if(!TextUtils.isEmpty(sampleMimeType)){
                 	info.audioFormat = sampleMimeType;
                 }
             } else {
                 if (bitrate != Format.NO_VALUE) {
                     info.videoBitrate = bitrate / 1000000;
                 }
                 if(!TextUtils.isEmpty(sampleMimeType)){
                	info.videoFormat = sampleMimeType;
                 }
             }
             return info;
        }
        /**
         * Lists every track of every group in this renderer, supported or not. Unsupported tracks
         * keep their group index i and track index j, and their caption names the support level.
         */
        private ArrayList<TrackInfo> buildTrackList(int type, TrackGroupArray groups){
        	 ArrayList<TrackInfo> trackInfoList = new ArrayList<TrackInfo>();
             int rendererIndex = getRendererIndex(type);
             MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
             for (int i = 0; i < groups.length; i++) {
                 TrackGroup group = groups.get(i);
                 for (int j = 0; j < group.length; j++) {
                	 String error = "";
                     // Support is looked up by renderer, group and track index, so rendererIndex
                     // must be the renderer that owns these groups.
                     int rendererSupport = mappedTrackInfo.getTrackSupport(rendererIndex, i, j);
                     Format f = group.getFormat(j);
                     // Support levels not listed, and FORMAT_HANDLED, leave the error empty, so
                     // such tracks get no caption.
                     switch (rendererSupport) {
                         case RendererCapabilities.FORMAT_HANDLED:
                             break;
                         case RendererCapabilities.FORMAT_EXCEEDS_CAPABILITIES:
                        	 error = "(EXCEEDS_CAPABILITIES) ";
                             break;
                         case RendererCapabilities.FORMAT_UNSUPPORTED_SUBTYPE:
                             error = "(UNSUPPORTED_SUBTYPE) ";
                             break;
                         case RendererCapabilities.FORMAT_UNSUPPORTED_TYPE:
                             error = "(UNSUPPORTED_TYPE) ";
                             break;
                     }
                     MediaInfo mediaInfo = buildTrackInfo(f,type);
                     if(!TextUtils.isEmpty(error)){
                    	 mediaInfo.caption = error;
                     }
                     // The group and track indices stored here are the ones selectTrack later
                     // turns into a SelectionOverride.
                     TrackInfo trackInfo = new TrackInfo(i, j, type, null, mediaInfo);
                     trackInfoList.add(trackInfo);
                 }
             }
            	 return  trackInfoList;
        }
		@Override
		public ArrayList<TrackInfo> getTracks() {
			ArrayList<TrackInfo> trackList = new ArrayList<TrackInfo>();
            // Before play() or after release() there is nothing to map, so an empty list is
            // returned.
            if (player == null || trackSelector == null) {
            	return trackList;
            }

            MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
                    TrackGroupArray groups = mappedTrackInfo.getTrackGroups(i);
                    // Renderers with no track groups are skipped; renderer types other than audio,
                    // video and text fall through the switch and add an empty list.
                    if (groups.length == 0) {
                        continue;
                    }
                    List<TrackInfo> tracks = new ArrayList<>();
                    // Audio renderers are listed under C.TRACK_TYPE_VIDEO and video renderers
                    // under C.TRACK_TYPE_AUDIO. This matches the player's own numbering that
                    // buildTrackInfo and getRendererIndex use, so a track's type maps back to the
                    // same renderer.
                    switch (player.getRendererType(i)) {
                        case C.TRACK_TYPE_AUDIO:
                        	tracks = buildTrackList(C.TRACK_TYPE_VIDEO, groups);
                            break;
                        case C.TRACK_TYPE_VIDEO:
                        	tracks = buildTrackList(C.TRACK_TYPE_AUDIO, groups);
                            break;
                        case C.TRACK_TYPE_TEXT:
                        	tracks = buildTrackList(C.TRACK_TYPE_TEXT, groups);
                            break;
                            
                    }
                    trackList.addAll(tracks);
                }
            }
            return trackList;
		}
		@Override
		public ArrayList<TrackInfo> getTracksByType(int type) {
			// The two marker entries always come first, at positions 0 and 1, so the returned list
			// is never empty, even with no player.
			ArrayList<TrackInfo> trackList = new ArrayList<TrackInfo>();
			trackList.add(new TrackInfo(TRACK_GROUP_DISABLED,0,type));
			trackList.add(new TrackInfo(TRACK_GROUP_UNSELECTED,0,type));
			// As in getTracks, no player or selector means no tracks beyond the markers.
			MappedTrackInfo mappedTrackInfo = player == null || trackSelector == null ? null : trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
	            // The renderer is found through the same swapped audio and video mapping that
	            // getTracks uses, so the type given here must use the player's numbering.
	            int index = getRendererIndex(type);
	            TrackGroupArray groups = mappedTrackInfo.getTrackGroups(index);
	            if (groups.length != 0) {
	                for (int i = 0; i < groups.length; i++) {
	                    TrackGroup group = groups.get(i);
	                    for (int j = 0; j < group.length; j++) {
	                        // Unlike getTracks, only tracks the renderer handles, or handles
	                        // beyond its declared capabilities, are offered; unsupported tracks
	                        // are left out of this list.
	                        if (mappedTrackInfo.getTrackSupport(index, i, j) ==
	                                RendererCapabilities.FORMAT_HANDLED ||
	                                mappedTrackInfo.getTrackSupport(index, i, j) ==
	                             RendererCapabilities.FORMAT_EXCEEDS_CAPABILITIES) {
	                            Format format = group.getFormat(j);
	                            TrackInfo track = new TrackInfo(
	                            		i,
	                            		j,
	                            		type, 
	                            		null,
	                            		buildTrackInfo(format, type));
	                                trackList.add(track);
	                        }
	                    }
	                }
            	}
            }
			return trackList;
		}
		@Override
		public String describeTrack(int num, TrackInfo track) {
			// Real tracks have a group index of 0 or more and show their info text; the two
			// markers are negative and show the type name, so the disabled marker numbered 0 reads
			// "#0 " followed by the type name.
			return "#" + num + " " + 
					(track.getGroupIndex() >= 0 ? 
							track.getInfoText(context) : track.getTypeName(context));
		}
		@Override
		public void selectTrack(TrackInfo track){
			// Without a player or selector there is no mapped track info to override, so the call
			// does nothing.
			if(this.player == null || this.trackSelector == null)
				return;
			// A return of -1 means no renderer matches the type, and then nothing is changed.
			int index = getRendererIndex(track.getType());
			if(index > -1){
				// Disabling does not return early; it falls through to clearSelectionOverrides
				// below, so a disabled renderer also loses any earlier track override.
				if(track.getGroupIndex() == TRACK_GROUP_DISABLED){
					trackSelector.setParameters(trackSelector.buildUponParameters().setRendererDisabled(index, true));
				}else if(track.getGroupIndex() != TRACK_GROUP_UNSELECTED){
					// The renderer is enabled first so the override below takes effect. The
					// override is keyed by the renderer's current track groups, and this branch
					// returns before the overrides are cleared.
					trackSelector.setParameters(trackSelector.buildUponParameters().setRendererDisabled(index, false));
					TrackGroupArray trackGroup = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(index);
					SelectionOverride override = new SelectionOverride(
							track.getGroupIndex(), 
							track.getTrackIndex());
	                trackSelector.setParameters(trackSelector.buildUponParameters().setSelectionOverride(index, trackGroup, override));
	                return;
				} else {
					// The unselected marker re-enables the renderer, and the override clearing
					// below then leaves the choice to the adaptive selector.
					trackSelector.setParameters(trackSelector.buildUponParameters().setRendererDisabled(index, false));
				}
				trackSelector.setParameters(trackSelector.buildUponParameters().clearSelectionOverrides(index));
			}
		}
		@Override
		public TrackInfo getTrack(int type) {
			// Only the first track index of an override is kept, and 0 is used when there is none,
			// as for both markers.
			SelectionState state = getSelectionState(type);
			int[] trackIndexes = state.getIds();
			int trackIndex = trackIndexes != null && trackIndexes.length > 0 ? trackIndexes[0] : 0;
			return new TrackInfo(state.getGroupIndex(), trackIndex, type);
		}
		/**
		 * Reports the disabled marker, the override's group and tracks, or the unselected marker.
		 * The unselected marker is also returned while no player, selector or mapped tracks exist.
		 */
		public SelectionState getSelectionState(int type) {
			int[] trackIndexes = new int[0];
			int groupIndex;
			// Any of the three being missing leads to the unselected marker in the outer else
			// branch.
			if (player != null && trackSelector != null && trackSelector.getCurrentMappedTrackInfo() != null) {
				int index = getRendererIndex(type);
				// The disabled flag is checked before overrides, so a disabled renderer reports
				// the disabled marker even if an override is still stored for it.
				if (trackSelector.getParameters().getRendererDisabled(index)) {
					groupIndex = TRACK_GROUP_DISABLED;
				} else {
					TrackGroupArray trackGroups = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(index);
					// Overrides are stored per renderer and per TrackGroupArray. If the source's
					// groups have since changed, no override is found and the renderer reports
					// unselected.
					SelectionOverride override = trackSelector.getParameters().getSelectionOverride(index, trackGroups);
					if (override != null) {
						groupIndex = override.groupIndex;
						trackIndexes = override.tracks;
					} else {
						groupIndex = TRACK_GROUP_UNSELECTED;
					}
				}
			} else {
				groupIndex = TRACK_GROUP_UNSELECTED;
			}
			return new SelectionState(groupIndex, trackIndexes, type);
		}
        /**
         * Expects a current selector; play() must have run at least once, and the player is needed
         * to read renderer types. Returns -1 when no mapped info exists or no renderer matches.
         */
        public int getRendererIndex(int type){
			int index = -1;
            MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
                    int trackType = player.getRendererType(i);
                    // Matches crosswise for audio and video: type C.TRACK_TYPE_AUDIO finds the
                    // first video renderer and C.TRACK_TYPE_VIDEO the first audio renderer, while
                    // text matches text. Only the first match is used.
                    if (trackType == C.TRACK_TYPE_VIDEO && type == C.TRACK_TYPE_AUDIO ||
                    		trackType == C.TRACK_TYPE_AUDIO && type == C.TRACK_TYPE_VIDEO ||
                    		trackType == C.TRACK_TYPE_TEXT && type == C.TRACK_TYPE_TEXT) {
                    	index = i;
                    	break;
                    }
                }
            }
            return index;
        }
		@Override
		public MediaInfo getMediaInfo() {
			MediaInfo info = new MediaInfo();
			info.playerTypeName = getLogTag();
			info.playbackMode = context.getString(AspectStrings.player_virtual_exoplayer);
			return info;
		}
		@Override
		public String getLogTag() {
			return context.getString(AspectStrings.player_virtual_standart);
		}
		@Override
		public void setAspectView(VirtualAspectView aspect) {
			// Registering the surface callback here lets surfaceCreated start playback even before
			// play() has ever run; the subtitle view taken from the aspect view then receives
			// cues.
			super.setAspectView(aspect);
			addSurfaceCallback(this);
			subtitleView = getAspectView().getExoplayerSubtitleView();
		}
		@Override
		public boolean isPlaying() {
			// Counts only STATE_READY, so buffering reports false, while a ready player with
			// playWhenReady off still reports true.
			return player == null ? false : player.getPlaybackState() == Player.STATE_READY;
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			log("(E)surfaceChanged format:"+format+" width:"+width+" height:"+height);
			if(this.listener!= null)
				listener.surfaceChanged(holder, format, width, height);
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// When the base player is ready, a new surface rebuilds the whole player through
			// play() and attaches the surface from getSurfaceHolder.
			if(this.isReady()){
				this.play();
			}
			if(this.listener!=null)
				listener.setDisplay(holder);
			log("(E)surfaceCreated");
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			log("(E)surfaceDestroyed");
			// The player is not released when the surface goes away; only the listener is told to
			// clear its display.
			if(this.listener!=null)
				listener.clearDisplay(holder);
		}
		@Override
		public void setVolume(float volume, int maxVolume) {
			// Only the volume argument is applied; SimpleExoPlayer takes it as a gain from 0 to 1,
			// and maxVolume is not used here.
			if(this.player!=null)
				player.setVolume(volume);
		}

		private void setStatsPolling(boolean polling){    	
			// The baselines are reset to 0 because each play() builds a new player whose decoder
			// counters start from zero.
			if(polling){
				lastRenderedFrames = 0;
				lastSkippedFrames = 0;
				// Message code 100 identifies the poll, so removeMessages(100) in the other branch
				// cancels exactly the pending poll.
				statsHandler.sendEmptyMessageDelayed(100, 1000);
			} else {
				statsHandler.removeMessages(100);
			}
		}
		
	    /**
	     * Created with the no-argument Handler, so polls run on the thread that constructed this
	     * instance.
	     */
	    private final Handler statsHandler = new Handler() {
	    	
	        @Override
	        public void handleMessage(Message msg) {
	        	// With no player or listener the poll reports nothing but keeps itself scheduled;
	        	// only setStatsPolling(false) ends the loop.
	        	if (player != null && listener != null) {
	        		DecoderCounters counters = player.getVideoDecoderCounters();
	        		if (counters != null) {
	        			// Reports deltas since the previous poll: if the rendered total was 220
	        			// and is now 250, the listener gets 30 rendered frames for the last
	        			// second.
	        			listener.setFrameCounts(counters.renderedOutputBufferCount - lastRenderedFrames, 
	        					counters.skippedOutputBufferCount - lastSkippedFrames);
	        			listener.setBufferedPercent(player.getBufferedPercentage());
	        			lastRenderedFrames = counters.renderedOutputBufferCount;
	        			lastSkippedFrames = counters.skippedOutputBufferCount;
	        		}
	        	}
	            // Rescheduling after every message keeps one poll pending each second until
	            // release() removes it.
	            statsHandler.sendEmptyMessageDelayed(100, 1000);
	        }
	    };



	
    /**
     * Builds plain UDP sources; the meter, when not null, is added to each source so UDP reads
     * count toward the bandwidth estimate.
     */
    public final class UdpDataSourceFactory implements DataSource.Factory {
        private final TransferListener transferListener;

        public UdpDataSourceFactory(TransferListener transferListener){
            this.transferListener = transferListener;
        }

        @Override
        public UdpDataSource createDataSource() {
            UdpDataSource source = new UdpDataSource();
            if (transferListener != null) source.addTransferListener(transferListener);
            return source;
        }

    }

    /**
     * Builds DefaultHttpDataSource objects with a fixed user agent, fixed timeouts and a list of
     * extra headers that is applied to each source it creates.
     */
    public final class HttpDataSourceFactory implements HttpDataSource.Factory {

        private final String userAgent;
        private final int connectTimeoutMillis;
        private final int readTimeoutMillis;
        private final TransferListener transferListener;
        private ArrayList<Pair<String,String>> requestProperties;

        public HttpDataSourceFactory(String userAgent, TransferListener transferListener, ArrayList<Pair<String,String>> requestProperties){
            // Both timeouts default to 8 seconds here.
            this(userAgent,transferListener,8*1000,8*1000,false, requestProperties);
        }

        public HttpDataSourceFactory(String userAgent, TransferListener transferListener, int connectTimeoutMillis,
                                     int readTimeoutMillis, boolean b, ArrayList<Pair<String,String>> requestProperties) {
            this.userAgent = userAgent;
            this.transferListener = transferListener;
            this.connectTimeoutMillis = connectTimeoutMillis;
            this.readTimeoutMillis = readTimeoutMillis;
            this.requestProperties = requestProperties;
        }

        @Override
        public DefaultHttpDataSource createDataSource() {

            // A fresh library factory is configured and used once for each source, so every source
            // gets the same agent, timeouts and transfer listener.
            DefaultHttpDataSource source = new DefaultHttpDataSource.Factory().setUserAgent(userAgent).setConnectTimeoutMs(connectTimeoutMillis).setReadTimeoutMs(readTimeoutMillis).setTransferListener(transferListener).createDataSource();
            // Each header pair is set on every new source; a null list adds no headers.
            if(requestProperties!=null) {
                for (Pair<String, String> pair : requestProperties) {
                    source.setRequestProperty(pair.first,pair.second);
                }
            }

            return source;
        }

		@Override
		public HttpDataSource.Factory setDefaultRequestProperties(Map<String, String> properties) {
			return this;
		}

		@Override
		public HttpDataSource.RequestProperties getDefaultRequestProperties() {
			return null;
		}
    }
    @Override
    public void onVideoDecoderInitialized(EventTime eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        log("(E)onVideoDecoderInitialized decoderName:"+decoderName+" initializedTimestampMs:"+
                initializedTimestampMs+" initializationDurationMs:"+initializationDurationMs);
    }

    @Override
    public void onVideoInputFormatChanged(EventTime eventTime, Format format) {
        log("(E)onVideoInputFormatChanged format: "+format.toString());

    }

    @Override
    public void onDroppedVideoFrames(EventTime eventTime, int droppedFrames, long elapsedMs) {
        log("(E)onDroppedFrames count: "+droppedFrames+" elapsedMs: "+elapsedMs);
    }

    @Override
    public void onVideoSizeChanged(EventTime eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        log("(E)onVideoSizeChanged width: "+width+" height: "+height+
                "unappliedRotationDegrees: "+unappliedRotationDegrees+" pixelWidthHeightRatio: "+pixelWidthHeightRatio);
		// Width and height are passed to setVideoSize in swapped order, while the listener gets
		// them unswapped.
		setVideoSize(height,width);
		if(this.listener!=null)
			listener.setVideoSize(width, height);
    }

    @Override
    public void onRenderedFirstFrame(EventTime eventTime, Object output, long renderTimeMs) {
        log("(E)onRenderedFirstFrame");
    }

    @Override
    public void onVideoDisabled(EventTime eventTime, DecoderCounters counters) {
        log("(E)onVideoDisabled");
    }

    @Override
    public void onVideoEnabled(EventTime eventTime, DecoderCounters counters) {
        log("(E)onVideoEnabled");
    }

    @Override
    public void onAudioSessionIdChanged(EventTime eventTime, int audioSessionId) {
        log("(E)onAudioSessionId audioSessionId: "+audioSessionId);
    }

    @Override
    public void onAudioDecoderInitialized(EventTime eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {

            log("(E)onAudioDecoderInitialized decoderName:"+decoderName+" initializedTimestampMs:"+
                    initializedTimestampMs+" initializationDurationMs:"+initializationDurationMs);
    }

    @Override
    public void onAudioInputFormatChanged(EventTime eventTime, Format format) {
        // The format is passed as a key and value pair to logEvent rather than joined into the
        // message string.
        logEvent("(E)onAudioInputFormatChanged", new Pair[]{new Pair<>("format", format)});
    }

    @Override
    public void onAudioUnderrun(EventTime eventTime, int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
    }

    @Override
    public void onAudioDisabled(EventTime eventTime, DecoderCounters counters) {
        log("onAudioDisabled");
    }

    @Override
    public void onAudioEnabled(EventTime eventTime, DecoderCounters counters) {
        log("(E)onAudioEnabled");
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    }

    /**
     * Whenever ExoPlayer reports changed tracks or selections, the listener is told to pause.
     */
    @Override
    public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelectionArray) {
    	if(listener!=null)
    		listener.pause();
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        log("(E)onLoadingChanged isLoading:"+isLoading);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        log("(E)onPlayerStateChanged playWhenReady:"+playWhenReady+" playbackState:"+playbackState);
        // Passes each playback state on to the listener as buffering progress, reset, stop or
        // start; any other value is only logged.
        switch (playbackState) {
            case Player.STATE_BUFFERING:
            	if(listener!=null)
            		listener.setBufferedPercent(player.getBufferedPercentage());
                break;
            // The end of the media resets the listener rather than stopping it.
            case Player.STATE_ENDED:
            	if(listener!=null)
            		listener.reset();
                break;
            case Player.STATE_IDLE:
            	if(listener!=null)
            		listener.stop();
                break;
            // The listener's start() runs every time the player becomes ready, including after
            // each period of buffering.
            case Player.STATE_READY:
            	if(listener!=null)
            		listener.start();
                break;
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
    	// The cause's message is preferred because it usually describes the underlying failure;
    	// the exception's own message is used only when there is no cause.
    	String msg = error.getCause() == null ? error.getMessage() : error.getCause().getMessage();
    	if(listener!=null)
    		listener.setHeader("(Exoplayer) Player error:"+msg,null);
        log("(E)onPlayerError error: "+ msg);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    	
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {

    }

	@Override
	public void onLoadStarted(int windowIndex,
			MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
			MediaLoadData mediaLoadData) {
		logEvent("(E)onLoadStarted dataType:"+mediaLoadData.dataType+
				" trackType:"+mediaLoadData.trackType+
				" trackSelectionReason:"+mediaLoadData.trackSelectionReason,
				new Pair[]{new Pair<>("trackFormat", mediaLoadData.trackFormat)});
	}

	@Override
	public void onLoadCompleted(int windowIndex,
			MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
			MediaLoadData mediaLoadData) {
		logEvent("(E)onLoadCompleted dataType:"+mediaLoadData.dataType+
				" trackType:"+mediaLoadData.trackType+
				" trackSelectionReason:"+mediaLoadData.trackSelectionReason,
				new Pair[]{new Pair<>("trackFormat", mediaLoadData.trackFormat)});
	}

	@Override
	public void onLoadCanceled(int windowIndex,
			MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
			MediaLoadData mediaLoadData) {
		logEvent("(E)onLoadCanceled dataType:"+mediaLoadData.dataType+
				" trackType:"+mediaLoadData.trackType+
				" trackSelectionReason:"+mediaLoadData.trackSelectionReason,
				new Pair[]{new Pair<>("trackFormat", mediaLoadData.trackFormat)});
	}

	@Override
	public void onLoadError(int windowIndex, MediaPeriodId mediaPeriodId,
			LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData,
			IOException error, boolean wasCanceled) {
		// Every failed load is reported to the listener through setOption, in addition to being
		// logged.
		logEvent("(E)onLoadError dataType:"+mediaLoadData.dataType+
				" trackType:"+mediaLoadData.trackType+
				" trackSelectionReason:"+mediaLoadData.trackSelectionReason,
				new Pair[]{new Pair<>("trackFormat", mediaLoadData.trackFormat)});
		log("(E)onLoadError error:"+error.getMessage());
		if(this.listener!=null)
			listener.setOption("(Exoplayer) ExtractorMediaSource error",null);
	}

	@Override
	public void onDownstreamFormatChanged(int windowIndex,
			MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
		logEvent("(E)onDownstreamFormatChanged trackType:"+mediaLoadData.trackType+
				" trackSelectionReason:"+mediaLoadData.trackSelectionReason+
				" mediaStartTimeMs:"+mediaLoadData.mediaStartTimeMs,
				new Pair[]{new Pair<>("trackFormat", mediaLoadData.trackFormat)});
	}

	@Override
	public void onUpstreamDiscarded(int windowIndex,
			MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
		log("(E)onUpstreamDiscarded trackType:"+mediaLoadData.trackType+
				" mediaStartTimeMs:"+mediaLoadData.mediaStartTimeMs+
				" mediaEndTimeMs:"+mediaLoadData.mediaEndTimeMs);
	}

	/**
	 * Cues are dropped until setAspectView has supplied a subtitle view.
	 */
	@Override
	public void onCues(List<Cue> cues) {
		if(this.subtitleView != null)
			this.subtitleView.setCues(cues);
	}
}
