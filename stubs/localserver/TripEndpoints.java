package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static localserver.ApiServer.authFailed;
import static localserver.ApiServer.data;
import static localserver.ApiServer.fail;
import static localserver.ApiServer.map;

/**
 * Trips and what the trip screens send: api/Driver/UpdateTripWithPassengers (a trip started and
 * ended, online or from the offline table), api/Driver/SendFcmNotificationToVehicleOwner (a push
 * to the driver's owner), api/Driver/UpdateFeedback, api/Driver/getMapForPremiumUserUsingDriverPhone
 * (a trip's route) and api/V2/UpdateShakeEventsByCoordinate (speed breakers felt or marked fixed).
 */
public class TripEndpoints {

    public static void register(ApiServer s, Store st) {
        s.on("api/Driver/UpdateTripWithPassengers", r -> updateTrip(st, r));
        s.on("api/Driver/SendFcmNotificationToVehicleOwner", r -> pushToOwner(st, r));
        s.on("api/Driver/UpdateFeedback", r -> feedback(st, r));
        s.on("api/Driver/getMapForPremiumUserUsingDriverPhone", r -> tripMap(st, r));
        s.on("api/V2/UpdateShakeEventsByCoordinate", r -> shakeEvents(st, r));
    }

    /**
     * UpdateTripWithPassengersReq: tripId null starts a trip (or finds the one with the same
     * UniqueId, as an offline trip uploaded later), else updates that trip; the route's length is
     * its distance. Answers UpdatetripinfoReq: {"Data": {Success, trip: TripinfoList, isMapShow}}.
     */
    static Object updateTrip(Store st, Request r) {
        Store.User u = st.authed(r.get("Phone"), r.get("AuthToken"));
        if (u == null) {
            return authFailed();
        }
        Integer id = r.getInt("tripId");
        String uniqueId = r.get("UniqueId");
        Store.Trip t = st.trip(u.phone, id, uniqueId);
        if (t == null && id != null) {
            return fail("TRIP_NOT_FOUND");
        }
        if (t == null) {
            t = st.addTrip(u.phone, uniqueId);
        }
        if (r.json.has("tripinfo") && r.json.get("tripinfo").isJsonObject()) {
            t.tripinfo = r.json.getAsJsonObject("tripinfo");
            t.distanceKm = routeKm(text(t.tripinfo, "roadString"));
        }
        if (r.json.has("evidence") && r.json.get("evidence").isJsonObject()) {
            t.evidence = r.json.getAsJsonObject("evidence");
        }
        t.numPassenger = r.getInt("numPassenger");
        t.recordVideo = r.getBool("RecordVideo");
        t.shakeEvent = r.get("shake_event");
        t.ended = t.ended || Boolean.TRUE.equals(r.getBool("isTripend"));
        return data("Success", true, "Status", "OK", "Note", t.ended ? "TRIP_ENDED" : "TRIP_STARTED",
                "trip", tripJson(t), "isMapShow", mapShown(st, u, t));
    }

    /** The trip as TripinfoList: what the app sent, plus its id, distance and route. */
    static Map<String, Object> tripJson(Store.Trip t) {
        Map<String, Object> m = map("id", t.id);
        if (t.tripinfo != null) {
            for (String key : t.tripinfo.keySet()) {
                m.put(key, t.tripinfo.get(key));
            }
            m.put("routeString", text(t.tripinfo, "roadString"));
        }
        if (t.evidence != null) {
            m.put("EvidenceType", t.evidence.get("EvidenceType"));
            m.put("EvidenceTime", t.evidence.get("EvidenceTime"));
        }
        m.put("numPassenger", t.numPassenger);
        m.put("RecordVideo", t.recordVideo);
        m.put("Distance", (float) t.distanceKm);
        return m;
    }

    /** A route map needs two points or more and the trip_map feature. */
    static boolean mapShown(Store st, Store.User u, Store.Trip t) {
        return points(t.tripinfo == null ? null : text(t.tripinfo, "roadString")).size() > 1 && st.allows(u, "trip_map");
    }

