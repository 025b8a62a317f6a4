package unnamed;

/**
 * Static entry points, so callers never touch EventBus.getDefault() directly.
 */
public class EventBusUtil {

	public static void register(Object subscribeOb){
		EventBus.getDefault().register(subscribeOb);
	}

	public static void post(MessageEvent2 messageEvent){
		EventBus.getDefault().post(messageEvent);
	}

	public static void unregister(Object subscribeOb){
		EventBus.getDefault().unregister(subscribeOb);
	}
}
