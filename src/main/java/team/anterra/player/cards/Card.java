/*
 * Base data item behind every card row; it holds only a CardType that says which card kind an item
 * is, set to MOVIE by the no-argument constructor, while each subclass passes its own type through
 * the typed constructor.
 */
package team.anterra.player.cards;

import java.io.Serializable;

public class Card implements Serializable {
    public enum CardType {
        CHANNEL,
        CHANNEL_SHORT,
        CHANNEL_OLD,
        CHANNEL_MORE,
        CHANNEL_WIDE,
        CHANNEL_WIDE_EXTENDED,
        MOVIE,
        MOVIE_MORE,
        SETTING,
        SETTING_EXTENDED,
        PERSON,
        TRAILER,
        REVIEW,
        EPISODE,
        SCREENSHOOT,
        APP,
        APP_RECOMENDED,
        DEAL,
        TAG,
    }

    private CardType type;

    public Card() {
        this.type = CardType.MOVIE;
    }

    public void setTitle(String title) {

    }

    public void setId(long id) {

    }

    /**
     * Goes through setType, so any logic later added there also applies at construction.
     */
    public Card(CardType type) {
        setType(type);
    }

    public CardType getType() {
        return type;
    }

    public void setType(CardType type) {
        this.type = type;
    }
}
