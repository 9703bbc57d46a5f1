package app.api;

import com.gallavo.relandicebotcg.BetFragment;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.AbstractMap;

/**
 * success is set only for a Balance or a Balances reply. Any other object leaves success as the
 * superclass parse left it.
 */
public final class BalanceResponse extends ResponseHandler {
    public BigDecimal balance;

    @Override
    public final void parse(final u8.d jsonValue) {
        super.parse(jsonValue);
        AbstractMap<String, u8.d> json = (AbstractMap) jsonValue;
        if (json.containsKey("Balance") && !((ha.e_2.a_2) jsonValue).e("Balance")) {
            success = true;
            // With UNNECESSARY, a balance with more than eight decimals throws ArithmeticException
            // instead of rounding.
            balance = ((ha.e_2.a_2) jsonValue).c("Balance").g().setScale(8, RoundingMode.UNNECESSARY);
            ia.b_2.b().f(new BetFragment.BusMessage("gb", "gb"));
        } else {
            // A Balances reply raises GetBalances but leaves balance unchanged.
            if (!json.containsKey("Balances")) {
                return;
            }
            success = true;
            ia.b_2.b().f(new BetFragment.BusMessage("GetBalances", "GetBalances"));
        }
    }

    public BalanceResponse() {
        this.balance = BigDecimal.ZERO;
    }
}
