package unnamed;

/**
 * Stand-in for the template engine's evaluation of a function's expression (no template engine in this
 * project, so there is nothing to evaluate).
 */
public final class MessageFormatter {

    public static TemplateModel getModel(OutputVisitor env) throws TemplateModelException {
        throw new TemplateModelException("no template engine evaluates expressions here");
    }

    public static Number getNumber(TemplateModel model, OutputVisitor env) throws TemplateModelException {
        throw new TemplateModelException("no template engine converts models here");
    }
}
