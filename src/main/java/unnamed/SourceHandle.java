package unnamed;

/** A source an EndpointPair holds. */
public interface SourceHandle {
}
