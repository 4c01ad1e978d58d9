/*
 * Turns a channel's logo, name and optional badge into a bitmap. createLogoView inflates a
 * template chosen by LogoType and sizes its views from a maximum width. captureBitmap lays that
 * view out offscreen and draws it, and applyBitmap fades the result into an ImageView. Both
 * loadLogo variants drive this chain: with no URL they render at once without a logo; otherwise
 * they ask ImageLoader for the image and render with it on success or without it on failure. Every
 * call builds a new view tree.
 */
package team.anterra.player.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import androidx.core.view.ViewCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import team.anterra.player.ThemeHelper;
import team.anterra.player.channel.ChannelCopy;
import team.anterra.player.util.ImageLoader;
import team.anterra.player.util.KeycodeViewHelper;

import ua.telelan.android.stb.tvplayer.release.R;

public class LogoRenderer {

    /**
     * Each shadow variant shares a branch of createLogoView with its plain variant and differs
     * only in the inflated template.
     */
    public enum LogoType {
        logo_icon, logo_icon_shadow, logo_icon_inverse, logo_icon_channel, logo_icon_channel_shadow, logo_complex_icon_channel, logo_complex_icon_channel_shadow
    }

    /**
     * Renders with no logo bitmap, so only the template's text and badge appear.
     */
    public static Bitmap renderLogoBitmap(Context context, LogoType type, int width, String channelName, Badge badge, int textColor) {
        return captureBitmap(createLogoView(context, type, width, null,  channelName, badge, textColor));
    }

