/*
 * Copies the outcome of a placed bet from a JSON object into public fields, then posts PlaceBet on
 * the default EventBus. Parsing goes ahead only when both the BetId and Roll keys exist. Each
 * field is then filled only when its key holds a non-null value, so absent or null ones keep their
 * defaults.
 */
package app.api;

import com.gallavo.relandicebotcg.RelandiceServicecg;

import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.json.JsonObject;
import javax.json.JsonValue;

import org.greenrobot.eventbus.EventBus;

public final class BetResult extends ResponseHandler {
    public BigDecimal balance;
    public long betId;
    public BigDecimal profit;
    public BigDecimal roll;
    public String serverSeed;
    public String nextServerSeedHash;

    @Override
    public final void parse(final JsonValue jsonValue) {
        super.parse(jsonValue);
        JsonObject json = (JsonObject) jsonValue;
        // Without either key, parse returns before success is set, and no event is posted.
        if (!json.containsKey("BetId") || !json.containsKey("Roll")) {
            return;
        }
        success = true;
        // Both keys are known to exist here, but BetId or Roll may still be JSON null. In that
        // case success is true while betId stays 0 or roll stays null.
        if (json.containsKey("BetId") && !json.isNull("BetId")) {
            betId = json.getJsonNumber("BetId").longValue();
        }
        if (json.containsKey("Roll") && !json.isNull("Roll")) {
            roll = json.getJsonNumber("Roll").bigDecimalValue();
        }
        // This value and the next three are not stored. The typed getters still throw
        // ClassCastException on a wrong JSON type, which ends parse with success true, no later
        // field set and no event posted.
        if (json.containsKey("UnderOver") && !json.isNull("UnderOver")) {
            json.getBoolean("UnderOver");
        }
        if (json.containsKey("ClientSeed") && !json.isNull("ClientSeed")) {
            json.getString("ClientSeed");
        }
        if (json.containsKey("Target") && !json.isNull("Target")) {
            json.getString("Target");
        }
        if (json.containsKey("Profit") && !json.isNull("Profit")) {
            // DOWN truncates toward zero: -0.123456789 becomes -0.12345678, and 2.5 becomes
            // 2.50000000.
            profit = json.getJsonNumber("Profit").bigDecimalValue().setScale(8, RoundingMode.DOWN);
        }
        if (json.containsKey("Payout") && !json.isNull("Payout")) {
            json.getJsonNumber("Payout").bigDecimalValue();
        }
        if (json.containsKey("ServerSeed") && !json.isNull("ServerSeed")) {
            serverSeed = json.getString("ServerSeed");
        }
        if (json.containsKey("NextServerSeedHash") && !json.isNull("NextServerSeedHash")) {
            nextServerSeedHash = json.getString("NextServerSeedHash");
        }
        if (json.containsKey("Balance") && !json.isNull("Balance")) {
            balance = json.getJsonNumber("Balance").bigDecimalValue().setScale(8, RoundingMode.DOWN);
        }
        EventBus.getDefault().post(new RelandiceServicecg.BetEvent("PlaceBet", "PlaceBet"));
    }

    public final BigDecimal getBalance() {
        return balance;
    }

    public final String getNextServerSeedHash() {
        return nextServerSeedHash;
    }

    public final BigDecimal getProfit() {
        return profit;
    }

    public final BigDecimal getRoll() {
        return roll;
    }

    public final String getServerSeed() {
        return serverSeed;
    }

    /**
     * Balance and profit start at zero, so their getters return zero rather than null before any
     * reply arrives or when the key is missing. Roll and both seeds start as null.
     */
    public BetResult() {
        this.balance = BigDecimal.ZERO;
        this.profit = BigDecimal.ZERO;
    }
}
