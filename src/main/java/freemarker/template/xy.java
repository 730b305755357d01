package freemarker.template;

/**
 * Declares no members of its own; it only implements oc.
 */
final class xy implements oc {
}
