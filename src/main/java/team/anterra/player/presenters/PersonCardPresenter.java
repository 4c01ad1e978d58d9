/*
 * Presents PersonItem entries as PersonCard views; each card binds itself from its item, no
 * long-click listener is passed, and unbinding adds nothing to the empty base hook.
 */
package team.anterra.player.presenters;

import android.content.Context;

import team.anterra.player.cards.PersonCard;
import team.anterra.player.cards.PersonItem;

public class PersonCardPresenter extends CardPresenter<PersonItem, PersonCard> {
	public PersonCardPresenter(Context context) {
		super(context);
	}

	@Override
	public void bindView(PersonItem item, PersonCard v) {
		v.bind(item);
	}

	@Override
	public void onViewUnbound(PersonCard v) {
		super.onViewUnbound(v);
	}

    @Override
    protected PersonCard createView() {
        return new PersonCard(getContext());
    }
}
