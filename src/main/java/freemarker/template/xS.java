/*
 * Template model whose value can be read as a Number.
 */
package freemarker.template;

public interface xS extends TemplateModel {
    Number getAsNumber() throws TemplateModelException;
}
