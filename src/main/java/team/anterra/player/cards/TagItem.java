/*
 * Serializable tag card data typed TAG: a name plus an optional icon resource id, where null means
 * the card shows no icon.
 */
package team.anterra.player.cards;

import java.io.Serializable;

public class TagItem extends Card implements Serializable {
    private String name;
    private Integer iconRes;

    public TagItem(String tag) {
        // Text-only tags pass a null icon.
        this(tag, null);
    }

    public TagItem(String tag, Integer iconRes) {
        super(CardType.TAG);
        this.name = tag;
        this.iconRes = iconRes;
    }
    public Integer getIconRes() {
        return iconRes;
    }
    public String getName() {
        return name;
    }

}
