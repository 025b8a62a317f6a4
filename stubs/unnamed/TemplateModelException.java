package unnamed;

/**
 * Stand-in for the template engine's general error (no template engine in this project).
 */
public class TemplateModelException extends Exception {

    public TemplateModelException(String message) {
        super(message);
    }
}
