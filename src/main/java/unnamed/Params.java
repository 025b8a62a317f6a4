package unnamed;

/**
 * Named parameters; the setters return the same Params so calls can be chained.
 */
public interface Params {

    /**
     * Values are untyped, so callers cast what they stored.
     */
    Object getParameter(String name);

    Params setParameter(String name, Object value);

    Params setIntParameter(String name, int value);

    Params setBooleanParameter(String name, boolean value);

    boolean isParameterTrue(String name);

    boolean isParameterFalse(String name);
}
