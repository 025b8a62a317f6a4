package unnamed;

/**
 * Stand-in for the template engine's string value (no template engine in this project).
 */
public class StringModel implements TemplateModel {

    public final String value;

    public StringModel(String value) {
        this.value = value;
    }
}
