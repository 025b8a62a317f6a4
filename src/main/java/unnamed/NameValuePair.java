package unnamed;

/**
 * <p>A name/value pair.</p>
 *
 */
public interface NameValuePair {


    /**
     * Returns attribute name.
     *
     * @return The name.
     */
    String getName();

    /**
     * Returns attribute value.
     *
     * @return The value.
     */
    String getValue();

}
