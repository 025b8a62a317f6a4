/*
 * Declares one lookup from a Java class to its ClassDescriptor.
 */
package unnamed;

public interface ClassMapper {

    public ClassDescriptor forClass(Class<?> cls);

}
