package team.anterra.player.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import ua.telelan.android.stb.tvplayer.release.R;

/**
 * Toasts that may be asked for from any thread: they are shown on the main looper. Errors and
 * warnings stay longer and are coloured.
 */
public class ToastHelper {

    public static void show(Context context, String text) {
        post(context, text, Toast.LENGTH_SHORT, 0);
    }

    public static void show(Context context, int textRes) {
        show(context, context.getString(textRes));
    }

    public static void showError(Context context, String text) {
        // colorRes 0 means uncoloured.
        post(context, text, Toast.LENGTH_LONG, R.color.base_toast_error);
    }

    public static void showWarning(Context context, String text) {
        post(context, text, Toast.LENGTH_LONG, R.color.base_toast_warning);
    }

    /**
     * The message text followed by the title and the url, each left out when empty.
     */
    public static String format(String template, String title, String url) {
        StringBuilder sb = new StringBuilder(template);
        if (!TextUtils.isEmpty(title)) sb.append(": ").append(title);
        if (!TextUtils.isEmpty(url)) sb.append("\n").append(url);
        return sb.toString();
    }

    private static void post(Context context, final String text, final int duration, final int colorRes) {
        // The application context keeps the posted toast from holding an activity that may close
        // before it runs.
        final Context appContext = context.getApplicationContext();
        // Posted even from the main thread, so the toast shows after the current work rather than
        // at once.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(appContext, text, duration);
                // On newer Android a text toast has no view, and it is then shown uncoloured.
                View view = toast.getView();
                if (colorRes != 0 && view != null && view.getBackground() != null) {
                    // SRC_IN keeps the background's shape and replaces its colour.
                    view.getBackground().setColorFilter(appContext.getResources().getColor(colorRes), PorterDuff.Mode.SRC_IN);
                }
                toast.show();
            }
        });
    }
}
