/*
 * Turns the target expression into a string and returns a one-argument method that reports whether
 * that string contains its argument.
 */
package unnamed;

import java.util.List;

public class ContainsFunctionFactory extends AbstractFunction {
	@Override
	public TemplateModel resolve(OutputVisitor visitor) throws EvaluationException {
	    String text = target.evalToString(visitor,
                "For sequences/collections (lists and such) use \"?seq_contains\" instead.");
		return new StringContainsFunction(text);
	}

	/**
	 * Tests whether a string contains another string.
	 */
	public class StringContainsFunction implements TemplateMethod {

		public final String haystack;

		public StringContainsFunction(String haystack) {
			this.haystack = haystack;
		}

		@Override
		public Object exec(List args) throws TemplateException {
			checkArgumentCount(args, 1);
			// Exactly one argument is required; an empty argument always matches because indexOf
			// returns 0 for it.
			return haystack.indexOf(getStringArgument(args, 0)) != -1
					? BooleanValues.TRUE : BooleanValues.FALSE;
		}
	}
	
}
