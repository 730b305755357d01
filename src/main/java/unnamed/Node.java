package unnamed;

/** A node a Labeled2 is attached to. */
public interface Node {
}
