package unnamed;

/** A callback a LongStore notifies. */
public interface LongValueCallback {
}