    /** Form as sendFcmNotificationReq's call: keeps the push for the driver's owner. */
    static Object pushToOwner(Store st, Request r) {
        Store.User u = st.authed(r.get("Phone"), r.get("AuthToken"));
        if (u == null) {
            return authFailed();
        }
        if (st.user(u.ownerPhone) == null) {
            return fail("NO_VEHICLE_OWNER");
        }
        Store.Push p = new Store.Push();
        p.fromPhone = u.phone;
        p.toPhone = u.ownerPhone;
        p.fields = r.form;
        st.addPush(p);
        return data("Success", true, "Status", "OK", "Note", "NOTIFICATION_SENT");
    }

    /** Form Phone, AuthToken, tripid and the answers: kept on the driver's trip. */
    static Object feedback(Store st, Request r) {
        Store.User u = st.authed(r.get("Phone"), r.get("AuthToken"));
        if (u == null) {
            return authFailed();
        }
        Store.Trip t = st.trip(u.phone, r.getInt("tripid"), null);
        if (t == null) {
            return fail("TRIP_NOT_FOUND");
        }
        t.feedback = new JsonObject();
        for (Map.Entry<String, String> e : r.form.entrySet()) {
            if (!e.getKey().equals("AuthToken")) {
                t.feedback.addProperty(e.getKey(), e.getValue());
            }
        }
        return data("Success", true, "Status", "OK", "Note", "FEEDBACK_SAVED");
    }

    /**
     * Form Phone, AuthToken, tripId, driverPhone: the trip of the driver (the user, or a driver the
     * user owns) as getMapForPremiumUserRes, its route snapped as {"snappedPoints": [...]}.
     */
    static Object tripMap(Store st, Request r) {
        Store.User u = st.authed(r.get("Phone"), r.get("AuthToken"));
        if (u == null) {
            return authFailed();
        }
        Store.User driver = st.user(r.get("driverPhone"));
        if (driver == null || (driver != u && !u.phone.equals(driver.ownerPhone))) {
            return fail("NOT_YOUR_DRIVER");
        }
        Store.Trip t = st.trip(driver.phone, r.getInt("tripId"), null);
        if (t == null) {
            return fail("TRIP_NOT_FOUND");
        }
        String route = t.tripinfo == null ? null : text(t.tripinfo, "roadString");
        List<double[]> points = points(route);
        JsonArray snapped = new JsonArray();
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
        return data("Success", true, "Status", "OK", "Note", "OK", "isMapShow", mapShown(st, u, t),
                "roadString", road.toString(), "routeString", route, "roadStringLength", points.size());
    }

    /**
     * UpdateShakeEventsByCoordinateReq: each event updates the speed breaker with its Id, or the
     * one of its type within SpeedbreakerMaxDistanceInMeter, or adds one. Answers
     * UpdateShakeEventsByCoordinatesResData, with the ids of those now marked fixed.
     */
    static Object shakeEvents(Store st, Request r) {
        Store.User u = st.authed(r.get("Phone"), r.get("AuthToken"));
        if (u == null) {
            return authFailed();
        }
        if (!r.json.has("shakeEvents") || !r.json.get("shakeEvents").isJsonArray()) {
            return fail("SHAKE_EVENTS_REQUIRED");
        }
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
                b = st.addSpeedBreaker(lat, lng, type);
            }
            b.count++;
            b.fixed = ev.has("MarkFixed") && ev.get("MarkFixed").getAsBoolean();
            b.tripId = r.getInt("TripId");
            b.phone = u.phone;
            b.latest = ev;
            if (b.fixed) {
                fixed.add(String.valueOf(b.id));
            }
        }
        return data("Success", true, "Status", "OK", "Note", "SHAKE_EVENTS_UPDATED",
                "SpeedbreakerNegativeIdList", String.join(",", fixed));
    }

    /** The points of a roadString ("lat,lng|lat,lng|"). */
    static List<double[]> points(String road) {
        List<double[]> out = new ArrayList<>();
        if (road == null) {
            return out;
        }
        for (String p : road.split("\\|")) {
            String[] ll = p.split(",");
            if (ll.length == 2) {
                out.add(new double[]{Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim())});
            }
        }
        return out;
    }

    static double routeKm(String road) {
        List<double[]> p = points(road);
        double km = 0;
        for (int i = 1; i < p.size(); i++) {
            km += Store.distanceKm(p.get(i - 1)[0], p.get(i - 1)[1], p.get(i)[0], p.get(i)[1]);
        }
        return km;
    }

    static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
