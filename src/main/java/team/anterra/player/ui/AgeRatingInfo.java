/*
 * Describes one age-rating system as index-aligned arrays: limits[i] goes with labels[i] and, when
 * present, with iconResIds[i]. getIcon and getLabel map a constant to its first matching index,
 * and findLimit maps free text back to a constant. A null labels or icon array makes the matching
 * lookup return null.
 */
package team.anterra.player.ui;

import android.text.TextUtils;

import team.anterra.player.util.StringUtils;

public class AgeRatingInfo {
	public AgeRatingInfo(String label,
			boolean bracketed,
			int labelResId,
			AgeLimit[] limits,
			String[] labels,
			int[] iconResIds
	) {
		this.label = label;
		this.bracketed = bracketed;
		this.limits = limits;
		this.labels = labels;
		this.labelResId = labelResId;
		this.iconResIds = iconResIds;
	}
	private AgeLimit[] limits;
	public int labelResId;
	private String[] labels;
	private int[] iconResIds;
	public String label;
	public boolean bracketed;
	
	private boolean containsWrapped(String str, String prefix, String value, String suffix) {		
		return str.contains(StringUtils.concat(prefix, value, suffix));
	}

	public Integer getIcon(AgeLimit limit) {
		if (iconResIds == null || limit == null) return null;
		for (int i=0; i<limits.length; i++) {
			if (limit.equals(limits[i])) {
				return iconResIds[i];
			}
		}
		return null;
	}

	/**
	 * The input is upper-cased. Bracketed labels are upper-cased too, but the plain path compares
	 * labels as stored, so only labels without lower-case letters can match there. E.g. with us,
	 * the bare text "R" returns null because it is neither wrapped nor set off by a space.
	 */
	public AgeLimit findLimit(String str) {
		if (labels == null
			|| TextUtils.isEmpty(str)
		) return null;
		str = str.toUpperCase();
		if (bracketed) {
			// the label must stand apart: in brackets or separated by a space at either end
			int index = 0;
			for (index = 0; index<labels.length; index++) {	
				String limitStr = labels[index].toUpperCase();
				if (containsWrapped(str, "[", limitStr, "]") 
						|| containsWrapped(str, "(", limitStr, ")")
						|| str.startsWith(StringUtils.concat(limitStr, " "))
						|| str.endsWith(StringUtils.concat(" ", limitStr))
					) {
					break;
				}
			}
			if (index >= labels.length) {
				return null;
			}
			// The first label in array order wins, so for "us" a match on "R" and one on "NC17"
			// both map to from17.
			return limits[index];
		}
		for (int i=0; i<labels.length; i++) {
			if (str.contains(labels[i])) {
				return limits[i];
			}
		}
		return null;
	}
	
	public String getLabel(AgeLimit limit) {
		if (labels == null || limit == null) return null;
		for (int i=0; i<limits.length; i++) {
			if (limit.equals(limits[i])) {
				return labels[i];
			}
		}
		return null;
	}
}
