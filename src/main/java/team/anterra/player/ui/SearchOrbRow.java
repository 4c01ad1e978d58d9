/*
 * Builds a horizontal row of SearchOrbViews from OrbItem descriptions, adds the row to a parent,
 * and routes focus, clicks and D-pad keys to one OrbActionListener keyed by each orb's Integer
 * tag. Left and right move focus between neighbouring orbs and report the row edges to the
 * listener. Up always goes to the listener. findOrbByTag finds an orb again by its tag in a row
 * built here.
 */
package team.anterra.player.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.leanback.widget.SearchOrbView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import team.anterra.player.util.UrlUtils;

public class SearchOrbRow {
	
	/**
	 * The tag identifies the orb in every listener callback and in findOrbByTag; the color and
	 * icon are passed to the SearchOrbView.
	 */
	public static class OrbItem {
		Integer orbTag;
		int orbColor;
		Drawable orbIcon;
		public OrbItem(int tag, int color, Drawable icon) {
			orbTag = tag;
			orbColor = color;
			orbIcon = icon;
		}
	}
	
	/**
	 * Casts every child to SearchOrbView with an Integer tag, as createOrbRow builds them, and
	 * returns the first match or null.
	 */
	public static SearchOrbView findOrbByTag(ViewGroup orbRow, int orbTag) {
		SearchOrbView result = null;
		for (int i = 0; i < orbRow.getChildCount(); i++) {
			SearchOrbView sOrbView = (SearchOrbView)orbRow.getChildAt(i);
			int sOrbTag = ((Integer)sOrbView.getTag()).intValue();
			if (orbTag == sOrbTag) {
				result = sOrbView;
				break;
			}
		}
		return result;
	}
	
	public interface OrbActionListener {
		public void onOrbFocusChanged(int orbTag, boolean focused);
		public void onOrbClicked(int orbTag);
		public void onUpPressed();
		public void onLeftEdge();
		public void onRightEdge();
	}
	
	public static ViewGroup createOrbRow(final Context context, ViewGroup parent, OrbItem[] orbItems, final OrbActionListener listener) {
		LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(lp);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		// The row itself takes focus only when no orb takes it.
		layout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		layout.setClipToPadding(false);
		layout.setClipChildren(false);
		
		layout.setFocusable(true);
		layout.setFocusableInTouchMode(true);
		
		View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
			@Override public void onFocusChange(View v, boolean hasFocus) {
				listener.onOrbFocusChanged((Integer)v.getTag(), hasFocus);
			}
		};
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override public void onClick(View v) {
				listener.onOrbClicked((Integer)v.getTag());
			}
		};
		View.OnKeyListener keyListener = new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_DOWN is handled; other keys and all key-up events return false,
				// leaving them to default handling.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					ViewGroup parent = (ViewGroup)v.getParent();
					int orbIndex = parent.indexOfChild(v);
					int numOrb = parent.getChildCount();
					if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
						listener.onUpPressed();
						return true;
					} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
						// Example with three orbs: left on index 1 focuses index 0, and left on
						// index 0 calls onLeftEdge.
						if (orbIndex > 0) {
							parent.getChildAt(orbIndex-1).requestFocus();
						} else {
							listener.onLeftEdge();
						}
						return true;
					} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
						// Right on the last index (2 of 3) calls onRightEdge instead of moving
						// focus.
						if (orbIndex < numOrb -1) {
							parent.getChildAt(orbIndex+1).requestFocus();
						} else {
							listener.onRightEdge();
						}
						return true;
					}
				}
				return false;
			}
		};
		for (int i = 0; i < orbItems.length; i++) {
			SearchOrbView sorb = new SearchOrbView(context);
			sorb.setId(View.generateViewId());
			sorb.setFocusable(true);
			sorb.setFocusableInTouchMode(true);
			
			LinearLayout.LayoutParams lpSorb = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			sorb.setLayoutParams(lpSorb);
			// Setting the margin after setLayoutParams still takes effect, because the same params
			// object is changed and read at layout.
			lpSorb.setMarginEnd(UrlUtils.dpToPx(context, 15));
			
			sorb.setOrbColor(orbItems[i].orbColor);
			sorb.setOrbIcon(orbItems[i].orbIcon);
			
			sorb.setTag(orbItems[i].orbTag);
			layout.addView(sorb);
			
			sorb.setOnFocusChangeListener(focusChangeListener);
			sorb.setOnOrbClickedListener(clickListener);
			sorb.setOnKeyListener(keyListener);
		}

		
		// When the row container itself gains focus, focus is handed on to the first orb.
		layout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && v.getId() == layout.getId()) {
					layout.getChildAt(0).requestFocus();
				}
			}
		});
		
		
		// Clipping is turned off on the parent and the row so orbs may draw beyond their bounds.
		parent.setClipToPadding(false);
		parent.setClipChildren(false);
		
		parent.addView(layout);
		parent.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		return layout;
	}


}
