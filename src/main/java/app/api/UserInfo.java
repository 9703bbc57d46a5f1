/*
 * Fills a user's profile fields from a JSON object and posts Login on the default EventBus.
 * Everything depends on a non-null Nickname: without it, this method sets no field, does not set
 * success itself and posts nothing. The other keys are optional, and a missing or null one leaves
 * its field at null, or at 0 for totalBets.
 */
package app.api;

import com.gallavo.relandicebotcg.BetSettingsFragment;

import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.json.JsonObject;
import javax.json.JsonValue;

import org.greenrobot.eventbus.EventBus;

public final class UserInfo extends ResponseHandler {
    public String nickname;
    public String coin;
    public BigDecimal balance;
    public long totalBets;
    public BigDecimal profit;
    public BigDecimal wagered;

    @Override
    public final void parse(final JsonValue jsonValue) {
        super.parse(jsonValue);
        JsonObject json = (JsonObject) jsonValue;
        if (json.containsKey("Nickname") && !json.isNull("Nickname")) {
            // Success is set before any field is read. An exception from a later conversion
            // therefore leaves it true while Login is never posted.
            success = true;
            nickname = json.getString("Nickname");
            if (json.containsKey("Balance") && !json.isNull("Balance")) {
                // UNNECESSARY throws ArithmeticException when more than eight decimals would need
                // rounding, for example 0.123456789.
                balance = json.getJsonNumber("Balance").bigDecimalValue().setScale(8, RoundingMode.UNNECESSARY);
            }
            if (json.containsKey("Coin") && !json.isNull("Coin")) {
                coin = json.getString("Coin");
            }
            if (json.containsKey("TotalBets") && !json.isNull("TotalBets")) {
                totalBets = json.getJsonNumber("TotalBets").longValue();
            }
            if (json.containsKey("Profit") && !json.isNull("Profit")) {
                // HALF_DOWN rounds an exact tie toward zero: 0.123456785 becomes 0.12345678, while
                // 0.123456786 becomes 0.12345679.
                profit = json.getJsonNumber("Profit").bigDecimalValue().setScale(8, RoundingMode.HALF_DOWN);
            }
            if (json.containsKey("Wagered") && !json.isNull("Wagered")) {
                wagered = json.getJsonNumber("Wagered").bigDecimalValue().setScale(8, RoundingMode.HALF_DOWN);
            }
            if (json.containsKey("PendingReferer") && !json.isNull("PendingReferer")) {
                // The result is dropped, but a PendingReferer that is not a JSON number still
                // throws ClassCastException here, before Login is posted.
                json.getJsonNumber("PendingReferer").bigDecimalValue().setScale(8, RoundingMode.HALF_DOWN);
            }

            EventBus.getDefault().post(new BetSettingsFragment.MessageEvent("Login"));
        }
    }
}
