/*
 * Describes one selectable track by group index, track index and numeric type, with an optional
 * caller object and a MediaInfo holding its details. getInfoText renders that MediaInfo as
 * comma-separated text, and getTypeName maps the indices to a localized track-kind string.
 */
package app.player;

import android.content.Context;

public class TrackInfo {
    private MediaInfo mediaInfo;
    private Object tag;
    public int groupIndex;
    public int trackIndex;
    public int type;

    public TrackInfo(int groupIndex, int trackIndex, int type) {
        this(groupIndex, trackIndex, type, null, null);
    }

    /**
     * A null mediaInfo is replaced by an empty MediaInfo, so getInfoText always has an object to
     * describe and then yields an empty string.
     */
    public TrackInfo(int groupIndex, int trackIndex, int type, Object extra, MediaInfo mediaInfo) {
        this.groupIndex = groupIndex;
        this.trackIndex = trackIndex;
        this.type = type;
        this.tag = extra;

        if (mediaInfo != null) {
            this.mediaInfo = mediaInfo;
        } else {
            this.mediaInfo = new MediaInfo();
        }
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public String getInfoText(Context context) {
        return mediaInfo.describe(context, ", ");
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    /**
     * A negative groupIndex decides the result before type is read: -2 gives track_disable, -1
     * gives track_default, and other negatives give track_unknow. For example, groupIndex -1 with
     * type 2 gives track_default, not track_audio. Otherwise types -2, -1 and 1 to 5 map to their
     * strings, and any other type, such as 0, gives track_unknow.
     */
    public String getTypeName(Context context) {
        if (groupIndex < 0) {
            if (groupIndex == -2) {
                return context.getResources().getString(AspectStrings.track_disable);
            } else if (groupIndex == -1) {
                return context.getResources().getString(AspectStrings.track_default);
            }
            return context.getResources().getString(AspectStrings.track_unknow);
        } else if (type == -2) {
            return context.getResources().getString(AspectStrings.track_disable);
        } else if (type == -1) {
            return context.getResources().getString(AspectStrings.track_default);
        } else if (type == 1) {
            return context.getResources().getString(AspectStrings.track_video);
        } else if (type == 2) {
            return context.getResources().getString(AspectStrings.track_audio);
        } else if (type == 3) {
            return context.getResources().getString(AspectStrings.track_timedtext);
        } else if (type == 4) {
            return context.getResources().getString(AspectStrings.track_subtitle);
        } else if (type == 5) {
            return context.getResources().getString(AspectStrings.track_metadata);
        } else {
            return context.getResources().getString(AspectStrings.track_unknow);
        }
    }

    public Object getExtra() {
        return tag;
    }

    public int getType() {
        return type;
    }
}
