/*
 * Looks up the display label for a media info key by using the key's enum ordinal as an index into
 * a fixed table of string resources.
 */
package team.anterra.player.util;

import android.content.Context;

import app.player.MediaInfo.InfoKey;

import ua.telelan.android.stb.tvplayer.release.R;

public class VirtualMetadataLabels {

    /**
     * Entry i is the label for the InfoKey constant with ordinal i, so adding, removing or
     * reordering InfoKey constants needs the same change here.
     */
    private static final int[] LABEL_RES_IDS = {
            R.string.virtualmetadata_decodertype_title,
            R.string.virtualmetadata_caption_title,
            R.string.virtualmetadata_language_title,
            R.string.virtualmetadata_ispresentsubtitle_title,
            R.string.virtualmetadata_ispresentteletext_title,
            R.string.virtualmetadata_ispresent3d_title,
            R.string.virtualmetadata_isrecording_title,
            R.string.virtualmetadata_playbackmode_title,
            R.string.virtualmetadata_networkbuffer_title,
            R.string.virtualmetadata_videosize_width_title,
            R.string.virtualmetadata_videosize_height_title,
            R.string.virtualmetadata_videobitrade_title,
            R.string.virtualmetadata_videoformat_title,
            R.string.virtualmetadata_videostreamratio_title,
            R.string.virtualmetadata_videosamplerate_title,
            R.string.virtualmetadata_videoframerate_title,
            R.string.virtualmetadata_videoframeskipped_title,
            R.string.virtualmetadata_audiobitrade_title,
            R.string.virtualmetadata_audioformat_title,
            R.string.virtualmetadata_url_title};

    public static String getLabel(Context context, InfoKey key) {
        // A key whose ordinal is 20 or more throws ArrayIndexOutOfBoundsException.
        return context.getString(LABEL_RES_IDS[key.ordinal()]);
    }
}
