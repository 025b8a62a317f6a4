package unnamed;

import org.greenrobot.eventbus.ThreadMode;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a one-argument method as an event handler; the argument's class is the event type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    /**
     * Runtime retention lets handlers be found by reflection. POSTING, the default, runs the
     * handler on the posting thread.
     */
    ThreadMode threadMode() default ThreadMode.POSTING;
}
