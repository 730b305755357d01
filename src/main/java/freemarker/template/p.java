package freemarker.template;

/**
 * Passes the version on to Z and keeps the given C in D.
 */
class p extends Z {
    private final C D;

    p(C wrapper, Version version) {
        super(version);
        this.D = wrapper;
    }
}
