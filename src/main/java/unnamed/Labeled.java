/*
 * Exposes a single String label from implementing types.
 */
package unnamed;

public interface Labeled {

  public String getLabel();

}
