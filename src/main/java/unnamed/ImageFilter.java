package unnamed;

import android.graphics.Bitmap;

import com.syneno.utils.ImageUtils;

import java.util.ArrayList;
import java.util.Collections;

public class ImageFilter
{
	// pixel info
	private int[] pixels;

	private int[] backupPixels;

	// mask,pass image
	private boolean hasMask;

	private int[] maskPixels;

	// dimensions
	public int width;

	public int height;

	// caching some calculated values
	public boolean useCachedCenter;

	public int centerX, centerY;

	private float scale = 1;

	public ImageFilter(Bitmap bitmap, float scale)
	{
		// The scale is kept so sample rectangles can be scaled the same way. Dimensions are
		// truncated, for example 1001 * 0.5 gives 500.
		this.scale = scale;
		//creating a scaled copy of the bitmap
		Bitmap tempBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale),
				(int) (bitmap.getHeight() * scale), true);
		loadBitmap(tempBitmap);
	}

	public ImageFilter(Bitmap bitmap)
	{
		loadBitmap(bitmap);
	}

	public ColorTriplet lerpColor(ColorTriplet a, ColorTriplet b, float interpol)
	{
		float localInterpol = interpol;

		// clamp low
		if (localInterpol < 0)
			localInterpol = 0;
		// clamp high
		else if (localInterpol > 1)
			localInterpol = 1;

		// t is clamped to 0..1. For example, reds 200 and 100 with t 0.25 give 175.
		float inverseInter = 1 - localInterpol;

		ColorTriplet result = new ColorTriplet();
		result.r = (int) (a.r * inverseInter + b.r * localInterpol);
		result.g = (int) (a.g * inverseInter + b.g * localInterpol);
		result.b = (int) (a.b * inverseInter + b.b * localInterpol);

		return result;
	}

	public Box createRect(int x, int y, int width, int height)
	{
		return new Box(x, y, width, height);
	}

	/**
	 * Resets pixelpointer and loads a bitmap
	 * @param bitmap
	 */
	public void loadBitmap(Bitmap bitmap)
	{
		// The pixels are stored row-major, with index = width * y + x. The mask is not reloaded
		// here, so call setMask again if the size changes.
		this.width = bitmap.getWidth();
		this.height = bitmap.getHeight();

		this.pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
	}

	/**
	 * Tints the image, blending from the first color at the left edge to the second color at the right edge
	 * @param fromTriple the tint color at the left edge
	 * @param toTriple the tint color at the right edge
	 * @param colorization the amount to colorize
	 * @param behavior the target lightness of the left half
	 * @param targetLightness the target lightness of the right half
	 */
	public void colorize(ColorTriplet fromTriple, ColorTriplet toTriple, float colorization, int behavior, int targetLightness)
	{
		boolean swapColors = false;

		ColorTriplet changeFrom = fromTriple;

		if ((fromTriple.r == toTriple.r) && (fromTriple.g == toTriple.g) && (fromTriple.b == toTriple.b))
		{
			swapColors = false;
		}
		else
		{
			swapColors = true;
		}

		int leftLightness = 0;
		int rightLightness = 0;

		// When set, centerX and centerY are read as the left and right lightness, and sampling is
		// skipped.
		if (useCachedCenter)
		{
			leftLightness = centerX;
			rightLightness = centerY;
		}
		else
		{
			// average lightness of the left half
			leftLightness = averageLightness(createRect(0, 0, width / 2, height));

			// average lightness of the right half
			rightLightness = averageLightness(createRect(width / 2, 0, width / 2, height));
		}

		// lightness offsets at the left and right edges
		int offsetX = behavior - leftLightness;
		int offsetY = targetLightness - rightLightness;

		for (int y = 0; y < height; ++y)
		{
			for (int x = 0; x < width; ++x)
			{
				int index = width * y + x;

				// Pixels are treated as alpha-premultiplied; fully transparent ones are skipped
				// because dividing by an alpha of 0 would give infinity or NaN channels.
				int alpha = pixels[index] >> 24 & 0xFF;

				// fully transparent, do not waste time processing
				if (alpha == 0)
					continue;

				int lightnessOffset = offsetX;

				// blend color and offset along the x axis
				if (swapColors)
				{
					changeFrom = lerpColor(fromTriple, toTriple, FaceMakeup.interpolate(x, 0, width, 0, 1));
					lightnessOffset = (int) FaceMakeup.interpolate(x, 0, width, offsetX, offsetY);
				}

				// undo the alpha premultiplication
				int r = (int) (((pixels[index] >> 16 & 0xFF) * (255f / (float) alpha)));
				int g = (int) (((pixels[index] >> 8 & 0xFF) * (255f / (float) alpha)));
				int b = (int) (((pixels[index] & 0xFF) * (255f / (float) alpha)));

				// get minimum color
				int from_min = Math.min(Math.min(changeFrom.r, changeFrom.g), changeFrom.b);

				// get maximum color
				int from_max = Math.max(Math.max(changeFrom.r, changeFrom.g), changeFrom.b);

				// get the range of these color
				int from_range = from_max - from_min;

				int pixel_max = Math.max(Math.max(r, g), b);

				int pixel_min = Math.min(Math.min(r, g), b);

				int pixel_range = pixel_max - pixel_min;

				// amount of change in color
				float range_ratio = 0;

				// The smaller range is always divided by the larger one, so the ratio stays
				// between 0 and 1. For example, a tint range of 100 and a pixel range of 50 give
				// 0.5.
				if (pixel_range > from_range)
				{
					range_ratio = (float) from_range / (float) pixel_range;
				}
				else
				{
					range_ratio = (float) pixel_range / (float) from_range;
				}

				// handles a division by zero
				if (range_ratio == Float.POSITIVE_INFINITY)
				{
					if (range_ratio > 0)
					{
						range_ratio = 1;

					}
					else
					{
						range_ratio = 0;
					}
				}

				// A grey tint on a grey pixel gives 0 / 0 = NaN. NaN is never greater than 0, so
				// it becomes 0 and the pixel gets no tint.
				if (Float.isNaN(range_ratio))
				{
					if (range_ratio > 0)
					{
						range_ratio = 1;

					}
					else
					{
						range_ratio = 0;
					}
				}

				// gets the difference of the color for change
				int red_diff = changeFrom.r - ((changeFrom.r + changeFrom.g + changeFrom.b) / 3);
				int green_diff = changeFrom.g - ((changeFrom.r + changeFrom.g + changeFrom.b) / 3);
				int blue_diff = changeFrom.b - ((changeFrom.r + changeFrom.g + changeFrom.b) / 3);

				r = (int) (r + (red_diff * colorization * range_ratio)) + lightnessOffset;
				g = (int) (g + (green_diff * colorization * range_ratio)) + lightnessOffset;
				b = (int) (b + (blue_diff * colorization * range_ratio)) + lightnessOffset;

				if (r > 255)
					r = 255;
				if (g > 255)
					g = 255;
				if (b > 255)
					b = 255;

				if (r < 0)
					r = 0;
				if (g < 0)
					g = 0;
				if (b < 0)
					b = 0;

				// premultiply by alpha again
				float alphaRatio = alpha / 255f;
				pixels[index] = ((int) (b * alphaRatio)) | ((int) (g * alphaRatio) << 8) | ((int) (r * alphaRatio) << 16) | (alpha << 24);
			}
		}
	}

	public void setMask(Bitmap mask)
	{
		if (mask != null)
		{
			hasMask = true;
		}
		else
		{
			hasMask = false;
		}

		maskPixels = null;
		if (mask != null)
		{
			// The mask is resized to the image size so that mask and pixel indices line up. A mask
			// alpha of 0 excludes a pixel from sampling.
			if (mask.getWidth() != width || mask.getHeight() != height)
			{
				mask = ImageUtils.resize(mask, width, height);
			}
			maskPixels = new int[width * height];
			mask.getPixels(maskPixels, 0, width, 0, 0, width, height);
		}
		System.gc();

	}

	/** gets the average color of the selected rectangular area
	 */
	public ColorTriplet averageColor(Box rect)
	{
		// Sampling uses the rectangle after scaledBy with the same scale given to the constructor.
		rect = rect.scaledBy(scale, width, height);
		if (rect.size.width == 0 || rect.size.height == 0)
		{
			return null;

		}

		int alpha;

		int count = 0;
		int r = 0;
		int g = 0;
		int b = 0;
		//proceed only if rectangle size is > 0
		//loop each row
		for (int y = Math.round(rect.origin.y); y < Math.min(height, Math.round(rect.origin.y) + Math.round(rect.size.height)); y++)
		{
			//loop each column of whole
			for (int x = Math.round(rect.origin.x); x < Math.min(width, Math.round(rect.origin.x) + Math.round(rect.size.width)); x++)
			{
				int index = width * y + x;

				int alphaComponent = (pixels[index] >> 24) & 0xff;

				//if alpha maps to 0, it does not count.
				if (alphaComponent == 0)
					continue;

				//if mask exists and x,y is masked
				if (hasMask && ((maskPixels[index] >> 24) & 0xFF) <= 0)
					continue;

				count++;

				// pixels are premultiplied, so each color is divided by alpha
				alpha = (pixels[index] >> 24) & 0xff;

				// Get the value of r,g and b
				r += (int) (((pixels[index] >> 16 & 0xFF) * (255f / (float) alpha)));
				g += (int) (((pixels[index] >> 8 & 0xFF) * (255f / (float) alpha)));
				b += (int) (((pixels[index] & 0xFF) * (255f / (float) alpha)));
			}
		}
		// get the average of each color
		if (count == 0)
		{
			count++;
		}
		r = r / count;
		g = g / count;
		b = b / count;
		return new ColorTriplet(r, g, b);

	}

	/** Gets the average lightness
	 * @param rect the rectangle area to sample
	 * @return the average lightness of the area
	 */
	public int averageLightness(Box rect)
	{
		rect = rect.scaledBy(scale, width, height);

		if (rect.size.width == 0 || rect.size.height == 0)
			return -1;

		int count = 0;

		int componentSum = 0;

		//loop each row
		for (int y = Math.round(rect.origin.y); y < Math.min(height, Math.round(rect.origin.y) + Math.round(rect.size.height)); y++)
		{
			//loop each column of whole
			for (int x = Math.round(rect.origin.x); x < Math.min(width, Math.round(rect.origin.x) + Math.round(rect.size.width)); x++)
			{
				int index = width * y + x;

				int alphaComponent = (pixels[index] >> 24) & 0xff;

				//if alpha maps to 0, it does not count.
				if (alphaComponent == 0)
					continue;

				//if mask exists and x,y is masked
				if (hasMask && ((maskPixels[index] >> 24) & 0xFF) <= 0)
					continue;

				int alpha = (pixels[index] >> 24) & 0xff;

				// get the color values
				int r = (int) (((pixels[index] >> 16 & 0xFF) * (255f / (float) alpha)));
				int g = (int) (((pixels[index] >> 8 & 0xFF) * (255f / (float) alpha)));
				int b = (int) (((pixels[index] & 0xFF) * (255f / (float) alpha)));

				// Do the math for getting the lightness value
				int luma = ((int) (Math.max(Math.max(r, g), b) + Math.min(Math.min(r, g), b))) / 2;

				if (alpha > 0)
				{
					count++;
					componentSum += luma;

				}
			}
		}
		return ((int) (componentSum / (count + 1)));
	}

	/** Gets the median of the average value of r,g,b of the pixels
	 * @param rect the rectangle area to sample
	 * @return the median lightness of the area
	 */
	public int medianLuma(Box rect)
	{
		rect = rect.scaledBy(scale, width, height);

		if (rect.size.width == 0 || rect.size.height == 0)
			return -1;

		ArrayList<Integer> sumComponents = new ArrayList<Integer>();

		//loop each row
		for (int y = Math.round(rect.origin.y); y < Math.min(height, Math.round(rect.origin.y) + Math.round(rect.size.height)); y++)
		{
			//loop each column of whole
			for (int x = Math.round(rect.origin.x); x < Math.min(width, Math.round(rect.origin.x) + Math.round(rect.size.width)); x++)
			{
				int index = width * y + x;

				int alphaComponent = (pixels[index] >> 24) & 0xff;

				//if alpha maps to 0, it does not count.
				if (alphaComponent == 0)
					continue;

				//if mask exists and x,y is masked
				if (hasMask && ((maskPixels[index] >> 24) & 0xFF) <= 0)
					continue;

				// pixels are premultiplied, so each color is divided by alpha
				int alpha = (pixels[index] >> 24) & 0xFF;

				// get the color values
				int r = (int) (((pixels[index] >> 16 & 0xFF) * (255f / (float) alpha)));
				int g = (int) (((pixels[index] >> 8 & 0xFF) * (255f / (float) alpha)));
				int b = (int) (((pixels[index] & 0xFF) * (255f / (float) alpha)));

				int luma = (((r) + (g) + (b)) / 3);

				sumComponents.add((luma));

			}
		}

		// sort values
		Collections.sort(sumComponents);

		// Safeguard
		if (sumComponents.size() > 0)
		{
			// For an even count this picks the upper median. For example, 4 values give index 2,
			// the third smallest.
			return sumComponents.get(sumComponents.size() / 2);
		}
		else
		{
			// This returns 0 when every pixel was transparent or masked out, and -1 when the
			// scaled rectangle is empty.
			return 0;
		}

	}

	public ColorTriplet medianColor(Box rect)
	{
		rect = rect.scaledBy(scale, width, height);

		if (rect.size.width == 0 || rect.size.height == 0)
			return null;

		ArrayList<Integer> sumComponentsR = new ArrayList<Integer>();
		ArrayList<Integer> sumComponentsG = new ArrayList<Integer>();
		ArrayList<Integer> sumComponentsB = new ArrayList<Integer>();

		//loop each row
		for (int y = Math.round(rect.origin.y); y < Math.min(height, Math.round(rect.origin.y) + Math.round(rect.size.height)); y++)
		{
			//loop each column of whole
			for (int x = Math.round(rect.origin.x); x < Math.min(width, Math.round(rect.origin.x) + Math.round(rect.size.width)); x++)
			{
				int index = width * y + x;

				int alphaComponent = (pixels[index] >> 24) & 0xff;

				//if alpha maps to 0, it does not count.
				if (alphaComponent == 0)
					continue;

				//if mask exists and x,y is masked
				if (hasMask && ((maskPixels[index] >> 24) & 0xFF) <= 0)
					continue;

				// pixels are premultiplied, so each color is divided by alpha
				int alpha = (pixels[index] >> 24) & 0xFF;

				// get the color values
				int r = (int) (((pixels[index] >> 16 & 0xFF) * (255f / (float) alpha)));
				int g = (int) (((pixels[index] >> 8 & 0xFF) * (255f / (float) alpha)));
				int b = (int) (((pixels[index] & 0xFF) * (255f / (float) alpha)));

				sumComponentsR.add((r));
				sumComponentsG.add((g));
				sumComponentsB.add((b));
			}
		}

		// sort values
		Collections.sort(sumComponentsR);
		Collections.sort(sumComponentsG);
		Collections.sort(sumComponentsB);

		ColorTriplet color = null;

		// This returns null when no pixel qualified.
		if (sumComponentsR.size() > 0)
		{
			int red_median = (sumComponentsR.get(sumComponentsR.size() / 2));
			int green_median = (sumComponentsG.get(sumComponentsG.size() / 2));
			int blue_median = (sumComponentsB.get(sumComponentsB.size() / 2));

			color = new ColorTriplet(red_median, green_median, blue_median);
		}

		return color;

	}

	/** Returns the difference between the largest lightness value and the smallest lightness value of the samples
	 * @param rect the rectangle area to sample
	 * @return the difference between the largest lightness value and the smallest lightness value of the samples
	 */
	public int histogramSpread(Box rect)
	{
		rect = rect.scaledBy(scale, width, height);

		if (rect.size.width == 0 || rect.size.height == 0)
			return -1;

		int[] histogram = new int[256];

		float noiseLevel = 0.001f;
		// The threshold is 0.1% of the whole image, not of the sampled rectangle. For a 1000x1000
		// image, a bin needs more than 1000 pixels to count.
		int threshold = (int) (height * width * noiseLevel);

		//loop each row
		for (int y = Math.round(rect.origin.y); y < Math.min(height, Math.round(rect.origin.y) + Math.round(rect.size.height)); y++)
		{
			//loop each column of whole
			for (int x = Math.round(rect.origin.x); x < Math.min(width, Math.round(rect.origin.x) + Math.round(rect.size.width)); x++)
			{
				int index = width * y + x;

				int r = (pixels[index] >> 16) & 0xFF;
				int g = (pixels[index] >> 8) & 0xFF;
				int b = (pixels[index]) & 0xFF;

				histogram[(r + g + b) / 3]++;

			}
		}

		// If no bin passes the threshold, both indices stay 0 and the spread is 0.
		int maxIndex = 0;
		int minIndex = 0;

		for (int i = 0; i < 256; i++)
		{
			if (histogram[i] > threshold)
			{
				minIndex = i;
				break;

			}
		}

		for (int i = 255; i >= 0; i--)
		{
			if (histogram[i] > threshold)
			{
				maxIndex = i;
				break;

			}
		}

		return maxIndex - minIndex;
	}

	/** Normalizes the image
	 * @param rect the rectangle area to sample
	 */
	public void autoLevels(Box rect)
	{

		rect = rect.scaledBy(scale, width, height);

		if (rect.size.width == 0 || rect.size.height == 0)
			return;

		int[] histogram = new int[256];

		//factor for error proofing
		float noiseLevel = 0.001f;
		int threshold = (int) (height * width * noiseLevel);

		//loop each row
		for (int y = Math.round(rect.origin.y); y < Math.min(height, Math.round(rect.origin.y) + Math.round(rect.size.height)); y++)
		{
			//loop each column of whole
			for (int x = Math.round(rect.origin.x); x < Math.min(width, Math.round(rect.origin.x) + Math.round(rect.size.width)); x++)
			{
				int index = width * y + x;

				int r = (pixels[index] >> 16) & 0xFF;
				int g = (pixels[index] >> 8) & 0xFF;
				int b = (pixels[index]) & 0xFF;
				int lightness = (r + g + b) / 3;

				histogram[lightness]++;

			}
		}

		int maxIndex = 0;
		int minIndex = 0;

		for (int i = 0; i < 256; i++)
		{
			if (histogram[i] > threshold)
			{
				minIndex = i;
				break;
			}
		}

		for (int i = 255; i >= 0; i--)
		{
			if (histogram[i] > threshold)
			{
				maxIndex = i;
				break;
			}
		}

		// The levels are measured inside the rectangle but applied to every pixel. Channels are
		// remapped against the minIndex..maxIndex band and clamped to 0..255. Alpha is kept.
		int totalPixels = height * width;
		for (int i = 0; i < totalPixels; i++)
		{
			int r = (pixels[i] >> 16) & 0xff;
			int g = (pixels[i] >> 8) & 0xff;
			int b = (pixels[i]) & 0xff;

			r = (int) (FaceMakeup.interpolate(r, minIndex, maxIndex, 0, 255));
			g = (int) (FaceMakeup.interpolate(g, minIndex, maxIndex, 0, 255));
			b = (int) (FaceMakeup.interpolate(b, minIndex, maxIndex, 0, 255));

			if (b > 255)
				b = 255;
			if (g > 255)
				g = 255;
			if (r > 255)
				r = 255;

			if (b < 0)
				b = 0;
			if (g < 0)
				g = 0;
			if (r < 0)
				r = 0;

			pixels[i] = (((pixels[i] >> 24) & 0xFF) << 24) | (b) | (g << 8) | (r << 16);

		}

	}

	/** Adjusts the saturation
	 * @param saturation the amount to saturate, typically -1f to 1f
	 * @param pivot the value the colors are pushed away from
	 */
	public void adjustSaturation(float saturation, int pivot)
	{
		for (int i = 0; i < height; i++)
		{
			for (int j = 0; j < width; j++)
			{
				//get the index of a pixel
				int index = i * width + j;

				int alpha = (pixels[index] >> 24) & 0xFF;
				//if alpha maps to 0, it does not count.
				if (alpha == 0)
					continue;

				float mask_alpha = 1f;

				//if mask exists and x,y is masked
				if (hasMask)
				{
					// bring the numbers to a range of 0-1 for briefness; unmasked pixels keep full strength
					int maskValue = (maskPixels[index] >> 24) & 0xFF;
					if (maskValue != 0)
						mask_alpha = maskValue / 255f;
				}

				// pixels are premultiplied, so each color is divided by alpha
				float model_alpha = (pixels[index] >> 24) & 0xFF;

				// get the color values
				int r = (int) (((pixels[index] >> 16 & 0xFF) * (255f / (float) model_alpha)));
				int g = (int) (((pixels[index] >> 8 & 0xFF) * (255f / (float) model_alpha)));
				int b = (int) (((pixels[index] & 0xFF) * (255f / (float) model_alpha)));

				// Positive saturation pushes channels away from the pivot, and negative saturation
				// pulls them toward it. For example, pivot 128, r 200 and saturation 0.5 give 200
				// + 36 = 236.
				b = (int) (b - ((pivot - b) * saturation) * mask_alpha);
				g = (int) (g - ((pivot - g) * saturation) * mask_alpha);
				r = (int) (r - ((pivot - r) * saturation) * mask_alpha);
				if (b > 255)
					b = 255;
				if (g > 255)
					g = 255;
				if (r > 255)
					r = 255;

				if (b < 0)
					b = 0;
				if (g < 0)
					g = 0;
				if (r < 0)
					r = 0;

				// premultiply by alpha again
				pixels[index] = (((pixels[index] >> 24) & 0xFF) << 24) | ((int) (b * (model_alpha / 255f))) | ((int) (g * (model_alpha / 255f))) << 8 | ((int) (r * (model_alpha / 255f))) << 16;

			}
		}

	}

	/** Adjusts the level (BASIC ONLY)
	 * @param level the level
	 */
	public void adjustLevel(int level)
	{
		for (int i = 0; i < pixels.length; i++)
		{
			// Transparent pixels are not skipped here. They still end up with 0 in every color
			// channel because the color is multiplied by alpha 0 on write-back.
			int alpha = (pixels[i] >> 24) & 0xFF;

			float model_alpha = ((pixels[i] >> 24) & 0xFF);

			// get the color values
			int r = (int) (((pixels[i] >> 16 & 0xFF) * (255f / (float) model_alpha)));
			int g = (int) (((pixels[i] >> 8 & 0xFF) * (255f / (float) model_alpha)));
			int b = (int) (((pixels[i] & 0xFF) * (255f / (float) model_alpha)));

			// level / 255 is the fraction pulled toward grey, so 255 gives full grey. For example,
			// r 200, lightness 150 and level 51 give 190.
			int lightness = (r + g + b) / 3;

			b = (int) (b - ((b - lightness) * ((float) (level) / (float) (255))));
			g = (int) (g - ((g - lightness) * ((float) (level) / (float) (255))));
			r = (int) (r - ((r - lightness) * ((float) (level) / (float) (255))));
			if (b > 255)
				b = 255;
			if (g > 255)
				g = 255;
			if (r > 255)
				r = 255;

			if (b < 0)
				b = 0;
			if (g < 0)
				g = 0;
			if (r < 0)
				r = 0;

			// premultiply by alpha again
			pixels[i] = (alpha << 24) | ((int) (b * (model_alpha / 255f))) | ((int) (g * (model_alpha / 255f))) << 8 | ((int) (r * (model_alpha / 255f))) << 16;

		}

	}

	/** Adjusts the tone of the masked area
	 * @param b the brightness offset, scaled by the mask
	 * @param startValue not used
	 * @param unmask_amount the amount to pull the colors towards their grey value, scaled by the mask
	 * @param endValue not used
	 */
	public void adjustTone(int b, float startValue, float unmask_amount, int endValue)
	{
		for (int i = 0; i < height; i++)
		{
			for (int j = 0; j < width; j++)
			{
				int index = i * width + j;

				// without a mask the adjustment has no effect
				float mask_amount = 0;

				if (hasMask)
				{
					// bring the numbers to a range of 0-1 for briefness
					int maskValue = (maskPixels[index] >> 24) & 0xFF;
					if (maskValue != 0)
						mask_amount = maskValue / 255f;
				}

				int alpha = (pixels[index] >> 24) & 0xFF;

				// Brightness is added before the grey value is taken, so the pull toward grey uses
				// the brightened channels.
				float brightness_offset = b * mask_amount;

				// get the color values
				int blue = (int) ((int) ((float) ((pixels[index] & 0xFF) * (255f / (float) alpha))) + brightness_offset);
				int green = (int) ((int) ((float) ((pixels[index] >> 8 & 0xFF) * (255f / (float) alpha))) + brightness_offset);
				int red = (int) ((int) ((float) ((pixels[index] >> 16 & 0xFF) * (255f / (float) alpha))) + brightness_offset);

				//get grayscale value of pixels
				int	lightness = ( blue + green+ red ) / 3;

				//	apply it
				blue = ((int) (blue - (((blue) - lightness) * unmask_amount * mask_amount)));
				green = ((int) (green - (((green) - lightness) * unmask_amount * mask_amount)));
				red = ((int) (red - mask_amount * (((red) - lightness) * unmask_amount)));

				if (blue > 255)
					blue = 255;
				if (green > 255)
					green = 255;
				if (red > 255)
					red = 255;

				if (blue < 0)
					blue = 0;
				if (green < 0)
					green = 0;
				if (red < 0)
					red = 0;

				// premultiply by alpha again
				pixels[index] = (alpha << 24) | ((int) (blue * ((double) (alpha) / (double) (255)))) | ((int) (green * ((double) (alpha) / (double) (255)))) << 8 | ((int) (red * ((double) (alpha) / (double) (255)))) << 16;

			}

		}
	}

	public void recycle()
	{
		// After this call, any filter method throws NullPointerException until loadBitmap is
		// called again.
		pixels = null;
		backupPixels = null;
		maskPixels = null;
		System.gc();

	}

	/** apply blur (slow)
	 * @param blurFactor the blur radius
	 * @param passes the number of times to apply the blur
	 */
	public void blur(int blurFactor, int passes)
	{
		// passes alternate between forward and backward order
		boolean pass = false;

		for (int i = 0; i < passes; i++)
		{
			if (pass == false)
			{

				for (int y = 0; y < height; y++)
				{
					for (int x = 0; x < width; x++)
					{

						//blur the pixel
						blurPixel(x, y, blurFactor, 0);
					}
				}
				pass = true;

			}
			else
			{

				for (int y = height - 1; y >= 0; y--)
				{
					for (int x = width - 1; x >= 0; x--)
					{

						//blur the pixel
						blurPixel(x, y, blurFactor, 1);
					}

				}
				pass = false;
			}
		}

	}

	public Bitmap toBitmap()
	{
		// This builds a new bitmap from the current pixels on each call.
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Replaces a pixel with the average of its vertical and horizontal neighbours
	 * @param x the x coordinate of the pixel
	 * @param y the y coordinate of the pixel
	 * @param pass the blur radius
	 * @param dir 1 to include the lower end of the radius, otherwise the upper end
	 */
	public void blurPixel(int x, int y, int pass, int dir)
	{
		int index = width * y + x;

		int alpha, red, green, blue;
		alpha = red = green = blue = 0;
		int loc = 0;
		int thedir = dir;

		int factor = 0;

		if (thedir == 1)
		{
			for (int yy = y - pass; yy < y + pass; yy++)
			{
				if (yy >= 0 && yy < height && x >= 0 && x < width)
				{
					loc = width * yy + x;

					alpha += ((pixels[loc] >> 24) & 0xFF);

					// get the color values
					red += ((pixels[loc] >> 16) & 0xFF);
					green += ((pixels[loc] >> 8) & 0xFF);
					blue += ((pixels[loc] & 0xFF));
					factor++;
				}
			}

			for (int xx = x - pass; xx < x + pass; xx++)
			{
				if (xx >= 0 && xx < width && y >= 0 && y < height)
				{
					loc = width * y + xx;

					alpha += ((pixels[loc] >> 24) & 0xFF);

					// get the color values
					red += ((pixels[loc] >> 16) & 0xFF);
					green += ((pixels[loc] >> 8) & 0xFF);
					blue += ((pixels[loc] & 0xFF));
					factor++;
				}
			}

		}
		else
		{

			for (int yy = y + pass; yy > y - pass; yy--)
			{
				if (yy >= 0 && yy < height && x >= 0 && x < width)
				{
					loc = width * yy + x;

					alpha += ((pixels[loc] >> 24) & 0xFF);

					// get the color values
					red += ((pixels[loc] >> 16) & 0xFF);
					green += ((pixels[loc] >> 8) & 0xFF);
					blue += ((pixels[loc] & 0xFF));
					factor++;
				}
			}

			for (int xx = x + pass; xx > x - pass; xx--)
			{
				if (xx >= 0 && xx < width && y >= 0 && y < height)
				{
					loc = width * y + xx;

					alpha += ((pixels[loc] >> 24) & 0xFF);

					// get the color values
					red += ((pixels[loc] >> 16) & 0xFF);
					green += ((pixels[loc] >> 8) & 0xFF);
					blue += ((pixels[loc] & 0xFF));
					factor++;
				}
			}

		}

		// With pass 0 both loops are empty, so the sums stay 0 and the pixel is overwritten with
		// 0.
		if (factor == 0)
			factor++;

		int length = pixels.length;

		if (index < length)
		{
			pixels[index] = (((blue) / factor) | (((green) / factor) << 8) | (((red) / factor) << 16) | ((alpha / factor) << 24));
		}

	}

}
