/*
 * Holds one string per key for a field type, plus a separate default key and value, and can prefix
 * a sticker to the values it returns. The constructor stores the default both as the default and
 * under its key in the map. Later, setDefault changes only the default, while setValue replaces a
 * key's value with a trimmed copy.
 */
package team.anterra.player.epg;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;

public class MultiKeyValue implements Serializable {
    int mTypeField;
    String mSticker;
    HashMap<String, String> mValues;
    String mDefaultValue;
    String mDefaultKey;
    boolean mShowSticker;
    boolean mNoKey;

    public MultiKeyValue(int typeField) {
        this(typeField, null, null, false, false);
    }

    public MultiKeyValue(int typeField, String defaultKey, String defaultValue) {
        this(typeField, defaultKey, defaultValue, false, false);
    }

    public MultiKeyValue(int typeField, String defaultKey, String defaultValue, boolean noKey, boolean showSticker) {
        mTypeField = typeField;
        mNoKey = noKey;
        mDefaultValue = defaultValue;
        mDefaultKey = defaultKey;

        mValues = new HashMap<>();

        setValue(defaultKey, defaultValue);
        mShowSticker = showSticker;
    }

    public MultiKeyValue(int typeField, boolean noKey) {
        this(typeField, null, null, noKey, false);
    }

    /**
     * The sticker is added only when showing is on and both strings are non-empty, so a null value
     * comes back unchanged.
     */
    private String getStickedValue(String string) {
        if (mShowSticker && !TextUtils.isEmpty(string) && !TextUtils.isEmpty(mSticker)) {
            string = mSticker + string;
        }
        return string;

    }

    public String getDefaultKey() {
        return mDefaultKey;
    }


    public String getDefaultValue() {
        return getStickedValue(mDefaultValue);
    }

    /**
     * Returns null for an unknown key. Otherwise it returns the stored value, with the sticker
     * prefix when enabled.
     */
    public String getValue(String key) {
        if (mValues.containsKey(key))
            return getStickedValue(mValues.get(key));
        return null;
    }

    /**
     * True only when there is no default value and the map has no keys.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(mDefaultValue) && mValues.size() == 0;
    }

    public void setDefault(String key, String value) {
        mDefaultKey = key;
        mDefaultValue = value;
    }

    public void setShowSticker(boolean showSticker) {
        mShowSticker = showSticker;
    }

    public void setSticker(String sticker) {
        mSticker = sticker;
    }


    /**
     * Later calls replace the value: setValue("k", " A ") stores "A", and a following
     * setValue("k", "B") leaves "B". Empty values are ignored.
     */
    public void setValue(String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            mValues.put(key, value.trim());
        }
    }
}
