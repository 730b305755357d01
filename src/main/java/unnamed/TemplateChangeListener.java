package unnamed;

/**
 * Told which template was picked in the template bar.
 */
public interface TemplateChangeListener {
    void onTemplateChanged(ContourSet template);
}
