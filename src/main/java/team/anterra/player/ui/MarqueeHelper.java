/*
 * Delays marquee scrolling on a TextView. scheduleStart switches to marquee ellipsizing and
 * selection two seconds later, and stopMarquee cancels a pending start and returns to end
 * ellipsis. Selection is set because a TextView only scrolls its marquee while selected.
 */
package team.anterra.player.ui;

import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;

public class MarqueeHelper {
	
	TextView textView;
	
	/**
	 * The no-argument Handler binds to the looper of the constructing thread.
	 */
	Handler handler = new Handler();
	Runnable startRunnable = new Runnable() {
		@Override
		public void run() {
			if (textView != null) {
				textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				textView.setSelected(true);
			}
		}
	};
	
	public MarqueeHelper() {
		this(null);
    }
    
    public MarqueeHelper(TextView textView) {
    	this.textView = textView;
    }
    
    /**
     * Stopping first puts the text back to end ellipsis for the two-second wait.
     */
    public void restart() {
	    stopMarquee();
	    scheduleStart();	
	}
    
    
	/**
	 * The old view is stopped before the swap; no start is scheduled for the new view.
	 */
	public void setTextView(TextView textView) {
		stopMarquee();
		this.textView = textView;
	}
    
    
    public void scheduleStart() {
    	handler.removeCallbacks(startRunnable);
    	handler.postDelayed(startRunnable, 2000l);
    }
    
    public void stopMarquee() {
    	handler.removeCallbacks(startRunnable);
    	if (textView != null) {
    		textView.setEllipsize(TextUtils.TruncateAt.END);
    		textView.setSelected(false);
    	}
    }
}
