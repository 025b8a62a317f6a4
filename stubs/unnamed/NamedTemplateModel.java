package unnamed;

/**
 * Stand-in for the template engine's value bound to a lookup and a name (no template engine in this project).
 */
public class NamedTemplateModel implements TemplateModel {

    public final NamedLookupBase lookup;
    public final String name;

    public NamedTemplateModel(NamedLookupBase lookup, String name) {
        this.lookup = lookup;
        this.name = name;
    }
}
