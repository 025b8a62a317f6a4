package unnamed;

/**
 * Stand-in for the template engine's an error while evaluating an expression (no template engine in this project).
 */
public class EvaluationException extends TemplateModelException {

    public EvaluationException(String message) {
        super(message);
    }
}
