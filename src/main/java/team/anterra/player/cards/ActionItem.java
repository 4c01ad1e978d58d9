/*
 * Wraps a leanback Action as a card, typed SETTING unless the caller gives a type, with the card
 * id copied from the action.
 */
package team.anterra.player.cards;

import androidx.leanback.widget.Action;

public class ActionItem extends Card {
    Action action;

    public ActionItem(Action action) {
        this(action, CardType.SETTING);
    }
    public ActionItem(Action action, CardType type) {
        super();
        setType(type);
        this.action = action;
        // The card id mirrors the action id, so the action must be non-null here.
        setId(this.action.getId());
    }
    public Action getAction() {
        return action;
    }

}
