package unnamed;

import java.util.Collection;

/**
 * Stand-in for the template engine's local variable scope (no template engine in this project).
 */
public interface LocalVariableContext {

    TemplateModel getValue(String name) throws ModelException;

    Collection getValues();
}
