/*
 * Delivers posted events through reflection. register scans the subscriber's class once, caching
 * the result per class, and indexes one Subscription per method both under the method's parameter
 * type and under the subscriber; unregister removes both entries and marks the subscriptions
 * inactive. post walks the event's class hierarchy and interfaces, and postToSubscription either
 * calls each matching method at once or hands it to the main-looper worker or the async poster,
 * according to its threadMode. An object must be unregistered before it can be registered again.
 */
package unnamed;

import android.os.Looper;

import org.greenrobot.eventbus.ThreadMode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.logging.Level;

/**
 * The app's one event bus: subscribers register objects whose {@link Subscribe} methods receive
 * posted events of their parameter's type (or a subtype), on the thread their threadMode names.
 */
public class EventBus implements ClassMapper {
    /**
     * Created lazily by getDefault with double-checked locking; volatile makes the fully built bus
     * visible to other threads.
     */
    private static volatile EventBus defaultInstance;

    /**
     * Maps an event type to its subscriptions; copy-on-write lists let post iterate without
     * locking while register and unregister change them.
     */
    private final Map<Class<?>, CopyOnWriteArrayList<Subscription>> subscriptionsByEventType = new ConcurrentHashMap<>();
    /**
     * Maps a subscriber to its own subscriptions, so unregister removes exactly those from the
     * type lists.
     */
    private final Map<Object, List<Subscription>> subscriptionsBySubscriber = new ConcurrentHashMap<>();
    private final Map<Class<?>, ClassDescriptor> descriptors = new ConcurrentHashMap<>();
    private final Executor executor = Executors.newCachedThreadPool(new NamedThreadFactory("EventBus", Thread.NORM_PRIORITY, false));
    private final Scheduler mainThreadSupport = new Scheduler.LooperScheduler(Looper.getMainLooper());
    /**
     * Used for MAIN deliveries posted off the main thread and for every MAIN_ORDERED delivery.
     */
    private final ResultCallback mainThreadPoster = mainThreadSupport.createWorker(this);
    /**
     * Used for ASYNC deliveries and for BACKGROUND deliveries posted from the main thread.
     */
    private final ResultCallback asyncPoster = new AsyncPoster(this);
    private final Logger2 logger = Logger2.AndroidLogger.isAndroidAvailable()
            ? new Logger2.AndroidLogger("EventBus") : new Logger2.ConsoleLogger();

