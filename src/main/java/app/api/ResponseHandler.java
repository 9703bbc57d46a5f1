/*
 * Parses a reply object. When it carries a non-null "Message", the refusal is announced twice on
 * the default EventBus: once as a BetEvent for the betting service and once as a BusMessage for
 * the Play tab.
 */
package app.api;

import com.gallavo.relandicebotcg.BetFragment;
import com.gallavo.relandicebotcg.RelandiceServicecg;

import javax.json.JsonObject;
import javax.json.JsonValue;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of every reply. The dice API refuses a request with {"Message": "<reason>"}: the reason is
 * kept in errorMessage and raised as ErrorBets, which stops a run and tells why. Any other object
 * leaves success false for the subclass to set.
 */
public class ResponseHandler {
    public boolean success;
    public String errorMessage;

    /**
     * Expects a JSON object, so any other JsonValue fails the cast with a ClassCastException. It
     * never sets success itself.
     */
    public void parse(final JsonValue jsonValue) {
        JsonObject json = (JsonObject) jsonValue;
        // The isNull check guards getString, which would throw on a JSON null. A "Message" of null
        // therefore counts as no refusal.
        if (json.containsKey("Message") && !json.isNull("Message")) {
            errorMessage = json.getString("Message");
            EventBus.getDefault().post(new RelandiceServicecg.BetEvent("ErrorBets", errorMessage));
            EventBus.getDefault().post(new BetFragment.BusMessage("ErrorBets", errorMessage));
        }
    }
}
