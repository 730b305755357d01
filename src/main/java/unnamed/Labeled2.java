package unnamed;

/**
 * Implementations are attached to a Node and report a label.
 */
public interface Labeled2 {

  void attach(Node node);

  String getLabel();

}
