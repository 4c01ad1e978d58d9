/*
 * Lays out a video SurfaceView, a message TextView at the bottom and an ExoPlayer SubtitleView. It
 * resizes itself to fit an aspect ratio or an explicit video size inside the real screen size,
 * which is read once in init. The sizing methods compute targetWidth and targetHeight, then post
 * layout-size and negative-padding updates to handler, so these apply later and in call order on
 * the looper of the thread that built the view. Timed messages go through messageHandler with
 * codes 1 (show) and 2 (hide). A black overlay and a separately animated fade overlay can be
 * placed above the video.
 */
package team.anterra.virtualmediaplayer.aspect;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.player.widget.TextViewHelper;

import com.google.android.exoplayer2.ui.SubtitleView;

public class VirtualAspectView extends RelativeLayout {

    /**
     * The last size requested for this view in pixels; it starts at the screen size, and
     * applyCropPadding scales crops by its ratio to the screen.
     */
    private int targetHeight;
    private int targetWidth;
    /**
     * The real display size, including system decorations, from getRealSize in init; it is never
     * refreshed after that.
     */
    private int screenHeight;
    private int screenWidth;
    private float aspectRatio;
    private TextView message;
    private float density;
    private RelativeLayout container;
    /**
     * Bound to the looper of the thread that constructed the view; every layout change and
     * black-overlay runnable runs through it in post order.
     */
    Handler handler;
    private SurfaceView surface;
    private View fadeOverlay;
    /**
     * The running or last fade-out, kept so that a new fade-out can cancel it.
     */
    private Animator fadeOutAnimator;

    public VirtualAspectView(Context context) {
        super(context);
        init();
    }

    public VirtualAspectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    // crops the video by negative padding, scaled to the current target size relative to the screen
    private void applyCropPadding(int crop_left, int crop_top, int crop_right, int crop_bottom) {
        // The scales are taken when this is called, not when the runnable runs. A zero target or
        // screen size falls back to 1; for example a target width of 960 on a 1920-wide screen
        // gives 0.5.
        final float widthScale = targetWidth != 0 && screenWidth != 0 ? (float) targetWidth / screenWidth : 1.f;
        final float heightScale = targetHeight != 0 && screenHeight != 0 ? (float) targetHeight / screenHeight : 1.f;
        final int cropl = crop_left;
        final int cropt = crop_top;
        final int cropr = crop_right;
        final int cropb = crop_bottom;
        final VirtualAspectView self = this;
        // Negative padding widens the area that children lay out in beyond the view's own bounds,
        // so the MATCH_PARENT surface extends past each edge by its crop.
        handler.post(new Runnable() {
            @Override
            public void run() {
                self.setClipChildren(true);
                self.setClipToPadding(true);
                self.setPadding(
                        -scaleToRatio(cropl, widthScale),
                        -scaleToRatio(cropt, heightScale),
                        -scaleToRatio(cropr, widthScale),
                        -scaleToRatio(cropb, heightScale)
                );
            }
        });
    }

    /**
     * Converts a crop value to pixels as val × density × ratio, truncated toward zero, for example
     * 10 with density 2 and ratio 0.5 gives 10.
     */
    public int scaleToRatio(int val, float ratio) {
        return (int) ((val) * density * ratio);
    }

    /**
     * A size that is non-positive, or not strictly smaller than the screen in both dimensions,
     * falls back to full screen through applyAspectRatio(0). The ratio argument is not read.
     */
    public void setVideoSize(int width, int height, float ratio, int crop_left, int crop_top, int crop_right, int crop_bottom) {
        if ( width <= 0 || height <= 0 || width >= screenWidth || height >= screenHeight ) {
            applyAspectRatio(0.0f, crop_left, crop_top, crop_right, crop_bottom);
            return;
        }
        targetWidth = width;
        targetHeight = height;
        setLayoutSize(targetWidth, targetHeight);
        applyCropPadding(crop_left, crop_top, crop_right, crop_bottom);
    }

