package unnamed;

/**
 * Stand-in for the template engine's function over convertible models (no template engine in this project).
 */
public abstract class ConvertibleModelFunction {

    public abstract TemplateModel evaluateConvertible(ConvertibleModel model, OutputVisitor env)
            throws TemplateException;
}
