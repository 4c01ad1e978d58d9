/*
 * Serializable trailer card data typed TRAILER: a title and a URL, which the trailer card also
 * loads as its thumbnail image.
 */
package team.anterra.player.cards;

import java.io.Serializable;

public class TrailerItem extends Card implements Serializable {
    private String title;
    private String url;

    public TrailerItem(String name, String url) {
        super(CardType.TRAILER);
        this.title = name;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
    public String getTitle() {
        return title;
    }

}
