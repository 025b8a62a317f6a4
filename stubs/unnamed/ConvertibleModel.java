package unnamed;

/**
 * Stand-in for the template engine's value that converts to a model (no template engine in this project).
 */
public interface ConvertibleModel {

    TemplateModel toModel();
}
