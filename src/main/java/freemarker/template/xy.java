package freemarker.template;

/**
 * Declares no members of its own; it only implements Uc.
 */
final class xy implements oc {
}
