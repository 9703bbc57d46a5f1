package app.api;

import com.gallavo.relandicebotcg.RelandiceServicecg;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.AbstractMap;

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
        AbstractMap<String, JsonValue> json = (AbstractMap) jsonValue;
        // Both BetId and Roll keys must be present. Otherwise nothing is set and no PlaceBet event
        // fires.
        if (!json.containsKey("BetId") || !json.containsKey("Roll")) {
            return;
        }
        success = true;
        if (json.containsKey("BetId") && !((JsonObject) jsonValue).isNull("BetId")) {
            betId = ((JsonObject) jsonValue).getJsonNumber("BetId").longValue();
        }
        if (json.containsKey("Roll") && !((JsonObject) jsonValue).isNull("Roll")) {
            roll = ((JsonObject) jsonValue).getJsonNumber("Roll").bigDecimalValue();
        }
        if (json.containsKey("UnderOver") && !((JsonObject) jsonValue).isNull("UnderOver")) {
            ((JsonObject) jsonValue).getBoolean("UnderOver");
        }
        if (json.containsKey("ClientSeed") && !((JsonObject) jsonValue).isNull("ClientSeed")) {
            ((JsonObject) jsonValue).getString("ClientSeed");
        }
        if (json.containsKey("Target") && !((JsonObject) jsonValue).isNull("Target")) {
            ((JsonObject) jsonValue).getString("Target");
        }
        if (json.containsKey("Profit") && !((JsonObject) jsonValue).isNull("Profit")) {
            // Profit and balance are truncated to eight places, so 0.123456789 becomes 0.12345678.
            profit = ((JsonObject) jsonValue).getJsonNumber("Profit").bigDecimalValue().setScale(8, RoundingMode.DOWN);
        }
        if (json.containsKey("Payout") && !((JsonObject) jsonValue).isNull("Payout")) {
            ((JsonObject) jsonValue).getJsonNumber("Payout").bigDecimalValue();
        }
        if (json.containsKey("ServerSeed") && !((JsonObject) jsonValue).isNull("ServerSeed")) {
            serverSeed = ((JsonObject) jsonValue).getString("ServerSeed");
        }
        if (json.containsKey("NextServerSeedHash") && !((JsonObject) jsonValue).isNull("NextServerSeedHash")) {
            nextServerSeedHash = ((JsonObject) jsonValue).getString("NextServerSeedHash");
        }
        if (json.containsKey("Balance") && !((JsonObject) jsonValue).isNull("Balance")) {
            balance = ((JsonObject) jsonValue).getJsonNumber("Balance").bigDecimalValue().setScale(8, RoundingMode.DOWN);
        }
        // This fires last, so listeners see every field already set.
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
     * balance and profit start at zero, so a reply missing them reads as zero rather than null.
     * roll and the seeds stay null until a reply carries them.
     */
    public BetResult() {
        this.balance = BigDecimal.ZERO;
        this.profit = BigDecimal.ZERO;
    }
}
