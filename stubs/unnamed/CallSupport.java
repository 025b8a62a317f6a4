package unnamed;

import java.util.List;

/**
 * Stand-in for the template engine's call support (no template engine in this project): the call's arguments.
 */
public class CallSupport {

    public static class CallArguments {

        public final List<String> values;

        public CallArguments(List<String> values) {
            this.values = values;
        }

        public String getFirst() {
            return values.get(0);
        }
    }
}
