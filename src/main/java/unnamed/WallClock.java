/*
 * Datatransport Clock that reports System.currentTimeMillis(), wall time in epoch milliseconds.
 */
package unnamed;

public class WallClock implements com.google.android.datatransport.runtime.time.Clock {
	public WallClock() {
	}

	@Override
	public long getTime() {
		return System.currentTimeMillis();
	}
}
