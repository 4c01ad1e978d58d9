/*
 * Serializable review card data typed REVIEW: author name, review text and an integer rating, set
 * once in the constructor and only read afterward.
 */
package team.anterra.player.cards;

import java.io.Serializable;

public class ReviewItem extends Card implements Serializable {
    private String author;
    private int rating;
    private String text;

    public ReviewItem(String name, String text, int rating) {
        super(CardType.REVIEW);
        // The constructor's name argument becomes the author.
        this.author = name;
        this.text = text;
        this.rating = rating;
    }

    public String getAuthor() {
        return author;
    }
    public int getRating() {
        return rating;
    }
    public String getText() {
        return text;
    }

}
