/*
 * Gives each subclass instance an ObjectWrapper and turns plain objects into template models
 * through it. A static default, initially ObjectWrapper.DEFAULT_WRAPPER, is copied at
 * construction, so changing it later does not affect existing instances; a null constructor
 * argument also selects the default.
 */
package freemarker.template;

public abstract class sg {
    private static ObjectWrapper l = ObjectWrapper.DEFAULT_WRAPPER;
    private ObjectWrapper W;

    protected sg() {
        this(l);
    }

    protected sg(ObjectWrapper objectWrapper) {
        if (objectWrapper == null) {
            objectWrapper = l;
        }

        this.W = objectWrapper;
        // If the default is also null, a new DefaultObjectWrapper becomes both this instance's wrapper and the new
        // default.
        if (this.W == null) {
            this.W = l = new DefaultObjectWrapper();
        }

    }

    public static ObjectWrapper getDefaultObjectWrapper() {
        return l;
    }

    public static void setDefaultObjectWrapper(ObjectWrapper odw) {
        l = odw;
    }

    public ObjectWrapper getObjectWrapper() {
        return this.W;
    }

    /**
     * Subclasses wrap values here; the result comes from whatever wrapper the instance currently
     * holds.
     */
    protected final TemplateModel h(Object obj) throws TemplateModelException {
        return this.W.wrap(obj);
    }

    public void setObjectWrapper(ObjectWrapper ow) {
        this.W = ow;
    }
}
