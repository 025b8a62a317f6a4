package unnamed;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the template engine's environment (no template engine in this project): what the nodes call
 * on it; an engine would subclass it.
 */
public abstract class OutputVisitor {

    public abstract void visit(Term term) throws EvaluationException, IOException;

    public abstract MacroDefinition.Invocation getCurrentInvocation();

    public abstract void visitWithLocalContext(LocalVariableContext context) throws IOException, RenderException;

    /**
     * Variables bound by name.
     */
    public class Namespace implements HashModel {

        public final Map<String, TemplateModel> variables = new HashMap<String, TemplateModel>();

        public void setVariable(String name, TemplateModel value) {
            variables.put(name, value);
        }

        @Override
        public TemplateModel get(String key) {
            return variables.get(key);
        }
    }
}
