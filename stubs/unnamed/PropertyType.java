package unnamed;

/**
 * Stand-in for the template engine's roles of a node's properties (no template engine in this project).
 */
public enum PropertyType {
    INTEGER, SCOPE, ARGUMENT_VALUE
}
