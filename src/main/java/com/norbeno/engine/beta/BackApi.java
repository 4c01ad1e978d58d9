/*
 * Defines the callbacks that PlaybackEngine, which passes itself to API.Preinit, overrides to
 * forward engine events to a PlaybackListener. Here every method is a no-op except
 * onmediaproperties, which logs its name under the tag state.
 */
package com.norbeno.engine.beta;

import android.util.Log;

public class BackApi {
    public void onmediaproperties(String properties) {
        // Each PlaybackEngine override calls this first, so the log line is written before the
        // listener sees the properties.
        Log.i("state","onmediaproperties");
    }

    public void onvideosize(int width, int height, int i2, int aspectX256) {
    }

    public void onchangetunerstate(int state, int status, int ss) {        
    }

    public void onsendstatustext(long sid, String status) {        
    }

    public void onupdatedynamicurl(String url) {
    }

    public void onnotsupportedchannel(String url, String referrer, int code) {
    }

    public void onplaybackfinished(int result, int code, int code2) {
    }

    public void onupdaterecordstate(String recordId, int fileSize, int duration) {
    }

    public void mpopenurl(int sid, String url) {
    }

    public void onupdateteletext(int setns, int showpage, int pagenumber) {
    }

    public void ontextsubtitles(String text) {
    }

    public void onaddepgevent(int sid, long time, int eventid, int stmode, int epgres, int duration, long descrref, int descrlen, String encod) {
    }

    public void onbitmapsubtitles(Object data, boolean clear, boolean add, float x, float y, float scalex, float scaley) {
    }

    public void onafterscantransponder(int res) {
    }

    /**
     * Package-private, as is requestrecreateofsurface, so only classes in this package can call or
     * override it.
     */
    void onafterinitplayback() {
    }

    public void onchanneltextinfo(String timeping, String sref, String sname, String schnumber, String titlestr, int lcnflag, int sdservice, long tstart, long tend, int h264) {
    }

    public void ononuicommand(int command) {
    }

    void requestrecreateofsurface(){
    }

    public void uicall(int code) {
    }
}
