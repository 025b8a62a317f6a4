package unnamed;

public class LiteralFactory extends NamedLookupBase {
	/**
	 * Unescapes the given text and wraps it in a string literal.
	 */
	@Override
	public TemplateModel resolveByName(String name, OutputVisitor visitor) {
		// The lookup name itself is the escaped literal text.
		return new StringModel(Strings.unescape(name));
	}
}
