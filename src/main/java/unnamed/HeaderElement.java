package unnamed;

/**
 * One comma-separated element of a header value: name, optional value and its ';' parameters.
 */
public class HeaderElement implements NameValuePair {

    public final String name;
    public final String value;
    /**
     * The array is stored as passed, so later changes the caller makes to it show through.
     */
    public final NameValuePair[] parameters;

    public HeaderElement(final String name, final String value, final NameValuePair[] parameters) {
        this.name = name;
        this.value = value;
        this.parameters = parameters;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }
}