    public static Bitmap captureBitmap(View logoView) {
        Bitmap bmp = null;
        try {
            // Wrap-content params with unspecified measure specs let the view take its own natural
            // size instead of a parent's.
            ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            logoView.setLayoutParams(params);

            logoView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            // Layout must follow measure so children have positions before draw.
            logoView.layout(0, 0, logoView.getMeasuredWidth(), logoView.getMeasuredHeight());

            int width = logoView.getMeasuredWidth();
            int height = logoView.getMeasuredHeight();

            // A zero measured width or height makes createBitmap throw, which the catch turns into
            // a null result.
            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bmp);
            logoView.draw(canvas);

        } catch (Exception e) {
            e.printStackTrace();
            bmp = null;
        }
        return bmp;
    }

    public static View createLogoView(Context context, LogoType type, int maxWidth, Bitmap logoBmp,  String channelName,  Badge badge, int textColor){
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view= null;

        // Logo height in pixels, derived from maxWidth; every branch also uses it to size the
        // badge.
        int maxHeight = (int) (maxWidth / 1.7391304f);
        switch (type) {
            case logo_complex_icon_channel_shadow:
            case logo_complex_icon_channel:
                // The channel label is a square of maxHeight pixels with text maxHeight / 2.6 px
                // high, so 78 gives 30 px. The logo box is maxWidth by maxHeight.
                view = layoutInflater.inflate(type == LogoType.logo_complex_icon_channel ? R.layout.logo_template_complex_icon_channel : R.layout.logo_template_complex_icon_channel_shadow, null);
                TextView channel = (TextView) view.findViewById(R.id.channel);
                ImageView logo = (ImageView) view.findViewById(R.id.logo);

                channel.setTextColor(textColor);
                channel.getLayoutParams().width = maxHeight;
                channel.getLayoutParams().height = maxHeight;
                channel.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxHeight / 2.6f);
                KeycodeViewHelper.applyFont(channel, KeycodeViewHelper.FontStyle.condenced_regular);

                logo.getLayoutParams().width = maxWidth;
                logo.getLayoutParams().height = maxHeight;

                // The themed background and fit-centre scaling apply only when a logo bitmap is
                // given; otherwise the template's defaults stay.
                if (logoBmp!=null) {
                    logo.setImageBitmap(logoBmp);
                    logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    logo.setBackgroundColor(ThemeHelper.resolveColor(context, R.attr.colorLogoIconBackground, R.color.white_soft));
                }

                channel.setText(channelName.toString());

                if (badge != null) {
                    ViewGroup badgeFrame = (ViewGroup) view.findViewById(R.id.badge);
                    badge.attachView(context, maxHeight, badgeFrame);
                }

                break;
            case logo_icon_shadow:
            case logo_icon:
                // Icon templates have no channel label, and the badge goes into the root layout
                // rather than a badge frame.
                view = layoutInflater.inflate(type==LogoType.logo_icon ? R.layout.logo_template_icon : R.layout.logo_template_icon_shadow, null);

                ImageView logoInverse =  (ImageView)view.findViewById(R.id.logo);
                RelativeLayout root =  (RelativeLayout) view.findViewById(R.id.root);

                logoInverse.getLayoutParams().width = maxWidth;
                logoInverse.getLayoutParams().height = maxHeight;

                if (logoBmp!=null) {
                    logoInverse.setImageBitmap(logoBmp);
                    logoInverse.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    logoInverse.setBackgroundColor(ThemeHelper.resolveColor(context, R.attr.colorLogoIconBackground, R.color.white_soft));
                }

                if (badge != null) {
                    badge.attachView(context, maxHeight, root);
                }

                break;
            case logo_icon_channel_shadow:
            case logo_icon_channel:
                // Unlike the complex templates, the label here is a square of maxWidth with text
                // maxWidth / 2.6 px high.
                view = layoutInflater.inflate(type==LogoType.logo_icon_channel?R.layout.logo_template_icon_channel:R.layout.logo_template_icon_channel_shadow, null);
                channel = (TextView) view.findViewById(R.id.channel);
                logo =  (ImageView)view.findViewById(R.id.logo);

                channel.setTextColor(textColor);
                channel.getLayoutParams().width = maxWidth;
                channel.getLayoutParams().height = maxWidth;
                channel.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxWidth / 2.6f);
                KeycodeViewHelper.applyFont(channel, KeycodeViewHelper.FontStyle.condenced_regular);

                logo.getLayoutParams().width = maxWidth;
                logo.getLayoutParams().height = maxHeight;

                if (logoBmp!=null) {
                    logo.setImageBitmap(logoBmp);
                    logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    logo.setBackgroundColor(ThemeHelper.resolveColor(context, R.attr.colorLogoIconBackground, R.color.white_soft));
                }

                if (badge != null) {
                    ViewGroup badgeFrame = (ViewGroup) view.findViewById(R.id.badge);
                    badge.attachView(context, maxHeight, badgeFrame);
                }

                channel.setText(channelName);

                break;
        }

        KeycodeViewHelper.applyFont(view);

        return view;
    }
    /**
     * Without a URL, rendering happens right away on the calling thread. Otherwise both loader
     * callbacks build the view again, with the downloaded bitmap or without it, so the ImageView
     * gets an image either way.
     */
    public static void loadLogo(Context context, final ImageView iv, LogoType type, final int maxWidth, final String channelName, String logoUrl, Badge badge, final int textColor){
        if(TextUtils.isEmpty(logoUrl)){
              applyBitmap(iv, renderLogoBitmap(context, type, maxWidth,  channelName, badge, textColor));
        } else {
              ImageLoader.getInstance().loadImageWithCallback(logoUrl, new ImageLoader.ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    View logoView = createLogoView(context, type, maxWidth, loadedImage, channelName, badge, textColor);
                    applyBitmap(iv, captureBitmap(logoView));
                }

                @Override
                public void onLoadingFailed(String imageUri, View view){
                    View logoView = createLogoView(context, type,  maxWidth, null, channelName, badge, textColor);
                    applyBitmap(iv, captureBitmap(logoView));
                }
            });
        }
    }


    public static void loadLogo(final Context context, final ImageView iv, final LogoType type, final int maxWidth, final ChannelCopy chan, final int textColor){
        // Nothing happens without a target view or channel. The channel's first image serves as
        // the logo URL and its subtitle as the drawn name.
        if(iv==null || chan == null || chan==null) return;

        String logoUri = chan.getFirstImage();
        final String channelName = chan.getSubtitle();

        if(TextUtils.isEmpty(logoUri)){
            applyBitmap(iv, renderLogoBitmap(context, type,  maxWidth, channelName, chan.getSingleBadge(), textColor));
        } else {
            ImageLoader.getInstance().loadImageWithCallback(logoUri, new ImageLoader.ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The badge is read from the channel when the callback runs, not when loading
                    // started.
                    View logoView = createLogoView(context, type,  maxWidth, loadedImage, channelName, chan.getSingleBadge(), textColor);
                    applyBitmap(iv, captureBitmap(logoView));
                }

                @Override
                public void onLoadingFailed(String imageUri, View view){
                    View logoView = createLogoView(context, type,  maxWidth, null, channelName, chan.getSingleBadge(), textColor);
                    applyBitmap(iv, captureBitmap(logoView));
                }
            });
        }
    }

    /**
     * A null view is ignored, and a null bitmap clears the image. The view is set fully
     * transparent, then fades to opaque over 200 ms.
     */
    public static void applyBitmap(ImageView iv, Bitmap bmp) {
        if (iv != null) {
            iv.clearAnimation();
            iv.setAlpha(0.0f);
            iv.setImageBitmap(bmp);
            ViewCompat.animate(iv).setDuration(200).alpha(1.0f);
        }
    }
}
