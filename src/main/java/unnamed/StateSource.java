/*
 * Declares done, cancelled and error queries, downstream emission, and request.
 */
package unnamed;

public interface StateSource<T, U> {
   boolean isDone();

   void emit(Observer<? super U> downstream, T value);

   boolean isCancelled();

   Throwable getError();

   int request(int n);
}
