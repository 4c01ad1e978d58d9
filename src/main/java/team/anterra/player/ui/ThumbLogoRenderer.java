/*
 * Renders a portrait thumbnail logo into a Bitmap. inflateLogoView fills the thumbnail template
 * with an icon and an optional badge. viewToBitmap measures, lays out and draws any detached view
 * offscreen. Both logo styles use the same shadow template.
 */
package team.anterra.player.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import team.anterra.player.ThemeHelper;

import ua.telelan.android.stb.tvplayer.release.R;

public class ThumbLogoRenderer {
	
	public static enum LogoStyle {
		logo_thumb,
		logo_thumb_shadow
	}
	
	
	public static Bitmap renderLogo(Context context, LogoStyle logoStyle, int width, Bitmap iconBitmap, Badge badge) {
		return viewToBitmap(inflateLogoView(context, logoStyle, width, iconBitmap, badge));
	}

	public static Bitmap viewToBitmap(View v) {
		Bitmap b = null;
		
		try {
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			v.setLayoutParams(lp);
			
			// UNSPECIFIED specs let the view take its content size, which the logo width and
			// height set in inflateLogoView fix.
			v.measure( View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
			
			// A zero measured size makes createBitmap throw; the catch then returns null.
			b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			v.draw(c);

			
		} catch (Exception e) {
			e.printStackTrace();
			b = null;
		}
		return b;
	}
	


	public static View inflateLogoView(Context context, LogoStyle logoStyle,
			int width, Bitmap iconBitmap, Badge badge) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The thumbnail is portrait at 1.5 times the width, so width 200 gives height 300.
		int height = (int)(width*1.5f);
		
		switch(logoStyle) {
		case logo_thumb:
		case logo_thumb_shadow:
			View thumbShadowView = inflater.inflate(R.layout.logo_template_thumb_shadow, null);
			ImageView thumbImageView = (ImageView)thumbShadowView.findViewById(R.id.logo);
			thumbImageView.getLayoutParams().width = width;
			thumbImageView.getLayoutParams().height = height;
			// The background color is applied only with an icon and shows through its transparent
			// pixels.
			if (iconBitmap != null) {
				thumbImageView.setImageBitmap(iconBitmap);
				thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				thumbImageView.setBackgroundColor(ThemeHelper.resolveColor(context, R.attr.colorLogoIconBackground, R.color.white_soft));
			} 
			
			if (badge != null) {
				// The badge is attached into the template's badge container and sized from the
				// thumbnail width.
				badge.attachView(context, width, (ViewGroup) thumbShadowView.findViewById(R.id.badge));
			}
			return thumbShadowView;
		default:
			return null;
		}
		
	}
	
	
}
