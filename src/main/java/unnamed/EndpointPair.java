/*
 * Immutable grouping of two SourceHandle and two ListenerHandle values; every field is final, set
 * once by the only constructor and read directly.
 */
package unnamed;

public class EndpointPair {

    public final SourceHandle firstSource;
    public final SourceHandle secondSource;
    public final ListenerHandle firstListener;
    public final ListenerHandle secondListener;

    public EndpointPair(SourceHandle firstSource,
                        SourceHandle secondSource,
                        ListenerHandle firstListener,
                        ListenerHandle secondListener) {
        this.firstSource = firstSource;
        this.secondSource = secondSource;
        this.firstListener = firstListener;
        this.secondListener = secondListener;
    }
}
