/*
 * Serializes onNext and a terminal signal across threads using a shared work counter. A value is
 * emitted only while the counter is zero. A completion or error that arrives during emission bumps
 * the counter and leaves the emitting thread to deliver it, so the observer never receives an
 * event while onNext is running. Each method has a twin that takes a ResultObserver and uses the
 * same logic.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public final class QueueDrainHelper {

    public static void drainComplete(
            Observer<?> observer ,
            AtomicInteger wip ,
            ErrorCollector errors) {
        // A previous count of zero means no emission is running, so the terminal signal is sent
        // here, and a null from terminate means completion. Otherwise the running emitNext sees
        // the raised count and finishes the job.
        if (wip.getAndIncrement() == 0) {
            Throwable error = errors.terminate();
            if (error != null) {
                observer.onError(error);
            }
            else {
                observer.onComplete();
            }
        }
    }

    public static  void drainCompleteSubject(ResultObserver<?> subject ,
                                     AtomicInteger wip ,
                                     ErrorCollector errors) {
        if (wip.getAndIncrement() == 0) {
            Throwable error = errors.terminate();
            if (error != null) {
                subject.onError(error);
            }
            else {
                subject.onComplete();
            }
        }
    }

    public static void drainError(Observer<?> observer ,
                           Throwable error ,
                           AtomicInteger wip ,
                           ErrorCollector errors) {
        // An error that addThrowable refuses goes to the plugin handler instead of the observer.
        if (errors.addThrowable(error)) {
            if (wip.getAndIncrement() == 0) {
                observer.onError(errors.terminate());
            }
        }
        else {
            RxPlugins.onError(error);
        }
    }

    public static void drainErrorSubject(ResultObserver<?> subject ,
                           Throwable error ,
                           AtomicInteger wip ,
                           ErrorCollector errors) {
        if (errors.addThrowable(error)) {
            if (wip.getAndIncrement() == 0) {
                subject.onError(errors.terminate());
            }
        }
        else {
            RxPlugins.onError(error);
        }
    }

    public static <T> void emitNext(Observer<? super T> observer ,
                             T value ,
                             AtomicInteger wip ,
                             ErrorCollector errors) {
        // A value that arrives while the counter is nonzero is dropped.
        if (wip.get() == 0 && wip.compareAndSet(0 , 1)) {
            observer.onNext(value);
            // Worked case: emitNext moves the count from 0 to 1, and drainComplete on another
            // thread takes it to 2 and returns. Decrementing here gives 1, so this thread calls
            // terminate and signals the end.
            if (wip.decrementAndGet() != 0) {
                Throwable error = errors.terminate();
                if (error != null) {
                    observer.onError(error);
                }
                else {
                    observer.onComplete();
                }
            }
        }
    }

    public static <T> void emitNextSubject(ResultObserver<? super T> subject ,
                                    T value ,
                                    AtomicInteger wip ,
                                    ErrorCollector errors) {
        if (wip.get() == 0 && wip.compareAndSet(0 , 1)) {
            subject.onNext(value);
            if (wip.decrementAndGet() != 0) {
                Throwable error = errors.terminate();
                if (error != null) {
                    subject.onError(error);
                }
                else {
                    subject.onComplete();
                }
            }
        }
    }

}
