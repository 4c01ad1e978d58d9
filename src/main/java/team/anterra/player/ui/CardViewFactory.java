/*
 * Builds small inflated views for program cards: a rating block showing the two scores and up to
 * four award icons, an arrow-back view and an arrow-text view, each passed through the light font.
 * It also builds RelativeLayout params that center a child vertically with a horizontal margin on
 * one side. The views are inflated with no parent, so callers attach them and set their layout
 * params, for example with the params built here.
 */
package team.anterra.player.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import team.anterra.player.epg.AwardType;
import team.anterra.player.epg.EpgProgram;
import team.anterra.player.epg.ListMultiKeyValue;
import team.anterra.player.util.KeycodeViewHelper;
import team.anterra.player.util.UrlUtils;

import ua.telelan.android.stb.tvplayer.release.R;

public class CardViewFactory {

	
	/**
	 * Each rating is parsed from its default string with any comma turned into a dot, so "7,45"
	 * parses as 7.45 before roundTo(…, 1). Any parse failure, a null rating included, leaves the
	 * value at 0, and its container is then never made visible.
	 */
	public static View createRatingView(Context context, EpgProgram program) {
		LayoutInflater li = LayoutInflater.from(context);
		LinearLayout llRating = (LinearLayout)li.inflate(R.layout.include_rating_vertical, null);
		
		Float kinopoiskRating = 0f;
		Float imdbRating = 0f;
		
		try {
			kinopoiskRating = Float.parseFloat(program.kinopoiskRating.getDefaultValue().replace(",", "."));
			// If rounding throws, the parsed value is kept unrounded.
			try {
				kinopoiskRating = UrlUtils.roundTo(kinopoiskRating, 1);
			} catch (Exception e) {}
		} catch (Exception e) {}
		
		if (kinopoiskRating > 0) {
    		llRating.findViewById(R.id.kinopoisk_container).setVisibility(View.VISIBLE);
			TextView tvKinopoiskRating = (TextView)llRating.findViewById(R.id.kinopoisk);
			tvKinopoiskRating.setText(kinopoiskRating.toString());
		}
    	
    	try {
    		// If roundTo throws here, imdbRating already holds the parsed value, so the unrounded
    		// score is shown, as with the score above.
    		imdbRating = Float.parseFloat(program.imdbRating.getDefaultValue().replace(",", "."));
    		imdbRating = UrlUtils.roundTo(imdbRating, 1);
    	} catch (Exception e) {}

		if (imdbRating > 0) {
    		llRating.findViewById(R.id.imdb_container).setVisibility(View.VISIBLE);
			TextView tvImdbRating = (TextView)llRating.findViewById(R.id.imdb);
			tvImdbRating.setText(imdbRating.toString());
		}
    	
		
		LinearLayout awardsLayout = (LinearLayout)llRating.findViewById(R.id.awards_container);
		
		// Counts award keys with a non-empty list; the short-circuit in the test below only
		// increments when the list has values.
		int awardIndex = 0;
		final int maxIconCount = 4;
		HashMap<String, ListMultiKeyValue.ValueList> awards = program.awards.getValues();
		Set<String> simpleAwardKeySet = awards.keySet();
		for (String simpleAwardKey : simpleAwardKeySet) {
			ArrayList<String> values = awards.get(simpleAwardKey);
			// The slot is used even when AwardType.fromName returns null, so an unknown award
			// takes one of the four places without an icon. Example: five non-empty keys pass as
			// indices 0 to 3 and the fifth fails. HashMap order decides which four are kept.
			if ((values != null && values.size() > 0) && awardIndex++ < maxIconCount) {
				AwardType awType = AwardType.fromName(simpleAwardKey);
				if (awType != null) {
					ImageView icon = awType.createIcon(context);
					// The 7dp right padding spaces the icons in the row.
					icon.setPadding(0, 0, UrlUtils.dpToPx(context, 7), 0);
					awardsLayout.addView(icon);
				}
			}
		}
		KeycodeViewHelper.applyFont(llRating,  KeycodeViewHelper.FontStyle.light);
		return llRating;
	}

	public static View createArrowBackView(Context context) {
		LayoutInflater li = LayoutInflater.from(context);
		LinearLayout arrowBackView = (LinearLayout)li.inflate(R.layout.include_arrow_back, null);
        KeycodeViewHelper.applyFont(arrowBackView, KeycodeViewHelper.FontStyle.light);
        return arrowBackView;
	}
	
    /**
     * Both params builders center vertically and use content_title_padding_horizontal as the
     * margin, on the right here and on the left below.
     */
    public static RelativeLayout.LayoutParams createRightMarginParams(Context context) {
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.setMargins(0, 0, context.getResources().getDimensionPixelOffset(R.dimen.content_title_padding_horizontal), 0);
		return params;
    }
    public static RelativeLayout.LayoutParams createLeftMarginParams(Context context) {
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.setMargins(context.getResources().getDimensionPixelOffset(R.dimen.content_title_padding_horizontal), 0, 0, 0);
		return params;
    }
    public static View createArrowTextView(Context context) {
		LayoutInflater li = LayoutInflater.from(context);
		LinearLayout v = (LinearLayout)li.inflate(R.layout.include_arrow_text, null);
		KeycodeViewHelper.applyFont(v, KeycodeViewHelper.FontStyle.light);
		return v;
    }
}
