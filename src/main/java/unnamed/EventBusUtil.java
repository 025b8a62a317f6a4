package unnamed;

/**
 * Static entry points, so callers never touch EventBus.c() directly.
 */
public class EventBusUtil {

	public static void register(Object subscribeOb){
		EventBus.c().o(subscribeOb);
	}

	public static void post(MessageEvent2 messageEvent){
		EventBus.c().k(messageEvent);
	}

	public static void unregister(Object subscribeOb){
		EventBus.c().q(subscribeOb);
	}
}
