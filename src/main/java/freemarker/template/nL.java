/*
 * Object wrapper that refuses what DefaultObjectWrapper would otherwise expose: ?api requests and
 * any object the parent passes to handleUnknownType both raise TemplateModelException.
 */
package freemarker.template;

public class nL extends DefaultObjectWrapper {

    static final nL ti = new nL();

    @Override
    public TemplateHashModel wrapAsAPI(Object object) throws TemplateModelException {
        throw new TemplateModelException("SimpleObjectWrapper deliberately doesn't allow ?api.");
    }

    @Override
    protected TemplateModel handleUnknownType(Object object) throws TemplateModelException {
        // The message names the rejected object's runtime class.
        throw new TemplateModelException(new StringBuffer()
                .append("SimpleObjectWrapper deliberately won't wrap this type: ")
                .append(object.getClass().getName())
                .toString());

    }

}
