/*
 * At construction, maps each available locale's three-letter ISO language code to its
 * Locale.getLanguage code. Lookups return an empty string for empty or unknown codes.
 */
package team.anterra.player.ui;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;

public class LanguageNames {
    HashMap<String,String> isoToLanguage;

    public LanguageNames(){
        buildMap();
    }

    private void buildMap() {
        isoToLanguage = new HashMap<String, String>();
        Locale[] locales = Locale.getAvailableLocales();

        for(Locale l : locales){
            String lang = l.getLanguage();
            String iso = "";

            try {
                // Locales without a three-letter code throw here and are then skipped by the empty
                // check.
                iso = l.getISO3Language();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(TextUtils.isEmpty(lang) || TextUtils.isEmpty(iso)){
                continue;
            }

            isoToLanguage.put(iso, lang);
        }
    }

    public String getLanguageName(String iso){
        if(!TextUtils.isEmpty(iso)){
          String s =  isoToLanguage.get(iso);
            if(!TextUtils.isEmpty(s)){
                return s;
            }
        }
        return "";
    }
}
