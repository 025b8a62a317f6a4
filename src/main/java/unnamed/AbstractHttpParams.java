/*
 * Typed helpers over the subclass's getParameter and setParameter: ints and booleans are boxed on
 * write, and booleans are read back with a default when the name is absent.
 */
package unnamed;

@Deprecated
public abstract class AbstractHttpParams implements Params {

    @Override
    public Params setIntParameter(String name, int value) {
        this.setParameter(name, value);
        return this;
    }

    @Override
    public boolean isParameterFalse(String name) {
        // Absent names count as false here, so this returns true.
        return !this.getBooleanParameter(name, false);
    }

    @Override
    public Params setBooleanParameter(String name, boolean value) {
        this.setParameter(name, value ? Boolean.TRUE : Boolean.FALSE);
        return this;
    }

    @Override
    public boolean isParameterTrue(String name) {
        return this.getBooleanParameter(name, false);
    }

    public boolean getBooleanParameter(String name, boolean defaultValue) {
        Object param = this.getParameter(name);
        return param == null ? defaultValue : (Boolean)param;
    }
}
