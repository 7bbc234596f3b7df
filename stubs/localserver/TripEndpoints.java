package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static localserver.ApiServer.authFailed;
import static localserver.ApiServer.data;
import static localserver.ApiServer.fail;

/**
 * Trips and what the trip screens send: api/Driver/UpdateTripWithPassengers (a trip started and
 * ended, online or later from the offline table), api/Driver/UpdateFeedback (on a trip, or on the
 * app), api/V2/UpdateShakeEventsByCoordinate (speed breakers felt or marked fixed) and
 * api/V2/GetSpeedBreakerDataByCoordinate (the speed breakers around a point).
 */
public class TripEndpoints {

    public static void register(ApiServer s, Store st) {
        s.on("api/Driver/UpdateTripWithPassengers", r -> updateTrip(st, r));
        s.on("api/Driver/UpdateFeedback", r -> feedback(st, r));
        s.on("api/V2/UpdateShakeEventsByCoordinate", r -> shakeEvents(st, r));
        s.on("api/V2/GetSpeedBreakerDataByCoordinate", r -> speedBreakersNear(st, r));
    }

    /**
     * UpdateTripWithPassengersReq: the trip tripId (else the one with this UniqueId, as an offline
     * trip uploaded later, else a new one) takes the figures sent; its route is snapped and
     * measured; isTripend ends it. Answers UpdatetripinfoRes with the trip.
     */
    static Object updateTrip(Store st, Request r) {
        Store.User u = st.authed(r.get("Phone"), r.get("AuthToken"));
        if (u == null) {
            return authFailed();
        }
        Store.Trip t = st.tripFor(u.phone, r.getInt("tripId"), r.get("UniqueId"));
        if (t == null) {
            return fail("TRIP_NOT_FOUND");
        }
        if (r.json.has("tripinfo") && r.json.get("tripinfo").isJsonObject()) {
            Store.Trip sent = ApiServer.GSON.fromJson(r.json.get("tripinfo"), Store.Trip.class);
            take(sent, t);
            if (sent.roadString != null) {
                t.routeString = sent.roadString;
                t.roadString = snapped(sent.roadString);
                t.Distance = (float) routeKm(sent.roadString);
            }
        }
        JsonObject ev = r.json.has("evidence") && r.json.get("evidence").isJsonObject() ? r.json.getAsJsonObject("evidence") : null;
        if (ev != null && text(ev, "EvidenceTime") != null) {
            t.EvidenceType = ev.get("EvidenceType").getAsInt();
            t.EvidenceTime = text(ev, "EvidenceTime");
        }
        t.numPassenger = r.getInt("numPassenger");
        t.RecordVideo = Boolean.TRUE.equals(r.getBool("RecordVideo"));
        t.shakeEvent = r.get("shake_event");
        t.ended = t.ended || Boolean.TRUE.equals(r.getBool("isTripend"));
        return data("Success", true, "Status", "OK", "Note", t.ended ? "TRIP_ENDED" : "TRIP_STARTED", "trip", t,
                "isMapShow", points(t.routeString).size() > 1 && TripHistoryEndpoints.isMapShow(st, u));
    }

