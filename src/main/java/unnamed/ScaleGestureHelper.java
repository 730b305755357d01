/*
 * Feeds touch events to a platform ScaleGestureDetector and reports pinch begin, scale factor with
 * focus point, and end to gestureListener, before the base helper handles the same event.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * A scale gesture helper, which
 * detects when the user do a scale
 * gesture on canvas view
 *
 */
@TargetApi(8)
public class ScaleGestureHelper extends BaseGestureHelper
{
	protected final ScaleGestureDetector scaleDetector;

	public ScaleGestureHelper(Context context)
	{
		super(context);
		ScaleGestureDetector.OnScaleGestureListener listener = new ScaleGestureDetector.OnScaleGestureListener()
		{
			@Override
			public boolean onScale(ScaleGestureDetector detector)
			{
				final float scaleFactor = detector.getScaleFactor();
				// A NaN or infinite factor is not reported. Returning false tells the detector the
				// event was not handled, so it keeps accumulating the span change until a usable
				// factor arrives.
				if(!Float.isNaN(scaleFactor) && !Float.isInfinite(scaleFactor))
				{
					gestureListener.onScale(
						scaleFactor,
						detector.getFocusX(),
						detector.getFocusY()
					);
					return true;
				}
				else
				{
					return false;
				}
			}

			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector)
			{
				// If the listener returns false, the detector does not start this scale gesture.
				return gestureListener.onScaleBegin();
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector)
			{
				gestureListener.onScaleEnd();
			}
		};
		scaleDetector = new ScaleGestureDetector(context, listener);
	}

	@Override
	public boolean isScaling()
	{
		return scaleDetector.isInProgress();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		try
		{
			// The scale detector sees the event first, then the base helper processes it and gives
			// the result.
			scaleDetector.onTouchEvent(event);
			return super.onTouchEvent(event);
		}
		catch(IllegalArgumentException e)
		{
			// An IllegalArgumentException raised while handling the event is swallowed, and the
			// event is reported as consumed.
			return true;
		}
	}
}
