/*
 * Kotlin function type with eight type parameters and result R; adds no methods.
 */
package unnamed;

public interface Invoke8Function<P1, P2, P3, P4, P5, P6, P7, P8, R> extends kotlin.Function<R> {
}
