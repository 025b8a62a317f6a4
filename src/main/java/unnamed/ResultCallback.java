package unnamed;

public interface ResultCallback {
   public void accept(Subscription emitor, Object event);
}
