/*
 * Unchecked exception with only the implicit no-argument constructor and a fixed serialVersionUID.
 */
package unnamed;

 public class DataException extends RuntimeException {

    public static final long serialVersionUID = -7288819855864183578L;


}
