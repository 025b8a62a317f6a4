/*
 * Runs under Robolectric to check how EventBus delivers MessageEvent2. A MAIN subscriber declared
 * on a superclass gets events posted from another thread only when the main looper is idled, and
 * on that looper's thread. An event still queued for main is not delivered once its subscriber has
 * unregistered. An ASYNC subscriber runs on a thread other than main. Each test unregisters its
 * subscriber before it ends, so none is left on the default bus for the next test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.greenrobot.eventbus.ThreadMode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventBusTest {

    /**
     * The CopyOnWriteArrayList and the volatile field let the test thread read what the handler
     * recorded, whichever thread delivered the event.
     */
    public static class BaseScreen {
        final List<String> got = new CopyOnWriteArrayList<>();
        volatile Thread thread;

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessage(MessageEvent2 event) {
            thread = Thread.currentThread();
            got.add(event.getText());
        }
    }

    /**
     * Screen declares no handler of its own, so any delivery to it shows that BaseScreen's
     * subscriber method is found for a subclass.
     */
    public static class Screen extends BaseScreen {
    }

    public static class AsyncReceiver {
        /**
         * The handler counts this down once, and the test waits on it because an ASYNC post may
         * return before the handler has run.
         */
        final CountDownLatch done = new CountDownLatch(1);
        volatile Thread thread;

        @Subscribe(threadMode = ThreadMode.ASYNC)
        public void onMessage(MessageEvent2 event) {
            thread = Thread.currentThread();
            done.countDown();
        }
    }

    /**
     * Posting from a new thread makes the event come from a thread other than main. The join makes
     * sure the post call has returned before the test checks anything.
     */
    private static void postFromWorkerThread(final Object event) throws InterruptedException {
        Thread t = new Thread(() -> EventBus.getDefault().post(event));
        t.start();
        t.join();
    }

    @Test
    public void mainSubscriberOfSuperclassGetsOtherThreadsEventsOnMainLooper() throws Exception {
        Screen screen = new Screen();
        EventBusUtil.register(screen);
        postFromWorkerThread(new MessageEvent2("a"));
        // The list is still empty because a MAIN event posted off the main thread waits in the
        // main looper's queue, and only idle() runs that queue.
        assertTrue(screen.got.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        EventBusUtil.unregister(screen);
        assertEquals(List.of("a"), screen.got);
        assertSame(Looper.getMainLooper().getThread(), screen.thread);
    }

    @Test
    public void eventQueuedForMainIsDroppedAfterUnregister() throws Exception {
        Screen screen = new Screen();
        EventBus.getDefault().register(screen);
        postFromWorkerThread(new MessageEvent2("late"));
        // The event is still queued when the subscriber unregisters, so when idle() later runs the
        // queue, the delivery must be skipped.
        EventBus.getDefault().unregister(screen);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.got.isEmpty());
    }

    @Test
    public void asyncSubscriberRunsThroughAsyncPosterOffMainThread() throws Exception {
        AsyncReceiver receiver = new AsyncReceiver();
        EventBus.getDefault().register(receiver);
        EventBusUtil.post(new MessageEvent2("b"));
        // The wait is bounded at five seconds; false here means the handler never ran.
        assertTrue(receiver.done.await(5, TimeUnit.SECONDS));
        EventBus.getDefault().unregister(receiver);
        assertNotSame(Looper.getMainLooper().getThread(), receiver.thread);
    }
}
