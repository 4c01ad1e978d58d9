/*
 * Turns free text into an age constant, and turns a constant into a view for the age-rating system
 * chosen in preferences. defaultRating gives every constant a plain "N+" text, and the ratings
 * entries add country-specific texts, icons or both. createView is called on a constant: it looks
 * up the configured system, then draws that system's icon if it has one, otherwise a colored text
 * label. getLabelOptions supplies the parallel value and display-name arrays that getLabel also
 * reads.
 */
package team.anterra.player.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import team.anterra.player.PlayerPrefs;
import team.anterra.player.util.KeycodeViewHelper;
import team.anterra.player.util.UrlUtils;

import ua.telelan.android.stb.tvplayer.release.R;

public enum AgeLimit
{
	from0, from6, from12, from14, from13, from16, from17, from18, from21;
	/**
	 * Covers all nine constants, so the fallback in labelFor always finds a text. Matching here is
	 * by plain substring, first entry wins, and "6+" comes last: text containing "16+" hits "16+"
	 * and yields from16 before "6+" is tried.
	 */
	private static AgeRatingInfo defaultRating = new AgeRatingInfo(
			"",
			false,
			R.string.def,
			new AgeLimit[] {
					from0,
					from12,
					from13,
					from14, 
					from16,
					from17,
					from18, 
					from21,  
					from6 },
			new String[] {
					"0+",
					"12+",
					"13+",	
					"14+", 
					"16+",
					"17+", 
					"18+", 
					"21+",   
					"6+",
			},
			null 
	);
	/**
	 * Each entry's label is compared case-insensitively with the system preference. ru and ua pass
	 * no text labels, so findLimit on them returns null and parsing can only succeed through the
	 * default, kz or us entries.
	 */
	private static AgeRatingInfo[] ratings = new AgeRatingInfo[] {
			new AgeRatingInfo("ru",
				false,
				R.string.agelimit_ru,
				new AgeLimit[] { from0, from6, from12, from16, from18 },
				null,
				null
			),
			new AgeRatingInfo("ua",
					false,
					R.string.agelimit_ua,
					new AgeLimit[] { from12, from16, from18 },
					null,
					new int[] { 
						R.drawable.ic_agelimit_ua_12,
						R.drawable.ic_agelimit_ua_16,
						R.drawable.ic_agelimit_ua_18,
					}
			),
			new AgeRatingInfo("kz", 
					true,
					R.string.agelimit_kz,
					new AgeLimit[] { from0, from12, from14, from16, from18, from21 },
					new String[] { "\u041a", "\u0411\u0410", "\u041114", "\u041516", "\u041518", "\u041d\u0410" },
					null
			),
			new AgeRatingInfo("us",
					true,
					R.string.agelimit_us,
					new AgeLimit[] { from13, from17, from17 },
					new String[] { "PG13", "R", "NC17" },
					null
			),
	};

	static int textColorRes = R.color.age_text;
	static int backgroundColorRes = R.color.age_background;
	/**
	 * These derive pixel sizes from one base size, truncated to int. For size 40: unit 40, large
	 * 24, small 12, tiny 4.
	 */
	public static int scaleUnit(int x) {
		return 1 * x;
	}
	public static int scaleLarge(int x) {
		return (int) (x * 0.6);
	}
	public static int scaleSmall(int x) {
		return (int) (x * 0.3);
	}
	public static int scaleTiny(int x) {
		return (int) (x * 0.1);
	}
	public static int getBackgroundColor(Context context) {
		return context.getResources().getColor(backgroundColorRes);
	}
	public static int getTextColor(Context context) {
		return context.getResources().getColor(textColorRes);
	}

