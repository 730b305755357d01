package unnamed;

/**
 * An ad item placed in a list (the gallery grid, the share page), holding the ad of type T that
 * was looked up by its key.
 */
public interface AdWrapper<T> {
    T getAdData();

    String getKey();
}
