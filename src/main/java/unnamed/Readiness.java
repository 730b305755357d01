/*
 * Reports as one boolean whether an implementer is ready.
 */
package unnamed;

public interface Readiness {
    boolean isReady();
}
