/*
 * Holds one audio or subtitle track parsed by ChannelData from an lng value; getNumber gives a
 * type-1 track a number built from prefix and BCD digits, and any other track its index.
 */
package com.norbeno.engine.beta;

public class AudioTrack {
    public int index;
    public int type;
    public int pid;
    public int prefix;
    public int numberBcd;
    public int nameId;

    public int getNumber() {
        if(isType1()) return computeNumber();
        else return index;
    }

    /**
     * Hundreds from the prefix (0 counts as 8), the rest from the BCD-coded number.
     */
    public int computeNumber() {
        int trackNumber100 = (prefix==0 ? 8 : prefix) * 100;
        // Example: prefix 0 and numberBcd 0x25 give 800 + 2 * 10 + 5 = 825.
        int trackNumMod = (numberBcd >> 4) * 10 + (numberBcd & 0xF);
        return trackNumber100 + trackNumMod;
    }

    public boolean isType1() {
        return type == 1;
    }

    public String getName() {
        return ParseUtil.intToLetters(nameId);        
    }
}
