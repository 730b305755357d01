/*
 * Provides a value of type T through one no-argument get method.
 */
package unnamed;

public interface Supplier<T> {

    T get();
}
