/*
 * Small parsing and conversion helpers. Each parse method returns 0 on bad input after printing
 * the stack trace, which lets callers feed raw engine strings without their own error handling.
 */
package com.norbeno.engine.beta;

import java.nio.ByteBuffer;

public class ParseUtil {
    public static int parseIntSafe(String text) {
        int v = 0;
        try {
            v = Integer.parseInt(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    public static int parseIntRadix(String text, int radix) {
        int v = 0;
        try {
            v = Integer.parseInt(text, radix);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Subtracts a fixed offset and divides by 10000, so the input counts units 10000 times finer
     * than a millisecond; integer division truncates toward zero.
     */
    public static long fileTimeToMillis(long fileTime) {
        return (fileTime - 116444736000000000L) / 10000;

    }



    public static byte[] intToBytes(int value)
    {
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.putInt(value);
        return bb.array();
    }
    /**
     * Decodes the four big-endian bytes with the platform default charset and walks the result
     * from the end, so the lowest byte comes first. Only letters are kept, so the result can be
     * shorter than four characters or empty.
     */
    public static String intToLetters(int value)
    {
        byte[] bb = intToBytes(value);
        try {
            String s = new String(bb);
            StringBuilder res = new StringBuilder();
            for (int idx = s.length() - 1; idx >= 0; idx--) {
                char c = s.charAt(idx);
                if (Character.isLetter(c))
                    res.append(c);
            }
            return res.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "Unknow";

    }

    public static long parseLongSafe(String text) {
        long v = 0;
        try {
            v = Long.parseLong(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    public static long parseLongRadix(String text, int radix) {
        long v = 0;
        try {
            v = Long.parseLong(text, radix);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

}
