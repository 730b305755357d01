package unnamed;

/** The listener a TouchHandler reports to. */
public interface TouchHandlerListener {
}
