package unnamed;

/**
 * Stand-in for the template engine's assignment (no template engine in this project).
 */
public abstract class Term {

    /**
     * The directive that assigns in the given kind of scope: 2 local, 3 global, else the namespace.
     */
    public static String labelFor(int kind) {
        return kind == 2 ? "#local" : kind == 3 ? "#global" : "#assign";
    }

    public abstract String getDescription();

    public abstract void setParent(Scope scope);
}
