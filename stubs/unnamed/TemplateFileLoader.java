package unnamed;

/**
 * Stand-in for the template engine's file template loader (no template engine in this project).
 */
public class TemplateFileLoader {
}
