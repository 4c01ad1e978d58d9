/*
 * Shows a channel logo in one ImageView. When the channel has more than one image URL, the logo
 * rotates through them on the given Handler every five seconds. setChannel decides whether to
 * restart the cycle, and startRotation rewinds to the first URL and posts the runnable at once.
 * Each run loads the current URL through LogoRenderer and then re-posts itself. showPlaceholder
 * and stopRotation remove the pending turn, while refreshLogo draws a locally rendered bitmap
 * without touching the cycle.
 */
package team.anterra.player.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import java.util.ArrayList;

import team.anterra.player.ThemeHelper;
import team.anterra.player.channel.ChannelCopy;

import ua.telelan.android.stb.tvplayer.release.R;

public class LogoCycler {

	private Context context;
	private int logoWidth;
	private ImageView logoView;
	private ChannelCopy channel;
	/**
	 * Index into channel.getImages() of the URL loaded on the next turn; startRotation resets it
	 * to 0.
	 */
	private int cycleIndex;
	
	/**
	 * Rendered once in the constructor with an empty title, no badge and color 0.
	 */
	private Bitmap placeholderBitmap;
	private LogoRenderer.LogoType logoSpec;
	private Handler handler;
	
	Runnable rotateRunnable = new Runnable() {
		@Override
		public void run() {
			// Removing first keeps at most one turn queued, even when run is entered while another
			// is pending.
			handler.removeCallbacks(rotateRunnable);
			
			String url = null;
			
			int numUrls = 0;
			ArrayList<String> urls = channel.getImages();
			if (urls != null) {
				numUrls = urls.size();
				if (numUrls > 0) {
					url = urls.get(cycleIndex);
				}
			}
			// A single URL is loaded once and not re-posted; with no URLs, loadLogo gets a null
			// url and no turn is re-posted.
			boolean reschedule = numUrls > 1; 
			
			// Multi-episode channels use colorSplittedText (fallback base_highlight); others use
			// colorNotSplittedText (fallback white_soft).
			LogoRenderer.loadLogo(context, logoView, logoSpec, logoWidth, channel.getTitle(), url, channel.getSingleBadge(), 
					ThemeHelper.resolveColor(context, 
							channel.hasMultipleEpisodes() ? R.attr.colorSplittedText : R.attr.colorNotSplittedText,channel.hasMultipleEpisodes() ? R.color.base_highlight : R.color.white_soft));
			
			// Advances with wrap-around: with three URLs the index goes 0, 1, 2, 0.
			if (urls != null && cycleIndex < urls.size() - 1) {
				cycleIndex++;
			} else {
				cycleIndex = 0;
			}
			if (reschedule) {
				handler.postDelayed(rotateRunnable, 5*1000);
			}
		}
	};
	
	public LogoCycler(Context context, Handler handler, ImageView logoView, LogoRenderer.LogoType logoSpec, int logoWidth) {
		this.context = context;
		this.logoView = logoView;
		this.logoSpec = logoSpec;
		this.logoWidth = logoWidth;
		this.channel = null;
		this.handler = handler;
		this.placeholderBitmap = LogoRenderer.renderLogoBitmap(context, logoSpec, logoWidth, "", null, 0);
	}
	
	public ChannelCopy getChannel() {
		return this.channel;
	}
	
	public void setChannel(ChannelCopy channel) {
		// Rotation restarts on any id change, on a null on either side, or whenever the new or
		// the old channel has several URLs, even if the id is unchanged.
		boolean diffId = this.channel == null || channel == null || this.channel.getId() != channel.getId();
		boolean numMultiUrl = channel != null && channel.getImages() != null && channel.getImages().size() > 1
				|| this.channel != null && this.channel.getImages() != null && this.channel.getImages().size() > 1;
		// Assigned before startRotation so the posted turn reads the new channel.
		this.channel = channel;
		if (diffId || numMultiUrl) {
			startRotation();
		}
	}
	
	public void showPlaceholder() {
		stopRotation();
		logoView.setImageBitmap(placeholderBitmap);
	}
	
	public void refreshLogo() {
		Bitmap logoBitmap = null;
		if (channel != null) {
			// Renders only the title and badge, with no image URL, and leaves the rotation
			// running, so the next turn can replace this bitmap.
			logoBitmap = LogoRenderer.renderLogoBitmap(context, logoSpec, logoWidth, channel.getTitle(), channel.getSingleBadge(),
					ThemeHelper.resolveColor(context, 
							channel.hasMultipleEpisodes() ? R.attr.colorSplittedText : R.attr.colorNotSplittedText,channel.hasMultipleEpisodes() ? R.color.base_highlight : R.color.white_soft));
			logoView.setImageBitmap(logoBitmap);
		} else {
			logoView.setImageBitmap(placeholderBitmap);
		}
	}
	
	/**
	 * Without a channel only drops a pending turn; otherwise restarts the cycle from the first
	 * URL at once.
	 */
	public void startRotation() {
		handler.removeCallbacks(rotateRunnable);
		if (channel != null) {
			cycleIndex = 0;
			handler.post(rotateRunnable);
		}
	}
	
	public void stopRotation() {
		handler.removeCallbacks(rotateRunnable);
	}

}
