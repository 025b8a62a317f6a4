package unnamed;

/**
 * Stand-in for the template engine's boolean values (no template engine in this project).
 */
public final class BooleanValues implements TemplateModel {

    public static final BooleanValues TRUE = new BooleanValues();
    public static final BooleanValues FALSE = new BooleanValues();
}
