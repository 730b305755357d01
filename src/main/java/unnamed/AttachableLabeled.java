/*
 * Implementations bind themselves to a Node and expose a String label.
 */
package unnamed;

public interface AttachableLabeled {

  void attach(Node node);

  String getLabel();

}
