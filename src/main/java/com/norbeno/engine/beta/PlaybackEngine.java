/*
 * Drives the playback engine through the static API calls and turns its string replies into
 * objects. The constructor hands this instance to API.Preinit and sets logging; startEngine then
 * starts the engine and pushes storage, codec and audio-processor settings, and setChannel and
 * setSubChannel send ||-joined key/value strings built here. Engine callbacks arrive through the
 * BackApi overrides and are forwarded to the listener; uicall and requestrecreateofsurface also
 * block the calling thread until their work has run on the main thread or mainHandler's thread.
 * channelParams links setChannel to later setSubChannel calls, and the codec summary is cached
 * statically across instances.
 */
package com.norbeno.engine.beta;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;

import com.norbeno.engine.API;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PlaybackEngine extends BackApi {

    /**
     * Passed to every API.SetChannel call; the value 4 also makes startEngine add deinterlace
     * settings and the codec summary.
     */
    int streamType;
    Context context;
    /**
     * May be null, for example after the three-argument constructor; each forward checks it first.
     */
    PlaybackListener listener;
    String baseFolder;
    String logFolder;
    /**
     * Selects log level 2 or 0 for API.EnableLog and also decides whether buildPath creates
     * missing folders.
     */
    boolean logEnabled;

    private String getLogPath(){
        // Falls back to the folder name MediaEngineLogs when logFolder is null or empty.
        return buildPath(!TextUtils.isEmpty(logFolder) ? logFolder : "MediaEngineLogs");
    }

    private String getCodecSummary(){
        // Built on the first call and kept in the static cachedCodecSummary, so every later call
        // in the process returns the same string.
        if (cachedCodecSummary == null) {
            StringBuilder sb = new StringBuilder();
            HashMap<String, String> map = new HashMap<>();
            for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
                MediaCodecInfo codecinfo = MediaCodecList.getCodecInfoAt(i);
                String codecname = codecinfo.getName();
                String[] types = codecinfo.getSupportedTypes();
                for (String type : types) {
                    if(type.startsWith("video/")){
                        // The key is v plus the MIME subtype, e.g. video/avc gives vavc and
                        // video/hevc gives vhevc.
                        String vcodname = "v"+type.replace("video/", "");
                        String prevval = map.get(vcodname);
                        // Keeps the first codec name per key, replacing it only while the stored
                        // name contains the tested substring; once a name without it is stored, it
                        // stays.
                        if(TextUtils.isEmpty(prevval) || prevval.contains("google")) map.put(vcodname, codecname);
                    }
                }
            }

            // With only vavc present, vh264 and then vhres both get the avc codec name, so the
            // summary holds three entries naming it.
            if (!map.containsKey("vh264") && map.containsKey("vavc")) {
                map.put("vh264", map.get("vavc"));
            }

            if(map.containsKey("vh264")) map.put("vhres", map.get("vh264"));

            // Entries come out as key=codec joined by ||, in HashMap order, which is unspecified;
            // with no video codec the cached result is an empty string.
            for (String vcod : map.keySet()) {
                if(sb.length()>0) sb.append("||");
                String codecname = map.get(vcod);
                sb.append(vcod).append("=").append(codecname);
            }

            cachedCodecSummary = sb.toString();
        }
        return cachedCodecSummary;
    }



    /**
     * Sets one bit per supported MIME type across all listed codecs: mpeg-l2 bit 0, mp4a-latm bit
     * 1, ac3 or x-ms-ac3 bit 2, eac3 bit 3, mpeg2 video bit 8, avc bit 9, hevc bit 10; e.g. avc,
     * aac and ac3 give 512 + 2 + 4 = 518. Not cached, so each startEngine rescans.
     */
    private int getCodecMask(){
        int result = 0;
        String auid = "audio/";        
	    String vuid = "video/";
	    String mp2 = auid+"mpeg-l2";
	    String aac = auid+"mp4a-latm";
	    String ac3 = auid+"ac3";
	    String ec3 = auid+"eac3";	    
	    String mp2v = vuid+"mpeg2";
	    String avc = vuid+"avc";
	    String hevc = vuid+"hevc";
        MediaCodecInfo codecinfo;
        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            codecinfo = MediaCodecList.getCodecInfoAt(i);
            String[] types = codecinfo.getSupportedTypes();
            for (String type : types) {
                if (type.equals(mp2v)) result |= 1 << 8;
                if (type.equals(avc)) result |= 1 << 9;
                if (type.equals(hevc)) result |= 1 << 10;
                if (type.equals(mp2)) result |= 1;
                if (type.equals(aac)) result |= 1 << 1;
                if (type.equals(ac3) || type.equals("audio/x-ms-ac3")) result |= 1 << 2;
                if (type.equals(ec3)) result |= 1 << 3;              

            }
        }        
        return result;
    }    

    public PlaybackEngine(Context context, int streamType, PlaybackListener listener, boolean logEnabled,
                          String baseFolder, String logFolder, String logInfoName){
        // Field initializers, mainHandler included, have already run on this thread, so the
        // Handler is bound to this thread's Looper, and new Handler() throws on a thread that has
        // none.
        this.context = context;
        this.streamType = streamType;
        this.listener = listener;
        this.logEnabled = logEnabled;
        this.baseFolder = baseFolder;
        this.logFolder = logFolder;
        API.Preinit(this, Build.VERSION.SDK_INT);
        API.EnableLog(getLogPath(), logEnabled ? 2 : 0);
    }

    /**
     * The engine calls back from a background thread; work that must run on the main thread is posted here.
     */
    Handler mainHandler = new Handler();

    public PlaybackEngine(Context context,
                          String baseFolder,
                          boolean logEnabled) {
        this(context, 0, null, logEnabled, baseFolder, null, null);
    }

    /**
     * Gives external storage plus baseFolder when folder is empty, else plus baseFolder + folder
     * with no separator added, so baseFolder Player/ with Records gives Player/Records while
     * Player gives PlayerRecords. Any exception is printed and an empty string returned.
     */
    private String buildPath(String folder) {
        String result = "";
        try {
            File mediaDir;
            if (TextUtils.isEmpty(folder)) mediaDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), baseFolder);
            else mediaDir = new File(Environment.getExternalStorageDirectory(), baseFolder + folder);
            if (logEnabled && !mediaDir.exists()) mediaDir.mkdirs();
            result = mediaDir.getAbsolutePath();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public void setSurface(Surface surface){
        API.MediaSetSurface(surface);
    }

    /**
     * Detaches the video surface from the engine.
     */
    public void clearSurface() {
            API.MediaSetSurface(null);
    }

    public String buildChannelUrl(String channelUrl){
        SplitPairList result = new SplitPairList();
        // Device and tuner values match buildChannelOptions, since both use getDeviceId and tun 5.
        result.addPair("dev", getDeviceId().toString());
        result.addPair("tun", "5");
        result.addPair("url", channelUrl);
        return result.join("||");
    }

    public String buildChannelParams(String userAgent, ArrayList<Pair<String, String>> customHeaders){
        SplitPairList result = new SplitPairList();
        // An empty user agent adds no age pair.
        if (!TextUtils.isEmpty(userAgent)) {
            result.addPair("age", userAgent);
        }
        if(customHeaders != null && customHeaders.size()>0) {
            StringBuilder sb = new StringBuilder();
            for (Pair<String, String> header : customHeaders) {
                // Headers with an empty name or value, and a user-agent header in any case, are
                // dropped, so [(Referer, a), (User-Agent, b), (X, empty)] gives hdr Referer: a; a
                // non-empty list whose headers are all dropped still adds an empty hdr.
                if (!TextUtils.isEmpty(header.first) && !TextUtils.isEmpty(header.second)
                        && !header.first.toString().equalsIgnoreCase("user-agent")){
                    if(sb.length()>0) sb.append("\r\n");
                    sb.append(header.first).append(": ").append(header.second);
                }
            }
            result.addPair("hdr", sb.toString());
        }
        return result.join("||");
    }

    /**
     * Set by each setChannel and reused by setSubChannel; until then setSubChannel builds default
     * params.
     */
    String channelParams;

    /**
     * Main initialization method; returns an error text, or null on success.
     * @param noac3 when false, "pdac3=1" is passed with the codec settings
     */
    public String startEngine(boolean noac3) {
                // Returns an error text before sending any settings if API.Start fails.
                if (!API.Start()) return "Start error!";
                String recordPath = getRecordsPath(EngineSettings.getRecordPath(context));
                String timeshiftFolder = EngineSettings.getTimeshiftPath(context);
                long timeshiftSizeMb = EngineSettings.getTimeshiftMs(context);
                // The timeshift folder is passed only when it is set and exists on disk, otherwise
                // null.
                API.SetSettings(recordPath, !TextUtils.isEmpty(timeshiftFolder) && new File(timeshiftFolder).exists() ? timeshiftFolder : null, timeshiftSizeMb, 2, null, true);
                StringBuilder sb = new StringBuilder();
                // For stream type 4 the string holds pdac3=1, the dmpg2 and dh264 values and the
                // codec summary, joined by ||; with noac3 true it starts at dmpg2 with no leading
                // separator.
                if(!noac3) sb.append("pdac3=1");
                if(streamType == 4){
                    if(sb.length() > 0) sb.append("||");
                    sb.append("dmpg2=").append(EngineSettings.getDeinterlaceMpeg(context));
                    sb.append("||dh264=").append(EngineSettings.getDeinterlaceH(context));
                    String codecchstr = getCodecSummary();
                    if (!TextUtils.isEmpty(codecchstr)) sb.append("||").append(codecchstr);
                }

                int mediacodecflags = getCodecMask();
                boolean remux = EngineSettings.isRemuxForOpenmax(context);
                boolean saveScreen = EngineSettings.isSaveScreen(context);
                API.SetCodecs(mediacodecflags, sb.toString(), remux, saveScreen);

                boolean apon = EngineSettings.isProcessorEnabled(context);
                boolean apagc = EngineSettings.isAgcEnabled(context);
                int apperiod = EngineSettings.getAgcPeriodMs(context);
                boolean agcUsePeriod = EngineSettings.isAgcUsePeriod(context);

                // Audio processor settings from preferences, given again once the devices have started.
                API.ApSetSettings(apon, apagc, apperiod, agcUsePeriod);

                API.DevicesStart("");
                API.ApSetSettings(apon, apagc, apperiod, agcUsePeriod);
                return null;
    }

    public void setStreamType(int type){
        this.streamType = type;
    }

    public void refreshView(SurfaceView view, boolean isTsOrHls){
        // The first branch hides and reshows the view, leaving it VISIBLE whatever its earlier
        // state; the second lays it out at 1,1 and then back at 0,0 with its current size.
        if (isTsOrHls) {
            view.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
        } else {
            int width = view.getWidth();
            int height = view.getHeight();
            view.layout(1, 1, width, height);
            view.layout(0, 0, width, height);
        }
    }

    public void setAudioTrack(AudioTrack track) {
        API.SetAudioPid(track.pid, track.index);
    }

    public void setListener(PlaybackListener listener){
        this.listener = listener;
    }

    public void setSubChannel(SubChannelInfo program){
        SplitPairList splitPairList = new SplitPairList();
        // Takes the engine's current channel string, sets its sub value to the program's sciCode
        // and resends it with fresh options and the stored or default params.
        String curchannel = API.GetEngineChannel();
        splitPairList.replaceOrAddPair(curchannel, "sub", Integer.toString(program.sciCode));
        API.SetChannel(splitPairList.join("||"), buildChannelOptions(), !TextUtils.isEmpty(channelParams) ? channelParams : buildChannelParams(null, null), 0, streamType, 1);
    }

    public void setChannel(String channelUrl, String userAgent, ArrayList<Pair<String, String>> headers){
        channelUrl = buildChannelUrl(channelUrl);
        // Stored so setSubChannel can resend the same user agent and headers.
        channelParams = buildChannelParams(userAgent, headers);
        API.SetChannel(channelUrl, buildChannelOptions(), channelParams , 0, streamType, 1);
    }

    public String getRecordsPath(String recordSubFolder){
        // An empty sub folder falls back to Records under baseFolder.
        if (!TextUtils.isEmpty(recordSubFolder)) return buildPath(recordSubFolder);
        return buildPath("Records");
    }

    public void setVolume(int volume) {
        API.SetVolume(volume);
    }

    public void setSubtitleTrack(AudioTrack value) {
        // A type-1 track sends its computed number, e.g. prefix 0 and numberBcd 0x25 give 825;
        // other types send their index.
        API.SetSubtitles(true, value.getNumber(), value.isType1());
    }

    public ChannelData getChannelInfo(){
        String curChannel = API.GetEngineChannel();
        return ChannelData.parse(curChannel);
    }

    public ArrayList<AudioTrack> getAudioTracks(){

        // A new list, empty rather than null when the channel string is empty; the AudioTrack
        // objects are those from the parse.
        ArrayList<AudioTrack> result = new ArrayList<>();

        ChannelData data = getChannelInfo();
        if (data!=null && data.audioTracks!=null) {
            for (AudioTrack track : data.audioTracks) {
                        result.add(track);
            }
        }
        return result;
    }

    public Integer getDeviceId(){
        // A fixed id, used as dev by both buildChannelUrl and buildChannelOptions.
        return 10001;
    }

    public String buildChannelOptions(){
        SplitPairList result = new SplitPairList();
        result.addPair("dev", getDeviceId().toString());
        result.addPair("tun", "5");
        Integer playbackBuffer = EngineSettings.getHttpBufferMs(context);
        // buff is added only for a positive buffer value; epg 2 is always added.
        if (playbackBuffer>0) result.addPair("buff", playbackBuffer.toString());
                result.addPair("epg", "2");
        return result.join("||");
    }

    public EngineStatus getSettingsStore(){
        return EngineStatus.getInstance();
    }

    public ArrayList<SubChannelInfo> getSubChannels() {

        ArrayList<SubChannelInfo> result = new ArrayList<>();

        String subChannelsStr = API.GetSubChannels();

        SubChannelInfo current = null;

        // Each sci key, matched case-insensitively, closes the previous record and opens a new
        // one; pairs before the first sci are ignored, and a record is kept only if isValid holds
        // when it closes, the last one after the loop.
        for (Pair<String, String> keyValue : new SplitPairList(subChannelsStr).getPairs()) {

            if (keyValue.first.equalsIgnoreCase("sci")) {
                if (current != null && current.isValid()) result.add(current);
                current = new SubChannelInfo();
            }
            if (current != null) current.parseField(keyValue.first, keyValue.second);
        }

        if (current != null && current.isValid()) result.add(current);

        return result;

    }

    public void stopEngine(){
        API.Stop();
        // Clearing the category table makes the next EpgCategories.getInstance reread the
        // resources.
        EpgCategories.reset();
    }

    /**
     * This override and those below call the BackApi version first, then pass the same arguments
     * to the matching listener method, doing nothing more when no listener is set.
     */
    @Override
    public void mpopenurl(int sid, String url) {
        super.mpopenurl(sid, url);
        if (listener != null) {
            listener.onOpenUrl(sid, url);
        }
    }

    @Override
    public void onaddepgevent(int sid, long time, int eventid, int stmode, int epgres, int duration, long descrref, int descrlen, String encod) {
        super.onaddepgevent(sid, time, eventid, stmode, epgres, duration, descrref, descrlen, encod);
        if (listener != null) {
            listener.onAddEpgEvent(sid, time, eventid, stmode, epgres, duration, descrref, descrlen, encod);
        }
    }

    @Override
    void onafterinitplayback() {
        super.onafterinitplayback();
        if (listener != null) {
            listener.onAfterInitPlayback();
        }
    }

    @Override
    public void onafterscantransponder(int res) {
        super.onafterscantransponder(res);
        if (listener != null) {
            listener.onAfterScanTransponder(res);
        }
    }

    @Override
    public void onbitmapsubtitles(Object data, boolean clear, boolean add, float x, float y, float scalex, float scaley) {
        super.onbitmapsubtitles(data, clear, add, x, y, scalex, scaley);
        if (listener != null) {
            listener.onBitmapSubtitles(data, clear, add, x, y, scalex, scaley);
        }
    }

    @Override
    public void onchangetunerstate(int state, int status, int ss) {
        super.onchangetunerstate(state, status, ss);
        if (listener != null) {
            listener.onTunerStateChanged(state, status, ss);
        }
    }

    @Override
    public void onchanneltextinfo(String timeping, String sref, String sname, String schnumber, String titlestr, int lcnflag, int sdservice, long tstart, long tend, int h264) {
        super.onchanneltextinfo(timeping, sref, sname, schnumber, titlestr, lcnflag, sdservice, tstart, tend, h264);
        if (listener != null) {
            listener.onChannelTextInfo(timeping, sref, sname, schnumber, titlestr, lcnflag, sdservice, tstart, tend, h264);
        }
    }

    @Override
    public void onmediaproperties(String properties) {
        super.onmediaproperties(properties);
        if (listener != null) {
            listener.onMediaProperties(properties);
        }
    }

    @Override
    public void onnotsupportedchannel(String url, String referrer, int code) {
        super.onnotsupportedchannel(url, referrer, code);
        if (listener != null) {
            listener.onChannelNotSupported(url, referrer, code);
        }
    }

    @Override
    public void ononuicommand(int command) {
        super.ononuicommand(command);
        if (listener != null) {
            listener.onUiCommand(command);
        }
    }

    @Override
    public void onplaybackfinished(int result, int p2, int p3) {
        super.onplaybackfinished(result, p2, p3);
        if (listener != null) {
            listener.onPlaybackFinished(result, p2, p3);
        }
    }

    @Override
    public void onsendstatustext(long sid, String status) {
        super.onsendstatustext(sid, status);
        if (listener != null) {
            listener.onStatusText(sid, status);
        }
    }

    @Override
    public void ontextsubtitles(String text) {
        super.ontextsubtitles(text);
        if (listener != null) {
            listener.onTextSubtitles(text);
        }
    }

    @Override
    public void onupdatedynamicurl(String url) {
        super.onupdatedynamicurl(url);
        if (listener != null) {
            listener.onDynamicUrlUpdated(url);
        }
    }

    @Override
    public void onupdaterecordstate(String recordId, int fileSize, int duration) {
        super.onupdaterecordstate(recordId, fileSize, duration);
        if (listener != null) {
            listener.onRecordStateUpdated(recordId, fileSize, duration);
        }
    }

    @Override
    public void onupdateteletext(int setns, int showpage, int pagenumber) {
        super.onupdateteletext(setns, showpage, pagenumber);
        if (listener != null) {
            listener.onTeletextUpdated(setns, showpage, pagenumber);
        }
    }

    @Override
    public void onvideosize(int width, int height, int i2, int aspectX256) {
        super.onvideosize(width, height, i2, aspectX256);
        if (listener != null) {
            listener.onVideoSize(width, height, i2, aspectX256);
        }
    }

    /**
     * Asks the listener on the main thread to recreate the surface and waits until that has run.
     */
    @Override
    void requestrecreateofsurface() {
        super.requestrecreateofsurface();
        // Set before posting, so the spin below cannot see a value left by an earlier request.
        surfaceRecreatePending = true;
        Runnable recreate = new Runnable() {
            @Override
            public void run() {
                if(listener!=null) {
                    listener.onSurfaceRecreate();
                }
                surfaceRecreatePending = false;
            }
        };
        // On the main thread it runs at once: a posted run could not start while this thread waits.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            recreate.run();
            return;
        }
        // Posts to mainHandler, whose Looper is that of the thread that built this engine.
        mainHandler.post(recreate);
        try {
            // An interrupt only prints its trace; the wait below still follows.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Spins until the main thread clears the flag; the field is volatile, so the change is seen.
        while(surfaceRecreatePending) {}
    }

    /**
     * Each flag is set true by the waiting caller and cleared by its runnable; volatile makes the
     * clear visible to the spinning thread.
     */
    volatile boolean uiCallPending;
    volatile boolean surfaceRecreatePending;

    /**
     * Runs the engine's UI call on the main thread and waits until it has run.
     */
    @Override
    public void uicall(final int code) {
        super.uicall(code);
        uiCallPending = true;
        Runnable call = new Runnable() {
            @Override
            public void run() {
                // UIThreadCall runs before the listener is told, both on the same thread.
                API.UIThreadCall(code);
                if(listener!=null) {
                    listener.onUiCall(code);
                }
                uiCallPending = false;
            }
        };
        // Same direct run on the main thread as in requestrecreateofsurface.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            call.run();
            return;
        }
        mainHandler.post(call);
        try {
            // A 10 ms pause, shorter than the 100 ms for surface recreation, before spinning on
            // uiCallPending.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        while(uiCallPending){}
    }

    /**
     * Null until getCodecSummary first runs, which only startEngine does for stream type 4; shared
     * by all instances.
     */
    static String cachedCodecSummary;

}
