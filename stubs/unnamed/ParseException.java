package unnamed;

/**
 * Stand-in for the template engine's an error while cleaning up a parsed node (no template engine in this project).
 */
public class ParseException extends TemplateModelException {

    public ParseException(String message) {
        super(message);
    }
}
