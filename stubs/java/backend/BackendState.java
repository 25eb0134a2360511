/*
 * State and rules of the app's backend stand-in (see StubBackend): users and tokens, nonces,
 * localities, filters, venues, events with their seats, reservations, bonuses, spotcoins, likes,
 * views, follows, Facebook friendships and referrals, all in memory and seeded from a JSON file.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class BackendState {

    /** A failure answered with the app's error payload. */
    static final class ApiError extends RuntimeException {
        final String code;

        ApiError(String code, String localizedDescription) {
            super(localizedDescription);
            this.code = code;
        }
    }

    static final class User {
        long id;
        String token, status = "ANONYMOUS", email, passwordHash, firstName, lastName, savedCard, deviceToken, phoneType;
        Long facebookId;
        boolean noPromotionalNotifications;
        boolean hasSocial, displayNickname = true, displayPicture = true, displayProfileInfo = true, displayReservations = true;
        String nickname, sex, dateOfBirth;
        long pictureId, contactId;
        String mobilePhone, mobileVerified, smsCode;
        ZonedDateTime smsExpiry;
        User referrer;
        boolean referralRewarded;
        final Map<String, Follow> follows = new LinkedHashMap<>();

        boolean active() {
            return "ACTIVE".equals(status);
        }
    }

    static final class Follow {
        final ZonedDateTime since;
        final long relationshipId;

        Follow(ZonedDateTime since, long relationshipId) {
            this.since = since;
            this.relationshipId = relationshipId;
        }
    }

    static final class Event {
        JsonObject json, venue, seat, bonus;
        long id, localityId, seatId;
        ZonedDateTime start;
        int duration, available;

        ZonedDateTime end() {
            return start.plusMinutes(duration);
        }

        boolean isUs() {
            return "US".equals(BackendState.str(json, "flow"));
        }

        int seatNumber(String key) {
            return (int) num(seat, key, 0);
        }
    }

    static final class Reservation {
        long id, bonusId;
        User user;
        Event event;
        int seats;
        ZonedDateTime when;
        String hexCode, status, consumed, encString, vtCustref, vtTransCode, bankAuthorizationCode;
    }

    static final class Accrual {
        long id, amount;
        User user;
        ZonedDateTime when;
        String description, byAdministrator;
        Event event;
        Reservation reservation;
        boolean forBonus;
    }

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxxx");
    private static final DateTimeFormatter UTC_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");
    private static final Pattern FACEBOOK_TOKEN = Pattern.compile("fbstub-(\\d+)");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final String PENDING = "PENDING_PAYMENT", CONFIRMED = "CONFIRMED", CANCELLED = "CANCELLED";

    private final SecureRandom random = new SecureRandom();
    private final ZoneId zone = ZoneId.systemDefault();
    private JsonObject seed;

    final Map<String, String> replays = new HashMap<>();
    final Map<Long, byte[]> mediaBytes = new HashMap<>();
    String lastSmsCode;

    private final Map<String, ZonedDateTime> nonces = new HashMap<>();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<Long, JsonObject> facebook = new LinkedHashMap<>();
    private final Map<Long, JsonObject> media = new HashMap<>();
    private final List<JsonObject> localities = new ArrayList<>();
    private final List<JsonObject> filters = new ArrayList<>();
    private final Map<Long, Event> events = new LinkedHashMap<>();
    private final Map<Long, Reservation> reservations = new LinkedHashMap<>();
    private final List<Accrual> accruals = new ArrayList<>();
    private final Map<String, String> likes = new HashMap<>();
    private final Set<String> views = new HashSet<>();
    private final Map<Long, Set<User>> viewers = new HashMap<>();
    private long nextUserId = 100, nextContactId = 600, nextMediaId = 1000, nextReservationId = 7001,
            nextBonusId = 9001, nextAccrualId = 1, nextRelationshipId = 1;

    static BackendState load(String seedFile) throws IOException {
        try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get(seedFile)), StandardCharsets.UTF_8)) {
            BackendState s = new BackendState();
            s.seed = new JsonParser().parse(in).getAsJsonObject();
            s.loadSeed();
            return s;
        }
    }

    private void loadSeed() {
        ZonedDateTime today = now().toLocalDate().atStartOfDay(zone);
        JsonObject avatar = seed.getAsJsonObject("defaultAvatar");
        media.put(num(avatar, "resourceId", 0), avatar);
        for (JsonElement e : seed.getAsJsonArray("localities")) {
            localities.add(e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("filters")) {
            JsonObject f = e.getAsJsonObject().deepCopy();
            if (f.has("startDay")) {
                f.addProperty("startDate", iso(today.plusDays(num(f, "startDay", 0))));
                f.addProperty("endDate", iso(today.plusDays(num(f, "endDay", 0) + 1).minusSeconds(1)));
            }
            filters.add(f);
        }
        Map<Long, JsonObject> venues = new HashMap<>();
        for (JsonElement e : seed.getAsJsonArray("venues")) {
            venues.put(num(e.getAsJsonObject(), "venueId", 0), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("events")) {
            Event ev = new Event();
            ev.json = e.getAsJsonObject();
            ev.id = num(ev.json, "eventId", 0);
            ev.localityId = num(ev.json, "localityId", 0);
            ev.venue = venues.get(num(ev.json, "venueId", 0));
            ev.start = today.plusDays(num(ev.json, "day", 0)).with(LocalTime.parse(str(ev.json, "time")));
            ev.duration = (int) num(ev.json, "eventDurationInMinutes", 120);
            ev.seat = ev.json.getAsJsonObject("seat");
            ev.seatId = num(ev.seat, "seatId", 0);
            ev.bonus = sub(ev.seat, "bonus");
            ev.available = ev.seatNumber("capacity");
            events.put(ev.id, ev);
        }
        for (JsonElement e : seed.getAsJsonArray("facebookUsers")) {
            facebook.put(num(e.getAsJsonObject(), "facebookId", 0), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = newUser(num(o, "userId", 0));
            u.status = "ACTIVE";
            u.email = str(o, "email");
            u.passwordHash = hash(str(o, "password"));
            u.firstName = str(o, "firstName");
            u.lastName = str(o, "lastName");
            u.facebookId = el(o, "facebookId") == null ? null : num(o, "facebookId", 0);
            u.savedCard = str(o, "savedCard");
            u.sex = str(o, "sex");
            u.dateOfBirth = str(o, "dateOfBirth");
            ensureSocialDetails(u);
            u.nickname = str(o, "nickname");
            if (str(o, "mobilePhone") != null) {
                u.contactId = num(o, "contactId", nextContactId++);
                u.mobilePhone = str(o, "mobilePhone");
                u.mobileVerified = bool(o, "mobileVerified", false) ? iso(today.minusDays(30)) : null;
            }
        }
        for (JsonElement e : seed.getAsJsonArray("follows")) {
            JsonObject o = e.getAsJsonObject();
            User u = users.get(num(o, "userId", 0));
            String key = el(o, "followsUserId") != null ? "u:" + num(o, "followsUserId", 0) : "f:" + num(o, "followsFacebookId", 0);
            u.follows.put(key, new Follow(today.minusDays(10), nextRelationshipId++));
        }
        for (JsonElement e : seed.getAsJsonArray("reservations")) {
            JsonObject o = e.getAsJsonObject();
            Reservation r = newReservation(users.get(num(o, "userId", 0)), events.get(num(o, "eventId", 0)), (int) num(o, "seats", 1));
            r.when = r.event.start.minusDays(2);
            r.status = CONFIRMED;
            if (bool(o, "bonusConsumed", false)) {
                r.consumed = iso(r.event.start.plusMinutes(30));
                accrue(r.user, num(r.event.json, "spotcoins", 0), "Bonus: " + str(r.event.json, "title"), null, r, true).when = r.event.start.plusMinutes(30);
            }
        }
        for (JsonElement e : seed.getAsJsonArray("views")) {
            JsonObject o = e.getAsJsonObject();
            view(users.get(num(o, "userId", 0)), events.get(num(o, "eventId", 0)), "seed");
        }
        for (JsonElement e : seed.getAsJsonArray("accruals")) {
            JsonObject o = e.getAsJsonObject();
            Accrual a = accrue(users.get(num(o, "userId", 0)), num(o, "spotcoins", 0), str(o, "description"), str(o, "accruedByAdministrator"), null, false);
            a.when = today.plusDays(num(o, "day", 0)).plusHours(12);
        }
    }

    // ---------------------------------------------------------------- users and sessions

    JsonObject challenge() {
        String nonce = randomHex(16);
        nonces.put(nonce, now());
        return obj("nonce", nonce);
    }

    JsonObject createAnonUser(JsonObject request) {
        useNonce(str(request, "nonce"));
        return obj("user", userJson(newUser(nextUserId++), true));
    }

    JsonObject createUser(JsonObject request) {
        if (str(request, "nonce") != null) {
            useNonce(str(request, "nonce"));
        }
        JsonObject in = need(sub(request, "user"));
        String email = str(in, "email") == null ? "" : str(in, "email").trim();
        String password = str(in, "password");
        if (!EMAIL.matcher(email).matches()) {
            throw new ApiError("USER_INVALID_EMAIL", "L'indirizzo email non è valido.");
        }
        if (password == null || password.length() < 4) {
            throw new ApiError("USER_INVALID_PASSWORD", "La password deve avere almeno 4 caratteri.");
        }
        if (userByEmail(email) != null) {
            throw new ApiError("USER_EMAIL_ALREADY_REGISTERED", "Esiste già un utente registrato con questa email.");
        }
        User u = tokens.get(str(request, "tokenId"));
        if (u == null || u.active()) {
            u = newUser(nextUserId++);
        }
        u.status = "ACTIVE";
        u.email = email;
        u.passwordHash = hash(password);
        u.firstName = str(in, "firstName");
        u.lastName = str(in, "lastName");
        return obj("user", userJson(u, true));
    }

    JsonObject login(JsonObject request) {
        if ("FACEBOOK".equals(str(request, "provider"))) {
            return facebookLogin(request);
        }
        JsonObject in = sub(request, "user");
        User u = userByEmail(str(in, "email"));
        if (u == null || u.passwordHash == null || !u.passwordHash.equals(hash(str(in, "password")))) {
            throw new ApiError("LOGIN_WRONG_CREDENTIALS", "Email o password non corretti.");
        }
        return obj("user", userJson(u, true));
    }

    /** The Facebook stand-in's tokens are "fbstub-<facebookId>"; the seeded Facebook users stand for Graph. */
    private JsonObject facebookLogin(JsonObject request) {
        Matcher m = FACEBOOK_TOKEN.matcher(String.valueOf(str(request, "fbAccessToken")));
        JsonObject profile = m.matches() ? facebook.get(Long.parseLong(m.group(1))) : null;
        if (profile == null) {
            throw new ApiError("LOGIN_FACEBOOK_INVALID_TOKEN", "Accesso con Facebook non riuscito.");
        }
        long facebookId = Long.parseLong(m.group(1));
        User u = userByFacebook(facebookId);
        if (u == null) {
            u = userByEmail(str(profile, "email"));
        }
        if (u == null) {
            User anonymous = tokens.get(str(request, "tokenId"));
            u = anonymous != null && !anonymous.active() ? anonymous : newUser(nextUserId++);
            String name = str(profile, "name");
            u.firstName = name.contains(" ") ? name.substring(0, name.indexOf(' ')) : name;
            u.lastName = name.contains(" ") ? name.substring(name.indexOf(' ') + 1) : "";
            u.email = str(profile, "email");
        }
        u.facebookId = facebookId;
        u.status = "ACTIVE";
        ensureSocialDetails(u);
        return obj("user", userJson(u, true));
    }

    JsonObject resetPassword(JsonObject request) {
        User u = userByEmail(str(request, "email"));
        if (u == null || !u.active()) {
            throw new ApiError("USER_NOT_FOUND", "Nessun utente registrato con questa email.");
        }
        // No mail is sent from here: this stub only prints the address the reset would go to.
        System.out.println("backend: password reset mail sent to " + u.email);
        return new JsonObject();
    }

    JsonObject initializeUserSocialDetails(JsonObject request) {
        ensureSocialDetails(user(request, true));
        return new JsonObject();
    }

    JsonObject updateUserSocialDetails(JsonObject request) {
        User u = user(request, true);
        JsonObject in = need(sub(request, "userSocialDetail"));
        ensureSocialDetails(u);
        String nickname = str(in, "nickname");
        if (nickname != null && !nickname.trim().isEmpty() && !nickname.trim().equalsIgnoreCase(u.nickname)) {
            if (userByNickname(nickname.trim()) != null) {
                throw new ApiError("SOCIAL_NICKNAME_ALREADY_USED", "Il nickname " + nickname.trim() + " è già in uso.");
            }
            u.nickname = nickname.trim();
        }
        setDisplayFlags(u, in);
        String picture = str(sub(in, "profilePic"), "base64Resource");
        if (picture != null) {
            byte[] bytes = Base64.getMimeDecoder().decode(picture);
            long id = nextMediaId++;
            mediaBytes.put(id, bytes);
            media.put(id, obj("resourceId", id, "url", "https://secure.example/media/" + id, "resourceType", "IMAGE",
                    "contentType", "image/jpeg", "contentLength", bytes.length));
            u.pictureId = id;
        }
        return obj("userSocialDetail", socialDetailsJson(u));
    }

    JsonObject userSetup(JsonObject request) {
        User u = user(request, true);
        JsonObject in = need(sub(request, "user"));
        if (str(in, "firstName") != null) {
            u.firstName = str(in, "firstName");
        }
        if (str(in, "lastName") != null) {
            u.lastName = str(in, "lastName");
        }
        u.noPromotionalNotifications = bool(in, "noPromotionalNotifications", u.noPromotionalNotifications);
        if (sub(in, "socialDetails") != null) {
            ensureSocialDetails(u);
            setDisplayFlags(u, sub(in, "socialDetails"));
        }
        return obj("user", userJson(u, false));
    }

    JsonObject userContactDetail(JsonObject request) {
        User u = user(request, true);
        JsonObject in = need(sub(request, "contactDetail"));
        String phone = str(in, "mobilePhone") == null ? "" : str(in, "mobilePhone").replaceAll("[\\s./-]", "");
        if (!phone.matches("\\+?\\d{6,15}")) {
            throw new ApiError("CONTACT_DETAIL_INVALID_MOBILE", "Il numero di cellulare non è valido.");
        }
        if ("UPDATE".equals(str(request, "operationType")) && num(in, "contactId", -1) != u.contactId) {
            throw new ApiError("CONTACT_DETAIL_NOT_FOUND", "Recapito non trovato.");
        }
        if (u.contactId == 0) {
            u.contactId = nextContactId++;
        }
        if (!phone.equals(u.mobilePhone)) {
            u.mobilePhone = phone;
            u.mobileVerified = null;
            u.smsCode = null;
        }
        return obj("user", userJson(u, false));
    }

    /** Without a code the SMS is "sent" (its code is printed); with one, it is checked once. */
    JsonObject verifyMobileNumber(JsonObject request) {
        User u = user(request, true);
        if (u.contactId == 0 || num(request, "contactDetailId", -1) != u.contactId) {
            throw new ApiError("CONTACT_DETAIL_NOT_FOUND", "Recapito non trovato.");
        }
        String code = str(request, "verificationCode");
        if (code == null) {
            u.smsCode = String.format(Locale.ROOT, "%05d", random.nextInt(100000));
            u.smsExpiry = now().plusMinutes(10);
            lastSmsCode = u.smsCode;
            System.out.println("backend: SMS to " + u.mobilePhone + ": verification code " + u.smsCode);
        } else if (u.smsCode == null || now().isAfter(u.smsExpiry) || !u.smsCode.equals(code.trim())) {
            throw new ApiError("CONTACT_DETAIL_MOBILE_VERIFICATION_FAILED", "Il codice di verifica non è corretto.");
        } else {
            u.smsCode = null;
            u.mobileVerified = iso(now());
        }
        return new JsonObject();
    }

    JsonObject updateDeviceToken(JsonObject request) {
        User u = user(request, false);
        u.deviceToken = str(request, "deviceToken");
        u.phoneType = str(request, "phoneType");
        return new JsonObject();
    }

    /** The push token last sent for the session with this token, or null. */
    String deviceToken(String sessionToken) {
        User u = tokens.get(sessionToken);
        return u == null ? null : u.deviceToken;
    }

    // ---------------------------------------------------------------- localities, filters, events

    /** The share link (…/event/<id>) of the event a dated link names: its town, its day, its title; or null. */
    String eventLink(String town, String day, String title) {
        for (Event e : events.values()) {
            for (JsonObject l : localities) {
                if (num(l, "localityId", 0) == e.localityId && town.equalsIgnoreCase(str(l, "name"))
                        && e.start.toLocalDate().toString().equals(day)
                        && letters(title).equals(letters(str(e.json, "title")))) {
                    return "https://www.sharelink.example/event/" + e.id;
                }
            }
        }
        return null;
    }

    private static String letters(String s) {
        return s.replaceAll("[^\\p{L}\\p{N}]", "").toLowerCase(Locale.ROOT);
    }

    JsonObject listLocalities(JsonObject request) {
        user(request, false);
        JsonArray out = new JsonArray();
        for (JsonObject l : localities) {
            out.add(l);
        }
        return obj("localities", out);
    }

    JsonObject listFilters(JsonObject request) {
        user(request, false);
        long locality = locality(request);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject f : filters) {
            if (num(f, "localityId", 0) == locality && bool(f, "active", true)) {
                found.add(f);
            }
        }
        found.sort(Comparator.comparingLong(f -> num(f, "ordering", 0)));
        JsonArray out = new JsonArray();
        for (JsonObject f : found) {
            JsonObject copy = f.deepCopy();
            for (String key : new String[]{"localityId", "startDay", "endDay"}) {
                copy.remove(key);
            }
            out.add(copy);
        }
        return obj("filters", out);
    }

    /** The locality's events that have not ended, in server order (profile 3: by venue ranking), a page at a time. */
    JsonObject listEvents(JsonObject request) {
        User u = user(request, false);
        long locality = locality(request);
        Set<String> categories = new HashSet<>();
        JsonElement wanted = el(sub(request, "searchParameters"), "categories");
        if (wanted != null && wanted.isJsonArray()) {
            for (JsonElement c : wanted.getAsJsonArray()) {
                categories.add(c.getAsString());
            }
        }
        ZonedDateTime now = now();
        List<Event> found = new ArrayList<>();
        for (Event e : events.values()) {
            if (e.localityId == locality && e.end().isAfter(now) && (categories.isEmpty() || !Collections.disjoint(categories, strings(e.json, "categories")))) {
                found.add(e);
            }
        }
        if (num(request, "profileId", 4) == 3) {
            found.sort(Comparator.comparingLong(e -> -num(e.venue, "ranking", 0)));
        } else {
            found.sort(Comparator.comparingLong(e -> num(e.json, "ordering", 0)));
        }
        JsonObject paginator = sub(request, "eventPaginator");
        JsonArray out = new JsonArray();
        for (Event e : page(found, paginator, 15)) {
            out.add(eventJson(e, u));
        }
        return obj("events", out, "eventPaginator", paginatorJson(paginator, 15, found.size(), out.size()));
    }

    JsonObject retrieveEvent(JsonObject request) {
        return obj("event", eventJson(event(sub(request, "event")), user(request, false)));
    }

    JsonObject retrieveEventSocialProfile(JsonObject request) {
        return socialProfileJson(event(sub(request, "event")), user(request, false));
    }

    JsonObject asyncVisualizeEvent(JsonObject request) {
        view(user(request, false), event(request), str(request, "openedWhen"));
        return new JsonObject();
    }

    JsonObject likeEvent(JsonObject request) {
        User u = user(request, false);
        Event e = event(request);
        String type = str(request, "type");
        if (!"L".equals(type) && !"D".equals(type)) {
            throw new ApiError("GEN_INVALID_REQUEST", "Richiesta non valida.");
        }
        likes.put(u.id + "|" + e.id, type);
        return new JsonObject();
    }

    // ---------------------------------------------------------------- reservations, bonuses, spotcoins

    JsonObject reserveEvent(JsonObject request) {
        User u = user(request, true);
        long seatId = num(request, "seatId", -1);
        Event e = null;
        for (Event candidate : events.values()) {
            if (candidate.seatId == seatId) {
                e = candidate;
            }
        }
        if (e == null) {
            throw new ApiError("RESERVATION_SEAT_NOT_FOUND", "Posti non disponibili per questo evento.");
        }
        int seats = (int) num(request, "numberOfSeatsToReserve", 0);
        ZonedDateTime now = now();
        if (!now.isBefore(e.end())) {
            throw new ApiError("RESERVATION_EVENT_FINISHED", "L'evento è terminato.");
        }
        if (!stillReservable(e, now)) {
            throw new ApiError("RESERVATION_EVENT_ALREADY_STARTED", "L'evento è già iniziato: non è più possibile prenotare.");
        }
        if ("NN".equals(str(e.json, "flow"))) {
            throw new ApiError("RESERVATION_NOT_AVAILABLE", "Per questo evento non è prevista la prenotazione.");
        }
        if (seats < e.seatNumber("minimumSeatsReservable") || seats > e.seatNumber("maximumSeatsReservable")) {
            throw new ApiError("RESERVATION_INVALID_NUMBER_OF_SEATS", "Puoi prenotare da " + e.seatNumber("minimumSeatsReservable")
                    + " a " + e.seatNumber("maximumSeatsReservable") + " posti.");
        }
        if (bool(e.json, "requiresSmsForReservation", false) && u.mobileVerified == null) {
            throw new ApiError("RESERVATION_MOBILE_NOT_VERIFIED", "Per prenotare questo evento verifica il tuo numero di cellulare.");
        }
        for (Reservation r : reservations.values()) {
            if (r.user == u && r.event == e && PENDING.equals(r.status)) {
                release(r, CANCELLED);
            } else if (r.user == u && r.event == e && CONFIRMED.equals(r.status)) {
                throw new ApiError("RESERVATION_ALREADY_EXISTS", "Hai già una prenotazione per questo evento.");
            }
        }
        if (seats > e.available) {
            throw new ApiError("RESERVATION_SOLDOUT", e.available == 0 ? "I posti sono esauriti."
                    : "Sono rimasti solo " + e.available + " posti.");
        }
        Reservation r = newReservation(u, e, seats);
        JsonObject out = obj("reservationResult", "COMPLETE");
        if (e.isUs()) {
            r.status = PENDING;
            r.encString = randomHex(24);
            out.add("vtResult", obj("sellaReservationResult", obj("encString", r.encString, "merchandCode", str(seed, "merchantCode"),
                    "ccTokenConcealed", u.savedCard, "saveCreditCardAvailable", true), "codicePrenotazione", r.hexCode));
        } else {
            r.status = CONFIRMED;
        }
        out.add("reservation", reservationJson(r));
        return out;
    }

    /** Token variant: pays with the saved card; card variant: the gateway's sellaEncParameter; both charged through StubBackend.cardGateway. */
    JsonObject confirmReservation(JsonObject request) {
        User u = user(request, true);
        Reservation r = ownReservation(u, request);
        if (PENDING.equals(r.status)) {
            String encoded = str(request, "sellaEncParameter");
            if (!request.has("sellaEncParameter") && u.savedCard == null) {
                throw new ApiError("PAYMENT_NO_SAVED_CARD", "Nessuna carta salvata: paga con una nuova carta.");
            }
            if (request.has("sellaEncParameter") && (encoded == null || encoded.trim().isEmpty())) {
                throw new ApiError("PAYMENT_FAILED", "Il pagamento non è andato a buon fine.");
            }
            if (!StubBackend.cardGateway.charge(encoded != null ? encoded : u.savedCard, r.seats * r.event.seat.get("price").getAsDouble())) {
                throw new ApiError("PAYMENT_FAILED", "Il pagamento non è stato autorizzato dalla banca.");
            }
            if (encoded != null && "true".equals(str(request, "saveCreditCard"))) {
                u.savedCard = "************" + String.format(Locale.ROOT, "%04d", Math.floorMod(encoded.hashCode(), 10000));
            }
            r.status = CONFIRMED;
            r.vtCustref = "VT" + r.id;
            r.vtTransCode = randomHex(6).toUpperCase(Locale.ROOT);
            r.bankAuthorizationCode = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
            accrue(u, r.seats * num(r.event.json, "spotcoins", 0), "Acquisto: " + str(r.event.json, "title"), null, r, false);
        } else if (!CONFIRMED.equals(r.status)) {
            throw new ApiError("RESERVATION_EXPIRED", "La prenotazione è scaduta: prenota di nuovo.");
        }
        return obj("reservationResult", "COMPLETE", "reservation", reservationJson(r));
    }

    JsonObject cancelReservation(JsonObject request) {
        User u = user(request, true);
        Reservation r = ownReservation(u, request);
        if (CANCELLED.equals(r.status)) {
            return new JsonObject();
        }
        if (r.event.isUs()) {
            throw new ApiError("RESERVATION_NOT_CANCELLABLE", "I biglietti acquistati non possono essere annullati.");
        }
        if (!stillReservable(r.event, now())) {
            throw new ApiError("RESERVATION_NOT_CANCELLABLE", "L'evento è già iniziato: la prenotazione non può essere annullata.");
        }
        if (r.consumed != null) {
            throw new ApiError("RESERVATION_NOT_CANCELLABLE", "Il bonus è già stato utilizzato.");
        }
        release(r, CANCELLED);
        return new JsonObject();
    }

    /** Valid from the start for the bonus' expiredAfter minutes (or to the end); spotcoins once, plus a pending referral reward. */
    JsonObject consumeBonus(JsonObject request) {
        User u = user(request, true);
        Reservation r = ownReservation(u, request);
        if (r.bonusId == 0 || r.bonusId != num(request, "bonusId", -1) || !CONFIRMED.equals(r.status)) {
            throw new ApiError("BONUS_NOT_FOUND", "Bonus non disponibile per questa prenotazione.");
        }
        if (r.consumed != null) {
            return new JsonObject();
        }
        ZonedDateTime now = now();
        ZonedDateTime at = parseTime(str(request, "consumed"));
        if (at == null || at.isAfter(now)) {
            at = now;
        }
        long validFor = num(r.event.bonus, "expiredAfter", 0);
        ZonedDateTime until = validFor > 0 ? r.event.start.plusMinutes(validFor) : r.event.end();
        if (at.isBefore(r.event.start) || at.isAfter(until)) {
            throw new ApiError("BONUS_NOT_ACTIVE", "Il bonus non è attivo in questo momento.");
        }
        r.consumed = iso(at);
        accrue(u, num(r.event.json, "spotcoins", 0), "Bonus: " + str(r.event.json, "title"), null, r, true);
        if (u.referrer != null && !u.referralRewarded) {
            u.referralRewarded = true;
            long reward = num(seed, "referralReward", 0);
            accrue(u, reward, "Invito di " + u.referrer.nickname, "referral", null, false);
            accrue(u.referrer, reward, "Hai invitato " + u.nickname, "referral", null, false);
        }
        return new JsonObject();
    }

    /** Confirmed reservations of events started at most conditionalDaysFrom days ago, and every confirmed ticket. */
    JsonObject retrieveReservations(JsonObject request) {
        User u = user(request, false);
        JsonObject search = sub(request, "searchParameters");
        ZonedDateTime from = now().plusDays(num(search, "conditionalDaysFrom", -30));
        boolean all = bool(search, "searchAll", false), ticketsAlways = bool(search, "conditionalVTAlways", true);
        JsonArray out = new JsonArray();
        for (Reservation r : reservations.values()) {
            if (r.user == u && CONFIRMED.equals(r.status)
                    && (all || !r.event.start.isBefore(from) || ticketsAlways && r.event.isUs())) {
                out.add(obj("reservation", reservationJson(r), "event", eventJson(r.event, u)));
            }
        }
        return obj("reservations", out);
    }

    JsonObject retrieveUserSpotcoinsAccruals(JsonObject request) {
        User u = user(request, false);
        JsonObject paginator = sub(request, "paginator");
        List<Accrual> own = new ArrayList<>();
        for (Accrual a : accruals) {
            if (a.user == u) {
                own.add(a);
            }
        }
        Comparator<Accrual> order = Comparator.comparing((Accrual a) -> a.when).thenComparingLong(a -> a.id);
        own.sort(bool(paginator, "descending", true) ? order.reversed() : order);
        JsonArray out = new JsonArray();
        for (Accrual a : page(own, paginator, 3)) {
            out.add(obj("accrualId", a.id, "accruedWhen", iso(a.when), "spotcoinsAccrued", a.amount,
                    "description", a.description, "accruedByAdministrator", a.byAdministrator,
                    "event", a.event == null ? null : eventJson(a.event, u),
                    "reservation", a.reservation == null ? null : obj("reservationId", a.reservation.id),
                    "bonus", a.forBonus ? bonusJson(a.reservation) : null));
        }
        return obj("accruals", out, "user", userJson(u, false));
    }

    // ---------------------------------------------------------------- social

    /** Exactly {} on success, as the app checks. */
    JsonObject insertReferral(JsonObject request) {
        User u = user(request, true);
        User referrer = userByNickname(str(request, "referredNickname"));
        if (referrer == null) {
            throw new ApiError("REFERRAL_NICKNAME_NOT_FOUND", "Nessun utente con il nickname " + str(request, "referredNickname") + ".");
        }
        if (referrer == u) {
            throw new ApiError("REFERRAL_SELF", "Non puoi inserire il tuo nickname.");
        }
        if (u.referrer != null) {
            throw new ApiError("REFERRAL_ALREADY_INSERTED", "Hai già indicato chi ti ha invitato.");
        }
        u.referrer = referrer;
        return new JsonObject();
    }

    /** followOrUnfollow true follows, false unfollows (both idempotent), by userId or else facebookId. */
    JsonObject followUser(JsonObject request) {
        User u = user(request, true);
        String key;
        if (el(request, "userId") != null) {
            User target = users.get(num(request, "userId", -1));
            key = target != null && target.active() ? "u:" + target.id : null;
        } else {
            long facebookId = num(request, "facebookId", -1);
            User target = userByFacebook(facebookId);
            key = target != null ? "u:" + target.id : facebook.containsKey(facebookId) ? "f:" + facebookId : null;
        }
        if (key == null) {
            throw new ApiError("SOCIAL_FOLLOW_USER_NOT_FOUND", "Utente non trovato.");
        }
        if (key.equals("u:" + u.id)) {
            throw new ApiError("SOCIAL_FOLLOW_SELF", "Non puoi seguire te stesso.");
        }
        if (bool(request, "followOrUnfollow", true)) {
            if (!u.follows.containsKey(key)) {
                u.follows.put(key, new Follow(now(), nextRelationshipId++));
            }
        } else {
            u.follows.remove(key);
        }
        return obj("followedUser", socialUserJson(u, key));
    }

    JsonObject retrieveFollowedUsers(JsonObject request) {
        User u = user(request, false);
        return socialList(u, new ArrayList<>(u.follows.keySet()), sub(request, "paginator"));
    }

    JsonObject retrieveFacebookFriends(JsonObject request) {
        User u = user(request, false);
        if (u.facebookId == null) {
            throw new ApiError("SOCIAL_FOLLOW_NO_FACEBOOK_USER", "Collega il tuo account Facebook per vedere i tuoi amici.");
        }
        Set<Long> friends = longs(facebook.get(u.facebookId));
        for (Map.Entry<Long, JsonObject> other : facebook.entrySet()) {
            if (longs(other.getValue()).contains(u.facebookId)) {
                friends.add(other.getKey());
            }
        }
        List<String> keys = new ArrayList<>();
        for (Long friend : friends) {
            User registered = userByFacebook(friend);
            if (registered != null) {
                keys.add("u:" + registered.id);
            } else if (facebook.containsKey(friend)) {
                keys.add("f:" + friend);
            }
        }
        return socialList(u, keys, sub(request, "paginator"));
    }

    /** Interested users are the event's viewers, attending ones its confirmed reservers. */
    JsonObject retrieveEventUsers(JsonObject request, boolean attending) {
        User u = user(request, false);
        List<String> keys = new ArrayList<>();
        for (User other : attending ? attendees(event(sub(request, "event"))) : viewers(event(sub(request, "event")))) {
            if (other.hasSocial && other.displayReservations) {
                keys.add("u:" + other.id);
            }
        }
        return socialList(u, keys, sub(request, "paginator"));
    }

    private JsonObject socialList(User caller, List<String> keys, JsonObject paginator) {
        JsonArray out = new JsonArray();
        for (String key : page(keys, paginator, 100)) {
            out.add(socialUserJson(caller, key));
        }
        return obj("paginator", paginatorJson(paginator, 100, keys.size(), out.size()), "followedUsers", out);
    }

    // ---------------------------------------------------------------- state helpers

    void expirePendingPayments() {
        ZonedDateTime limit = now().minusMinutes(num(seed, "pendingPaymentMinutes", 15));
        for (Reservation r : reservations.values()) {
            if (PENDING.equals(r.status) && r.when.isBefore(limit)) {
                release(r, "EXPIRED");
            }
        }
    }

    private void release(Reservation r, String status) {
        r.status = status;
        r.event.available += r.seats;
    }

    private Reservation newReservation(User u, Event e, int seats) {
        Reservation r = new Reservation();
        r.id = nextReservationId++;
        r.user = u;
        r.event = e;
        r.seats = seats;
        r.when = now();
        r.bonusId = e.bonus != null && !e.isUs() ? nextBonusId++ : 0;
        Set<String> codes = new HashSet<>();
        for (Reservation other : reservations.values()) {
            codes.add(other.hexCode);
        }
        do {
            r.hexCode = randomHex(4).toUpperCase(Locale.ROOT);
        } while (codes.contains(r.hexCode));
        e.available -= seats;
        reservations.put(r.id, r);
        return r;
    }

    private Accrual accrue(User u, long amount, String description, String byAdministrator, Reservation r, boolean forBonus) {
        Accrual a = new Accrual();
        a.id = nextAccrualId++;
        a.user = u;
        a.amount = amount;
        a.when = now();
        a.description = description;
        a.byAdministrator = byAdministrator;
        a.reservation = r;
        a.event = r == null ? null : r.event;
        a.forBonus = forBonus;
        if (amount > 0) {
            accruals.add(a);
        }
        return a;
    }

    private boolean stillReservable(Event e, ZonedDateTime now) {
        int threshold = e.seatNumber("thresholdReserveAfterStart");
        return now.isBefore(e.start) || threshold > 0 && now.isBefore(e.start.plusMinutes(threshold));
    }

    private void view(User u, Event e, String openedWhen) {
        if (views.add(u.id + "|" + e.id + "|" + openedWhen)) {
            viewers.computeIfAbsent(e.id, k -> new LinkedHashSet<>()).add(u);
        }
    }

    private List<User> viewers(Event e) {
        return new ArrayList<>(viewers.getOrDefault(e.id, Collections.<User>emptySet()));
    }

    private List<User> attendees(Event e) {
        Set<User> found = new LinkedHashSet<>();
        for (Reservation r : reservations.values()) {
            if (r.event == e && CONFIRMED.equals(r.status)) {
                found.add(r.user);
            }
        }
        return new ArrayList<>(found);
    }

    private User newUser(long id) {
        User u = new User();
        u.id = id;
        do {
            u.token = randomHex(20);
        } while (tokens.containsKey(u.token));
        users.put(id, u);
        tokens.put(u.token, u);
        return u;
    }

    private void ensureSocialDetails(User u) {
        if (u.hasSocial) {
            return;
        }
        String base = ((u.firstName == null ? "" : u.firstName) + (u.lastName == null ? "" : u.lastName))
                .toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
        if (base.isEmpty()) {
            base = u.email == null ? "utente" : u.email.substring(0, u.email.indexOf('@')).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
        }
        String nickname = base;
        for (int n = 2; userByNickname(nickname) != null; n++) {
            nickname = base + n;
        }
        u.nickname = nickname;
        u.pictureId = num(seed.getAsJsonObject("defaultAvatar"), "resourceId", 0);
        u.hasSocial = true;
    }

    private static void setDisplayFlags(User u, JsonObject in) {
        u.displayNickname = bool(in, "displayNickname", u.displayNickname);
        u.displayPicture = bool(in, "displayPicture", u.displayPicture);
        u.displayProfileInfo = bool(in, "displayProfileInfo", u.displayProfileInfo);
        u.displayReservations = bool(in, "displayReservations", u.displayReservations);
    }

    private User user(JsonObject request, boolean mustBeRegistered) {
        User u = tokens.get(str(request, "tokenId"));
        if (u == null) {
            throw new ApiError("GEN_INVALID_TOKEN", "Sessione non valida: riavvia l'applicazione.");
        }
        if (mustBeRegistered && !u.active()) {
            throw new ApiError("GEN_USER_NOT_REGISTERED", "Per continuare accedi o registrati.");
        }
        return u;
    }

    private void useNonce(String nonce) {
        ZonedDateTime issued = nonce == null ? null : nonces.remove(nonce);
        if (issued == null || issued.isBefore(now().minusMinutes(5))) {
            throw new ApiError("GEN_INVALID_NONCE", "Richiesta scaduta: riprova.");
        }
    }

    private User userByEmail(String email) {
        for (User u : users.values()) {
            if (email != null && email.trim().equalsIgnoreCase(u.email)) {
                return u;
            }
        }
        return null;
    }

    private User userByNickname(String nickname) {
        for (User u : users.values()) {
            if (nickname != null && u.hasSocial && nickname.trim().equalsIgnoreCase(u.nickname)) {
                return u;
            }
        }
        return null;
    }

    private User userByFacebook(long facebookId) {
        for (User u : users.values()) {
            if (u.facebookId != null && u.facebookId == facebookId) {
                return u;
            }
        }
        return null;
    }

    private Event event(JsonObject holder) {
        Event e = events.get(num(holder, "eventId", -1));
        if (e == null) {
            throw new ApiError("GEN_EVENT_NOT_FOUND", "Evento non trovato.");
        }
        return e;
    }

    private Reservation ownReservation(User u, JsonObject request) {
        Reservation r = reservations.get(num(request, "reservationId", -1));
        if (r == null || r.user != u) {
            throw new ApiError("RESERVATION_NOT_FOUND", "Prenotazione non trovata.");
        }
        return r;
    }

    /** An unknown or missing localityId falls back to the first locality. */
    private long locality(JsonObject request) {
        long wanted = num(request, "localityId", -1);
        for (JsonObject l : localities) {
            if (num(l, "localityId", 0) == wanted) {
                return wanted;
            }
        }
        return num(localities.get(0), "localityId", 0);
    }

    // ---------------------------------------------------------------- JSON the app reads

    private JsonObject userJson(User u, boolean withToken) {
        long balance = 0;
        for (Accrual a : accruals) {
            balance += a.user == u ? a.amount : 0;
        }
        return obj("userId", u.id, "tokenId", withToken ? u.token : null, "status", u.status, "logged", u.active(),
                "email", u.email, "firstName", u.firstName, "lastName", u.lastName,
                "noPromotionalNotifications", u.noPromotionalNotifications, "spotcoinsAccrued", balance,
                "facebookId", u.facebookId, "socialDetails", u.hasSocial ? socialDetailsJson(u) : null,
                "contactDetails", u.contactId == 0 ? null
                        : obj("contactId", u.contactId, "mobilePhone", u.mobilePhone, "mobileVerified", u.mobileVerified));
    }

    private JsonObject socialDetailsJson(User u) {
        JsonObject o = profileJson(u);
        return merge(o, obj("dateOfBirth", u.dateOfBirth, "sex", u.sex, "displayNickname", u.displayNickname,
                "displayPicture", u.displayPicture, "displayProfileInfo", u.displayProfileInfo,
                "displayReservations", u.displayReservations));
    }

    private JsonObject profileJson(User u) {
        JsonObject picture = media.get(u.pictureId);
        return obj("name", fullName(u), "nickname", u.nickname, "userId", u.id, "facebookId", u.facebookId,
                "profilePic", obj("resourceId", num(picture, "resourceId", 0), "resourceType", str(picture, "resourceType"), "url", str(picture, "url")));
    }

    private JsonObject socialUserJson(User caller, String key) {
        Follow follow = caller.follows.get(key);
        long id = Long.parseLong(key.substring(2));
        JsonObject o;
        if (key.startsWith("u:")) {
            User u = users.get(id);
            boolean ownPicture = u.pictureId != num(seed.getAsJsonObject("defaultAvatar"), "resourceId", 0);
            o = obj("userId", u.id, "facebookId", u.facebookId, "name", fullName(u),
                    "imageUrl", u.facebookId != null && !ownPicture ? facebookPicture(u.facebookId) : str(media.get(u.pictureId), "url"));
        } else {
            o = obj("facebookId", id, "name", str(facebook.get(id), "name"), "imageUrl", facebookPicture(id));
        }
        return merge(o, obj("followedSince", follow == null ? null : UTC_DATE.format(follow.since.withZoneSameInstant(ZoneOffset.UTC)),
                "relationshipId", follow == null ? null : follow.relationshipId));
    }

    private JsonObject eventJson(Event e, User caller) {
        JsonObject o = e.json.deepCopy();
        for (String key : new String[]{"localityId", "venueId", "day", "time", "seat"}) {
            o.remove(key);
        }
        return merge(o, obj("eventStart", iso(e.start), "venue", e.venue, "seats", seatJson(e),
                "socialProfile", socialProfileJson(e, caller)));
    }

    private JsonObject seatJson(Event e) {
        JsonObject o = e.seat.deepCopy();
        for (String key : new String[]{"capacity", "bonus"}) {
            o.remove(key);
        }
        double price = e.seat.get("price").getAsDouble();
        return merge(o, obj("price", price(price), "originalPrice", price(el(e.seat, "originalPrice") != null ? e.seat.get("originalPrice").getAsDouble() : price),
                "creditPrice", price(price), "soldout", e.available <= 0, "bonuses", e.bonus));
    }

    private JsonObject reservationJson(Reservation r) {
        return obj("reservationId", r.id, "numberOfSeatsReserved", r.seats, "reservationDatetime", iso(r.when),
                "hexReservationCode", r.hexCode, "seat", seatJson(r.event), "assignedBonuses", bonusJson(r),
                "transactionAmount", r.event.isUs() ? price(r.seats * r.event.seat.get("price").getAsDouble()) : null,
                "vtCustref", r.vtCustref, "vtTransCode", r.vtTransCode, "bankAuthorizationCode", r.bankAuthorizationCode);
    }

    private JsonObject bonusJson(Reservation r) {
        return r == null || r.bonusId == 0 ? null : merge(r.event.bonus.deepCopy(), obj("bonusId", r.bonusId, "consumed", r.consumed));
    }

    /** RESERVATIONS when confirmed reservations exist, else VIEW when views exist, else FRESH. */
    private JsonObject socialProfileJson(Event e, User caller) {
        List<User> people = attendees(e);
        String type = "RESERVATIONS";
        if (people.isEmpty()) {
            people = viewers(e);
            type = people.isEmpty() ? "FRESH" : "VIEW";
        }
        long onFacebook = 0, followed = 0;
        JsonArray profiles = new JsonArray();
        for (User u : people) {
            onFacebook += u.facebookId != null ? 1 : 0;
            followed += caller.follows.containsKey("u:" + u.id) ? 1 : 0;
            if (u.hasSocial && u.displayReservations && profiles.size() < 10) {
                profiles.add(profileJson(u));
            }
        }
        return obj("type", type, "numberOfAccesses", people.size(), "numberOfFacebookAttenders", onFacebook,
                "numberOfSpotlimeAttenders", people.size() - onFacebook, "numberOfFollowedAttenders", followed,
                "numberOfNonfollowedAttenders", people.size() - followed, "profiles", profiles);
    }

    private JsonObject price(double amount) {
        return obj("currencyCodeISO4217", "EUR", "amount", amount);
    }

    private static JsonObject paginatorJson(JsonObject request, int defaultSize, int total, int onPage) {
        int size = pageSize(request, defaultSize);
        return obj("descending", bool(request, "descending", false), "indexCurrentPage", num(request, "indexCurrentPage", 0),
                "maximumResultsPerPage", size, "totalPages", Math.max(1, (total + size - 1) / size),
                "resultsCurrentPage", onPage, "totalResults", total);
    }

    private static <T> List<T> page(List<T> all, JsonObject paginator, int defaultSize) {
        int size = pageSize(paginator, defaultSize);
        long from = Math.max(0, num(paginator, "indexCurrentPage", 0)) * size;
        return from >= all.size() ? Collections.<T>emptyList() : all.subList((int) from, (int) Math.min(all.size(), from + size));
    }

    private static int pageSize(JsonObject paginator, int defaultSize) {
        long size = num(paginator, "maximumResultsPerPage", defaultSize);
        return size > 0 ? (int) size : defaultSize;
    }

    private static String fullName(User u) {
        String name = ((u.firstName == null ? "" : u.firstName) + " " + (u.lastName == null ? "" : u.lastName)).trim();
        return name.isEmpty() ? u.nickname : name;
    }

    private static String facebookPicture(long facebookId) {
        return "https://graph.facebook.com/" + facebookId + "/picture?type=large";
    }

    // ---------------------------------------------------------------- small utilities

    private ZonedDateTime now() {
        return ZonedDateTime.now(zone);
    }

    private static String iso(ZonedDateTime time) {
        return ISO.format(time);
    }

    /** App timestamps have no fixed pattern: offset or zone ISO forms, with or without millis, else local time. */
    private ZonedDateTime parseTime(String text) {
        if (text == null) {
            return null;
        }
        for (DateTimeFormatter f : new DateTimeFormatter[]{DateTimeFormatter.ISO_OFFSET_DATE_TIME, DateTimeFormatter.ISO_ZONED_DATE_TIME,
                DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS]Z")}) {
            try {
                return OffsetDateTime.parse(text.trim(), f).atZoneSameInstant(zone);
            } catch (DateTimeParseException e) {
                // next form
            }
        }
        try {
            return LocalDateTime.parse(text.trim()).atZone(zone);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format(Locale.ROOT, "%02x", x));
        }
        return s.toString();
    }

    private static String hash(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(String.valueOf(password).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Builds an object from key/value pairs, leaving out null values (the app's Gson would bind JSON nulls too). */
    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) pairs[i], (JsonElement) v);
            } else if (v instanceof Number) {
                o.add((String) pairs[i], new JsonPrimitive((Number) v));
            } else if (v instanceof Boolean) {
                o.add((String) pairs[i], new JsonPrimitive((Boolean) v));
            } else if (v != null) {
                o.add((String) pairs[i], new JsonPrimitive(v.toString()));
            }
        }
        return o;
    }

    private static JsonObject merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            into.add(e.getKey(), e.getValue());
        }
        return into;
    }

    private static JsonElement el(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = el(o, key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    /** Numbers arrive as JSON numbers or, in some requests, as strings. */
    static long num(JsonObject o, String key, long fallback) {
        String s = str(o, key);
        try {
            return s == null ? fallback : new BigDecimal(s.trim()).longValue();
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static boolean bool(JsonObject o, String key, boolean fallback) {
        String s = str(o, key);
        return s == null ? fallback : Boolean.parseBoolean(s.trim());
    }

    private static JsonObject sub(JsonObject o, String key) {
        JsonElement e = el(o, key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static JsonObject need(JsonObject o) {
        if (o == null) {
            throw new ApiError("GEN_INVALID_REQUEST", "Richiesta non valida.");
        }
        return o;
    }

    private static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        JsonElement e = el(o, key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                out.add(x.getAsString());
            }
        }
        return out;
    }

    private static Set<Long> longs(JsonObject facebookUser) {
        Set<Long> out = new LinkedHashSet<>();
        for (String s : strings(facebookUser, "friends")) {
            out.add(Long.parseLong(s));
        }
        return out;
    }
}
