package app.api;

import com.gallavo.relandicebotcg.BetFragment;
import com.gallavo.relandicebotcg.MainFragment;
import com.gallavo.relandicebotcg.RelandiceServicecg;

import fa.g_2;

import h7.h1;

import ha.h_2;
import ha.i_2;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Objects;
import java.util.ServiceLoader;

import q3.d5_2;

import t9.l;
import t9.s_2;
import t9.t_2;
import t9.v_2;
import t9.w;
import t9.x_2;
import t9.z_2;

import y8.f_2;

public final class BetApi {
    /**
     * This is 0.99 × 100 = 99.00, the numerator used by computeMultiplier.
     */
    public static final BigDecimal payoutPercent = new BigDecimal("0.99").multiply(BigDecimal.valueOf(100));
    public static final d5_2 jsonProvider;

    /**
     * The value is divided by 1000, and 99 is then divided by the result, truncated to three
     * places. For example, 49500 gives 99 / 49.5 = 2.000, and 33333 gives 99 / 33.333 = 2.97002… =
     * 2.970. A value of zero throws ArithmeticException.
     */
    public static BigDecimal computeMultiplier(long value) {
        return payoutPercent.divide(new BigDecimal(value - 1 + 1).divide(new BigDecimal(1000), MathContext.DECIMAL128), MathContext.DECIMAL128).setScale(3, RoundingMode.DOWN);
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
            url = new URL("https://api.crypto.games/v1/" + reqString);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // builder copied from a default client, then the timeouts are replaced
        t_2 defaults = new t_2();
        t_2.a_2 builder = new t_2.a_2();
        builder.a = defaults.q;
        builder.b = defaults.r;
        f_2.H(builder.c, defaults.s);
        f_2.H(builder.d_3, defaults.t_3);
        builder.e = defaults.u_2;
        builder.f = defaults.v;
        builder.g = defaults.w;
        builder.h = defaults.x;
        builder.i = defaults.y;
        builder.j = defaults.z;
        builder.k = defaults.A;
        builder.l = defaults.B;
        builder.m = defaults.C;
        builder.n = defaults.D;
        builder.o = defaults.E;
        builder.p = defaults.F;
        builder.q = defaults.G;
        builder.r = defaults.H;
        builder.s = defaults.I;
        builder.t_3 = defaults.J;
        builder.u = defaults.K;
        builder.v = defaults.L;
        builder.w = defaults.M;
        builder.x = defaults.N;
        builder.y = defaults.O;
        builder.z = defaults.P;
        builder.A = defaults.Q;
        builder.B = defaults.R;
        builder.C = defaults.S;
        builder.w = u9.c_2.b();
        builder.y = u9.c_2.b();
        builder.z = u9.c_2.b();
        builder.x = u9.c_2.b();
        final t_2 client = new t_2(builder);

        s_2.a_2 mediaTypes = s_2.e;
        s_2 mediaType = mediaTypes.b("application/json ; charset=utf-8");
        Charset charset = n9.a_2.b;
        // If the media type declares no charset, utf-8 is appended. Otherwise the declared charset
        // encodes the body.
        if (mediaType != null) {
            Charset declared = mediaType.a(null);
            if (declared == null) {
                mediaType = mediaTypes.b(mediaType + "; charset=utf-8");
            } else {
                charset = declared;
            }
        }
        byte[] bytes = reqMsg.getBytes(charset);
        int length = bytes.length;
        u9.c_2.c(bytes.length, 0, length);
        w body = new w(bytes, mediaType, length, 0);
        if (url != null) {

            v_2.a_2 requestBuilder;
            // The literal string "null" selects a request without a body. Any other message is
            // sent as a POST.
            if (!reqMsg.equals("null")) {
                requestBuilder = new v_2.a_2();
                requestBuilder.d(url);
                requestBuilder.c("POST", body);
            } else {
                requestBuilder = new v_2.a_2();
                requestBuilder.d(url);
            }
            requestBuilder.b("Content-Type", "application/json");
            v_2 request = requestBuilder.a();
            x9.e_2 call = new x9.e_2(client, request, false);
            t9.e_2 callback = new t9.e_2() {
                @Override
                public final void a(IOException error) {
                    if (error.getMessage() != null) {
                        error.getMessage();
                    }
                    if (error.getMessage() != null) {
                        responseHandler.errorMessage = error.getMessage();
                    }
                    ia.b_2.b().f(new MainFragment.MessageEvent("ConnectionError"));
                    ia.b_2.b().f(new RelandiceServicecg.BetEvent("ConnectionError", "ConnectionError"));
                }

                @Override
                public final void b(final x_2 response) throws IOException {
                    z_2 responseBody = response.w;

                    final String resp;
                    // The source is closed once the whole body has been read. The charset comes
                    // from the response Content-Type and falls back to the default when none is
                    // declared.
                    try (g_2 source = responseBody.h()) {
                        s_2 contentType = responseBody.d();
                        Charset bodyCharset = contentType == null ? null : contentType.a(n9.a_2.b);
                        if (bodyCharset == null) {
                            bodyCharset = n9.a_2.b;
                        }
                        resp = source.e0(u9.c_2.r(source, bodyCharset));
                    }
                    int code = response.t_3;
                    // Statuses 400, 403 and 422 become events and the body is never parsed. A 404
                    // is dropped with no event. Every other status, 5xx included, must carry a
                    // JSON object.
                    if (code == 400) {
                        ia.b_2.b().f(new MainFragment.MessageEvent("emptyerror"));
                    } else if (code == 422) {
                        ia.b_2.b().f(new BetFragment.BusMessage("422", "422"));
                    } else if (code == 403) {
                        ia.b_2.b().f(new BetFragment.BusMessage("403", "403"));
                        ia.b_2.b().f(new RelandiceServicecg.BetEvent("UrlError", "UrlError"));
                    } else if (code != 404) {
                        StringReader stringReader = new StringReader(resp);
                        i_2 jsonReader = new i_2(stringReader);
                        // A reader may be consumed only once.
                        if (jsonReader.r) {
                            throw new IllegalStateException("read/readObject/readArray/close method is already called.");
                        }
                        jsonReader.r = true;
                        if (!jsonReader.q.h()) {
                            throw new h1("Cannot read JSON object, possibly empty stream");
                        }
                        w8.d event = jsonReader.q.z();
                        // Only a JSON object reaches the handler. An array or any other first
                        // event throws from the callback, so the handler is never parsed.
                        if (event == w8.d.START_OBJECT) {
                            responseHandler.parse(jsonReader.d(new ha.e_2()));
                            return;
                        }
                        if (event == w8.d.START_ARRAY) {
                            throw new h1("Cannot read JSON object, found JSON array");
                        }
                        throw new h1("Cannot read JSON object, parsing error. Parsing Event=" + event);
                    }
                }
            };
            // A call can be enqueued only once, and a second attempt throws.
            if (!call.t_3.compareAndSet(false, true)) {
                throw new IllegalStateException("Already Executed");
            }
            call.u = ba.h_2.a.g();
            l dispatcher = call.F.q;
            x9.e_2.a_2 asyncCall = call.new a_2(callback);
            synchronized (dispatcher) {
                dispatcher.b.add(asyncCall);
                if (!call.H) {
                    // share the per-host state of a running or queued call to the same host
                    String host = asyncCall.a();
                    x9.e_2.a_2 existingCall = null;
                    for (x9.e_2.a_2 candidate : dispatcher.c) {
                        if (Objects.equals(candidate.a(), host)) {
                            existingCall = candidate;
                            break;
                        }
                    }
                    if (existingCall == null) {
                        for (x9.e_2.a_2 candidate : dispatcher.b) {
                            if (Objects.equals(candidate.a(), host)) {
                                existingCall = candidate;
                                break;
                            }
                        }
                    }
                    if (existingCall != null) {
                        asyncCall.q = existingCall.q;
                    }
                }
            }
            dispatcher.b();
        } else {
            ia.b_2.b().f(new MainFragment.MessageEvent("UrlError"));
            ia.b_2.b().f(new RelandiceServicecg.BetEvent("UrlError", "UrlError"));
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

    static {
        // The first provider found by ServiceLoader wins, and h_2 is instantiated only when none
        // is registered. A failure here escapes the static initializer, so the class fails to
        // load.
        Iterator<v8.a_2> iter = ServiceLoader.load(v8.a_2.class).iterator();
        v8.a_2 factory;
        if (iter.hasNext()) {
            factory = iter.next();
        } else {
            try {
                // keeps the ClassNotFoundException handler reachable
                if (false) {
                    throw (ClassNotFoundException) null;
                }
                factory = (v8.a_2) h_2.class.newInstance();
            } catch (ClassNotFoundException e) {
                throw new h1("Provider org.glassfish.json.JsonProviderImpl not found", e);
            } catch (Exception e) {
                throw new h1("Provider org.glassfish.json.JsonProviderImpl could not be instantiated: " + e, e);
            }
        }
        jsonProvider = factory.a();
    }
}
