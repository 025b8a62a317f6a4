/*
 * A template node for the "#nested" directive whose children are argument expressions. When it is
 * visited, it evaluates each child and binds the results by position to the current macro
 * invocation's nested parameter names. These bindings sit in a local context that the visitor
 * renders with. The node can also render itself back to source and exposes its children as indexed
 * argument properties.
 */
package unnamed;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class NestedTag extends AbstractNode {

	public List children;


	public class NestedContext implements LocalVariableContext {

		/**
		 * Children beyond the number of names are still evaluated but not bound. Example: names
		 * [x, y] and three children bind only x and y. With no names the namespace is never
		 * created.
		 */
		public NestedContext(OutputVisitor env) throws  RenderException {
			this.state = env.getCurrentInvocation();
			List names = state.nestedParamNames;
			if (NestedTag.this.getChildren(NestedTag.this) != null) {
				for (int i = 0; i < NestedTag.this.getChildren(NestedTag.this).size(); i++) {
					TemplateModel model =
							((Scope) NestedTag.this.getChildren(NestedTag.this).get(i)).evaluate(env);
					if (names != null && i < names.size()) {
						String key = (String) names.get(i);
						if (this.builder == null) {
							this.builder = env.new Namespace();
						}
						this.builder.setVariable(key, model);
					}
				}
			}
		}

		@Override
		public TemplateModel getValue(String key) throws ModelException {

			// Unbound keys, and a context with no namespace, give null.
			HashModel m = this.builder;
			return m == null ? null : m.get(key);
		}

		@Override
		public Collection getValues() {
			List keys = this.state.nestedParamNames;
			// Reports the declared parameter names, not the bound values, and an empty list when
			// the invocation declares none.
			return keys == null ? Collections.EMPTY_LIST : keys;
		}

		public OutputVisitor.Namespace builder;

		public MacroDefinition.Invocation state;

	}

	public static List getChildren(NestedTag nestedTag) {

		return nestedTag.children;
	}


	public NestedTag(List children) {
		super();
		this.children = children;
	}

	@Override
	public void accept(OutputVisitor env) throws IOException, RenderException {
		env.visitWithLocalContext(new NestedContext(env)); 
	}

	@Override
	public String render(boolean canonical) {
		// Example: children with sources a and b render as "<#nested a b>" in canonical form and
		// as "#nested a b" otherwise.
		StringBuffer buf = new StringBuffer();
		if (canonical) { 
			buf.append('<');
		}
		buf.append(getName());
		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				buf.append(' ');
				buf.append(((Scope) children.get(i)).getSource());
			}
		}
		if (canonical) { 
			buf.append('>');
		}
		return buf.toString();
	}
	
	@Override
	public String getName() {
		return "#nested"; 
	}
		
	@Override
	public int getPropertyCount() {
		return children != null ? children.size() : 0;
	}

	public final void checkIndex(int i) {
		// Rejects indexes at or past the child count, and any index when there are no children.
		if (children == null || i >= children.size())
			throw new IndexOutOfBoundsException();
	}
	
	@Override
	public PropertyType getPropertyType(int i) {
		checkIndex(i);
		return PropertyType.ARGUMENT_VALUE;
	}

	@Override
	public Object getPropertyValue(int i) {
		checkIndex(i);
		return children.get(i);
	}

}
