/*
 * Reads typed values from org.json objects without letting lookup errors escape: each getter
 * catches any exception, prints its stack trace and returns the caller's default.
 * getLocalizedString builds on getString to read a field that is either a plain string or an
 * object of per-language strings whose keys carry a lang- prefix.
 */
package team.anterra.player.data;

import org.json.JSONObject;

public class JsonUtils {

    public static int getInt(JSONObject jsonObject, String name, int defValue) {
        // A missing key, a value that can't be converted, or a null jsonObject all end in the
        // catch and yield defValue.
        try {
            return jsonObject.getInt(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defValue;
    }

    public static long getLong(JSONObject jsonObject, String name, long defValue) {
        try {
            return jsonObject.getLong(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defValue;
    }

    public static Boolean getBoolean(JSONObject jsonObject, String name, boolean defValue) {
        try {
            return jsonObject.getBoolean(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defValue;
    }

    public static String getString(JSONObject jsonObject, String name, String defValue) {
        try {
            return jsonObject.getString(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defValue;
    }

    public static String getLocalizedString(JSONObject jsonObject, String name, String lang, String defValue) {
        return getLocalizedString(jsonObject, name, "lang-def", lang, defValue);
    }

    public static String getLocalizedString(JSONObject jsonObject, String name, String defLang, String lang, String defValue) {
        // For lang "en" the key looked up is "lang-en". defLang, by contrast, is used as the full
        // key, which is why the four-argument overload passes "lang-def".
        String langKey = "lang-" + lang;
        try {
            Object value = jsonObject.get(name);
            if (value instanceof String) {
                // A plain string is returned whatever language was asked for.
                return (String)value;
            } else if (value instanceof JSONObject) {
                JSONObject byLanguage = (JSONObject)value;
                // prefer the requested language, fall back to the default key
                if (byLanguage.has(langKey)) {
                    return getString(byLanguage, langKey, defValue);
                } else if (byLanguage.has(defLang)) {
                    return getString(byLanguage, defLang, defValue);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the value is neither a string nor an object, when the object has neither
        // key, or after an exception.
        return defValue;
    }
}
