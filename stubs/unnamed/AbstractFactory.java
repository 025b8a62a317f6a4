package unnamed;

/**
 * Stand-in for the template engine's model factory (no template engine in this project).
 */
public abstract class AbstractFactory {

    public abstract TemplateModel createModel(CallSupport.CallArguments args, OutputVisitor env)
            throws EvaluationException;
}
