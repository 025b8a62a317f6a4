package unnamed;

/**
 * Stand-in for the template engine's an error while reading a model (no template engine in this project).
 */
public class ModelException extends TemplateModelException {

    public ModelException(String message) {
        super(message);
    }
}
