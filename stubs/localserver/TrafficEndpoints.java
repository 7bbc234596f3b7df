package localserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static localserver.ApiServer.authFailed;
import static localserver.ApiServer.data;
import static localserver.ApiServer.fail;
import static localserver.ApiServer.map;

/**
 * Crowd-reported traffic events (api/Traffic/*): reports (UpdateTrafficEvent), the events around a
 * place (GetActiveTrafficEventsByRadius, ...IncludingMine), the user's own help requests
 * (GetMyTrafficEventRequests) and what is done with them (SaveTrafficResponse, CancelTrafficEvent,
 * DoneTrafficEvent, RequestAgainTrafficEvent). Events answer as the app's TrafficEvent /
 * RequestedTrafficEvents; the event types and their ranges come from seed.json "traffic".
 */
public class TrafficEndpoints {

    public static void register(ApiServer s, Store st) {
        s.on("api/Traffic/UpdateTrafficEvent", r -> report(st, r));
        s.on("api/Traffic/GetActiveTrafficEventsByRadius", r -> around(st, r, false));
        s.on("api/Traffic/GetActiveTrafficEventsByRadiusIncludingMine", r -> around(st, r, true));
        s.on("api/Traffic/GetMyTrafficEventRequests", r -> myRequests(st, r));
        s.on("api/Traffic/SaveTrafficResponse", r -> respond(st, r));
        s.on("api/Traffic/CancelTrafficEvent", r -> own(st, r, "CANCELED"));
        s.on("api/Traffic/DoneTrafficEvent", r -> own(st, r, "COMPLETED"));
        s.on("api/Traffic/RequestAgainTrafficEvent", r -> own(st, r, "REQUESTED_AGAIN"));
    }

    /**
     * Form EventTypeId, LocationText, Latitude, Longitude, DriverId. A road event inside the
     * same-event range of an active one of its type renews that one; anything else is a new event.
     */
    static Object report(Store st, Request r) {
        Store.User u = st.authed(r.get("Phone"), r.get("AuthToken"));
        if (u == null) {
            return authFailed();
        }
        Integer type = r.getInt("EventTypeId");
        Double lat = r.getDouble("Latitude"), lon = r.getDouble("Longitude");
        if (type == null || !(isHelp(st, type) || rangeInM(st, type) != null)) {
            return fail("UNKNOWN_EVENT_TYPE");
        }
        if (lat == null || lon == null) {
            return fail("LOCATION_REQUIRED");
        }
        if (!isHelp(st, type)) {
            for (Store.TrafficEvent e : st.trafficEvents()) {
                if (e.eventId == type && e.isActive() && km(e.latitude, e.longitude, lat, lon) * 1000 <= rangeInM(st, type)) {
                    st.renew(e);
                    return data("Success", true, "Note", "EVENT_RENEWED", "Status", "OK", "RequestId", e.id);
                }
            }
        }
        Store.TrafficEvent e = new Store.TrafficEvent();
        e.phone = u.phone;
        e.eventId = type;
        e.locationText = r.get("LocationText");
        e.latitude = lat;
        e.longitude = lon;
        e.driverId = r.getInt("DriverId") != null ? r.getInt("DriverId") : u.id;
        st.addTrafficEvent(e);
        return data("Success", true, "Note", "EVENT_SAVED", "Status", "OK", "RequestId", e.id);
    }

