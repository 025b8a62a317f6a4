package unnamed;

/**
 * Stand-in for the template engine's text evaluation of a function's expression (no template engine in this
 * project, so there is nothing to evaluate).
 */
public final class FunctionHelper {

    public static String nameOf(OutputVisitor env) throws TemplateModelException {
        throw new TemplateModelException("no template engine evaluates expressions here");
    }
}
