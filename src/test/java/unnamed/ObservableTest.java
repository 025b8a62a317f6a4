/*
 * Checks a small Rx-style library under Robolectric. It covers operators chained over a created
 * source, a SerializedObserver that holds back reentrant signals, and work moved to an io
 * scheduler whose results and errors arrive on the main looper. It also covers delivery through a
 * single-thread scheduler and through an immediate one. recorder turns each signal into an entry
 * in a shared list, so a whole signal sequence, including completion and errors, can be compared
 * with one assertion.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ObservableTest {

    /**
     * Errors are logged as "error:" plus the message and completion as "done", so one list shows
     * values and terminal signals in the order they came.
     */
    private static Observer<Object> recorder(final List<Object> log) {
        return new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Object o) {
                log.add(o);
            }

            @Override
            public void onError(Throwable e) {
                log.add("error:" + e.getMessage());
            }

            @Override
            public void onComplete() {
                log.add("done");
            }
        };
    }

    @Test
    public void skipThenTakeWhileOverCreatedSource() {
        Observable<Integer> source = Observable.create(emitter -> {
            for (int i = 1; i <= 6; i++) {
                emitter.onNext(i);
            }
            emitter.onComplete();
        });
        List<Object> log = new ArrayList<>();
        // Skipping 2 of the values 1 to 6 leaves 3, 4, 5 and 6. Of those, only 3 and 4 pass x < 5,
        // and then "done" still reaches the observer.
        new ObservableFilter<>(new SkipOperator<>(source, 2), x -> x < 5).subscribe(recorder(log));
        assertEquals(List.of(3, 4, "done"), log);
    }

    @Test
    public void serializedObserverQueuesReentrantSignalsUntilCurrentOneReturns() {
        final List<Object> log = new ArrayList<>();
        // The inner observer needs the SerializedObserver that wraps it, which exists only after
        // construction, so it is handed over through this list.
        final List<SerializedObserver<Object>> holder = new ArrayList<>();
        SerializedObserver<Object> serialized = new SerializedObserver<>(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Object o) {
                log.add("start" + o);
                if (o.equals(1)) {
                    // These calls re-enter while onNext(1) is still running. The expected log
                    // shows they are held until it returns, so end1 comes before start2 and done
                    // comes last.
                    holder.get(0).onNext(2);
                    holder.get(0).onComplete();
                }
                log.add("end" + o);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
                log.add("done");
            }
        });
        holder.add(serialized);
        Observable.just((Object) 1).subscribe(serialized);
        assertEquals(List.of("start1", "end1", "start2", "end2", "done"), log);
    }

    /**
     * Polls up to 500 times, 10 ms apart (about five seconds), running the main looper's queued
     * tasks each time, because results posted to main run only when the test idles the looper.
     */
    private static void idleMainUntil(List<?> got, int size) throws InterruptedException {
        for (int i = 0; i < 500 && got.size() < size; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void ioWorkRunsOffMainThreadAndResultsAndErrorsArriveOnMainLooper() throws Exception {
        final List<Object> got = new CopyOnWriteArrayList<>();
        final List<Thread> mapThreads = new CopyOnWriteArrayList<>();
        // map runs on the io thread chosen by subscribeOn. Each result records whether it was
        // handled on the main looper, which is expected to be true.
        Observable.just("a").subscribeOn(IoScheduler.io())
                .map(s -> {
                    mapThreads.add(Thread.currentThread());
                    return s + "!";
                })
                .observeOn(MainScheduler.mainThread())
                .subscribe(v -> got.add(v + (Looper.myLooper() == Looper.getMainLooper())));
        // An error raised on the io side must still reach the error handler on the main looper.
        Observable.<String>create(e -> e.onError(new Exception("offline"))).subscribeOn(IoScheduler.io())
                .observeOn(MainScheduler.mainThread())
                .subscribe(v -> got.add(v), e -> got.add(e.getMessage() + (Looper.myLooper() == Looper.getMainLooper())));
        idleMainUntil(got, 2);
        // containsAll is used instead of an exact order because the two chains run at the same
        // time and either may finish first.
        assertTrue(got.containsAll(List.of("a!true", "offlinetrue")));
        assertNotSame(Looper.getMainLooper().getThread(), mapThreads.get(0));
    }

    @Test
    public void singleAndImmediateSchedulersRunObserveOnWork() throws Exception {
        final CountDownLatch latch = new CountDownLatch(1);
        final List<Object> got = new CopyOnWriteArrayList<>();
        // subscribe returns while the value is delivered on the scheduler's own thread, so the
        // latch waits for it. The thread is then recognised by its name prefix.
        Observable.just(1).observeOn(new SingleScheduler()).subscribe(v -> {
            got.add(Thread.currentThread().getName());
            latch.countDown();
        });
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        assertTrue(((String) got.get(0)).startsWith("RxSingleScheduler"));
        // No wait is needed here: the immediate scheduler delivers during subscribe, so the value
        // is already in the list when subscribe returns.
        Observable.just(7).observeOn(ImmediateScheduler.getInstance()).subscribe(got::add);
        assertEquals(7, got.get(1));
    }
}