    public static EventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (EventBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new EventBus();
                }
            }
        }
        return defaultInstance;
    }

    public void register(Object subscriber) {
        List<Subscription> subscriptions = new ArrayList<>();
        // Scanning happens before the lock; forClass throws for a class without valid subscriber
        // methods, so nothing is registered then.
        for (Method method : forClass(subscriber.getClass()).methods) {
            Subscription subscription = new Subscription(subscriber, method);
            subscriptions.add(subscription);
        }
        // The duplicate check and both index updates share one lock, so two registrations of the
        // same object cannot both pass.
        synchronized (this) {
            if (subscriptionsBySubscriber.containsKey(subscriber)) {
                throw new IllegalStateException("Subscriber " + subscriber.getClass() + " already registered");
            }
            subscriptionsBySubscriber.put(subscriber, subscriptions);
            for (Subscription subscription : subscriptions) {
                // forClass has already checked that the method has exactly one parameter; its type
                // is the event type the method listens for.
                Class<?> eventType = subscription.method.getParameterTypes()[0];
                CopyOnWriteArrayList<Subscription> list = subscriptionsByEventType.get(eventType);
                if (list == null) {
                    list = new CopyOnWriteArrayList<>();
                    subscriptionsByEventType.put(eventType, list);
                }
                list.add(subscription);
            }
        }
    }

    public synchronized void unregister(Object subscriber) {
        // Removing the entry first means a second unregister only logs a warning.
        List<Subscription> subscriptions = subscriptionsBySubscriber.remove(subscriber);
        if (subscriptions == null) {
            logger.log(Level.WARNING, "Subscriber to unregister was not registered before: " + subscriber.getClass());
            return;
        }
        for (Subscription subscription : subscriptions) {
            // Cleared before removal so events already queued for this subscription are dropped by
            // invokeSubscriber(QueueNode).
            subscription.active = false;
            subscriptionsByEventType.get(subscription.method.getParameterTypes()[0]).remove(subscription);
        }
    }

    public void post(Object event) {
        // Computed once per post, so every subscription of this event sees the same answer.
        boolean isMainThread = mainThreadSupport.isOnCurrentThread();
        boolean found = false;
        // Object lies in every walked hierarchy, so a method whose parameter is Object receives
        // every posted event.
        for (Class<?> eventType : eventTypesOf(event.getClass())) {
            List<Subscription> subscriptions = subscriptionsByEventType.get(eventType);
            if (subscriptions == null) {
                continue;
            }
            // Each subscription sits under exactly one type and the set holds each type once, so a
            // subscription gets an event at most once per post.
            for (Subscription subscription : subscriptions) {
                found = true;
                postToSubscription(subscription, event, isMainThread);
            }
        }
        // An event nobody listens to is only logged at FINE; nothing else happens.
        if (!found) {
            logger.log(Level.FINE, "No subscribers registered for event " + event.getClass());
        }
    }

    private void postToSubscription(Subscription subscription, Object event, boolean isMainThread) {
        ThreadMode threadMode = subscription.method.getAnnotation(Subscribe.class).threadMode();
        // POSTING runs on the caller's thread; MAIN runs directly only on the main thread;
        // MAIN_ORDERED always queues, even on the main thread, so it runs after the current call;
        // BACKGROUND leaves the main thread but runs directly on any other thread; ASYNC always
        // goes to the async poster.
        switch (threadMode) {
            case POSTING:
                invokeSubscriber(subscription, event);
                break;
            case MAIN:
                if (isMainThread) {
                    invokeSubscriber(subscription, event);
                } else {
                    mainThreadPoster.accept(subscription, event);
                }
                break;
            case MAIN_ORDERED:
                mainThreadPoster.accept(subscription, event);
                break;
            case BACKGROUND:
                if (isMainThread) {
                    asyncPoster.accept(subscription, event);
                } else {
                    invokeSubscriber(subscription, event);
                }
                break;
            case ASYNC:
                asyncPoster.accept(subscription, event);
                break;
        }
    }

    public Executor getExecutor() {
        return executor;
    }

    /** Delivers a queued event, unless its subscriber was unregistered meanwhile. */
    public void invokeSubscriber(QueueNode node) {
        if (node.subscription.active) {
            invokeSubscriber(node.subscription, node.event);
        }
    }

    private void invokeSubscriber(Subscription subscription, Object event) {
        try {
            // A subscriber's own exception arrives wrapped and is logged with its cause, so one
            // failing subscriber does not stop delivery to the others.
            subscription.method.invoke(subscription.subscriber, event);
        } catch (InvocationTargetException e) {
            logger.logThrowable(Level.SEVERE, "Could not dispatch event: " + event.getClass()
                    + " to subscribing class " + subscription.subscriber.getClass(), e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Unexpected exception", e);
        }
    }

    /** Finds the public one-argument {@link Subscribe} methods of a class and its superclasses. */
    @Override
    public ClassDescriptor forClass(Class<?> cls) {
        // The reflection scan runs once per subscriber class; later calls return the cached
        // descriptor.
        ClassDescriptor descriptor = descriptors.get(cls);
        if (descriptor != null) {
            return descriptor;
        }
        List<Method> methods = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        // The walk climbs through superclasses and stops at the first class named java., javax. or
        // android., so framework bases are not scanned.
        for (Class<?> c = cls; c != null && !isSystemClass(c.getName()); c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getAnnotation(Subscribe.class) == null) {
                    continue;
                }
                // One wrongly declared annotated method makes the whole registration fail instead
                // of being skipped.
                if (method.getParameterTypes().length != 1 || !Modifier.isPublic(method.getModifiers())
                        || Modifier.isStatic(method.getModifiers())) {
                    throw new IllegalArgumentException("@Subscribe method " + c.getName() + "." + method.getName()
                            + " must be public, non-static and have exactly one parameter");
                }
                // A method overridden in a subclass is taken only once, from the subclass.
                if (seen.add(method.getName() + ">" + method.getParameterTypes()[0].getName())) {
                    methods.add(method);
                }
            }
        }
        // A class with no annotated methods, either in itself or in its scanned superclasses, is
        // rejected.
        if (methods.isEmpty()) {
            throw new IllegalArgumentException("Subscriber " + cls + " has no public methods with the @Subscribe annotation");
        }
        descriptor = new ClassDescriptor(methods);
        descriptors.put(cls, descriptor);
        return descriptor;
    }

    private static boolean isSystemClass(String name) {
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.");
    }

    /** The event's class, its superclasses and all their interfaces. */
    private static Set<Class<?>> eventTypesOf(Class<?> eventClass) {
        // LinkedHashSet keeps the walk order and drops interfaces reached more than once.
        Set<Class<?>> types = new LinkedHashSet<>();
        for (Class<?> c = eventClass; c != null; c = c.getSuperclass()) {
            types.add(c);
            addInterfaces(types, c.getInterfaces());
        }
        return types;
    }

    private static void addInterfaces(Set<Class<?>> types, Class<?>[] interfaces) {
        for (Class<?> i : interfaces) {
            // Recursion continues only for newly added interfaces, so a shared superinterface is
            // expanded once.
            if (types.add(i)) {
                addInterfaces(types, i.getInterfaces());
            }
        }
    }
}