    /**
     * Form Latitude, Longitude, Radius (km): the active events within the radius, nearest first.
     * Without mine: the others' road events (the ones a driver is warned of on the way). With mine:
     * every active event, each saying whether this user can respond to it.
     */
    static Object around(Store st, Request r, boolean includingMine) {
        Store.User u = st.authed(r.get("Phone"), r.get("AuthToken"));
        if (u == null) {
            return authFailed();
        }
        Double lat = r.getDouble("Latitude"), lon = r.getDouble("Longitude"), radius = r.getDouble("Radius");
        if (lat == null || lon == null || radius == null) {
            return fail("LOCATION_REQUIRED");
        }
        List<Store.TrafficEvent> found = new ArrayList<>();
        for (Store.TrafficEvent e : st.trafficEvents()) {
            boolean shown = includingMine || (!e.phone.equals(u.phone) && !isHelp(st, e.eventId));
            if (shown && e.isActive() && km(e.latitude, e.longitude, lat, lon) <= radius) {
                found.add(e);
            }
        }
        found.sort((a, b) -> Double.compare(km(a.latitude, a.longitude, lat, lon), km(b.latitude, b.longitude, lat, lon)));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Store.TrafficEvent e : found) {
            rows.add(row(st, e, u));
        }
        return data("Success", true, "Note", "OK", "Status", "OK", "count", rows.size(), "trafficEvents", rows);
    }

    /** The user's own help requests that are not completed, newest first. */
    static Object myRequests(Store st, Request r) {
        Store.User u = st.authed(r.get("Phone"), r.get("AuthToken"));
        if (u == null) {
            return authFailed();
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Store.TrafficEvent e : st.trafficEvents()) {
            if (e.phone.equals(u.phone) && isHelp(st, e.eventId) && !e.completed) {
                rows.add(row(st, e, u));
            }
        }
        Collections.reverse(rows);
        return data("Success", true, "Note", "OK", "Status", "OK", "list", rows);
    }

    /** Form UniqueId: the user takes on someone else's active help request, unless another has already. */
    static Object respond(Store st, Request r) {
        Store.User u = st.authed(r.get("Phone"), r.get("AuthToken"));
        if (u == null) {
            return authFailed();
        }
        Store.TrafficEvent e = st.trafficEvent(r.get("UniqueId"));
        if (e == null || !e.isActive()) {
            return fail("EVENT_NOT_FOUND");
        }
        if (!isHelp(st, e.eventId) || e.phone.equals(u.phone)) {
            return fail("CANNOT_RESPOND");
        }
        boolean already = e.responderPhone != null;
        if (!already) {
            e.responderPhone = u.phone;
        }
        return data("Success", true, "Note", already ? "ALREADY_CONFIRMED" : "RESPONDED", "Status", "OK",
                "AlreadyConfirmed", already, "RespondSuccess", !already);
    }

    /**
     * Form UniqueId (and Latitude, Longitude to request again): the owner cancels the request (its
     * responder is let go), marks it done, or sends a canceled or unanswered one again from here.
     */
    static Object own(Store st, Request r, String action) {
        Store.User u = st.authed(r.get("Phone"), r.get("AuthToken"));
        if (u == null) {
            return authFailed();
        }
        Store.TrafficEvent e = st.trafficEvent(r.get("UniqueId"));
        if (e == null || e.completed) {
            return fail("EVENT_NOT_FOUND");
        }
        if (!e.phone.equals(u.phone)) {
            return fail("NOT_YOUR_EVENT");
        }
        if (action.equals("COMPLETED")) {
            e.completed = true;
        } else {
            e.canceled = action.equals("CANCELED");
            e.responderPhone = null;
        }
        if (action.equals("REQUESTED_AGAIN")) {
            if (r.getDouble("Latitude") != null && r.getDouble("Longitude") != null) {
                e.latitude = r.getDouble("Latitude");
                e.longitude = r.getDouble("Longitude");
            }
            st.renew(e);
        }
        return data("Success", true, "Note", action, "Status", "OK", "RequestId", e.id);
    }

    /** One event as TrafficEvent / RequestedTrafficEvents, as seen by user u. */
    static Map<String, Object> row(Store st, Store.TrafficEvent e, Store.User u) {
        Store.User responder = st.user(e.responderPhone);
        boolean canRespond = isHelp(st, e.eventId) && !e.phone.equals(u.phone) && responder == null;
        return map("Id", e.id, "EventId", e.eventId, "LocationText", e.locationText, "Latitude", e.latitude,
                "Longitude", e.longitude, "DelayInMinutes", 0, "DriverId", e.driverId, "CreateDateTimeUtc", e.createUtc,
                "UpdateDateTimeUtc", e.updateUtc, "ExpiryDateTimeUtc", e.expiryUtc, "UniqueId", e.uniqueId,
                "Confrimed", responder != null, "ConfirmedUserId", responder == null ? null : responder.id,
                "IsCanceled", e.canceled, "IsCompleted", e.completed,
                "ResponderName", responder == null ? null : responder.name, "ResponderPhone", e.responderPhone,
                "CanRespond", canRespond);
    }

    static boolean isHelp(Store st, int type) {
        for (JsonElement t : traffic(st).getAsJsonArray("HelpTypes")) {
            if (t.getAsInt() == type) {
                return true;
            }
        }
        return false;
    }

    /** The same-event range of a road event type, in metres (from the user settings), or null. */
    static Double rangeInM(Store st, int type) {
        JsonElement setting = traffic(st).getAsJsonObject("SameEventRangeSetting").get(String.valueOf(type));
        return setting == null ? null : st.settings().get(setting.getAsString()).getAsDouble();
    }

    static JsonObject traffic(Store st) {
        return st.seed().getAsJsonObject("traffic");
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }
}
