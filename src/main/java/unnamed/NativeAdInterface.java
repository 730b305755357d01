/*
 * Models a native ad as accessors for its text, icon, image, rating and views; the nested helper
 * supplies static defaults and detaches a view from its parent.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public interface NativeAdInterface
{
	String getHeadline();

	String getBody();

	String getAdCallToAction();

	String getAdvertiser();

	String getPrice();

	Drawable getIcon();

	Drawable getImage();

	float getStarRating();

	View getMediaView();

	View getAdChoicesView();

	void registerView(View container);

	View getOptionsView();

	View wrapAdView(View adView);

	final class NativeAdHelper
	{
		public static View detachFromParent(
				final NativeAdInterface ad, final View adView)
		{
			final ViewParent parent;
			if (adView != null)
			{
				parent = adView.getParent();
			}
			else
			{
				parent = null;
			}
			// instanceof is false for null, so a null or parentless view comes back unchanged;
			// otherwise removal frees it for another parent.
			if (parent instanceof ViewGroup)
			{
				((ViewGroup) parent).removeView(adView);
			}
			return adView;
		}

		public static View getDefaultMediaView(final NativeAdInterface ad)
		{
			return null;
		}

		public static View getDefaultOptionsView(final NativeAdInterface ad)
		{
			return null;
		}
	}
}
