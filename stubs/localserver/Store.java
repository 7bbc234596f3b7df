package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The stand-in server's shared state, in memory: users by phone, subscription orders, and the
 * catalogue read from seed.json (system property localserver.seed, else
 * stubs/localserver/seed.json from the working directory, else localserver/seed.json on the
 * class path). Every method is synchronized on the store; ApiServer runs each handler holding the
 * same lock. Later areas (trips, drivers, traffic events, refuel orders, evidence) add their
 * collections here.
 */
public class Store {

    /** Dates as the app parses them ("yyyy-MM-dd'T'HH:mm:ss", UTC). */
    public static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    public static class User {
        public int id;
        public String phone;
        public String authToken;
        public String fcmToken;
        public String firebaseIdToken;
        // profile
        public String name, email, profileImageLink, nidNum, birthDate, organizationName;
        public Integer usertype;
        public Integer userRole;
        public Double maxSpeedKMPH;
        public String ownerPhone;           // set when a car owner added this user as a driver
        // call settings (null calltype and terminateText = no call settings yet)
        public Integer calltype;
        public String terminateText;
        // subscription
        public Integer packageType;         // stored package type: 2 standard, 3 premium, 4 biker
        public Integer packagePlan;         // 1 freemium, 2 monthly, 3 yearly, 4 four months
        public String expiryDate;           // DATE format, null when never subscribed
        public Integer drivesafeOrderId;
        public boolean isDriveSafeOrdered;
        public boolean isDriveSafePaid;
        public boolean imageVideoRecord = true;

        /** 1 while the subscription has not expired, else 0. */
        public int hasSubscription() {
            return expiryDate != null && LocalDateTime.parse(expiryDate, DATE).isAfter(now()) ? 1 : 0;
        }

        /** A paid subscription that has not expired. */
        public boolean isActivate() {
            return isDriveSafePaid && hasSubscription() == 1;
        }
    }

    public static class Order {
        public int id;
        public String phone;                // who ordered
        public String customerPhone;        // whose subscription it is (a driver's, for an owner)
        public int service;
        public int packageType;             // DriveSafeSubscriptionType: 1, 2 or 4
        public int plan;                    // DriveSafeSubscriptionPlan
        public Double price;
        public String currency;             // "BDT" or "USD"
        public boolean free;
        public boolean paid;
        public String paymentToken;
        public String createdUtc;
        public JsonObject request;          // the order as the app sent it
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private JsonObject seed;
    private int nextUserId;
    private int nextOrderId;

    public Store() {
        reset();
    }

    /** Empties every collection and reloads the catalogue. */
    public synchronized void reset() {
        users.clear();
        orders.clear();
        nextUserId = 1;
        nextOrderId = 1;
        seed = loadSeed();
    }

    public static LocalDateTime now() {
        return LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS);
    }

    // ---- users ----

    public synchronized User user(String phone) {
        return phone == null ? null : users.get(phone.trim());
    }

    public synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    /** The user with this phone, created (with no subscription and no token) if new. */
    public synchronized User findOrCreate(String phone) {
        User u = user(phone);
        if (u == null) {
            u = new User();
            u.id = nextUserId++;
            u.phone = phone.trim();
            users.put(u.phone, u);
        }
        return u;
    }

    /** Gives the user a fresh AuthToken; the earlier one stops working. */
    public synchronized String newToken(User u) {
        u.authToken = UUID.randomUUID().toString().replace("-", "");
        return u.authToken;
    }

    /** The user if token is that phone's current AuthToken, else null (answer authFailed()). */
    public synchronized User authed(String phone, String token) {
        User u = user(phone);
        return u != null && token != null && token.equals(u.authToken) ? u : null;
    }

    /** The users a car owner has added as drivers. */
    public synchronized List<User> driversOf(String ownerPhone) {
        List<User> out = new ArrayList<>();
        for (User u : users.values()) {
            if (ownerPhone != null && ownerPhone.equals(u.ownerPhone)) {
                out.add(u);
            }
        }
        return out;
    }

    // ---- subscription orders ----

    public synchronized Order addOrder(Order o) {
        o.id = nextOrderId++;
        o.createdUtc = now().format(DATE);
        o.paymentToken = UUID.randomUUID().toString().replace("-", "");
        orders.add(o);
        return o;
    }

    public synchronized Order order(int id) {
        for (Order o : orders) {
            if (o.id == id) {
                return o;
            }
        }
        return null;
    }

