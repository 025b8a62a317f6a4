package unnamed;

import java.util.List;

/**
 * Stand-in for the template engine's built-in function (no template engine in this project): the expression
 * it applies to, its evaluation, and the argument checks its methods use.
 */
public abstract class AbstractFunction {

    public Scope target;

    public abstract TemplateModel resolve(OutputVisitor env) throws TemplateModelException;

    public void checkArgumentCount(List args, int expected) throws TemplateException {
        if (args.size() != expected) {
            throw new TemplateException("expects " + expected + " argument(s), got " + args.size());
        }
    }

    public String getStringArgument(List args, int index) throws TemplateException {
        Object arg = args.get(index);
        if (!(arg instanceof StringModel)) {
            throw new TemplateException("argument " + index + " must be a string, got " + arg);
        }
        return ((StringModel) arg).value;
    }
}
