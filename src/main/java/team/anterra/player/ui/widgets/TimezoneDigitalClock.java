/*
 * Text view that shows the current time, refreshed once a second while attached to a window,
 * optionally with a smaller day-and-date line under it. Attaching reads the extended-time
 * preference, creates a handler and a self-reposting task, and runs the task once. Detaching
 * removes the pending task and sets a flag so that a tick already under way does not post again.
 */
package team.anterra.player.ui.widgets;

import android.content.Context;
import android.os.Handler;
import androidx.appcompat.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.widget.DigitalClock;

import java.util.TimeZone;

import team.anterra.player.ApplicationBase;
import team.anterra.player.PlayerPrefs;
import team.anterra.player.util.KeycodeViewHelper;
import team.anterra.player.util.TimeFormatter;

public class TimezoneDigitalClock extends AppCompatTextView {
    private Handler handler;
    private Runnable updateTask;
    /**
     * Checked at the start of each tick and set on detach, so the update loop stops even if a tick
     * runs after removeCallbacks.
     */
    private boolean detached = false;

    private boolean showDate = false;

    RelativeSizeSpan smallSpan;

    public TimezoneDigitalClock(Context context) {
        super(context);

        initSpan();
    }

    public TimezoneDigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);

        initSpan();
    }

    private void initSpan() {
        // Shrinks the spanned text to 0.46 of the normal size; one instance is reused by every
        // tick.
        smallSpan = new RelativeSizeSpan(0.46f);
    }
    private TimeZone getCurrentTimeZone() {
        return TimeZone.getDefault();
    }

    public void loadShowDateSetting() {
        showDate = PlayerPrefs.isShowExtendedTime(getContext());
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return DigitalClock.class.getName();
    }

    @Override
    protected void onAttachedToWindow() {
        detached = false;
        super.onAttachedToWindow();
        // A new Handler on each attach, bound to the calling thread's looper, which is the UI
        // thread for view callbacks.
        handler = new Handler();

        KeycodeViewHelper.applyFont(this, KeycodeViewHelper.FontStyle.wide_light);
        setAllCaps(false);

        loadShowDateSetting();

        updateTask = new Runnable() {
            @Override
            public void run() {
                if (detached) return;

                long timestamp = ApplicationBase.getCurrentTimeMillis();

                if (showDate) {
                    String timestring = TimeFormatter.formatTime(timestamp)
                            .concat("\n")
                            .concat(TimeFormatter.formatDayAndDate(timestamp));

                    // everything after the time part is drawn smaller
                    Spannable spannable = new SpannableString(timestring);
                    // The span runs from index 5 to the end, so with a five-character time such as
                    // 09:30 the newline and the whole date line are shrunk.
                    spannable.setSpan(smallSpan, 5, timestring.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    setText(spannable);
                } else {
                    setText(TimeFormatter.formatTime(timestamp));
                }

                handler.postDelayed(updateTask, 1000);
            }
        };
        updateTask.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        handler.removeCallbacks(updateTask);
        detached = true;
    }
}
