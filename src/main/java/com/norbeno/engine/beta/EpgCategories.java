/*
 * Maps numeric EPG category codes to display names from the epg_categories string-array resource,
 * pairing the i-th name with the i-th code in a fixed table. One shared instance is built on the
 * first getInstance call; ProgramInfo looks codes up in it and PlaybackEngine.stopEngine clears it
 * through reset.
 */
package com.norbeno.engine.beta;

import android.content.Context;

import java.util.HashMap;

public class EpgCategories {
    private static EpgCategories instance;
    // Category codes, in the order of the category names resource
    private static int [] categoryCodes = { 0x10, 0x11, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17,
            0x18, 0x20, 0x21, 0x22, 0x23, 0x24, 0x30, 0x31,
            0x32, 0x33, 0x40, 0x41, 0x42, 0x43, 0x44, 0x45,
            0x46, 0x47, 0x48, 0x49, 0x4A, 0x4B, 0x50, 0x51,
            0x52, 0x53, 0x54, 0x55, 0x60, 0x61, 0x62, 0x63,
            0x64, 0x65, 0x66, 0x70, 0x71, 0x72, 0x73, 0x74,
            0x75, 0x76, 0x77, 0x78, 0x79, 0x7A, 0x7B, 0x80,
            0x81, 0x82, 0x83, 0x90, 0x91, 0x92, 0x93, 0x94,
            0x95, 0x96, 0x97, 0xA0, 0xA1, 0xA2, 0xA3, 0xA4,
            0xA5, 0xA6, 0xA7, 0xB0, 0xB1, 0xB2, 0xB3
    };

    // Category names by code
    private HashMap<Integer, String> categories = new HashMap<>();

    public EpgCategories(Context context) {
        String[] categoryNames = context.getResources().getStringArray(com.norbeno.engine.R.array.epg_categories);
        int i = 0;
        for (String name : categoryNames) {
            // Names beyond the known codes are skipped
            if (i < categoryCodes.length) categories.put(categoryCodes[i], name);
            i++;
        }
    }

    public static EpgCategories getInstance(Context context){
        // The context of the first call decides which resources are read; later contexts are
        // ignored until reset.
        if (instance == null) { instance = new EpgCategories(context); }
        return instance;
    }

    public static void reset(){
        // Clearing before dropping the reference also empties the table for any caller still
        // holding the old instance.
        if (instance != null) { instance.categories.clear(); }
        instance = null;
    }

    public String getCategory(int code){
        return categories != null ? categories.get(code) : null;
    }
}
