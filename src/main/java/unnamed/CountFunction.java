/*
 * Returns the model that the convertible value produces by itself; the visitor argument is not
 * used.
 */
package unnamed;

public class CountFunction extends ConvertibleModelFunction {

    @Override
    public TemplateModel evaluateConvertible(ConvertibleModel number, OutputVisitor mv) throws TemplateException {
        return number.toModel();
    }
}
