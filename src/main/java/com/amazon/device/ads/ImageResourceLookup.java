/*
 * Looks up a named bitmap drawable in resources and builds an ImageView for a named image in a
 * given context.
 */
package com.amazon.device.ads;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

interface ImageResourceLookup {

	BitmapDrawable getBitmapDrawable(Resources resources, String name);

	ImageView createImageView(Context context, String name);

}
