/*
 * Base for template functions of one number. resolve gets the current model from the visitor,
 * reads it as a Number, and passes both to the subclass's evaluate.
 */
package unnamed;

public abstract class UnaryNumberFunction extends AbstractFunction {

    @Override
    public TemplateModel resolve(OutputVisitor mv) throws TemplateModelException {
        TemplateModel tm = MessageFormatter.getModel(mv);
        Number num = MessageFormatter.getNumber(tm, mv);
        return evaluate(num, tm);
    }

    public abstract TemplateModel evaluate(Number num, TemplateModel tm) throws TemplateException;
}
