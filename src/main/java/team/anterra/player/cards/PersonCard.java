/*
 * Shows a person's photo, name and optional description in a focusable card with the info under
 * the image. bind first puts the default image in place, tags the thumbnail with the person's URL,
 * then loads the image asynchronously; the callback applies the bitmap only while that tag still
 * matches. Title focus behavior comes from FocusCard through bindTitle and installFocusListener in
 * init.
 */
package team.anterra.player.cards;

import android.content.Context;
import android.graphics.Bitmap;
import androidx.leanback.widget.BaseCardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import team.anterra.player.util.DeviceUtils;
import team.anterra.player.util.ImageLoader;
import team.anterra.player.util.KeycodeViewHelper;
import ua.telelan.android.stb.tvplayer.release.R;

public class PersonCard extends FocusCard {

    private ImageView thumb;
    private TextView title;
    private TextView description;

    public PersonCard(Context context) {
        super(context);
        init();
    }

    public void bind(PersonItem person) {
        if (thumb != null) {
            // Placeholder is centered, switched to center-crop only once a real image arrives.
            thumb.setImageResource(DeviceUtils.getDefaultImageRes(getContext()));
            thumb.setScaleType(ImageView.ScaleType.CENTER);
            thumb.setTag(person.getImageUrl());

            // Null or empty URLs skip loading entirely, leaving the placeholder.
            if (!TextUtils.isEmpty(person.getImageUrl())) {
                ImageLoader.getInstance().loadImageWithCallback(person.getImageUrl(), new ImageLoader.ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // A card rebound since this load started keeps its own image.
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

        title.setText(person.getTitle());
        // The description row collapses when the text is null or empty instead of leaving a blank
        // line.
        if (!TextUtils.isEmpty(person.getDescription())) {
            description.setText(person.getDescription());
            description.setVisibility(View.VISIBLE);
        } else {
            description.setVisibility(View.GONE);
        }
    }

    /**
     * Layout inflation and view lookups must happen before bind, which uses title and description
     * without null checks.
     */
    public void init() {
        setCardType(BaseCardView.CARD_TYPE_INFO_UNDER);
        LayoutInflater.from(getContext()).inflate(R.layout.card_person, this);
        title = findViewById(R.id.title);
        description = findViewById(R.id.description);
        thumb = findViewById(R.id.thumb);
        KeycodeViewHelper.applyFont(this);

        // Focus handling is tied to the title and its parent container.
        bindTitle(title, (View) title.getParent());

        installFocusListener();
    }

}
