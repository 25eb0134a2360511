/*
 * Stand-in for the app's backend: a small HTTPS server on 127.0.0.1:443 that answers the app's
 * POST https://secure.example/api/<action> calls from state kept in memory (BackendState), loaded
 * from stubs/backend-seed.json. The JVM reaches it through -Djdk.net.hosts.file=stubs/hosts and the
 * trust store the build makes (target/stub-truststore.p12).
 *
 * Tests call start() and then reset(); alone: mvn -q compile exec:java -Dexec.mainClass=backend.StubBackend
 */
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubBackend {

    private static final String LOG_TAG = "backend";

    /** The four actions the app queues and resends with an identical body when they fail. */
    private static final List<String> REPLAYED = Arrays.asList("consumeBonus", "likeEvent", "asyncVisualizeEvent", "resetPassword");

    /** Logs each action and its answer (-Dstub.log=true; on when run alone). */
    private static boolean verbose = Boolean.getBoolean("stub.log");
    private static HttpsServer server;
    private static volatile BackendState state;

    /** The card gateway that confirmReservation charges: true when the charge went through. */
    public interface CardGateway {
        boolean charge(String card, double amount);
    }

    /** No gateway is reachable from here, so every charge is refused (the payment stays unpaid). */
    private static final CardGateway REFUSING = (card, amount) -> false;
    static volatile CardGateway cardGateway = REFUSING;

    private StubBackend() {
    }

    /** Starts the server once per JVM; the state is the seed's until reset() is called again. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        if (state == null) {
            reset();
        }
        char[] password = System.getProperty("stub.storepass", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keyStore", "target/stub-keystore.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        // It listens where the hosts setting points secure.example (127.0.0.1 in stubs/hosts).
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("secure.example"), 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/api/", StubBackend::answerApi);
        https.createContext("/media/", StubBackend::answerMedia);
        // The share link site (www.sharelink.example in the hosts setting): a dated event link gives the event's link.
        https.createContext("/event/", StubBackend::answerEventLink);
        https.start();
        server = https;
    }

    /** Fresh state from the seed file (system property stub.seed, default stubs/backend-seed.json). */
    public static synchronized void reset() throws IOException {
        state = BackendState.load(System.getProperty("stub.seed", "stubs/backend-seed.json"));
        cardGateway = REFUSING;
    }

    public static void setCardGateway(CardGateway gateway) {
        cardGateway = gateway;
    }

    /** The last SMS verification code "sent" by verifyMobileNumber, or null. */
    public static String lastSmsCode() {
        return state.lastSmsCode;
    }

    /** The push token the app last sent for the session with this token, or null. */
    public static String deviceToken(String sessionToken) {
        synchronized (state) {
            return state.deviceToken(sessionToken);
        }
    }

    public static void main(String[] args) throws Exception {
        verbose = true;
        start();
        System.out.println(LOG_TAG + ": listening on https://secure.example/api/ (" + server.getAddress() + ")");
    }

    private static void answerApi(HttpExchange exchange) throws IOException {
        String action = exchange.getRequestURI().getPath().substring("/api/".length());
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        BackendState current = state;
        String answer;
        synchronized (current) {
            answer = answer(current, action, body);
        }
        send(exchange, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    /** GET /event/<town>/<yyyy-mm-dd>/<title>: the event's share link as text, or 404. */
    private static void answerEventLink(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getRawPath().substring("/event/".length()).split("/");
        String link = null;
        if (parts.length == 3) {
            BackendState current = state;
            synchronized (current) {
                link = current.eventLink(URLDecoder.decode(parts[0], "UTF-8"), parts[1], URLDecoder.decode(parts[2], "UTF-8"));
            }
        }
        send(exchange, link == null ? 404 : 200, "text/plain; charset=utf-8",
                link == null ? new byte[0] : link.getBytes(StandardCharsets.UTF_8));
    }

    private static void answerMedia(HttpExchange exchange) throws IOException {
        byte[] bytes = null;
        try {
            bytes = state.mediaBytes.get(Long.parseLong(exchange.getRequestURI().getPath().substring("/media/".length())));
        } catch (NumberFormatException e) {
            // unknown resource: 404 below
        }
        if (bytes == null) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            send(exchange, 200, "image/jpeg", bytes);
        }
    }

    /**
     * Always a JSON object: the action's payload, or {"error":{code,errorType,localizedDescription}}.
     * A resent body of a queued action gets the answer its first success got, without applying it twice.
     */
    static String answer(BackendState s, String action, String body) {
        String replayKey = action + "\n" + body;
        String answer = REPLAYED.contains(action) ? s.replays.get(replayKey) : null;
        if (answer != null) {
            return answer;
        }
        try {
            JsonObject request = new JsonParser().parse(body).getAsJsonObject();
            s.expirePendingPayments();
            answer = route(s, action, request).toString();
            if (REPLAYED.contains(action)) {
                s.replays.put(replayKey, answer);
            }
        } catch (BackendState.ApiError e) {
            answer = error(e.code, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = error("GEN_UNCATCHED_ERROR", "Si è verificato un errore imprevisto. Riprova più tardi.");
        }
        if (verbose) {
            System.out.println(LOG_TAG + ": " + action + " -> " + (answer.length() > 160 ? answer.substring(0, 160) + "..." : answer));
        }
        return answer;
    }

    private static JsonObject route(BackendState s, String action, JsonObject request) {
        switch (action) {
            case "challenge": return s.challenge();
            case "createAnonUser": return s.createAnonUser(request);
            case "createUser": return s.createUser(request);
            case "login": return s.login(request);
            case "resetPassword": return s.resetPassword(request);
            case "initializeUserSocialDetails": return s.initializeUserSocialDetails(request);
            case "updateUserSocialDetails": return s.updateUserSocialDetails(request);
            case "userSetup": return s.userSetup(request);
            case "userContactDetail": return s.userContactDetail(request);
            case "verifyMobileNumber": return s.verifyMobileNumber(request);
            case "updateDeviceToken": return s.updateDeviceToken(request);
            case "listLocalities": return s.listLocalities(request);
            case "listFilters": return s.listFilters(request);
            case "listEvents": return s.listEvents(request);
            case "retrieveEvent": return s.retrieveEvent(request);
            case "retrieveEventSocialProfile": return s.retrieveEventSocialProfile(request);
            case "asyncVisualizeEvent": return s.asyncVisualizeEvent(request);
            case "likeEvent": return s.likeEvent(request);
            case "reserveEvent": return s.reserveEvent(request);
            case "confirmReservation": return s.confirmReservation(request);
            case "cancelReservation": return s.cancelReservation(request);
            case "consumeBonus": return s.consumeBonus(request);
            case "retrieveReservations": return s.retrieveReservations(request);
            case "retrieveUserSpotcoinsAccruals": return s.retrieveUserSpotcoinsAccruals(request);
            case "insertReferral": return s.insertReferral(request);
            case "followUser": return s.followUser(request);
            case "retrieveFollowedUsers": return s.retrieveFollowedUsers(request);
            case "retrieveFacebookFriends": return s.retrieveFacebookFriends(request);
            case "retrieveInterestedUsers": return s.retrieveEventUsers(request, false);
            case "retrieveAttendingUsers": return s.retrieveEventUsers(request, true);
            default: throw new BackendState.ApiError("GEN_UNKNOWN_METHOD", "Operazione non disponibile: " + action);
        }
    }

    private static String error(String code, String description) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("errorType", code.startsWith("GEN_") ? "TECHNICAL" : "FUNCTIONAL");
        error.addProperty("localizedDescription", description);
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        return answer.toString();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
