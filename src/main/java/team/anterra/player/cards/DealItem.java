/*
 * Card item of type DEAL that wraps one Deal; open flags the application as opening through
 * ApplicationBase and then starts the deal screen for it with ActivityOptions.
 */
package team.anterra.player.cards;

import android.app.Activity;

import java.io.Serializable;

import team.anterra.player.ApplicationBase;
import team.anterra.player.deals.model.Deal;
import team.anterra.player.ui.activities.ActivityOptions;

public class DealItem extends Card implements Serializable {
    private Deal deal;

    public DealItem(Deal deal) {
        super(CardType.DEAL);
        this.deal = deal;
    }

    public void open(Activity context) {
        ApplicationBase.setOpening(true);
        ActivityOptions.startForDeal(context, deal);
    }

    public Deal getDeal() {
        return deal;
    }
}
