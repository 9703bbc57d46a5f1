package app.api;

import com.gallavo.relandicebotcg.MainFragment;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.AbstractMap;

public final class UserInfo extends ResponseHandler {
    public String nickname;
    public String coin;
    public BigDecimal balance;
    public long totalBets;
    public BigDecimal profit;
    public BigDecimal wagered;

    @Override
    public final void parse(final u8.d jsonValue) {
        super.parse(jsonValue);
        AbstractMap<String, u8.d> json = (AbstractMap) jsonValue;
        // The reply counts as a login only when Nickname is present. Other keys are optional, and
        // an absent one keeps the field's previous value: null, or 0 for totalBets.
        if (json.containsKey("Nickname") && !((ha.e_2.a_2) jsonValue).e("Nickname")) {
            success = true;
            nickname = ((ha.e_2.a_2) jsonValue).j("Nickname");
            if (json.containsKey("Balance") && !((ha.e_2.a_2) jsonValue).e("Balance")) {
                // More than eight decimals throws here, while profit and wagered below are rounded
                // HALF_DOWN.
                balance = ((ha.e_2.a_2) jsonValue).c("Balance").g().setScale(8, RoundingMode.UNNECESSARY);
            }
            if (json.containsKey("Coin") && !((ha.e_2.a_2) jsonValue).e("Coin")) {
                coin = ((ha.e_2.a_2) jsonValue).j("Coin");
            }
            if (json.containsKey("TotalBets") && !((ha.e_2.a_2) jsonValue).e("TotalBets")) {
                totalBets = ((ha.e_2.a_2) jsonValue).c("TotalBets").d();
            }
            if (json.containsKey("Profit") && !((ha.e_2.a_2) jsonValue).e("Profit")) {
                profit = ((ha.e_2.a_2) jsonValue).c("Profit").g().setScale(8, RoundingMode.HALF_DOWN);
            }
            if (json.containsKey("Wagered") && !((ha.e_2.a_2) jsonValue).e("Wagered")) {
                wagered = ((ha.e_2.a_2) jsonValue).c("Wagered").g().setScale(8, RoundingMode.HALF_DOWN);
            }
            if (json.containsKey("PendingReferer") && !((ha.e_2.a_2) jsonValue).e("PendingReferer")) {
                ((ha.e_2.a_2) jsonValue).c("PendingReferer").g().setScale(8, RoundingMode.HALF_DOWN);
            }

            // Login is raised only after every field is read, so listeners see a filled object.
            ia.b_2.b().f(new MainFragment.MessageEvent("Login"));
        }
    }
}
