package freemarker.template;

/**
 * Passes the version on to DefaultObjectWrapperConfiguration and keeps the given DefaultObjectWrapper in D.
 */
class p extends DefaultObjectWrapperConfiguration {
    private final DefaultObjectWrapper D;

    p(DefaultObjectWrapper wrapper, Version version) {
        super(version);
        this.D = wrapper;
    }
}
