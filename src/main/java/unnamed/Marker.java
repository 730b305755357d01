package unnamed;

/**
 * Declares no members; types implement it only to be tagged.
 */
public interface Marker {
    // Empty marker interface
}