    /** The orders whose subscription belongs to phone, oldest first. */
    public synchronized List<Order> ordersFor(String phone) {
        List<Order> out = new ArrayList<>();
        for (Order o : orders) {
            if (o.customerPhone.equals(phone)) {
                out.add(o);
            }
        }
        return out;
    }

    /** Starts the order's package and plan on its customer, from now for the plan's days. */
    public synchronized void subscribe(Order o) {
        User u = findOrCreate(o.customerPhone);
        u.packageType = storedPackageType(o.packageType);
        u.packagePlan = o.plan;
        u.expiryDate = now().plusDays(planDays(o.plan)).format(DATE);
        u.drivesafeOrderId = o.id;
        u.isDriveSafeOrdered = true;
        u.isDriveSafePaid = o.paid && !o.free;
    }

    /**
     * The payment gateway's part, for test code only: the stand-in's gateway answers unpaid, so
     * nothing in the server calls this. Marks the order paid and starts its subscription.
     */
    public synchronized void markPaid(int orderId) {
        Order o = order(orderId);
        if (o == null) {
            throw new IllegalArgumentException("no order " + orderId);
        }
        o.paid = true;
        subscribe(o);
    }

    // ---- catalogue (seed.json) ----

    public synchronized JsonObject seed() {
        return seed;
    }

    public synchronized String apiKey() {
        return seed.get("apiKey").getAsString();
    }

    /** Thresholds and timers, keyed by the app's model field names. */
    public synchronized JsonObject settings() {
        return seed.getAsJsonObject("settings");
    }

    public synchronized JsonArray features() {
        return seed.getAsJsonArray("features");
    }

    public synchronized JsonArray staticConfigurations() {
        return seed.getAsJsonArray("staticConfigurations");
    }

    /** Changes one threshold in settings (the debug tools); reset() reloads the seed's. */
    public synchronized void setSetting(String key, double value) {
        settings().addProperty(key, value);
    }

    /** The organizations entry whose key (organizationCode or organizationName) is value, or null. */
    public synchronized JsonObject organization(String key, String value) {
        return value == null ? null : find(seed.getAsJsonArray("organizations"), key, value);
    }

    /** The Tallador services catalogue. */
    public synchronized JsonArray services() {
        return seed.getAsJsonArray("services");
    }

    /** A staticConfigurations value by ConfigurationName, or null. */
    public synchronized String config(String name) {
        JsonObject c = find(staticConfigurations(), "ConfigurationName", name);
        return c == null ? null : c.get("ConfigurationValue").getAsString();
    }

    /** The orderServices entry with this Id, or null. */
    public synchronized JsonObject orderService(Integer id) {
        return id == null ? null : find(seed.getAsJsonArray("orderServices"), "Id", String.valueOf(id));
    }

    /** Whether the order service sells this package type (DriveSafeSubscriptionType). */
    public synchronized boolean sells(JsonObject orderService, Integer packageType) {
        for (JsonElement t : orderService.getAsJsonArray("PackageTypes")) {
            if (packageType != null && t.getAsInt() == packageType) {
                return true;
            }
        }
        return false;
    }

    /** The packages entry with this Type, or null. */
    public synchronized JsonObject packageOf(Integer type) {
        return type == null ? null : find(seed.getAsJsonArray("packages"), "Type", String.valueOf(type));
    }

    /** The package type the app stores for an ordered type (1 → 2, 2 → 3, 4 → 4). */
    public synchronized int storedPackageType(int type) {
        return packageOf(type).get("StoredPackageType").getAsInt();
    }

    /** The plans entry with this Id, or null. */
    public synchronized JsonObject plan(Integer id) {
        return id == null ? null : find(seed.getAsJsonArray("plans"), "Id", String.valueOf(id));
    }

    /** A plan's length in days: its Days, or the configuration its DaysFrom names. */
    public synchronized int planDays(int id) {
        JsonObject p = plan(id);
        return p.has("Days") ? p.get("Days").getAsInt() : Integer.parseInt(config(p.get("DaysFrom").getAsString()));
    }

    public static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    private static JsonObject loadSeed() {
        try {
            String prop = System.getProperty("localserver.seed");
            Path file = Paths.get(prop != null ? prop : "stubs/localserver/seed.json");
            if (Files.exists(file)) {
                return JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            try (InputStream in = Store.class.getResourceAsStream("/localserver/seed.json")) {
                if (in == null) {
                    throw new IllegalStateException("seed not found: " + file.toAbsolutePath());
                }
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the seed", e);
        }
    }
}
