/*
 * Stand-in for the dice web API, which cannot be reached from here. A small JDK HTTP server on
 * 127.0.0.1 that answers the three calls the app makes: GET user/{COIN}/{key}, GET
 * balance/{COIN}/{key} and POST placebet/{COIN}/{key}. It keeps each key's balance per coin from
 * the accounts it is given, and rolls every bet from a fresh server seed and the client seed.
 * UnderOver true bets under (low), false over (high), as the app's Low and Hi sides send it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DiceApiServer {
    public static final List<String> COINS = Arrays.asList("BTC", "ETH", "LTC", "SOL", "DOGE", "XMR", "BCH", "ETC", "DASH", "GAS", "PLAY", "BNB");
    static final BigDecimal HOUSE = new BigDecimal("99");
    static final BigDecimal ROLLS = new BigDecimal("100000");

    static final class Account {
        BigDecimal balance = BigDecimal.ZERO.setScale(8);
        BigDecimal profit = BigDecimal.ZERO.setScale(8);
        BigDecimal wagered = BigDecimal.ZERO.setScale(8);
        long bets;
    }

    final HttpServer server;
    final SecureRandom random = new SecureRandom();
    /** key, then coin, then that coin's account. */
    final Map<String, Map<String, Account>> accounts = new HashMap<>();
    final Map<String, String> nextSeeds = new HashMap<>();
    long betId = 1000;

    public DiceApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/", this::handle);
        server.start();
    }

    /** The address the app's "api.url" setting takes. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/";
    }

    public synchronized void addAccount(String key, String coin, String balance) {
        accounts.computeIfAbsent(key, k -> new HashMap<>()).computeIfAbsent(coin, c -> new Account()).balance = new BigDecimal(balance).setScale(8);
        nextSeeds.computeIfAbsent(key, k -> newSeed());
    }

    public synchronized BigDecimal balance(String key, String coin) {
        return account(key, coin).balance;
    }

    public void stop() {
        server.stop(0);
    }

    Account account(String key, String coin) {
        return accounts.get(key).computeIfAbsent(coin, c -> new Account());
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring("/v1/".length()).split("/");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (path.length != 3 || !COINS.contains(path[1]) || !accounts.containsKey(path[2])) {
            reply(exchange, 404, "{\"Message\": \"Unknown key or coin\"}");
            return;
        }
        String coin = path[1], key = path[2];
        Account account = account(key, coin);
        switch (path[0]) {
            case "user":
                reply(exchange, 200, "{\"Nickname\": \"" + nickname(key) + "\", \"Balance\": " + account.balance.toPlainString() + ", \"Coin\": \"" + coin
                        + "\", \"TotalBets\": " + account.bets + ", \"Profit\": " + account.profit.toPlainString() + ", \"Wagered\": " + account.wagered.toPlainString()
                        + ", \"PendingReferer\": 0.00000000}");
                break;
            case "balance":
                reply(exchange, 200, "{\"Balance\": " + account.balance.toPlainString() + "}");
                break;
            case "placebet":
                placeBet(exchange, key, account, body);
                break;
            default:
                reply(exchange, 404, "{\"Message\": \"Unknown call\"}");
        }
    }

    void placeBet(HttpExchange exchange, String key, Account account, String body) throws IOException {
        BigDecimal bet = new BigDecimal(field(body, "\"Bet\"\\s*:\\s*([-0-9.Ee+]+)"));
        BigDecimal payout = new BigDecimal(field(body, "\"Payout\"\\s*:\\s*([-0-9.Ee+]+)"));
        boolean under = Boolean.parseBoolean(field(body, "\"UnderOver\"\\s*:\\s*(true|false)"));
        String clientSeed = field(body, "\"ClientSeed\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
        if (bet.compareTo(new BigDecimal("0.00000001")) < 0 || payout.compareTo(BigDecimal.ONE) <= 0) {
            reply(exchange, 422, "{\"Message\": \"Invalid bet\"}");
            return;
        }
        if (bet.compareTo(account.balance) > 0) {
            reply(exchange, 409, "{\"Message\": \"InsufficientFunds\"}");
            return;
        }
        String serverSeed = nextSeeds.get(key);
        nextSeeds.put(key, newSeed());
        BigDecimal roll = new BigDecimal(new BigInteger(1, Arrays.copyOf(sha256(serverSeed + clientSeed), 8)).mod(ROLLS.toBigInteger()), 3);
        // The chance in percent that the payout implies, in thousandths: payout 2 gives 49.500.
        BigDecimal chance = HOUSE.divide(payout, MathContext.DECIMAL128).setScale(3, RoundingMode.DOWN);
        BigDecimal overFrom = new BigDecimal("99.999").subtract(chance);
        boolean win = under ? roll.compareTo(chance) < 0 : roll.compareTo(overFrom) > 0;
        BigDecimal profit = win ? bet.multiply(payout.subtract(BigDecimal.ONE)).setScale(8, RoundingMode.DOWN) : bet.negate().setScale(8, RoundingMode.DOWN);
        account.balance = account.balance.add(profit);
        account.profit = account.profit.add(profit);
        account.wagered = account.wagered.add(bet).setScale(8, RoundingMode.DOWN);
        account.bets++;
        betId++;
        reply(exchange, 200, "{\"BetId\": " + betId + ", \"Roll\": " + roll + ", \"UnderOver\": " + under + ", \"ClientSeed\": \"" + clientSeed
                + "\", \"Target\": \"" + (under ? "<" + chance : ">" + overFrom) + "\", \"Profit\": " + profit.toPlainString() + ", \"Payout\": " + payout.toPlainString()
                + ", \"ServerSeed\": \"" + serverSeed + "\", \"NextServerSeedHash\": \"" + hex(sha256(nextSeeds.get(key)))
                + "\", \"Balance\": " + account.balance.toPlainString() + "}");
    }

    static String nickname(String key) {
        return "player-" + key.substring(0, Math.min(6, key.length()));
    }

    static String field(String body, String pattern) {
        Matcher matcher = Pattern.compile(pattern).matcher(body);
        return matcher.find() ? matcher.group(1) : "0";
    }

    String newSeed() {
        byte[] seed = new byte[32];
        random.nextBytes(seed);
        return hex(seed);
    }

    static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }

    static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
