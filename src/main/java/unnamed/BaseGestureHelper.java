package unnamed;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Turns touch events into gestures and reports them to its gesture listener.
 */
public abstract class BaseGestureHelper
{
	protected final Context context;
	protected GestureListener gestureListener;

	protected BaseGestureHelper(Context context)
	{
		this.context = context;
	}

	public void setGestureListener(GestureListener gestureListener)
	{
		this.gestureListener = gestureListener;
	}

	public abstract boolean isScaling();

	/**
	 * Every event is consumed, so the rest of the gesture keeps arriving.
	 */
	public boolean onTouchEvent(MotionEvent event)
	{
		return true;
	}

	public interface GestureListener
	{
		/**
		 * @return false to ignore the rest of this scale gesture
		 */
		boolean onScaleBegin();

		void onScale(float scaleFactor, float focusX, float focusY);

		void onScaleEnd();
	}
}
