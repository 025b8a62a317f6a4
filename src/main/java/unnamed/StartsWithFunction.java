/*
 * Template built-in that takes a name and returns a one-argument method. That method tests whether
 * the name starts with the argument string. For example, the name "report" with the argument "rep"
 * gives TRUE.
 */
package unnamed;

import java.util.List;

public class StartsWithFunction extends NamedLookupBase {

    @Override
    public TemplateModel resolveByName(String name, OutputVisitor mv) throws TemplateModelException {
        return new StartsWithExpr(name);
    }

    public class StartsWithExpr implements TemplateMethod {

        public String value;

        public StartsWithExpr(String value) {
            this.value = value;
        }

        @Override
        public Object exec(List list) throws TemplateException {
            // The argument count is checked against 1 before the first argument is read as a
            // string.
            checkArgumentCount(list, 1);
            String input = getStringArgument(list, 0);
            return (value.startsWith(input) ? BooleanValues.TRUE : BooleanValues.FALSE);
        }
    }
}
