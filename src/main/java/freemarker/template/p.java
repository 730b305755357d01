package freemarker.template;

/**
 * Passes the version on to Z and keeps the given C in D.
 */
class p extends DefaultObjectWrapperConfiguration {
    private final DefaultObjectWrapper D;

    p(DefaultObjectWrapper wrapper, Version version) {
        super(version);
        this.D = wrapper;
    }
}
