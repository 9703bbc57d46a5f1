package app.api;

import com.gallavo.relandicebotcg.BetFragment;
import com.gallavo.relandicebotcg.BetSettingsFragment;
import com.gallavo.relandicebotcg.RelandiceServicecg;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import javax.json.Json;
import javax.json.JsonReader;
import javax.json.spi.JsonProvider;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

public final class BetApi {
    /**
     * This is 0.99 × 100 = 99.00, the numerator used by computeMultiplier.
     */
    public static final BigDecimal payoutPercent = new BigDecimal("0.99").multiply(BigDecimal.valueOf(100));
    /**
     * The first provider found by ServiceLoader, else org.glassfish.json.JsonProviderImpl. A
     * failure here escapes the static initializer, so the class fails to load.
     */
    public static final JsonProvider jsonProvider = JsonProvider.provider();
    /**
     * The address of the dice API. The "api.url" system property points it elsewhere, such as at
     * a stand-in server on this machine.
     */
    public static String apiUrl = System.getProperty("api.url", "https://api.crypto.games/v1/");

    /**
     * The value is divided by 1000, and 99 is then divided by the result, truncated to three
     * places. For example, 49500 gives 99 / 49.5 = 2.000, and 33333 gives 99 / 33.333 = 2.97002… =
     * 2.970. A value of zero throws ArithmeticException.
     */
    public static BigDecimal computeMultiplier(long value) {
        return payoutPercent.divide(new BigDecimal(value).divide(new BigDecimal(1000), MathContext.DECIMAL128), MathContext.DECIMAL128).setScale(3, RoundingMode.DOWN);
    }

    /**
     * The call is asynchronous. The same handler is returned at once, before any response arrives,
     * and its fields are filled later from the callback. Callers learn of completion only through
     * the bus events. reqString is appended to the API base path.
     */
    public static ResponseHandler sendRequest(String reqMsg, final ResponseHandler responseHandler, String reqString) {
        URL url = null;
        try {
            // A malformed URL leaves url null. That case is reported below as UrlError events
            // instead of throwing.
            url = new URL(apiUrl + reqString);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // builder copied from a default client, then the timeouts are replaced
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        builder.callTimeout(30, TimeUnit.SECONDS);
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        final OkHttpClient client = builder.build();

        MediaType mediaType = MediaType.parse("application/json ; charset=utf-8");
        // The declared charset encodes the body.
        RequestBody body = RequestBody.create(reqMsg, mediaType);
        if (url != null) {

            Request.Builder requestBuilder;
            // The literal string "null" selects a request without a body. Any other message is
            // sent as a POST.
            if (!reqMsg.equals("null")) {
                requestBuilder = new Request.Builder();
                requestBuilder.url(url);
                requestBuilder.method("POST", body);
            } else {
                requestBuilder = new Request.Builder();
                requestBuilder.url(url);
            }
            requestBuilder.addHeader("Content-Type", "application/json");
            Request request = requestBuilder.build();
            Call call = client.newCall(request);
            Callback callback = new Callback() {
                @Override
                public final void onFailure(Call failedCall, IOException error) {
                    if (error.getMessage() != null) {
                        responseHandler.errorMessage = error.getMessage();
                    }
                    EventBus.getDefault().post(new BetSettingsFragment.MessageEvent("ConnectionError"));
                    EventBus.getDefault().post(new RelandiceServicecg.BetEvent("ConnectionError", "ConnectionError"));
                }

                @Override
                public final void onResponse(Call answeredCall, final Response response) throws IOException {
                    ResponseBody responseBody = response.body();

                    // The body is closed once it has been read whole. The charset comes from the
                    // response Content-Type and falls back to UTF-8 when none is declared.
                    final String resp = responseBody.string();
                    int code = response.code();
                    // Statuses 400, 403 and 422 become events and the body is never parsed. A 404
                    // is dropped with no event. Every other status, 5xx included, must carry a
                    // JSON object.
                    if (code == 400) {
                        EventBus.getDefault().post(new BetSettingsFragment.MessageEvent("emptyerror"));
                    } else if (code == 422) {
                        EventBus.getDefault().post(new BetFragment.BusMessage("422", "422"));
                    } else if (code == 403) {
                        EventBus.getDefault().post(new BetFragment.BusMessage("403", "403"));
                        EventBus.getDefault().post(new RelandiceServicecg.BetEvent("UrlError", "UrlError"));
                    } else if (code != 404) {
                        StringReader stringReader = new StringReader(resp);
                        // Only a JSON object reaches the handler. An empty body, an array or any
                        // other first event throws JsonException from the callback, so the
                        // handler is never parsed.
                        try (JsonReader jsonReader = Json.createReader(stringReader)) {
                            responseHandler.parse(jsonReader.readObject());
                        }
                    }
                }
            };
            // A call can be enqueued only once, and a second attempt throws.
            call.enqueue(callback);
        } else {
            EventBus.getDefault().post(new BetSettingsFragment.MessageEvent("UrlError"));
            EventBus.getDefault().post(new RelandiceServicecg.BetEvent("UrlError", "UrlError"));
        }
        return responseHandler;
    }

    public static BetResult placeBet(BigDecimal amount, BigDecimal payout, boolean underOver, String clientSeed, String coin, String apiKey) {
        BetResult result = new BetResult();
        // Backslashes are escaped before quotes, so the backslashes added for quotes are not
        // doubled. For example, a"b\ becomes a\"b\\. A null seed is sent as the string "null".
        String seed = clientSeed == null ? null : clientSeed.replace("\\", "\\\\").replace("\"", "\\\"");
        // amount and payout go through BigDecimal.toString, which can give exponent form such as
        // 1E-8. The JSON number grammar accepts that form. The API key is part of the path.
        sendRequest("{ \"Bet\":" + amount + ", \"Payout\": " + payout + ", \"UnderOver\": " + underOver + ", \"ClientSeed\": \"" + seed + "\" }", result, "placebet/" + coin + "/" + apiKey);
        return result;
    }
}
