package unnamed;

/**
 * Readings follow System.currentTimeMillis, so they jump when the device clock is changed.
 */
public class WallClock implements Clock {
	public WallClock() {
	}

	@Override
	public long now() {
		return System.currentTimeMillis();
	}
}
