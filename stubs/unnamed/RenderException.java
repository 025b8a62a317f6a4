package unnamed;

/**
 * Stand-in for the template engine's an error while writing a node (no template engine in this project).
 */
public class RenderException extends TemplateModelException {

    public RenderException(String message) {
        super(message);
    }
}
