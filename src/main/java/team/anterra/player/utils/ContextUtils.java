package team.anterra.player.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

import team.anterra.player.PlayerPrefs;

public class ContextUtils {

	/**
	 * The context in the language of the settings; an empty setting keeps the system language.
	 */
	public static Context wrap(Context base) {
		String lang = PlayerPrefs.getLanguage(base);
		if (TextUtils.isEmpty(lang))
			return base;
		// Built from a bare language code, so it has no region.
		Locale locale = new Locale(lang);
		// A copy, so the base resources keep their configuration; only the returned context uses
		// the language.
		Configuration config = new Configuration(base.getResources().getConfiguration());
		config.setLocale(locale);
		return base.createConfigurationContext(config);
	}

}
