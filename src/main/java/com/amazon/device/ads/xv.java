package com.amazon.device.ads;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Looks up a drawable, or builds an image view, by the given name.
 */
interface xv {

	BitmapDrawable l(Resources resources, String name);

	ImageView W(Context context, String name);

}
