package unnamed;

/**
 * A name / value pair whose value can be split into elements.
 */
public interface Header extends NameValuePair {

    /**
     * Returns the elements of this header.
     *
     * @return the header elements
     * @throws DataException if the elements cannot be produced
     */
    HeaderElement[] getParameters() throws DataException;

}
