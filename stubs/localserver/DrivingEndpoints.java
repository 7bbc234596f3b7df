package localserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static localserver.ApiServer.authFailed;
import static localserver.ApiServer.data;
import static localserver.ApiServer.fail;

/**
 * What the background trip machinery sends: api/Driver/SendFcmNotificationToVehicleOwner (a push to
 * the driver's vehicle owner), api/V2/GetSpeedBreakerDataByCoordinate (speed breakers within a
 * radius) and api/V2/UpdateShakeEventsByCoordinate (a trip's new and updated speed breakers).
 */
public class DrivingEndpoints {

    public static void register(ApiServer s, Store st) {
        s.on("api/Driver/SendFcmNotificationToVehicleOwner", r -> notifyOwner(st, r));
        s.on("api/V2/GetSpeedBreakerDataByCoordinate", r -> speedBreakersNear(st, r));
        s.on("api/V2/UpdateShakeEventsByCoordinate", r -> updateSpeedBreakers(st, r));
    }

    /** Form fields as the app sends them: kept as a push to the driver's owner (sendFcmNotificationReq). */
    static Object notifyOwner(Store st, Request r) {
        Store.User u = st.authed(r.get("Phone"), r.get("AuthToken"));
        if (u == null) {
            return authFailed();
        }
        if (u.ownerPhone == null) {
            return fail("NO_VEHICLE_OWNER");
        }
        Map<String, String> push = new LinkedHashMap<>(r.form);
        push.remove("AuthToken");
        push.put("OwnerPhone", u.ownerPhone);
        st.addOwnerPush(push);
        return data("Success", true, "Note", "NOTIFICATION_SENT", "Status", "OK");
    }

    /** Form Latitude, Longitude, Radius (km): the speed breakers within it (GetSpeedBreakerDataByCoordinateRes). */
    static Object speedBreakersNear(Store st, Request r) {
        if (st.authed(r.get("Phone"), r.get("AuthToken")) == null) {
            return authFailed();
        }
        Double lat = r.getDouble("Latitude"), lng = r.getDouble("Longitude"), radius = r.getDouble("Radius");
        if (lat == null || lng == null || radius == null) {
            return fail("COORDINATE_REQUIRED");
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject sb : st.speedBreakers()) {
            if (km(lat, lng, sb.get("Latitude").getAsDouble(), sb.get("Longitude").getAsDouble()) <= radius) {
                list.add(sb);
            }
        }
        return data("Success", true, "Note", "OK", "Status", "OK", "list", list, "count", list.size(),
                "SpeedbreakerNegativeIdList", negativeIds(st));
    }

    /**
     * JSON UpdateShakeEventsByCoordinateReq: each shake event with a known Id updates that speed
     * breaker (range, last update, marked fixed); one without (Id 0) is a new speed breaker.
     */
    static Object updateSpeedBreakers(Store st, Request r) {
        if (st.authed(r.get("Phone"), r.get("AuthToken")) == null) {
            return authFailed();
        }
        if (r.json == null || !r.json.has("shakeEvents")) {
            return fail("SHAKE_EVENTS_REQUIRED");
        }
        for (JsonElement e : r.json.getAsJsonArray("shakeEvents")) {
            JsonObject ev = e.getAsJsonObject();
            JsonObject sb = ev.has("Id") ? st.speedBreaker(ev.get("Id").getAsInt()) : null;
            if (sb == null) {
                sb = st.addSpeedBreaker(ev.deepCopy());
                sb.addProperty("IsVerified", 0);
                sb.addProperty("TripId", r.getInt("TripId"));
                continue;
            }
            for (String key : new String[]{"MaxValue", "MinValue", "LatestUpdateTimeUTC", "MarkFixed", "IsFeedback"}) {
                if (ev.has(key)) {
                    sb.add(key, ev.get(key));
                }
            }
        }
        return data("Success", true, "Note", "UPDATED", "Status", "OK",
                "SpeedbreakerNegativeIdList", negativeIds(st));
    }

    /** The speed breakers drivers have marked as gone, as "3,7". */
    private static String negativeIds(Store st) {
        List<String> out = new ArrayList<>();
        for (JsonObject sb : st.speedBreakers()) {
            if (sb.has("MarkFixed") && sb.get("MarkFixed").getAsBoolean()) {
                out.add(sb.get("Id").getAsString());
            }
        }
        return String.join(",", out);
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }
}
