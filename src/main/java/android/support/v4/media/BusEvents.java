/*
 * Wraps a type and value in a BetFragment.BusMessage and posts it on whichever bus the caller
 * passes, which need not be the default one.
 */
package android.support.v4.media;

import com.gallavo.relandicebotcg.BetFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts a typed message for the Play tab, whose handler switches on the type.
 */
public final class BusEvents {
    public static void send(final String type, final String value, final EventBus bus) {
        bus.post(new BetFragment.BusMessage(type, value));
    }
}
