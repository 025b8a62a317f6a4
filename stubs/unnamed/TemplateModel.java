package unnamed;

/**
 * Stand-in for the template engine's value type (no template engine in this project): a marker.
 */
public interface TemplateModel {
}