	/**
	 * Finds the selected system among the option values and returns the display name at the same
	 * position. Any exception, such as an out-of-range index, is printed and not_define is
	 * returned.
	 */
	public static String getLabel(Context context, String value) {
		try {
			Pair<String[], String[]> labels = getLabelOptions(context);
			int index = UrlUtils.findIndex(labels.first, PlayerPrefs.getAgeLimitSystem(context), 0);
			return labels.second[index];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return context.getString(R.string.not_define);
	}

	/**
	 * Falls back to the default text when the system has none for this constant, e.g. from16 under
	 * ru gives "16+".
	 */
	private String labelFor(AgeRatingInfo rating, String system) {
		String label = rating.getLabel(this);
		if (TextUtils.isEmpty(label)) {
			label = defaultRating.getLabel(this);
		}
		return label;
	}

	/**
	 * Tries the default labels first, then each system in array order. For example, "Movie 12+"
	 * gives from12 from the defaults, while "(PG13)" misses them and reaches the bracketed us
	 * entry as from13 unless kz matched first.
	 */
	public static AgeLimit fromLabel(String label) {
		AgeLimit result = defaultRating.findLimit(label);
		if (result == null) {
			for (AgeRatingInfo r : ratings) {
				result = r.findLimit(label);
				if (result != null) {
					return result;
				}
			}
		}
		return result;
	}
	
	/**
	 * Empty or null strings parse to null and are skipped, so the first argument that parses
	 * decides the result.
	 */
	public static AgeLimit fromLabels(String... str) {
		AgeLimit result = null;
		for (String label : str) {
			result = fromLabel(label);
			if (result != null) break;
		}
		return result;
	}

	/**
	 * Both arrays are one longer than ratings. Index 0 pairs the empty value with the default
	 * name, and index i+1 pairs ratings[i].label with its name, giving five entries for four
	 * systems.
	 */
	public static Pair<String[], String[]> getLabelOptions(Context context) {
		String[] values = new String[ratings.length + 1];
		String[] labels = new String[ratings.length + 1];
		values[0] = "";
		labels[0] = context.getResources().getString(defaultRating.labelResId);
		for (int i=0; i<ratings.length; i++) {
			values[i + 1] = ratings[i].label;
			labels[i + 1] = context.getResources().getString(ratings[i].labelResId);
		}
		return Pair.create(values, labels);
	}

	private AgeRatingInfo findByLabel(String label) {
		AgeRatingInfo result = defaultRating;
		if (TextUtils.isEmpty(label)) {
			return result;
		}
		for (AgeRatingInfo info : ratings) {
			if (info.label.equalsIgnoreCase(label)) {
				return info;
			}
		}
		return result;
	}
	
	public synchronized View createIcon(Context context, int drawableResId, int size) {
		int dimen = scaleUnit(size);
		ImageView image = new ImageView(context);
		Drawable drawable = AppCompatResources.getDrawable(context, drawableResId);
		image.setImageDrawable(drawable);
		image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		image.setPadding(0, 0, 0, 0);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dimen, dimen);
		image.setLayoutParams(params);
		return image;
	}

	/**
	 * With system "ua", from16 returns the ua 16 icon. Under "us", from17 shows "R", its first
	 * matching entry, and from16 falls back to "16+". Unknown or empty systems use the default
	 * texts.
	 */
	public View createView(Context context, ViewGroup container, int size) {
		String system = PlayerPrefs.getAgeLimitSystem(context);
		AgeRatingInfo rating = findByLabel(system);
		if (container != null) {
			container.setPadding(0,  0,  scaleSmall(size), 0);
		}
		Integer ic = rating.getIcon(this);
		if (ic!= null) {
			return createIcon(context, ic, size);
		} else {
			String label = labelFor(rating, system);
			return createTextView(context, label, size);
		}
	}

	public View createTextView(Context context, String label, int size) {
		TextView v = new TextView(context);
		v.setText(label);
		v.setSingleLine(true);
		v.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleLarge(size));
		int p = scaleTiny(size);
		v.setPadding(p, 0, p, 0);
		v.setTextColor(getTextColor(context));
		v.setBackgroundColor(getBackgroundColor(context));
		v.setGravity(Gravity.CENTER);
		KeycodeViewHelper.applyFont(v, KeycodeViewHelper.FontStyle.condenced_bold);
		// Width is 1.4 times the base size, e.g. 56 px for size 40; height wraps the text.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)(size * 1.4f), ViewGroup.LayoutParams.WRAP_CONTENT);
		v.setLayoutParams(layoutParams);
		return v;
	}
}
