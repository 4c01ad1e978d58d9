/*
 * Turns the engine's current-channel string, which SplitPairList splits into key/value pairs, into
 * the service ids and an ordered list of audio tracks. PlaybackEngine.getChannelInfo passes in the
 * string from API.GetEngineChannel, and getAudioTracks reads the tracks from the result. Pairs are
 * read in order, so a repeated scalar key keeps its last value and each valid lng pair appends one
 * track.
 */
package com.norbeno.engine.beta;

import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;

/**
 * GetEngineChannel API call returns info about current channel.
 * This class is used to parse all current channel data.
 */
public class ChannelData {
    // Parsed data parts
    public ServiceInfo service = new ServiceInfo();
    /**
     * Tracks keep the order of their lng pairs; the list starts empty and stays so when no lng
     * pair has six fields.
     */
    public ArrayList<AudioTrack> audioTracks = new ArrayList<>();

    /**
     * Parses the engine's channel string; returns null for an empty one.
     */
    public static ChannelData parse(String channelData) {
        ChannelData result = null;
        // TextUtils.isEmpty is true for null as well as an empty string, so both return null
        // rather than an empty ChannelData.
        if (!TextUtils.isEmpty(channelData)) {
            result = new ChannelData();
            ArrayList<Pair<String, String>> data = new SplitPairList(channelData).getPairs();
            String keyStr;
            String valueStr;
            int valueInt;
            for (Pair<String, String> keyValue : data) {
                keyStr = keyValue.first;
                valueStr = keyValue.second;
                switch (keyStr) {

                    case "lng": {
                        // Info about one audio track in list
                        String[] track = valueStr.split(",");

                        // Only entries with exactly six fields are added.
                        if (track.length == 6) {
                            // String.split drops trailing empty fields, so a value ending in a
                            // comma such as 1,2,3,4,5, has five fields and is skipped.
                            AudioTrack audioTrack = new AudioTrack();
                            // Field order is index, pid, type, prefix, numberBcd, nameId; e.g.
                            // 1,256,1,0,37,5 gives index 1, pid 256, type 1, prefix 0, numberBcd
                            // 37 (0x25). The short casts keep only the low 16 bits, sign-extended.
                            audioTrack.index = (short) ParseUtil.parseIntSafe(track[0]);
                            audioTrack.pid = ParseUtil.parseIntSafe(track[1]);
                            audioTrack.type = ParseUtil.parseIntSafe(track[2]);
                            audioTrack.prefix = (short) ParseUtil.parseIntSafe(track[3]);
                            audioTrack.numberBcd = (short) ParseUtil.parseIntSafe(track[4]);
                            audioTrack.nameId = ParseUtil.parseIntSafe(track[5]);
                            result.audioTracks.add(audioTrack);
                        }

                        break;
                    }

                    // tri and dev go through parseLongRadix with radix 16, while sid uses
                    // parseIntSafe.
                    case "tri":
                        result.service.transportId = ParseUtil.parseLongRadix(valueStr, 16);
                        break;
                    case "dev":
                        result.service.device.deviceId = ParseUtil.parseLongRadix(valueStr, 16);
                        break;
                    case "sid":
                        result.service.serviceId = ParseUtil.parseIntSafe(valueStr);
                        break;

                    case "tun":
                        valueInt = ParseUtil.parseIntRadix(valueStr, 16);
                        break;

                    case "sub":
                    case "pmt":
                    case "pcr":
                    case "vid":
                    case "flg":
                    case "smr":
                    case "tid":
                    case "nid":
                    case "frq":
                    case "chm":
                    case "vrt":
                    case "ptg":
                    case "cdp":
                    case "ecm":
                    case "cau":
                    case "csb":
                    case "dvb":
                    case "3df":
                    case "num":
                    case "upd":
                    case "rat":
                    case "zom":
                    case "ltb":
                    case "vfm":
                    case "chc":
                    case "s2e":
                                valueInt = ParseUtil.parseIntSafe(valueStr);
                        break;
                    case "cap":
                    case "prv":
                    case "net":
                    case "cnt":
                    case "url":
                    // These named keys and any key not listed end here and leave result unchanged.
                    default:
                        break;
                }
            }
        }
        return result;
    }
    
}
