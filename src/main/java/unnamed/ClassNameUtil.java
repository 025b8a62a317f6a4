package unnamed;

public class ClassNameUtil {

    public static String getClassName(Object obj) {
        return obj == null ? "null" : obj.getClass().getName();
    }
}
