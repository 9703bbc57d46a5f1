package ia;

import org.greenrobot.eventbus.EventBus;

/**
 * The one bus that the activity, the tabs and the betting service share.
 */
public final class EventBusHolder {
    public static EventBus getBus() {
        return EventBus.getDefault();
    }
}
