package app.api;

import com.gallavo.relandicebotcg.BetSettingsFragment;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.AbstractMap;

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
        AbstractMap<String, JsonValue> json = (AbstractMap) jsonValue;
        // The reply counts as a login only when Nickname is present. Other keys are optional, and
        // an absent one keeps the field's previous value: null, or 0 for totalBets.
        if (json.containsKey("Nickname") && !((JsonObject) jsonValue).isNull("Nickname")) {
            success = true;
            nickname = ((JsonObject) jsonValue).getString("Nickname");
            if (json.containsKey("Balance") && !((JsonObject) jsonValue).isNull("Balance")) {
                // More than eight decimals throws here, while profit and wagered below are rounded
                // HALF_DOWN.
                balance = ((JsonObject) jsonValue).getJsonNumber("Balance").bigDecimalValue().setScale(8, RoundingMode.UNNECESSARY);
            }
            if (json.containsKey("Coin") && !((JsonObject) jsonValue).isNull("Coin")) {
                coin = ((JsonObject) jsonValue).getString("Coin");
            }
            if (json.containsKey("TotalBets") && !((JsonObject) jsonValue).isNull("TotalBets")) {
                totalBets = ((JsonObject) jsonValue).getJsonNumber("TotalBets").longValue();
            }
            if (json.containsKey("Profit") && !((JsonObject) jsonValue).isNull("Profit")) {
                profit = ((JsonObject) jsonValue).getJsonNumber("Profit").bigDecimalValue().setScale(8, RoundingMode.HALF_DOWN);
            }
            if (json.containsKey("Wagered") && !((JsonObject) jsonValue).isNull("Wagered")) {
                wagered = ((JsonObject) jsonValue).getJsonNumber("Wagered").bigDecimalValue().setScale(8, RoundingMode.HALF_DOWN);
            }
            if (json.containsKey("PendingReferer") && !((JsonObject) jsonValue).isNull("PendingReferer")) {
                ((JsonObject) jsonValue).getJsonNumber("PendingReferer").bigDecimalValue().setScale(8, RoundingMode.HALF_DOWN);
            }

            // Login is raised only after every field is read, so listeners see a filled object.
            EventBus.getDefault().post(new BetSettingsFragment.MessageEvent("Login"));
        }
    }
}
