/*
 * Stateful type that can also report whether it is ready.
 */
package unnamed;

public interface ReadyState extends Stateful {

    boolean isReady();
}
