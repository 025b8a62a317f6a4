/*
 * Holds a header name and an optional value, both final, and parses the value into HeaderElement
 * parameters on request. The name is passed through Args.notNull at construction, while the value
 * may be null.
 */
package unnamed;

import java.io.Serializable;

public class NameValuePair2 implements Header, Cloneable, Serializable {

    public static final long serialVersionUID = -5427236326487562174L;

    /**
     * Shared zero-length result of getParameters when the value is null, so callers get an empty
     * array rather than null.
     */
    public static final HeaderElement[] EMPTY_ARRAY = new HeaderElement[] {};

    public final String name;
    public final String value;

    /**
     * Default Constructor taking a name and a value. The value may be null.
     *
     * @param name The name.
     * @param value The value.
     */
    public NameValuePair2(final String name, final String value) {
        super();
        this.name = Args.notNull(name, "Name");
        this.value = value;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getValue() {
        return this.value;
    }

    @Override
    public HeaderElement[] getParameters() throws DataException {
        if (getValue() != null) {
            // The value is parsed again on every call; no parsed result is kept.
            return ParameterParser.parseParameters(getValue(), null);
        } else {
            return EMPTY_ARRAY;
        }
    }

     @Override
     public String toString() {
         // The text form comes from HttpHeaderFormatter.DEFAULT.
         return HttpHeaderFormatter.DEFAULT.formatHeader(null, this).toString();
     }

     @Override
     public Object clone() throws CloneNotSupportedException {
         // super.clone() makes a shallow copy; both fields are immutable Strings, so sharing them
         // between copies is harmless.
         return super.clone();
     }
}
