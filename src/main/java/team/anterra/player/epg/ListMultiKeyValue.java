/*
 * Collects string values of one field type under string keys. Each key keeps every non-empty value
 * added, in insertion order. A separate default list holds its own values, and its key is
 * whichever was set last. The constructor's default pair goes into the keyed map, not the default
 * list, so isEmpty, which checks only the default list, stays true until setDefault adds a value.
 */
package team.anterra.player.epg;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import team.anterra.player.util.StringUtils;

public class ListMultiKeyValue implements Serializable {
    int mTypeField;
    String mSticker;
    HashMap<String, ValueList> mValues;
    ValueList mDefaultValue;
    String mDefaultKey;
    boolean mShowSticker;
    boolean mNoKey;

    public ListMultiKeyValue(int typeField) {
        this(typeField, null, null, false, false);
    }

    public ListMultiKeyValue(int typeField, boolean noKey) {
        this(typeField, null, null, noKey, false);
    }

    /**
     * The default pair is routed through setValue, so an empty defaultValue stores nothing.
     */
    public ListMultiKeyValue(int typeField, String defaultKey, String defaultValue, boolean noKey, boolean showSticker) {
        mTypeField = typeField;
        mDefaultValue = null;
        mDefaultKey = null;
        mValues = new HashMap<>();
        mNoKey = noKey;
        setValue(defaultKey, defaultValue);
        mShowSticker = showSticker;
    }

    /**
     * Prefixes the sticker only when showing is on and the sticker is non-empty.
     */
    private String getStickedValue(String string) {
        if (mShowSticker && !TextUtils.isEmpty(mSticker)) {
            string = mSticker.concat(string);
        }
        return string;

    }

    public String getDefaultKey() {
        return mDefaultKey;
    }

    public ValueList getDefaultValue() {
        return mDefaultValue;
    }

    public String getDelimeterDefaultValue() {
        return getDelimeterDefaultValue(" • ");
    }

    public String getDelimeterDefaultValue(String delimeter) {
        // Joins the default list with the delimiter through StringUtils.join. When no default was
        // ever added, it returns an empty string.
        return mDefaultValue != null ? StringUtils.join(delimeter, mDefaultValue.toArray(new String[mDefaultValue.size()])) : "";
    }

    public ValueList getValue(String key) {
        if (mValues.containsKey(key))
            return mValues.get(key);
        return null;
    }

    public HashMap<String, ValueList> getValues() {
        return mValues;
    }

    public boolean isEmpty() {
        return mDefaultValue == null || mDefaultValue.size() == 0;
    }

    /**
     * Empty values are ignored. Each non-empty call overwrites the key but appends the value, so
     * setDefault("a", "X") then setDefault("b", "Y") leaves key "b" with ["X", "Y"].
     */
    public void setDefault(String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            mDefaultKey = key;
            if (mDefaultValue == null)
                mDefaultValue = new ValueList();
            mDefaultValue.add(value);
        }
    }

    public void setShowSticker(boolean showSticker) {
        mShowSticker = showSticker;
    }

    public void setSticker(String sticker) {
        mSticker = sticker;
    }

    /**
     * Appends to the key's list, or creates the list on first use. Values are not trimmed, and
     * empty ones are dropped.
     */
    public void setValue(String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            if (mValues.containsKey(key)) {
                mValues.get(key).add(value);
            } else {
                ValueList list = new ValueList();
                list.add(value);
                mValues.put(key, list);
            }
        }
    }

    public class ValueList extends ArrayList<String> {
    }
}
