package unnamed;

public interface ResultCallback {
   public void accept(Emitter emitor, Object event);
}
