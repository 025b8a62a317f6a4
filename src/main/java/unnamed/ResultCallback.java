/*
 * Callback that receives a subscription together with an event object.
 */
package unnamed;

public interface ResultCallback {
   public void accept(Subscription subscription, Object event);
}
