package unnamed;

/**
 * Holds one piece of decoded data (such as a ByteBuffer) and hands it out ready to read.
 */
public interface DataHolder<T> {
    /** The data, rewound to its start. */
    T get();

    /** Frees what the holder keeps. */
    void recycle();

    interface Factory<T> {
        DataHolder<T> build(T data);

        Class<T> getResourceClass();
    }
}
