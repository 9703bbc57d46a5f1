package app.api;

import com.gallavo.relandicebotcg.RelandiceServicecg;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.AbstractMap;

public final class BetResult extends ResponseHandler {
    public BigDecimal balance;
    public long betId;
    public BigDecimal profit;
    public BigDecimal roll;
    public String serverSeed;
    public String nextServerSeedHash;

    @Override
    public final void parse(final u8.d jsonValue) {
        super.parse(jsonValue);
        AbstractMap<String, u8.d> json = (AbstractMap) jsonValue;
        // Both BetId and Roll keys must be present. Otherwise nothing is set and no PlaceBet event
        // fires.
        if (!json.containsKey("BetId") || !json.containsKey("Roll")) {
            return;
        }
        success = true;
        if (json.containsKey("BetId") && !((ha.e_2.a_2) jsonValue).e("BetId")) {
            betId = ((ha.e_2.a_2) jsonValue).c("BetId").d();
        }
        if (json.containsKey("Roll") && !((ha.e_2.a_2) jsonValue).e("Roll")) {
            roll = ((ha.e_2.a_2) jsonValue).c("Roll").g();
        }
        if (json.containsKey("UnderOver") && !((ha.e_2.a_2) jsonValue).e("UnderOver")) {
            ((ha.e_2.a_2) jsonValue).a();
        }
        if (json.containsKey("ClientSeed") && !((ha.e_2.a_2) jsonValue).e("ClientSeed")) {
            ((ha.e_2.a_2) jsonValue).j("ClientSeed");
        }
        if (json.containsKey("Target") && !((ha.e_2.a_2) jsonValue).e("Target")) {
            ((ha.e_2.a_2) jsonValue).j("Target");
        }
        if (json.containsKey("Profit") && !((ha.e_2.a_2) jsonValue).e("Profit")) {
            // Profit and balance are truncated to eight places, so 0.123456789 becomes 0.12345678.
            profit = ((ha.e_2.a_2) jsonValue).c("Profit").g().setScale(8, RoundingMode.DOWN);
        }
        if (json.containsKey("Payout") && !((ha.e_2.a_2) jsonValue).e("Payout")) {
            ((ha.e_2.a_2) jsonValue).c("Payout").g();
        }
        if (json.containsKey("ServerSeed") && !((ha.e_2.a_2) jsonValue).e("ServerSeed")) {
            serverSeed = ((ha.e_2.a_2) jsonValue).j("ServerSeed");
        }
        if (json.containsKey("NextServerSeedHash") && !((ha.e_2.a_2) jsonValue).e("NextServerSeedHash")) {
            nextServerSeedHash = ((ha.e_2.a_2) jsonValue).j("NextServerSeedHash");
        }
        if (json.containsKey("Balance") && !((ha.e_2.a_2) jsonValue).e("Balance")) {
            balance = ((ha.e_2.a_2) jsonValue).c("Balance").g().setScale(8, RoundingMode.DOWN);
        }
        // This fires last, so listeners see every field already set.
        ia.b_2.b().f(new RelandiceServicecg.BetEvent("PlaceBet", "PlaceBet"));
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
