/*
 * Declares a factory that builds a FontResource from a font path.
 */
package unnamed;

interface ResourceFactory {
    FontResource create( String fontPath );
}
