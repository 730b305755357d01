/*
 * Marker interface with no methods, implemented by mK, pA and xy.
 */
package freemarker.template;

public interface oc {
}
