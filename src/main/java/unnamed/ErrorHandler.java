/*
 * Accumulates ErrorReporter records in arrival order and can merge and clone them.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 错误容器：收集数据库访问中的错误记录
 */
public class ErrorHandler implements Cloneable, Serializable {
    public static final long serialVersionUID = 1L;

    private ArrayList<ErrorReporter> errors = new ArrayList<ErrorReporter>();

    public void handle(ErrorReporter error) {
        errors.add(error);
    }

    /** 并入另一个容器的全部错误 */
    public void attach(ErrorHandler other) {
        // Skipping this object avoids adding a list to itself; a null argument merges nothing.
        if (other != null && other != this) {
            errors.addAll(other.errors);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object clone() throws CloneNotSupportedException {
        ErrorHandler copy = (ErrorHandler) super.clone();
        // super.clone would share the list, so it is cloned too; the records themselves stay
        // shared.
        copy.errors = (ArrayList<ErrorReporter>) errors.clone();
        return copy;
    }
}
