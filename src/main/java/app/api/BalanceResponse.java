/*
 * Turns a balance reply, given as a JSON object, into the balance field and a message on the
 * default EventBus. A Balances key instead only marks success and posts GetBalances, which leaves
 * balance at the constructor's zero.
 */
package app.api;

import com.gallavo.relandicebotcg.BetFragment;

import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.json.JsonObject;
import javax.json.JsonValue;

import org.greenrobot.eventbus.EventBus;

public final class BalanceResponse extends ResponseHandler {
    public BigDecimal balance;

    @Override
    public final void parse(final JsonValue jsonValue) {
        super.parse(jsonValue);
        JsonObject json = (JsonObject) jsonValue;
        if (json.containsKey("Balance") && !json.isNull("Balance")) {
            success = true;
            // UNNECESSARY throws ArithmeticException whenever rounding would be needed:
            // 0.123456789 fails, while 1.5 becomes 1.50000000. Success is already true by then,
            // and no message is posted.
            balance = json.getJsonNumber("Balance").bigDecimalValue().setScale(8, RoundingMode.UNNECESSARY);
            EventBus.getDefault().post(new BetFragment.BusMessage("gb", "gb"));
        } else {
            if (!json.containsKey("Balances")) {
                return;
            }
            success = true;
            EventBus.getDefault().post(new BetFragment.BusMessage("GetBalances", "GetBalances"));
        }
    }

    public BalanceResponse() {
        this.balance = BigDecimal.ZERO;
    }
}
