package unnamed;

import java.io.Serializable;

/**
 * A simple class encapsulating an attribute/value pair.
 */
public class SimpleNameValuePair implements NameValuePair, Cloneable, Serializable {
    public static final long serialVersionUID = -6437800749411518984L;
    public final String name;
    public final String value;

    /**
     * Default Constructor taking a name and a value. The value may be null.
     *
     * @param name The name.
     * @param value The value.
     */
    public SimpleNameValuePair(final String name, final String value) {
        super();
        // name must not be null; value may be null.
        Args.notNull(name, "Name");
        this.name = name;
        this.value = value;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Invokes Object.clone()
        return super.clone();
    }

    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof SimpleNameValuePair) {
            final SimpleNameValuePair that = (SimpleNameValuePair) object;
            // Names compare case-sensitively with String.equals.
            return this.name.equals(that.name)
                    && HashUtils.equal(this.value, that.value);
        } else {
            return false;
        }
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
    public int hashCode() {
        // Built from the same two fields that equals compares, starting from 17.
        int hash = 17;
        hash = HashUtils.hash(hash, this.name);
        hash = HashUtils.hash(hash, this.value);
        return hash;
    }

    @Override
    public String toString() {

        // A null value prints only the name. Otherwise the result is name=value, e.g. ("a", "1")
        // gives "a=1" with capacity 1 + 1 + 1 = 3. An empty value still prints the "=".
        if (this.value == null) {
            return name;
        }
        final int len = this.name.length() + 1 + this.value.length();
        final StringBuilder buffer = new StringBuilder(len);
        buffer.append(this.name);
        buffer.append("=");
        buffer.append(this.value);
        return buffer.toString();
    }

}
