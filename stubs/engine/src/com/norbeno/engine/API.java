// Stand-in for the JNI binding of the native playback engine (com.norbeno.engine.API and its native
// library), which can't be had. It decodes nothing: it keeps the channel, decoder mode, volume and audio
// processor switch it is given and reports the engine's states back through the BackApi registered with
// Preinit. Called members only.
package com.norbeno.engine;

import android.view.Surface;

import com.norbeno.engine.beta.BackApi;

public final class API {
    private static BackApi callbacks;
    private static String channel;
    private static int streamType;
    /** The last volume and audio processor switch given, for a look from the tests. */
    public static int volume;
    public static boolean apEnabled;

    public static void Preinit(Object backApi, int sdkInt) {
        callbacks = (BackApi) backApi;
    }

    public static void EnableLog(String folder, int level) {
    }

    public static void MediaSetSurface(Surface surface) {
    }

    public static boolean Start() {
        return true;
    }

    public static void SetSettings(String recordFolder, String timeshiftFolder, long timeshiftSize, int p4, String p5, boolean p6) {
    }

    public static void SetCodecs(int codecMask, String options, boolean remuxForOpenmax, boolean saveScreen) {
    }

    public static void ApSetSettings(boolean enabled, boolean agc, int agcPeriodMs, boolean agcUsePeriod) {
        apEnabled = enabled;
    }

    public static void DevicesStart(String devices) {
    }

    public static void SetAudioPid(int pid, int index) {
    }

    public static String GetEngineChannel() {
        return channel;
    }

    /** Tunes to the channel in the given decoder mode and reports the tuner as running (state 1). */
    public static void SetChannel(String channel, String options, String params, int p4, int streamType, int p6) {
        API.channel = channel;
        API.streamType = streamType;
        callbacks.onchangetunerstate(1, 0, 0);
    }

    public static void SetVolume(int volume) {
        API.volume = volume;
    }

    public static void SetSubtitles(boolean on, int number, boolean type1) {
    }

    public static String GetSubChannels() {
        return null;
    }

    /** Drops the channel and reports the tuner as stopped (state 5). */
    public static void Stop() {
        channel = null;
        callbacks.onchangetunerstate(5, 0, 0);
    }

    public static void UIThreadCall(int code) {
    }

    /** "dn" is 1 while a channel is tuned, else 0; "pm" is the decoder mode of that channel. */
    public static String ThGetAllState() {
        return channel != null ? "gp0,dn1,pm" + streamType : "gp0,dn0,pm0";
    }

    public static void ThRecordStop() {
    }
}
