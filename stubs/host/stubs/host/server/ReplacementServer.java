/*
 * Stands in for the servers the app talks to and that can't be had here: the app backend
 * (it.zalvanex.bitride.webservices.ZalvaNexWebServices, under /api/app/), the SDK backend
 * (it.zalvanex.bikesdk.webservices.ZalvanexWebService, under /api/), the service-centre list
 * (MapWebServices, under /api/) and the document host of the privacy policy
 * (/privacy_<language>.pdf). It listens on a free port of 127.0.0.1 and keeps users, e-mail codes,
 * bikes, EOL records, reports and the mails it "sends" in memory while it runs. The system
 * property bitride.server.url, set by start(), points the app's base URLs at it.
 */
package stubs.host.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ReplacementServer {

    /** The one setting that points every base URL of the app at a server: its scheme, host and port. */
    public static final String URL_PROPERTY = "bitride.server.url";

    private static final String SENDER = "noreply@replacement-server.local";
    private static final String DENIED = "Authorization has been denied for this request.";
    private static final String NO_BIKE = "No bike is registered with this MAC address.";

    /** A mail the server "sent": it is kept in the outbox and written to standard output. */
    public static final class Mail {
        public final String to;
        public final String from;
        public final String subject;
        public final String body;

        Mail(String to, String from, String subject, String body) {
            this.to = to;
            this.from = from;
            this.subject = subject;
            this.body = body;
        }

        @Override
        public String toString() {
            return "To: " + to + "\nFrom: " + from + "\nSubject: " + subject + "\n\n" + body;
        }
    }

    private static final class Reply {
        final int status;
        final JsonElement body;

        Reply(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final JsonArray serviceCentres;
    private final byte[] privacyPolicy;
    private HttpServer server;

    /** Users by lower-case e-mail: Name, Surname, Email, Password, RegistrationDate. */
    private final Map<String, JsonObject> users = new HashMap<>();
    /** The last code sent to each e-mail, and the e-mails whose code was confirmed. */
    private final Map<String, String> codes = new HashMap<>();
    private final Set<String> validatedEmails = new HashSet<>();
    /** Bikes by MAC (colons dropped, upper case), as AddBike sent them. */
    private final Map<String, JsonObject> bikes = new HashMap<>();
    private final List<JsonObject> eols = new ArrayList<>();
    /** Each accepted request that stores or reports something, by endpoint: its body or query. */
    private final Map<String, List<JsonObject>> received = new HashMap<>();
    private final List<Mail> outbox = new ArrayList<>();

    /** Reads its data files from stubs/data of the project (Maven's basedir, else the working directory). */
    public ReplacementServer() throws IOException {
        this(new File(System.getProperty("basedir", "."), "stubs/data"));
    }

    public ReplacementServer(File dataDir) throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(new File(dataDir, "service_centres.json").toPath()), StandardCharsets.UTF_8)) {
            serviceCentres = JsonParser.parseReader(reader).getAsJsonArray();
        }
        privacyPolicy = Files.readAllBytes(new File(dataDir, "privacy_policy.pdf").toPath());
    }

    // Start and stop

    /** Listens on a free port of 127.0.0.1 and sets bitride.server.url to its base URL. */
    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty(URL_PROPERTY, getBaseUrl());
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            System.clearProperty(URL_PROPERTY);
        }
    }

    /** The base URL, e.g. http://127.0.0.1:41234, without a trailing slash. */
    public synchronized String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // What a test sets and reads

    public synchronized void addUser(String name, String surname, String email, String password) {
        JsonObject user = new JsonObject();
        user.addProperty("Name", name);
        user.addProperty("Surname", surname);
        user.addProperty("Email", email.toLowerCase(Locale.ROOT));
        user.addProperty("Password", password);
        users.put(email.toLowerCase(Locale.ROOT), user);
    }

    /** The user's current password, or null for an unknown e-mail. */
    public synchronized String passwordOf(String email) {
        JsonObject user = users.get(email.toLowerCase(Locale.ROOT));
        return user == null ? null : user.get("Password").getAsString();
    }

    public synchronized void setStolen(String mac, boolean stolen) {
        bikes.computeIfAbsent(mac(mac), this::newBike).addProperty("Stolen", stolen);
    }

    public synchronized void setRecall(String mac, boolean recall) {
        bikes.computeIfAbsent(mac(mac), this::newBike).addProperty("Recall", recall);
    }

    /** An EOL record as the factory saves it; GetEOL answers with the newest one of the MAC. */
    public synchronized void saveEol(String mac, int wheelLength, int frontGear, int rearGear, String customer) {
        JsonObject eol = new JsonObject();
        eol.addProperty("MAC", mac(mac));
        eol.addProperty("WL", wheelLength);
        eol.addProperty("FR", frontGear);
        eol.addProperty("RR", rearGear);
        eol.addProperty("Customer", customer);
        eol.addProperty("EOLId", eols.size() + 1);
        eols.add(eol);
    }

    /** A copy of the bike as stored (BikeName, Email, PIN, MAC, FWVersion, Recall, Stolen), or null. */
    public synchronized JsonObject bike(String mac) {
        JsonObject bike = bikes.get(mac(mac));
        return bike == null ? null : bike.deepCopy();
    }

    /** The bodies (or queries) the endpoint accepted, oldest first, e.g. received("WrongPin"). */
    public synchronized List<JsonObject> received(String endpoint) {
        return new ArrayList<>(received.getOrDefault(endpoint, new ArrayList<>()));
    }

    public synchronized List<Mail> outbox() {
        return new ArrayList<>(outbox);
    }

    /** The last code sent to the e-mail, or null. */
    public synchronized String lastCodeSentTo(String email) {
        return codes.get(email.toLowerCase(Locale.ROOT));
    }

    // Requests

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.matches("/privacy_[a-z]+\\.pdf") && "GET".equals(exchange.getRequestMethod())) {
            send(exchange, 200, "application/pdf", privacyPolicy);
            return;
        }
        Reply reply;
        try {
            reply = dispatch(exchange, path.replaceFirst("^/api/(app/)?", ""), query(exchange), body(exchange));
        } catch (RuntimeException e) {
            reply = message(400, "The request is invalid: " + e.getMessage());
        }
        send(exchange, reply.status, "application/json; charset=utf-8", gson.toJson(reply.body).getBytes(StandardCharsets.UTF_8));
    }

    private Reply dispatch(HttpExchange exchange, String endpoint, Map<String, String> query, JsonObject body) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        boolean post = "POST".equals(exchange.getRequestMethod());
        if ((endpoint.equals("ServiceCenters") || endpoint.startsWith("ServiceCenters/")) && !post) {
            return serviceCentres(endpoint, query);
        }
        switch (post + " " + endpoint) {
            case "false GetUserProfile": return getUserProfile(auth);
            case "true UpdateUserProfile": return updateUserProfile(auth, body);
            case "false ResetBitridePassword": return resetPassword(query.get("Email"));
            case "false SendCodeToRegisterNewBitrideUser": return sendCode(query.get("email"));
            case "false ValidateCode": return validateCode(query.get("email"), query.get("code"));
            case "true AddUser": return addUser(body);
            case "true SendSupportEmail": return sendSupportEmail(auth, body);
            case "true AddBike": return addBike(body);
            case "false GetLastBike": return getLastBike(query.get("mac"));
            case "false BikeStatus": return bikeStatus(query.get("mac"));
            case "true SaveEOLNew": return saveEol(body);
            case "false GetEOL": return getEol(query.get("mac"));
            case "true AddKilometer": return addKilometer(body);
            case "true AddBikeGeolocation": return report(endpoint, required(body, "MAC"));
            case "false ForgotPin": return forgotPin(query);
            case "false WrongPin": return report(endpoint, required(queryObject(query), "mac"));
            default: return message(404, "No HTTP resource was found that matches the request URI '" + exchange.getRequestURI() + "'.");
        }
    }

    private Reply getUserProfile(String auth) {
        JsonObject user = authenticated(auth);
        if (user == null) {
            return message(401, "The e-mail address or the password is wrong.");
        }
        JsonObject reply = ok();
        for (String key : new String[] {"Name", "Surname", "Email"}) {
            reply.add(key, user.get(key));
        }
        return new Reply(200, reply);
    }

    private Reply updateUserProfile(String auth, JsonObject body) {
        JsonObject user = authenticated(auth);
        if (user == null) {
            return error(DENIED);
        }
        String email = text(required(body, "Email"), "Email").toLowerCase(Locale.ROOT);
        String oldEmail = user.get("Email").getAsString();
        if (!email.equals(oldEmail) && users.containsKey(email)) {
            return error("This e-mail address is already registered.");
        }
        users.remove(oldEmail);
        addUser(text(body, "Name"), text(body, "Surname"), email, text(required(body, "Password"), "Password"));
        users.get(email).add("RegistrationDate", user.get("RegistrationDate"));
        return new Reply(200, ok());
    }

    private Reply resetPassword(String email) {
        JsonObject user = email == null ? null : users.get(email.toLowerCase(Locale.ROOT));
        if (user == null) {
            return error("No account is registered with this e-mail address.");
        }
        // A temporary password of 8 characters, which the app asks the user to change.
        String password = randomText("abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789", 8);
        user.addProperty("Password", password);
        mail(user.get("Email").getAsString(), SENDER, "Your password has been reset",
                "Your new temporary password is: " + password);
        return new Reply(200, ok());
    }

    private Reply sendCode(String email) {
        if (email == null || !email.contains("@")) {
            return error("The e-mail address is not valid.");
        }
        email = email.toLowerCase(Locale.ROOT);
        if (users.containsKey(email)) {
            return error("This e-mail address is already registered.");
        }
        String code = randomText("0123456789", 6);
        codes.put(email, code);
        mail(email, SENDER, "Your registration code", "Your registration code is: " + code);
        return new Reply(200, ok());
    }

    private Reply validateCode(String email, String code) {
        email = email == null ? null : email.toLowerCase(Locale.ROOT);
        if (email == null || code == null || !code.equals(codes.get(email))) {
            return error("The code is wrong.");
        }
        validatedEmails.add(email);
        return new Reply(200, ok());
    }

    private Reply addUser(JsonObject body) {
        String email = text(required(body, "Email"), "Email").toLowerCase(Locale.ROOT);
        if (users.containsKey(email)) {
            return error("This e-mail address is already registered.");
        }
        if (!validatedEmails.contains(email)) {
            return error("The e-mail address has not been validated.");
        }
        addUser(text(body, "Name"), text(body, "Surname"), email, text(required(body, "Password"), "Password"));
        users.get(email).add("RegistrationDate", body.get("RegistrationDate"));
        validatedEmails.remove(email);
        return new Reply(200, ok());
    }

    private Reply sendSupportEmail(String auth, JsonObject body) {
        if (authenticated(auth) == null) {
            return error(DENIED);
        }
        mail(text(required(body, "EmailRecipient"), "EmailRecipient"), text(body, "EmailSender"),
                text(body, "EmailSubject"), text(body, "EmailBody"));
        return new Reply(200, ok());
    }

    private Reply addBike(JsonObject body) {
        String mac = mac(text(required(body, "MAC"), "MAC"));
        JsonObject bike = newBike(mac);
        for (String key : new String[] {"BikeName", "Email", "PIN", "FWVersion", "Recall", "Stolen"}) {
            if (body.has(key)) {
                bike.add(key, body.get(key));
            }
        }
        bikes.put(mac, bike);
        return report("AddBike", body);
    }

    private Reply getLastBike(String mac) {
        JsonObject bike = mac == null ? null : bikes.get(mac(mac));
        if (bike == null) {
            return error(NO_BIKE);
        }
        JsonObject reply = bike.deepCopy();
        reply.addProperty("IsError", false);
        return new Reply(200, reply);
    }

    private Reply bikeStatus(String mac) {
        if (mac == null) {
            return error("The MAC address is missing.");
        }
        JsonObject bike = bikes.getOrDefault(mac(mac), newBike(mac));
        JsonObject status = new JsonObject();
        status.add("Recall", bike.get("Recall"));
        status.add("Stolen", bike.get("Stolen"));
        JsonObject reply = ok();
        reply.add("BikeStatus", status);
        return new Reply(200, reply);
    }

    private Reply saveEol(JsonObject body) {
        JsonObject eol = body.deepCopy();
        eol.addProperty("MAC", mac(text(required(body, "MAC"), "MAC")));
        for (String key : new String[] {"WL", "FR", "RR"}) {
            try {
                eol.addProperty(key, Integer.parseInt(text(required(body, key), key).trim()));
            } catch (NumberFormatException e) {
                return error(key + " must be a whole number.");
            }
        }
        eol.addProperty("EOLId", eols.size() + 1);
        eols.add(eol);
        return report("SaveEOLNew", body);
    }

    private Reply getEol(String mac) {
        for (int i = eols.size() - 1; i >= 0 && mac != null; i--) {
            JsonObject eol = eols.get(i);
            if (eol.get("MAC").getAsString().equals(mac(mac))) {
                JsonObject reply = new JsonObject();
                for (String key : new String[] {"EOLId", "MAC", "FWVersion", "WL", "FR", "RR", "Model", "FrameNumber", "Customer", "HUB_SN", "Operator"}) {
                    reply.add(key, eol.get(key));
                }
                reply.add("timestamp", eol.get("Timestamp"));
                return new Reply(200, reply);
            }
        }
        return message(404, "No EOL data was saved for this MAC address.");
    }

    private Reply addKilometer(JsonObject body) {
        required(required(required(body, "MAC"), "Values"), "DateTimes");
        if (body.getAsJsonArray("Values").size() != body.getAsJsonArray("DateTimes").size()) {
            return error("Values and DateTimes must have the same length.");
        }
        return report("AddKilometer", body);
    }

    /** Sends the bike's PIN to the e-mail it was registered with. */
    private Reply forgotPin(Map<String, String> query) {
        JsonObject bike = bikes.get(mac(text(required(queryObject(query), "mac"), "mac")));
        if (bike == null || !bike.has("Email") || !bike.has("PIN")) {
            return error(NO_BIKE);
        }
        mail(bike.get("Email").getAsString(), SENDER, "Your bike's PIN",
                "The PIN of your bike " + text(bike, "BikeName") + " is: " + bike.get("PIN").getAsString());
        return report("ForgotPin", queryObject(query));
    }

    private Reply serviceCentres(String endpoint, Map<String, String> query) {
        if (endpoint.startsWith("ServiceCenters/")) {
            for (JsonElement centre : serviceCentres) {
                if (endpoint.equals("ServiceCenters/" + centre.getAsJsonObject().get("id").getAsInt())) {
                    JsonObject reply = centre.getAsJsonObject().deepCopy();
                    reply.addProperty("IsError", false);
                    return new Reply(200, reply);
                }
            }
            return message(404, "No service centre has this id.");
        }
        // Pages count from 1; without pageSize the whole list is one page.
        int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
        int pageSize = query.containsKey("pageSize") ? Integer.parseInt(query.get("pageSize")) : Math.max(1, serviceCentres.size());
        if (page < 1 || pageSize < 1) {
            return message(400, "page and pageSize must be at least 1.");
        }
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * pageSize; i < Math.min(serviceCentres.size(), page * pageSize); i++) {
            data.add(serviceCentres.get(i).deepCopy());
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return new Reply(200, reply);
    }

    // Helpers

    private Reply report(String endpoint, JsonObject what) {
        received.computeIfAbsent(endpoint, key -> new ArrayList<>()).add(what);
        return new Reply(200, ok());
    }

    private void mail(String to, String from, String subject, String body) {
        Mail mail = new Mail(to, from, subject, body);
        outbox.add(mail);
        System.out.println("[replacement server] mail sent\n" + mail + "\n");
    }

    /** The user whose e-mail and password the Basic Authorization header carries, or null. */
    private JsonObject authenticated(String auth) {
        if (auth == null || !auth.startsWith("Basic ")) {
            return null;
        }
        String credentials = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = credentials.indexOf(':');
        JsonObject user = colon < 0 ? null : users.get(credentials.substring(0, colon).toLowerCase(Locale.ROOT));
        return user != null && user.get("Password").getAsString().equals(credentials.substring(colon + 1)) ? user : null;
    }

    private JsonObject newBike(String mac) {
        JsonObject bike = new JsonObject();
        bike.addProperty("MAC", mac(mac));
        bike.addProperty("Recall", false);
        bike.addProperty("Stolen", false);
        return bike;
    }

    private static String mac(String mac) {
        return mac.replace(":", "").toUpperCase(Locale.ROOT);
    }

    private String randomText(String alphabet, int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return text.toString();
    }

    private static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("IsError", false);
        return reply;
    }

    /** A refusal as CommonResponse carries it: IsError and ErrorMessage, with status 200. */
    private static Reply error(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("IsError", true);
        reply.addProperty("ErrorMessage", message);
        return new Reply(200, reply);
    }

    /** An HTTP error with the JSON body {"Message": ...} that the app reads for a refused login. */
    private static Reply message(int status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Message", message);
        return new Reply(status, reply);
    }

    private static JsonObject required(JsonObject object, String key) {
        if (object == null || !object.has(key) || object.get(key).isJsonNull()) {
            throw new IllegalArgumentException(key + " is missing");
        }
        return object;
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : null;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static JsonObject queryObject(Map<String, String> query) {
        JsonObject object = new JsonObject();
        query.forEach(object::addProperty);
        return object;
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        byte[] bytes = exchange.getRequestBody().readAllBytes();
        return bytes.length == 0 ? null : JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
