package unnamed;

/** Loads Long values by key. */
public interface LongStore {
  /**
   * Get long data for {@code key}.
   */
  Long getLong(String key);

  /** Register a callback. */
  void registerCallback(LongValueCallback callback);
}
