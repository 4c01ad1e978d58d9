package app.player.widget;

import android.widget.TextView;

/**
 * Visibility of the text views on the video view.
 */
public class TextViewHelper {

    /**
     * visibility is View.VISIBLE, INVISIBLE or GONE, and the view must be non-null.
     */
    public static void setVisibility(TextView view, int visibility) {
        view.setVisibility(visibility);
    }
}
