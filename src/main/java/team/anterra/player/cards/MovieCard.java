/*
 * Card for one movie: a thumbnail loaded asynchronously over a placeholder, a title and an
 * optional description. init inflates the layout and registers the title for the marquee, with its
 * parent as the view whose background changes on focus. bind can run again on the same view, and
 * the URL kept as the thumbnail's tag lets a finished load check that it still matches the current
 * movie.
 */
package team.anterra.player.cards;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import team.anterra.player.util.DeviceUtils;
import team.anterra.player.util.ImageLoader;
import team.anterra.player.util.KeycodeViewHelper;
import ua.telelan.android.stb.tvplayer.release.R;

/*
 * Карточка однойлайновых фильмов
 */

public class MovieCard extends FocusCard {
    private ImageView thumb;
    private TextView title;
    private TextView description;

    /**
     * The layout is inflated during construction, before any bind.
     */
    public MovieCard(Context context) {
        super(context);
        init();
    }

    /**
     * CENTER keeps the placeholder unscaled until the image arrives, then CENTER_CROP fills the
     * frame. On failure or without an image the placeholder stays. A late callback after
     * rebinding leaves the card's own image.
     */
    public void bind(MovieItem movie) {
        // Without a thumb view in the layout only the texts are bound.
        if (thumb != null) {
            thumb.setImageResource(DeviceUtils.getDefaultImageRes(getContext()));
            thumb.setScaleType(ImageView.ScaleType.CENTER);
            // The tag records which URL this binding expects; the load callback compares against
            // it.
            thumb.setTag(movie.getImageUrl());
            // An empty URL starts no load and leaves the placeholder.
            if (!TextUtils.isEmpty(movie.getImageUrl())) {
                ImageLoader.getInstance().loadImageWithCallback(
                        movie.getImageUrl(),
                        new ImageLoader.ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // Compares with the tag as it is when the callback runs, so a load
                                // that finishes after the card shows another movie, or an item
                                // with no URL, is ignored.
                                if (imageUri.equals(thumb.getTag())) {
                                    thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    thumb.setImageBitmap(loadedImage);
                                }
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view) {
                            }
                        });
            }
        }

        title.setText(movie.getTitle());
        // Without a description the view becomes GONE and frees its space.
        if (!TextUtils.isEmpty(movie.getDescription())) {
            description.setText(movie.getDescription());
            description.setVisibility(View.VISIBLE);
        } else {
            description.setVisibility(View.GONE);
        }
    }

    public void init() {
        setCardType(CARD_TYPE_INFO_UNDER);
        LayoutInflater.from(getContext()).inflate(R.layout.card_movie, this);
        title = (TextView) findViewById(R.id.title);
        description = (TextView) findViewById(R.id.description);
        thumb = (ImageView) findViewById(R.id.thumb);
        KeycodeViewHelper.applyFont(this);
        // Here the title itself carries the marquee, and its parent gets the focus background.
        bindTitle(title, (View) title.getParent());
        installFocusListener();
    }
}
