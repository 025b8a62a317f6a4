package unnamed;

/**
 * Stand-in for the template engine's name-to-value model (no template engine in this project).
 */
public interface HashModel extends TemplateModel {

    TemplateModel get(String key) throws ModelException;
}
