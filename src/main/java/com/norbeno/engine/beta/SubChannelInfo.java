/*
 * Builds one sub-channel record from name/value fields and decides whether it can be used. The
 * caller feeds each field to parseField, and isValid then accepts the record only with a positive
 * sci code and a lit code that isProgressive allows.
 */
package com.norbeno.engine.beta;

import android.text.TextUtils;

/**
 * One sub-channel of the engine's current channel, as GetSubChannels lists it.
 * Fields are filled one name/value pair at a time by parseField. Fields that were never given keep
 * Java defaults: 0, false or null.
 */
public class SubChannelInfo {
    public int sciCode;
    public String caption;
    public int videoWidth;
    public int videoHeight;
    public boolean is3d;
    public int litCode;
    public String transferCode;
    public int bitDepth;

    /**
     * Names are matched case-insensitively; an empty name or value, or an unrecognised name,
     * leaves the object unchanged, and numeric fields that fail to parse become 0.
     */
    public void parseField(String name, String value) {
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
            if (name.equalsIgnoreCase("sci"))
                sciCode = ParseUtil.parseIntSafe(value);
            else if (name.equalsIgnoreCase("cap"))
                caption = value;
            else if (name.equalsIgnoreCase("url"))
                ;
            else if (name.equalsIgnoreCase("trf"))
                transferCode = value;
            else if (name.equalsIgnoreCase("lev"))
                ParseUtil.parseIntSafe(value);
            else if (name.equalsIgnoreCase("3ds"))
                is3d = value.equals("1");
            else if (name.equalsIgnoreCase("rad") || name.equalsIgnoreCase("rcp") || name.equalsIgnoreCase("dlb"))
                value.equals("1");
            else if (name.equalsIgnoreCase("bit"))
                bitDepth = ParseUtil.parseIntSafe(value);
            else if (name.equalsIgnoreCase("vwd"))
                videoWidth = ParseUtil.parseIntSafe(value);
            else if (name.equalsIgnoreCase("vht"))
                videoHeight = ParseUtil.parseIntSafe(value);
            else if (name.equalsIgnoreCase("lit"))
                litCode = ParseUtil.parseIntSafe(value);

        }
    }

    /**
     * A lit code of 0, including one never set, counts as progressive, as does 4; any other value,
     * such as 2, does not.
     */
    public boolean isProgressive() {
        return this.litCode == 4 || this.litCode == 0;
    }

    /**
     * Example: sci 3 with lit 4 is valid, while sci 3 with lit 2, or sci 0, is not.
     */
    public boolean isValid(){
        return this.sciCode > 0 && isProgressive();
    }
}
