package unnamed;

/**
 * Stand-in for the template engine's an error of a model or function call (no template engine in this project).
 */
public class TemplateException extends TemplateModelException {

    public TemplateException(String message) {
        super(message);
    }
}
