package unnamed;

import java.lang.reflect.Method;
import java.util.List;

/**
 * The {@link Subscribe} methods of one class and its superclasses.
 */
public final class ClassDescriptor {
    public final List<Method> methods;

    public ClassDescriptor(List<Method> methods) {
        this.methods = methods;
    }
}
