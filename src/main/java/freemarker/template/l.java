/*
 * Declares a template model that returns itself adapted to a requested class.
 */
package freemarker.template;

public interface l extends TemplateModel {
    Object getAdaptedObject(Class type);
}
