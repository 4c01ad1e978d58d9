/*
 * Shows a trailer thumbnail and title in a focusable card with the info under the image. bind
 * shows the default image, tags the thumbnail with the trailer URL and loads that same URL as an
 * image, applying the bitmap only while the tag still matches so a late load for an earlier
 * trailer is dropped.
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

public class TrailerCard extends FocusCard {

    private ImageView thumb;
    private TextView title;


    public TrailerCard(Context context) {
        super(context);
        init();
    }

    public void bind(TrailerItem trailer) {
        if (thumb != null) {
            thumb.setImageResource(DeviceUtils.getDefaultImageRes(getContext()));
            thumb.setScaleType(ImageView.ScaleType.CENTER);
            thumb.setTag(trailer.getUrl());

            // A null or empty URL keeps the default image.
            if (!TextUtils.isEmpty(trailer.getUrl())) {
                ImageLoader.getInstance().loadImageWithCallback(trailer.getUrl(), new ImageLoader.ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Compares against the tag set in bind; a rebound card carries a new tag
                        // and ignores this result.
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

        title.setText(trailer.getTitle());

        // Fonts are applied again on every bind as well as in init.
        KeycodeViewHelper.applyFont(this);
    }

    public void init() {
        setCardType(BaseCardView.CARD_TYPE_INFO_UNDER);
        View root = LayoutInflater.from(getContext()).inflate(R.layout.card_trailer, this);
        title = root.findViewById(R.id.title);

        thumb = root.findViewById(R.id.thumb);

        KeycodeViewHelper.applyFont(this);

        // Focus handling is tied to the title and its parent view.
        bindTitle(title, (View) title.getParent());

        installFocusListener();
    }

}