    /** Copies the figures the app sent (its non-null TripinfoData fields) onto the stored trip. */
    private static void take(Store.Trip sent, Store.Trip t) {
        try {
            for (Field f : Store.Trip.class.getFields()) {
                if (!Modifier.isTransient(f.getModifiers()) && !f.getName().equals("id") && f.get(sent) != null) {
                    f.set(t, f.get(sent));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Form Phone, AuthToken, apiKey, tripid and the answers: kept on the caller's trip, or as the
     * user's feedback on the app (isApp, tripid 0).
     */
    static Object feedback(Store st, Request r) {
        Store.User u = st.authed(r.get("Phone"), r.get("AuthToken"));
        if (u == null) {
            return authFailed();
        }
        Map<String, String> form = new LinkedHashMap<>(r.form);
        form.remove("AuthToken");
        form.remove("apiKey");
        Store.Trip t = st.trip(r.getInt("tripid"), u.phone);
        if (t != null) {
            t.feedback = form;
        } else if (Boolean.TRUE.equals(r.getBool("isApp"))) {
            u.appFeedback = form;
        } else {
            return fail("TRIP_NOT_FOUND");
        }
        return data("Success", true, "Status", "OK", "Note", "FEEDBACK_SAVED");
    }

    /**
     * UpdateShakeEventsByCoordinateReq: each event updates the speed breaker with its Id, or the
     * one of its type within SpeedbreakerMaxDistanceInMeter, or adds one; it is now the row of the
     * trip TripId. Answers UpdateShakeEventsByCoordinatesResData, with the ids now marked fixed.
     */
    static Object shakeEvents(Store st, Request r) {
        Store.User u = st.authed(r.get("Phone"), r.get("AuthToken"));
        if (u == null) {
            return authFailed();
        }
        if (!r.json.has("shakeEvents") || !r.json.get("shakeEvents").isJsonArray()) {
            return fail("SHAKE_EVENTS_REQUIRED");
        }
        Store.Trip t = st.trip(r.getInt("TripId"), u.phone);
        double metres = st.settings().get("SpeedbreakerMaxDistanceInMeter").getAsDouble();
        List<String> fixed = new ArrayList<>();
        for (JsonElement e : r.json.getAsJsonArray("shakeEvents")) {
            JsonObject ev = e.getAsJsonObject();
            double lat = Double.parseDouble(text(ev, "Latitude"));
            double lng = Double.parseDouble(text(ev, "Longitude"));
            int type = ev.get("EventType").getAsInt();
            Integer id = ev.has("Id") ? ev.get("Id").getAsInt() : null;
            Store.SpeedBreaker b = st.speedBreaker(id, type, lat, lng, metres);
            if (b == null) {
                b = st.addSpeedBreaker(t, lat, lng);
                b.eventType = type;
            }
            b.count++;
            b.fixed = ev.has("MarkFixed") && ev.get("MarkFixed").getAsBoolean();
            b.tripId = t == null ? null : t.id;
            b.phone = u.phone;
            b.latest = ev;
            if (b.fixed) {
                fixed.add(String.valueOf(b.Id));
            }
        }
        return data("Success", true, "Status", "OK", "Note", "SHAKE_EVENTS_UPDATED",
                "SpeedbreakerNegativeIdList", String.join(",", fixed));
    }

    /**
     * Form Latitude, Longitude, Radius (km): the speed breakers within it as ShakeEventData (the
     * event last sent for each, with its Id, place and type), and the ids marked fixed.
     */
    static Object speedBreakersNear(Store st, Request r) {
        if (st.authed(r.get("Phone"), r.get("AuthToken")) == null) {
            return authFailed();
        }
        Double lat = r.getDouble("Latitude"), lng = r.getDouble("Longitude"), radius = r.getDouble("Radius");
        if (lat == null || lng == null || radius == null) {
            return fail("COORDINATE_REQUIRED");
        }
        List<JsonObject> list = new ArrayList<>();
        List<String> fixed = new ArrayList<>();
        for (Store.SpeedBreaker b : st.speedBreakers()) {
            if (b.fixed) {
                fixed.add(String.valueOf(b.Id));
            }
            if (Store.distanceKm(lat, lng, b.Latitude, b.Longitude) <= radius) {
                JsonObject o = b.latest == null ? new JsonObject() : b.latest.deepCopy();
                o.addProperty("Id", b.Id);
                o.addProperty("Latitude", String.valueOf(b.Latitude));
                o.addProperty("Longitude", String.valueOf(b.Longitude));
                o.addProperty("EventType", b.eventType);
                o.addProperty("TripId", b.tripId);
                list.add(o);
            }
        }
        return data("Success", true, "Note", "OK", "Status", "OK", "list", list, "count", list.size(),
                "SpeedbreakerNegativeIdList", String.join(",", fixed));
    }

    /** The points of a route ("lat,lng|lat,lng|"). */
    static List<double[]> points(String route) {
        List<double[]> out = new ArrayList<>();
        if (route == null) {
            return out;
        }
        for (String p : route.split("\\|")) {
            String[] ll = p.split(",");
            if (ll.length == 2) {
                out.add(new double[]{Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim())});
            }
        }
        return out;
    }

    static double routeKm(String route) {
        List<double[]> p = points(route);
        double km = 0;
        for (int i = 1; i < p.size(); i++) {
            km += Store.distanceKm(p.get(i - 1)[0], p.get(i - 1)[1], p.get(i)[0], p.get(i)[1]);
        }
        return km;
    }

    /** The route as the roads service snaps it: {"snappedPoints": [{location, originalIndex}]}, here on its own points. */
    static String snapped(String route) {
        JsonArray snapped = new JsonArray();
        List<double[]> points = points(route);
        for (int i = 0; i < points.size(); i++) {
            JsonObject location = new JsonObject();
            location.addProperty("latitude", points.get(i)[0]);
            location.addProperty("longitude", points.get(i)[1]);
            JsonObject point = new JsonObject();
            point.add("location", location);
            point.addProperty("originalIndex", i);
            snapped.add(point);
        }
        JsonObject road = new JsonObject();
        road.add("snappedPoints", snapped);
        return road.toString();
    }

    static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
