/*
 * An empty package-private class that declares no members.
 */
package freemarker.template;

class xw {
}
