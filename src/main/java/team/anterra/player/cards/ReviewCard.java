/*
 * Shows a review's text, author and star rating in a card with the info under the main area. init
 * inflates the layout, applies fonts and hooks FocusCard's title focus handling to the author view
 * and the info container; bind then fills the views.
 */
package team.anterra.player.cards;

import android.content.Context;
import androidx.leanback.widget.BaseCardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import team.anterra.player.util.KeycodeViewHelper;
import ua.telelan.android.stb.tvplayer.release.R;

public class ReviewCard extends FocusCard {

    private TextView reviewText;
    private TextView authorView;
    private RatingBar ratingBar;

    public ReviewCard(Context context) {
        super(context);
        init();
    }

    public void bind(ReviewItem reviewItem) {
        reviewText.setText(reviewItem.getText());
        authorView.setText(reviewItem.getAuthor());
        // Five stars are shown and the item's int rating fills them, so a rating of 3 lights three
        // stars.
        ratingBar.setNumStars(5);
        ratingBar.setRating(reviewItem.getRating());
    }

    public void init() {
        setCardType(BaseCardView.CARD_TYPE_INFO_UNDER);
       View root = LayoutInflater.from(getContext()).inflate(R.layout.card_review, this);
        reviewText = root.findViewById(R.id.review);
        authorView = root.findViewById(R.id.author);
        ratingBar = root.findViewById(R.id.rating);

        KeycodeViewHelper.applyFont(this);
        // The text view gets the font separately as well.
        KeycodeViewHelper.applyFont(reviewText);

        // Focus handling uses the author as the title and the info container as its parent.
        bindTitle(authorView, findViewById(R.id.info_container));

        installFocusListener();
    }
}
