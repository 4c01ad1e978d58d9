/*
 * Splits a string into fixed-width key/value pairs and joins them back. parse splits on a regex
 * delimiter (by default one matching a literal "||") and cuts each item after keyLength
 * characters, the head becoming the key and the tail the value. replaceOrAddPair runs the same
 * parse while overriding one key, and join rebuilds a string from the list.
 */
package com.norbeno.engine.beta;

import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;

public class SplitPairList {

    /**
     * Handed out live by getPairs, so changes callers make to it alter what join produces.
     */
    private ArrayList<Pair<String, String>> pairs = new ArrayList<>();
    private String delimiter = defaultDelimiter;
    private int keyLength = defaultKeyLength;
    /**
     * Static fields are set when the class loads, before any instance initializer reads them, so
     * the instance defaults above get 3 and the "||" pattern even though they are declared later.
     */
    private static int defaultKeyLength = 3;
    private static String defaultDelimiter = "\\|\\|";

    public SplitPairList() {
    }

    public SplitPairList(String s) {
        this(s, defaultDelimiter, defaultKeyLength);
    }

    public SplitPairList(String s, String delimiter, int keyLength) {
        this();
        this.delimiter = delimiter;
        this.keyLength = keyLength;
        if (!TextUtils.isEmpty(s))
            parse(s);
    }

    /**
     * Writes each key immediately followed by its value, with newDelimiter only between pairs;
     * pairs with an empty or null key are skipped. Example: ("abc","12") and ("xy",null) with ";"
     * give "abc12;xy".
     */
    public String join(String newDelimiter) {
        StringBuilder res = new StringBuilder();
        for (Pair<String, String> cur : pairs) {
            if (!TextUtils.isEmpty(cur.first)) {
                if (res.length() > 0)
                    res.append(newDelimiter);
                res.append(cur.first);
                if (!TextUtils.isEmpty(cur.second)) {
                    res.append(cur.second);
                }
            }
        }
        return res.toString();
    }

    public ArrayList<Pair<String, String>> getPairs() {
        return pairs;
    }

    public void addPair(String key, String value) {
        pairs.add(Pair.create(key, value));
    }

    /**
     * Rebuilds the list from s, giving every item whose key matches key case-insensitively the new
     * value, duplicates included; if none matched, the pair is appended at the end. Keys are
     * compared after the keyLength cut, so key must be exactly that long to match a longer item.
     */
    public void replaceOrAddPair(String s, String key, String value) {
        pairs.clear();

        boolean exists = false;
        if (!TextUtils.isEmpty(s)) {
            String[] split = s.split(delimiter);
            if (split != null) {
                for (String param : split) {
                    String realKey = null;
                    String realValue = null;
                    if (param.length() > keyLength) {
                        realKey = param.substring(0, keyLength);
                        realValue = param.substring(keyLength);
                    } else
                        realKey = param;

                    if (realKey.equalsIgnoreCase(key)) {
                        exists = true;
                        realValue = value;
                    }
                    pairs.add(Pair.create(realKey, realValue));
                }
            }
        }
        if (!exists) {
            pairs.add(Pair.create(key, value));
        }
    }

    public void parse(String s){
        pairs.clear();
        if (!TextUtils.isEmpty(s)) {
            String[] split = s.split(delimiter);
            if (split != null) {
                for (String v : split) {
                    String key = null;
                    String value = null;
                    // Items no longer than keyLength become a key with a null value; with
                    // keyLength 3, "abc12" gives ("abc","12") and "abc" gives ("abc",null).
                    // String.split drops trailing empty items.
                    if (v.length() > keyLength) {
                        key = v.substring(0, keyLength);
                        value = v.substring(keyLength);
                    } else
                    key = v;

                    pairs.add(Pair.create(key, value));
                }
            }
        }

    }
}
