/*
 * Adapts an OverScroller to the ScrollerProxy interface: each call goes to the same OverScroller,
 * created from the given context.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.widget.OverScroller;

/**
 * Scroller backed by an {@link OverScroller}.
 */
@TargetApi(9)
public class ScrollerCompat extends ScrollerProxy
{
	protected final OverScroller scroller;
	private boolean pendingFirstCompute = false;

	public ScrollerCompat(Context context)
	{
		super();
		scroller = new OverScroller(context);
	}

	@Override
	public void setFinished(boolean finished)
	{
		// Passing true stops the animation at its current position.
		scroller.forceFinished(finished);
	}

	@Override
	public boolean isFinished()
	{
		return scroller.isFinished();
	}

	@Override
	public void fling(int startX,
		int startY,
		int velocityX,
		int velocityY,
		int minX,
		int maxX,
		int minY,
		int maxY,
		int overX,
		int overY)
	{
		// overX and overY give how far the fling may travel past the min and max bounds.
		scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
	}

	@Override
	public int getCurrX()
	{
		return scroller.getCurrX();
	}

	/**
	 * Computes the offset one extra time while a first compute is pending.
	 */
	@Override
	public boolean computeScrollOffset()
	{
		if(pendingFirstCompute)
		{
			scroller.computeScrollOffset();
			pendingFirstCompute = false;
		}
		// True while the scroll is still animating; the current X and Y are updated by this call.
		return scroller.computeScrollOffset();
	}

	@Override
	public int getCurrY()
	{
		return scroller.getCurrY();
	}
}
