package unnamed;

/** A node an AttachableLabeled is attached to. */
public interface Node {
}
