package freemarker.template;

/**
 * Only passes the version on to DefaultObjectWrapperConfiguration; adds no state.
 */
class o extends DefaultObjectWrapperConfiguration {
    o(Version version) {
        super(version);
    }
}