    public void setFullScreen(int crop_left, int crop_top, int crop_right, int crop_bottom) {
        // extra vertical crop derived from the difference between a 4:3 height and the screen height
        int heightDifference = (int) (screenWidth * 0.75f) - screenHeight;
        // A quarter of the difference is added to both the top and the bottom crop. For example,
        // 1920×1080 gives 1440 − 1080 = 360, so 90 on each side. When 0.75 × width is less than
        // the height, the value is negative and shrinks those crops.
        int extraCrop = heightDifference / 4;
        targetHeight = screenHeight;
        targetWidth = screenWidth;
        setLayoutSize(targetWidth, targetHeight);
        applyCropPadding(crop_left, crop_top + extraCrop, crop_right, crop_bottom + extraCrop);
    }

    public void setVideoAspectRatio(float ratio) {
        applyAspectRatio(ratio, 0, 0, 0, 0);
    }

    /**
     * Runs later on handler and casts the current layout params, so the parent must supply
     * RelativeLayout.LayoutParams or the cast throws.
     */
    public void setLayoutSize(int width, int height) {
        final int fw = width, fh = height;
        final VirtualAspectView self = this;

        handler.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) self.getLayoutParams();
                params.width = fw;
                params.height = fh;
                self.setLayoutParams(params);
            }
        });
    }

    /**
     * Fits the ratio into the screen. The width is first taken from the full height; if that is
     * wider than the screen, the width is clamped to the screen and the height scaled down. For
     * example, on 1920×1080 a ratio of 4/3 gives 1440×1080, and 2.0 gives 2160, clamped to 1920
     * wide and about 960 high. A ratio of 0 means full screen.
     */
    public void applyAspectRatio(float ratio, int crop_left, int crop_top, int crop_right, int crop_bottom) {
        aspectRatio = ratio;
        if (aspectRatio == 0.0f) {
            targetHeight = screenHeight;
            targetWidth = screenWidth;
        } else {
            targetWidth = (int) (screenHeight * aspectRatio);
            if (targetWidth > screenWidth) {
                targetHeight = (int) (screenHeight * ((float) screenWidth / (float) targetWidth));
                targetWidth = screenWidth;
            } else {
                targetHeight = screenHeight;
            }
        }
        setLayoutSize(targetWidth, targetHeight);
        applyCropPadding(crop_left, crop_top, crop_right, crop_bottom);
    }

    /**
     * Measures the screen, creates the handler and adds the children. Children added later draw on
     * top, so the order here sets the stacking.
     */
    public void init() {
        Context context = getContext();
        container = this;

        handler = new Handler();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);

        screenHeight = size.y;
        screenWidth = size.x;
        density = getResources().getDisplayMetrics().density;

        targetHeight = screenHeight;
        targetWidth = screenWidth;

        // Fills this view and stays centred, so negative padding from applyCropPadding makes it
        // grow past the edges around its centre.
        surface = new SurfaceView(context);
        surface.setWillNotDraw(false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        surface.setLayoutParams(params);
        addView(surface);

        message = new TextView(context);
        RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        messageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        messageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        messageParams.setMargins(50, 50, 50, 50);
        message.setPadding(30, 30, 30, 30);
        message.setLayoutParams(messageParams);
        message.setTextColor(0xFFEEEEEE);
        message.setBackgroundColor(0x44FFFFFF);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        TextViewHelper.setVisibility(message, View.GONE);

        addView(message);
        hideMessageDelayed(0);

        // Added after the surface and the message, so subtitles draw above both; the black and
        // fade overlays, added later, cover it.
        subtitle = new SubtitleView(context);
        RelativeLayout.LayoutParams subtitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        subtitle.setLayoutParams(subtitleParams);
        addView(subtitle);
    }

    /**
     * Created without a Looper argument, so it binds to the constructing thread. Code 1 shows obj
     * as text and schedules a hide after arg1 ms; code 2 hides it.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String message = (String) msg.obj;
                    VirtualAspectView.this.message.setText(message);
                    VirtualAspectView.this.message.setVisibility(View.VISIBLE);
                    hideMessageDelayed(msg.arg1);
                    break;
                case 2:
                    VirtualAspectView.this.message.setVisibility(View.GONE);
                    break;
            }
        }
    };
    private View blackOverlay;
    private SubtitleView subtitle;

    /**
     * Pending show and hide messages are cleared first, so the new text replaces the old and an
     * earlier scheduled hide cannot cut it short; delay is how long it stays visible, in ms.
     */
    public void showMessage(String msg_text, int delay) {
        clearMessages();
        messageHandler.sendMessage(messageHandler.obtainMessage(1, delay, 0, msg_text));
    }

    public void hideMessageDelayed(int delay) {
        clearMessages();
        messageHandler.sendEmptyMessageDelayed(2, delay);
    }

    public void clearMessages() {
        messageHandler.removeMessages(1);
        messageHandler.removeMessages(2);
    }

    /**
     * Creates the full-size black view on first use and adds it above the current children; later
     * calls only make it visible again.
     */
    Runnable showBlackRunnable = new Runnable() {

        @Override
        public void run() {
            if (blackOverlay == null) {
                blackOverlay = new View(VirtualAspectView.this.container.getContext());
                blackOverlay.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                blackOverlay.setBackgroundColor(Color.BLACK);
                container.addView(blackOverlay);
            }
            blackOverlay.setVisibility(View.VISIBLE);
        }
    };

    Runnable hideBlackRunnable = new Runnable() {

        @Override
        public void run() {
            if (blackOverlay == null)
                return;
            blackOverlay.setVisibility(View.GONE);
        }
    };

    public void hideBlack() {
        hideBlackDelayed(0);
    }

    /**
     * Removing both runnables lets only the latest request take effect, for example
     * showBlackDelayed(500) followed by hideBlack() within 500 ms leaves the overlay hidden.
     */
    public void hideBlackDelayed(int delay) {
        handler.removeCallbacks(hideBlackRunnable);
        handler.removeCallbacks(showBlackRunnable);
        handler.postDelayed(hideBlackRunnable, delay);
    }

    public void showBlackDelayed(int delay) {
        handler.removeCallbacks(hideBlackRunnable);
        handler.removeCallbacks(showBlackRunnable);
        handler.postDelayed(showBlackRunnable, delay);
    }

    public SubtitleView getExoplayerSubtitleView() {
        return subtitle;
    }

    public SurfaceView getSurfaceView() {
        return surface;
    }

    /**
     * Does nothing unless the overlay is attached. It animates alpha from startAlpha to 0 and
     * detaches the overlay when the animation ends or is cancelled, so fadeInOverlay can attach it
     * again.
     */
    public void fadeOutOverlay(final float startAlpha, int duration) {
        if (fadeOverlay == null || fadeOverlay.getParent() == null) {
            return;
        }
        fadeOverlay.clearAnimation();
        // A fade-out still running is dropped without its listener, so it cannot remove an
        // overlay that a later fade-in attaches.
        if (fadeOutAnimator != null) {
            fadeOutAnimator.removeAllListeners();
            fadeOutAnimator.cancel();
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(fadeOverlay, "alpha", startAlpha, 0)
                .setDuration(duration);
        fadeOutAnimator = animator;
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                VirtualAspectView.this.removeView(VirtualAspectView.this.fadeOverlay);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                VirtualAspectView.this.removeView(VirtualAspectView.this.fadeOverlay);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * Builds the black overlay once and reuses it. While the overlay is still attached, for
     * example during a running fade-out, a fade-in returns without effect.
     */
    public void fadeInOverlay(float endAlpha, int duration) {
        if (fadeOverlay == null) {
            fadeOverlay = new View(getContext());
            fadeOverlay.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            fadeOverlay.setBackgroundColor(Color.BLACK);
        }

        if (fadeOverlay.getParent() != null) {
            return;
        }

        fadeOverlay.clearAnimation();
        // Alpha is reset to 0 so each fade-in starts from transparent, whatever alpha a cancelled
        // fade-out left behind.
        fadeOverlay.setAlpha(0);

        addView(fadeOverlay);

        fadeOverlay.animate().alpha(endAlpha).setDuration(duration).start();
    }
}
