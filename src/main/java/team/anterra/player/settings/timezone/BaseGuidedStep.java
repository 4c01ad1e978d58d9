package team.anterra.player.settings.timezone;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import androidx.annotation.StringRes;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;

import team.anterra.player.util.ImageLoader;

/**
 * Base of the settings steps: a key hook for the hosting modal, a spoken description of the
 * step, and action icons loaded from a URL.
 */
public class BaseGuidedStep extends GuidedStepSupportFragment {

    /**
     * Gets each key-down before the activity; true consumes it.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        // By default every key is passed on.
        return false;
    }

    public void setScreenDescription(@StringRes int resId) {
        setContentDescription(getString(resId));
    }

    public void setContentDescription(String description) {
        // Without a view the description is dropped, not kept for later.
        if (getView() != null)
            getView().setContentDescription(description);
    }

    /**
     * Loads the image at url as the icon of the action with this id. With replace false an icon
     * the action already has is kept.
     */
    public void loadActionIcon(final long actionId, String url, final boolean replace) {
        // Start and failure are ignored; a failed load leaves the action's icon as it was.
        ImageLoader.getInstance().loadImageWithCallback(url, new ImageLoader.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                // An image in the loader's memory comes at once, before the actions are set:
                // handed on to the main thread, it reaches them once they are.
                new Handler(Looper.getMainLooper()).post(() -> {
                    int position = findActionPositionById(actionId);
                    // Dropped if the action is gone (replaced by a later setActions), the fragment
                    // is detached, or no bitmap came.
                    if (position < 0 || !isAdded() || loadedImage == null)
                        return;
                    GuidedAction action = getActions().get(position);
                    if (replace || action.getIcon() == null) {
                        action.setIcon(new BitmapDrawable(getResources(), loadedImage));
                        // Setting the icon alone does not redraw the row.
                        notifyActionChanged(position);
                    }
                });
            }

            @Override
            public void onLoadingFailed(String imageUri, View view) {
            }
        });
    }
}
