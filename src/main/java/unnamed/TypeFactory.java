package unnamed;

/**
 * Wraps the first argument in a string model.
 *
 */
public class TypeFactory extends AbstractFactory {
	@Override
	public TemplateModel createModel(CallSupport.CallArguments args, OutputVisitor visitor) throws EvaluationException {
		// The first argument is used as is. No conversion or check happens here.
		return new StringModel(args.getFirst());
	}
}
