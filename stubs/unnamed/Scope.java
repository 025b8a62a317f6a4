package unnamed;

/**
 * Stand-in for the template engine's expression (no template engine in this project).
 */
public interface Scope {

    String getName();

    String getSource();

    TemplateModel evaluate(OutputVisitor env) throws RenderException;

    String evalToString(OutputVisitor env, String hint) throws EvaluationException;
}
