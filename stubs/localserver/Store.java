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
import java.util.Collection;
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
        public Map<String, String> appFeedback;   // UpdateFeedback on the app (isApp), as last sent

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

    /** An evidence of a trip (EvidenceType 1 accident, 2 threat, 3 other/request, 4 full trip). */
    public static class Evidence {
        public int id;
        public int tripId;
        public Integer type;
        public String time;
        public String folderUrl;            // set by UpdateTripEvidence
        public final List<String> urls = new ArrayList<>();   // every uploaded file, in order
        public Boolean isAccidentDetected, isThreatDetected;
    }

    /** A push message the server sends to a phone's FCM token: its data payload. */
    public static class Push {
        public String to;
        public Map<String, String> data;
    }

    public static class TrafficEvent {
        public int id;
        public String uniqueId;
        public String phone;                // who reported it
        public int eventId;                 // the type: 102 jam, 103 roadblock, 105 sergeant, 106 fuel help, 107 SOS
        public String locationText;
        public Double latitude, longitude;
        public Integer driverId;
        public String createUtc, updateUtc, expiryUtc;
        public String responderPhone;       // who answered a help request, null while nobody has
        public boolean canceled, completed;

        /** Neither canceled nor completed, and not yet expired. */
        public boolean isActive() {
            return !canceled && !completed && LocalDateTime.parse(expiryUtc, DATE).isAfter(now());
        }
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<TrafficEvent> trafficEvents = new ArrayList<>();
    private JsonObject seed;
    private int nextUserId;
    private int nextOrderId;
    private int nextTrafficEventId;

    /**
     * One trip. Its public fields are the app's TripinfoData / TripinfoList names, so the trip
     * list returns it as it is; the transient ones stay on the server. roadString is the route
     * snapped to roads ({"snappedPoints": [...]}), routeString the points the app sent ("lat,lng|").
     */
    public static class Trip {
        public int id;
        public transient String phone;
        public transient String uniqueId;   // the app's UniqueId for a trip sent before it had an id
        public transient boolean ended;
        public String tripdatetime;         // "yyyy-MM-dd'T'HH:mm:ss.SSS", UTC
        public String triplength;           // "D: d H: h M: m S: s"
        public Double tripscore, maxSpeed;
        public Integer numDrowsiness, numPhone, numPassenger, numMaxSpeed, totalShakeCount;
        public Integer HarshBrakingCount, HighAccelerationCount, SpeedbreakerCount;
        public Float Distance, FaceAvailablePercentage, LocationAvailablePercentage;
        public String routeSpeedString, roadString, speedString, routeString, FolderUrl, EvidenceTime;
        public Boolean isAccident, RecordVideo;
        public Integer EvidenceType, EvidenceId;
        public transient String shakeEvent;                 // the request's shake_event
        public transient Map<String, String> feedback;      // UpdateFeedback's form, null until given
    }

    /**
     * A speed breaker (or other road event) the drivers' phones felt, shared by all: the public
     * fields are what the app reads (ShakeEventByTripId); tripId is the trip that last reported it.
     */
    public static class SpeedBreaker {
        public int Id;
        public double Latitude, Longitude;
        public transient int eventType = 100;               // the app's type when none is given
        public transient int count;                         // how many uploads reported it
        public transient boolean fixed;
        public transient Integer tripId;
        public transient String phone;
        public transient JsonObject latest;                 // ShakeEventUploadData as last sent
    }

    /**
     * A digital-refuel order. Its public fields are the app's FlexiFuelOrderResponse names, so the
     * order list returns it as it is; the transient ones stay on the server.
     */
    public static class RefuelOrder {
        public int orderId;
        public transient String phone;      // the driver who ordered
        public String fuelType, fuelTypeBengaliName, city, area;
        public Integer areaId;
        public Float amountTaka;
        public String orderDateTime;        // "yyyy-MM-dd'T'HH:mm:ss.SSS", UTC
        public String fuelStationIds;       // the stations asked for, "0" for any
        public Boolean isCompleted = false;
        public String fuelFillingProof, odometerImage;
        public transient Integer fuelStationId;   // where it was filled
        public transient boolean isVerifiedByCarOwner;
    }

    private final List<RefuelOrder> refuelOrders = new ArrayList<>();
    private int nextRefuelOrderId;

    private final List<Trip> trips = new ArrayList<>();
    private final List<Evidence> evidence = new ArrayList<>();
    private final List<Push> pushes = new ArrayList<>();
    private final List<SpeedBreaker> speedBreakers = new ArrayList<>();
    private int nextTripId;
    private int nextSpeedBreakerId;
    private int nextEvidenceId;

    public Store() {
        reset();
    }

    /** Empties every collection and reloads the catalogue. */
    public synchronized void reset() {
        users.clear();
        orders.clear();
        trafficEvents.clear();
        nextUserId = 1;
        nextOrderId = 1;
        trips.clear();
        evidence.clear();
        pushes.clear();
        speedBreakers.clear();
        nextTripId = 1;
        nextSpeedBreakerId = 1;
        nextEvidenceId = 1;
        nextTrafficEventId = 1;
        refuelOrders.clear();
        nextRefuelOrderId = 1;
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

    /** The user with this id (the app's DriverProfileId / DriverId), or null. */
    public synchronized User userById(Integer id) {
        for (User u : users.values()) {
            if (id != null && u.id == id) {
                return u;
            }
        }
        return null;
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

    // ---- trips, evidence and pushes ----

    /** The phone's trip with this id (null when none), else the one with this UniqueId, else a new trip. */
    public synchronized Trip tripFor(String phone, Integer id, String uniqueId) {
        for (Trip t : trips) {
            if (t.phone.equals(phone) && (id != null ? t.id == id : uniqueId != null && uniqueId.equals(t.uniqueId))) {
                return t;
            }
        }
        if (id != null) {
            return null;
        }
        Trip t = new Trip();
        t.id = nextTripId++;
        t.phone = phone;
        t.uniqueId = uniqueId;
        t.tripdatetime = now().format(DATE) + ".000";
        trips.add(t);
        return t;
    }

    /** Stores an ended trip of phone, giving it its id. */
    public synchronized Trip addTrip(String phone, Trip t) {
        t.id = nextTripId++;
        t.phone = phone;
        t.SpeedbreakerCount = 0;
        trips.add(t);
        return t;
    }

    public synchronized Trip trip(int id) {
        for (Trip t : trips) {
            if (t.id == id) {
                return t;
            }
        }
        return null;
    }

    /** The trip with this id if it is phone's, else null. */
    public synchronized Trip trip(Integer id, String phone) {
        for (Trip t : trips) {
            if (id != null && t.id == id && t.phone.equals(phone)) {
                return t;
            }
        }
        return null;
    }

    public synchronized Evidence addEvidence(int tripId, Integer type, String time) {
        Evidence e = new Evidence();
        e.id = nextEvidenceId++;
        e.tripId = tripId;
        e.type = type;
        e.time = time;
        evidence.add(e);
        return e;
    }

    public synchronized Evidence evidence(int id) {
        for (Evidence e : evidence) {
            if (e.id == id) {
                return e;
            }
        }
        return null;
    }

    /** The trip's evidence, oldest first. */
    public synchronized List<Evidence> evidenceOf(int tripId) {
        List<Evidence> out = new ArrayList<>();
        for (Evidence e : evidence) {
            if (e.tripId == tripId) {
                out.add(e);
            }
        }
        return out;
    }

    public synchronized void push(String to, Map<String, String> data) {
        Push p = new Push();
        p.to = to;
        p.data = data;
        pushes.add(p);
    }

    /** The pushes sent to a phone, oldest first. */
    public synchronized List<Push> pushesTo(String phone) {
        List<Push> out = new ArrayList<>();
        for (Push p : pushes) {
            if (p.to.equals(phone)) {
                out.add(p);
            }
        }
        return out;
    }

    /** phone's trips, newest first. */
    public synchronized List<Trip> tripsOf(String phone) {
        List<Trip> out = new ArrayList<>();
        for (Trip t : trips) {
            if (t.phone.equals(phone)) {
                out.add(t);
            }
        }
        out.sort((a, b) -> b.tripdatetime.compareTo(a.tripdatetime));
        return out;
    }

    // ---- speed breakers ----

    /** Adds a speed breaker the trip (null: no trip) found, with a new id; the trip counts its speed breakers. */
    public synchronized SpeedBreaker addSpeedBreaker(Trip t, double latitude, double longitude) {
        SpeedBreaker b = new SpeedBreaker();
        b.Id = nextSpeedBreakerId++;
        b.Latitude = latitude;
        b.Longitude = longitude;
        speedBreakers.add(b);
        if (t != null) {
            b.tripId = t.id;
            b.phone = t.phone;
            t.SpeedbreakerCount = speedBreakersOf(t.id).size();
        }
        return b;
    }

    /** Drops the trip's speed breakers with these ids. */
    public synchronized void removeSpeedBreakers(Trip t, Collection<Integer> ids) {
        speedBreakers.removeIf(b -> Integer.valueOf(t.id).equals(b.tripId) && ids.contains(b.Id));
        t.SpeedbreakerCount = speedBreakersOf(t.id).size();
    }

    /** The speed breaker with this id, or the one of this type within metres of the point; null when none. */
    public synchronized SpeedBreaker speedBreaker(Integer id, int eventType, double lat, double lng, double metres) {
        for (SpeedBreaker b : speedBreakers) {
            if (id != null && id > 0 ? b.Id == id
                    : b.eventType == eventType && distanceKm(b.Latitude, b.Longitude, lat, lng) * 1000 <= metres) {
                return b;
            }
        }
        return null;
    }

    public synchronized List<SpeedBreaker> speedBreakers() {
        return new ArrayList<>(speedBreakers);
    }

    /** The speed breakers the trip last reported, oldest first. */
    public synchronized List<SpeedBreaker> speedBreakersOf(int tripId) {
        List<SpeedBreaker> out = new ArrayList<>();
        for (SpeedBreaker b : speedBreakers) {
            if (Integer.valueOf(tripId).equals(b.tripId)) {
                out.add(b);
            }
        }
        return out;
    }

    /** Great-circle distance in km. */
    public static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    // ---- digital-refuel orders ----

    /** Stores a new order of phone, made now, with its id. */
    public synchronized RefuelOrder addRefuelOrder(String phone, RefuelOrder o) {
        o.orderId = nextRefuelOrderId++;
        o.phone = phone;
        if (o.orderDateTime == null) {
            o.orderDateTime = now().format(DATE) + ".000";
        }
        refuelOrders.add(o);
        return o;
    }

    public synchronized RefuelOrder refuelOrder(Integer id) {
        for (RefuelOrder o : refuelOrders) {
            if (id != null && o.orderId == id) {
                return o;
            }
        }
        return null;
    }

    /** phone's refuel orders, newest first. */
    public synchronized List<RefuelOrder> refuelOrdersOf(String phone) {
        List<RefuelOrder> out = new ArrayList<>();
        for (RefuelOrder o : refuelOrders) {
            if (o.phone.equals(phone)) {
                out.add(o);
            }
        }
        out.sort((a, b) -> a.orderDateTime.equals(b.orderDateTime) ? b.orderId - a.orderId : b.orderDateTime.compareTo(a.orderDateTime));
        return out;
    }

    /** Whether the feature (features[].Name) is free for the user's vehicle: a biker (4) or a car. */
    public synchronized boolean isFree(User u, String feature) {
        JsonObject f = find(features(), "Name", feature);
        boolean bike = Integer.valueOf(4).equals(u.packageType);
        return f != null && f.get(bike ? "IsBikeFree" : "IsCarFree").getAsBoolean();
    }

    // ---- traffic events ----

    /** Stores a new report, active from now for the seed's traffic LifetimeInMin. */
    public synchronized TrafficEvent addTrafficEvent(TrafficEvent e) {
        e.id = nextTrafficEventId++;
        e.uniqueId = UUID.randomUUID().toString();
        e.createUtc = now().format(DATE);
        renew(e);
        trafficEvents.add(e);
        return e;
    }

    /** Makes the event active again from now for the seed's traffic LifetimeInMin. */
    public synchronized void renew(TrafficEvent e) {
        e.updateUtc = now().format(DATE);
        e.expiryUtc = now().plusMinutes(seed.getAsJsonObject("traffic").get("LifetimeInMin").getAsInt()).format(DATE);
    }

    public synchronized TrafficEvent trafficEvent(String uniqueId) {
        for (TrafficEvent e : trafficEvents) {
            if (e.uniqueId.equals(uniqueId)) {
                return e;
            }
        }
        return null;
    }

    /** Every traffic event reported so far, oldest first. */
    public synchronized List<TrafficEvent> trafficEvents() {
        return new ArrayList<>(trafficEvents);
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

    /** Fuel types with their prices (the app's VmFuelPrice). */
    public synchronized JsonArray fuelPrices() {
        return seed.getAsJsonArray("fuelPrices");
    }

    /** A city's areas as label/value pairs; none for an unknown city. */
    public synchronized JsonArray areas(String city) {
        JsonObject areas = seed.getAsJsonObject("areas");
        return city != null && areas.has(city) ? areas.getAsJsonArray(city) : new JsonArray();
    }

    /** Filling stations (the app's FuelStation). */
    public synchronized JsonArray stations() {
        return seed.getAsJsonArray("stations");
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

    /** The package type to order for a stored one (2 → 1, 3 → 2, 4 → 4), or null. */
    public synchronized Integer orderedPackageType(Integer storedType) {
        JsonObject p = storedType == null ? null : find(seed.getAsJsonArray("packages"), "StoredPackageType", String.valueOf(storedType));
        return p == null ? null : p.get("Type").getAsInt();
    }

    /** The orderServices entry that sells this package type, or null. */
    public synchronized JsonObject serviceSelling(Integer packageType) {
        for (JsonElement e : seed.getAsJsonArray("orderServices")) {
            if (sells(e.getAsJsonObject(), packageType)) {
                return e.getAsJsonObject();
            }
        }
        return null;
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
