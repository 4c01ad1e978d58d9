/*
 * Receives the engine events that PlaybackEngine forwards from its BackApi overrides, one method
 * per callback with the same arguments. Most run on whatever thread delivered the callback;
 * onSurfaceRecreate and onUiCall run directly on the main thread or through the engine's
 * mainHandler while the calling thread waits.
 */
package com.norbeno.engine.beta;

public interface PlaybackListener {

    void onAfterInitPlayback();

    void onAfterScanTransponder(int res);

    void onTunerStateChanged(int state, int status, int ss);

    void onVideoSize(int width, int height, int i2, int aspectX256);

    void onAddEpgEvent(int sid, long time, int eventid, int stmode, int epgres, int duration, long descrref, int descrlen, String encod);

    void onOpenUrl(int sid, String url);

    void onStatusText(long sid, String status);

    void onBitmapSubtitles(Object data, boolean clear, boolean add, float x, float y, float scalex, float scaley);

    void onDynamicUrlUpdated(String url);

    void onChannelTextInfo(String timeping, String sref, String sname, String schnumber, String titlestr, int lcnflag, int sdservice, long tstart, long tend, int h264);

    void onChannelNotSupported(String url, String referrer, int code);

    void onRecordStateUpdated(String recordId, int fileSize, int duration);

    /**
     * The engine's calling thread keeps waiting until this returns.
     */
    void onSurfaceRecreate();

    void onMediaProperties(String properties);

    void onUiCommand(int command);

    void onTeletextUpdated(int setns, int showpage, int pagenumber);

    void onTextSubtitles(String text);

    void onUiCall(int code);

    void onPlaybackFinished(int result, int p2, int p3);
}
