/*
 * Builds one EPG programme from engine values: converts the start time with
 * ParseUtil.fileTimeToMillis, splits the flags word into a type and a category name looked up in
 * the shared EpgCategories, and splits the description into EpgItem text/detail pairs.
 */
package com.norbeno.engine.beta;

import android.content.Context;

import java.util.ArrayList;

public class ProgramInfo {

    private static int nameMask = 0xFF;
    /**
     * Bits 8 to 12 hold the type and the low byte the category code; e.g. flags 0x0312 give type 3
     * and code 0x12, the third entry of the category table.
     */
    private static int typeMask = 0x1F00;
    private static int flagMask = 0x2000;

    private int type;

    Context context;

    private String category;

    private ArrayList<EpgItem> entries;

    public long startTime;

    private long duration;

    public ProgramInfo(Context context, int flags, long unixTime, int duration, String description) {
        this.context = context;
        startTime = ParseUtil.fileTimeToMillis(unixTime);
        this.duration = duration;
        parseFlags(flags);
        parseEntries(description);
    }

    private void parseFlags(int flags) {
        type = (flags & typeMask) >> 8;
        int flag = flags & flagMask;
        int code = flags & nameMask;
        category = EpgCategories.getInstance(context).getCategory(code);
    }

    private void parseEntries(String descriptions) {

        entries = new ArrayList<>();
        boolean waitTextName = true;
        // Parts alternate text and detail, and description must not be null; A||B||C gives entries
        // (A, B) and (C, no detail), and an empty description gives one entry with empty text.
        String[] eventItems = descriptions.split("\\|\\|");
        EpgItem eventItem = null;
        for (String descrItem : eventItems) {
            if (waitTextName) {
                eventItem = new EpgItem();
                eventItem.text = descrItem;
                // Text keeps everything after the first colon; if the part before it is not an
                // integer, code stays unset but the text is still cut.
                int fsIndex = descrItem.indexOf(':');
                if (fsIndex > -1) {
                    eventItem.text = descrItem.substring(fsIndex + 1);
                    try {
                        int initcode = Integer.parseInt(descrItem.substring(0, fsIndex));
                        eventItem.code = ParseUtil.intToLetters(initcode);
                    } catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            } else {
                if (eventItem!=null) {
                    eventItem.detail = descrItem;
                    entries.add(eventItem);
                }
            }
            waitTextName = !waitTextName;
        }
        if(!waitTextName && eventItem!=null) entries.add(eventItem);

    }

    public String getCategory() {
        return category;
    }

    public ArrayList<EpgItem> getEntries() {
        return entries;
    }

    public int getType() {
        return type;
    }

    public long getEndTime() {
        // Adds duration as stored, with no unit conversion.
        return getStartTime() + duration;
    }

    public long getStartTime() {
        return startTime;
    }

}
