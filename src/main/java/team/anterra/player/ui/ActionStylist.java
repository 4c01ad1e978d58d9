/*
 * Styles Leanback guided actions as buttons. After the default binding, it passes each action's
 * title and description views to TextStyler along with the upper-case preference.
 */
package team.anterra.player.ui;

import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import team.anterra.player.ApplicationBase;
import team.anterra.player.PlayerPrefs;
import team.anterra.player.util.TextStyler;

public class ActionStylist extends GuidedActionsStylist {

	/**
	 * The preference is read once, when the instance is created, so a later change reaches only
	 * stylists created afterwards.
	 */
	boolean upperCase = PlayerPrefs.isUpperCase(ApplicationBase.getInstance());

	public ActionStylist() {
		super();
		setAsButtonActions();
	}
	
	@Override
	public void onBindViewHolder(ViewHolder vh, GuidedAction action) {
		
		super.onBindViewHolder(vh, action);

        TextStyler.applyStyle(vh.getTitleView(), upperCase);
        TextStyler.applyStyle(vh.getDescriptionView(), upperCase);
	}
}
