/*
 * Card for one episode: a thumbnail loaded asynchronously over a placeholder, a title and an
 * optional description. init inflates the layout and registers the description for the marquee,
 * with the title's parent as the view whose background changes on focus. bind may run many times
 * on the same view, and the image URL kept as the thumbnail's tag decides whether a finished load
 * still belongs to the current binding.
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
 * Карточка серии однойлайновых фильмов
 */

public class EpisodeCard extends FocusCard {
    private ImageView thumb;
    private TextView title;
    private TextView description;

    /**
     * Inflation happens here, so bind can only be called after construction.
     */
    public EpisodeCard(Context context) {
        super(context);
        init();
    }

    /**
     * CENTER shows the placeholder unscaled until loading finishes, then CENTER_CROP fills the
     * thumbnail. A failed load or an item without an image keeps the placeholder, and a card
     * rebound before loading ends keeps its own.
     */
    public void bind(EpisodeItem episode) {
        // A layout without a thumb view skips the image part and still fills the text.
        if (thumb != null) {
            thumb.setImageResource(DeviceUtils.getDefaultImageRes(getContext()));
            thumb.setScaleType(ImageView.ScaleType.CENTER);
            // The URL is stored as a tag so the load callback can tell whether the card has been
            // bound to another episode in the meantime.
            thumb.setTag(episode.getImageUrl());
            // With no URL no load starts, and the placeholder stays.
            if (!TextUtils.isEmpty(episode.getImageUrl())) {
                ImageLoader.getInstance().loadImageWithCallback(
                        episode.getImageUrl(),
                        new ImageLoader.ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // The tag is read when the callback runs; if it now holds another
                                // URL, or null after rebinding to an item without one, this bitmap
                                // is dropped.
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

        title.setText(episode.getTitle());
        // An empty description removes the text view with GONE so it takes no space.
        if (!TextUtils.isEmpty(episode.getDescription())) {
            description.setText(episode.getDescription());
            description.setVisibility(View.VISIBLE);
        } else {
            description.setVisibility(View.GONE);
        }
    }

    public void init() {
        setCardType(CARD_TYPE_INFO_UNDER);
        LayoutInflater.from(getContext()).inflate(R.layout.card_episode, this);
        title = (TextView) findViewById(R.id.title);
        description = (TextView) findViewById(R.id.description);
        thumb = (ImageView) findViewById(R.id.thumb);
        KeycodeViewHelper.applyFont(this);
        // The marquee is attached to the description text, while the background change targets the
        // title's parent.
        bindTitle(description, (View) title.getParent());
        installFocusListener();
    }
}
