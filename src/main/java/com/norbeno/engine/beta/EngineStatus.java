/*
 * Keeps one shared snapshot of the engine's state and refreshes it from API.ThGetAllState. The
 * state string is split on commas into items whose first two characters are the key and the rest
 * the value. refreshState maps each known key onto a field and leaves unknown keys and absent
 * fields untouched, so values persist from earlier refreshes. getInstance and isActive refresh
 * before reading, while getPlaybackMode and hasTimeLimit only read the last snapshot and see
 * nothing until something has refreshed.
 */
package com.norbeno.engine.beta;

import android.util.Pair;

import com.norbeno.engine.API;

@SuppressWarnings({"WeakerAccess"})
public class EngineStatus {
    public boolean gpFlag;                              // gp
    public int profileType;                          // pt
    public int tgCode;                              // tg
    public int dqCode;                              // dq
    public boolean msFlag;                              // ms
    public int dlFlag;                              // dl: 1 when the value is "1", else 0
    public int dsCode;                              // ds


    public int dbCode;                                  // db
    public int dpCode;                                  // dp
    public int drCode;                              // dr
    public int dnCode;                              // dn

    public float tuScale;                        // tu, divided by 1000

    public String cmText;                                     // cm, '|' replaced by ','
    public boolean pcFlag;                              // pc
    public int pmMode;                                  // pm
    public long durationMs;             // dt
    public long trValue;                // tr, multiplied by 1000
    public long rsValue;                // rs

    public int tsType;                              // tt
    public long tbTimeMs;                           // tb
    public long teTimeMs;                           // te
    public long tvTimeMs;                           // tv

    // (value << 20) / 10000000
    static long parseScaledTime(String p) {
        long l = Long.parseLong(p);
        l = l<<20;
        l = l/10000000;
        return l;
    }

    public static int getPlaybackMode() {
        return instance != null ? instance.pmMode : -1;
    }

    // Created on the first refresh and then updated in place, so callers holding the returned
    // object see later refreshes too.
    private static EngineStatus instance;

    public static EngineStatus getInstance() {
        refreshState();
        return instance;
    }

    public static boolean isActive(){
        refreshState();
        return instance != null && instance.gpFlag;
    }
    // Refreshes through isActive, then gives true only when gp is off and dn is positive and not
    // 5; for example, dn 3 with gp 0 gives true, and dn 5 gives false.
    public static boolean isStreaming(){
        return !isActive() && instance != null && instance.dnCode > 0 && instance.dnCode != 5;
    }

    public static boolean hasTimeLimit(){ return instance != null && instance.trValue > 0;}

    // When the engine returns null, the instance is still created but keeps its previous or
    // default values.
    private static void refreshState() {
        if (instance == null)
            instance =  new EngineStatus();
        String state = API.ThGetAllState();
        if (state != null) {
            // For example, the item "pm2" gives key "pm" and value "2".
            SplitPairList pairs = new SplitPairList(state, ",", 2);
            for (Pair<String, String> pair : pairs.getPairs()) {
                String key = pair.first;
                String value = pair.second;

                switch (key) {
                    case "gp": instance.gpFlag = value.equals("1"); break;
                    case "pt": instance.profileType = ParseUtil.parseIntSafe(value); break;
                    case "tg": instance.tgCode = ParseUtil.parseIntSafe(value); break;
                    case "dn": instance.dnCode = ParseUtil.parseIntSafe(value); break;
                    case "dq": instance.dqCode = ParseUtil.parseIntSafe(value); break;
                    case "tu": instance.tuScale = ((float)ParseUtil.parseIntSafe(value))/1000.0f; break;
                    case "dl": instance.dlFlag = value.equals("1") ? 1 : 0; break;
                    case "db": instance.dbCode = ParseUtil.parseIntSafe(value); break;
                    case "dt": instance.durationMs = ParseUtil.parseLongSafe(value); break;
                    case "tr": instance.trValue = ParseUtil.parseIntSafe(value) * 1000; break;
                    case "rs": instance.rsValue = ParseUtil.parseLongSafe(value); break;

                    case "ds": instance.dsCode = ParseUtil.parseIntSafe(value); break;
                    case "tt": instance.tsType = ParseUtil.parseIntSafe(value); break;
                    case "pc": instance.pcFlag = value.equals("1"); break;
                    case "ms": instance.msFlag = value.equals("1"); break;

                    case "dp": instance.dpCode = ParseUtil.parseIntSafe(value); break;
                    case "dr": instance.drCode = ParseUtil.parseIntSafe(value); break;
                    case "cm": instance.cmText = value.replace("|", ","); break;

                    case "tb": instance.tbTimeMs = parseScaledTime(value); break;
                    case "te": instance.teTimeMs = parseScaledTime(value); break;
                    case "tv": instance.tvTimeMs = parseScaledTime(value); break;
                    case "pm": instance.pmMode = ParseUtil.parseIntSafe(value); break;
                }
            }
            // for profile types 1..3 shift tb/te/tv so that tb becomes the current time
           if ((instance.profileType == 1 || instance.profileType == 2 || instance.profileType == 3)&& instance.tbTimeMs != 0 && instance.tvTimeMs != 0) {
                // Example: tb 5000, te 8000, tv 6000 and a current time of 1000 give d 4000, so tb
                // becomes 1000, te 4000 and tv 2000. The gaps between the three times are kept
                // while tb moves to the current clock. The shift is skipped while tb or tv is 0.
                long l = System.currentTimeMillis();
                long d = instance.tbTimeMs - l;
                instance.tbTimeMs -= d;
                instance.teTimeMs -= d;
                instance.tvTimeMs -= d;
            }

        }
    }

}
