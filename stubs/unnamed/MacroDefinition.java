package unnamed;

import java.util.List;

/**
 * Stand-in for the template engine's macro (no template engine in this project): only the running call.
 */
public class MacroDefinition {

    /**
     * One running call of a macro; nestedParamNames are the names its nested content binds.
     */
    public static class Invocation {

        public List nestedParamNames;
    }
}
