/*
 * Template model declaring two String-returning methods, B and l, that may throw
 * TemplateModelException.
 */
package freemarker.template;

public interface wY extends TemplateModel {
    String B() throws TemplateModelException;

    String l() throws TemplateModelException;
}
