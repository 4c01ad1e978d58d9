/*
 * Shows one screenshot image in a focusable card with no info area, reusing the episode card
 * layout. The placeholder drawable is loaded once per card in the constructor; bind resets the
 * thumbnail to it and then starts an asynchronous load that swaps in the bitmap with center-crop
 * when it arrives.
 */
package team.anterra.player.cards;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import androidx.leanback.widget.BaseCardView;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import team.anterra.player.util.ImageLoader;
import team.anterra.player.util.KeycodeViewHelper;
import ua.telelan.android.stb.tvplayer.release.R;

public class ScreenshotCard extends BaseCardView {
    private ImageView thumb;
    private Drawable placeholder;

    public ScreenshotCard(Context context) {
        super(context);
        setFocusable(true);
        // Loaded once per card and reused for every bind.
        placeholder = AppCompatResources.getDrawable(context, R.drawable.background_default_movie);
        init();
    }

    /**
     * Must run before bind; if the layout has no thumb view, thumb stays null and bind does
     * nothing.
     */
    public void init(){
        setCardType(BaseCardView.CARD_TYPE_MAIN_ONLY);
        LayoutInflater.from(getContext()).inflate(R.layout.card_episode, this);

        thumb = findViewById(R.id.thumb);

        KeycodeViewHelper.applyFont(this);
    }

    public void bind(ScreenshotItem screenshootItem){
        if (thumb != null) {
            //clear previous image
            thumb.setImageDrawable(placeholder);
            thumb.setScaleType(ImageView.ScaleType.CENTER);

            // A null or empty URL leaves the centered placeholder in place.
            if (!TextUtils.isEmpty(screenshootItem.getImageUrl())) {
                ImageLoader.getInstance().loadImageWithCallback(screenshootItem.getImageUrl(), new ImageLoader.ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        thumb.setImageBitmap(loadedImage);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view) {

                    }
                });
            }
        }
    }
}
