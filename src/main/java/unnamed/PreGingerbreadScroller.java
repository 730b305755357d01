package unnamed;

import android.content.Context;
import android.widget.Scroller;

/**
 * Scroller backed by a plain {@link Scroller}, which cannot fling past its bounds: the over
 * distances are ignored.
 */
public class PreGingerbreadScroller extends ScrollerProxy
{
	private final Scroller scroller;

	public PreGingerbreadScroller(Context context)
	{
		super();
		scroller = new Scroller(context);
	}

	@Override
	public boolean computeScrollOffset()
	{
		return scroller.computeScrollOffset();
	}

	@Override
	public int getCurrX()
	{
		return scroller.getCurrX();
	}

	@Override
	public int getCurrY()
	{
		return scroller.getCurrY();
	}

	@Override
	public void setFinished(boolean finished)
	{
		scroller.forceFinished(finished);
	}

	@Override
	public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX,
		int minY, int maxY, int overX, int overY)
	{
		scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
	}

	@Override
	public boolean isFinished()
	{
		return scroller.isFinished();
	}
}
