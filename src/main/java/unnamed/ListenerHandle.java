package unnamed;

/** A listener an EndpointPair holds. */
public interface ListenerHandle {
}
