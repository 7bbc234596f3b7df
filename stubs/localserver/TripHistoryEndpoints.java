package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static localserver.ApiServer.authFailed;
import static localserver.ApiServer.data;
import static localserver.ApiServer.fail;

/**
 * The user's past trips: the paginated trip list (GettripinfoReq), a trip's route for the map
 * (getMapForPremiumUserReq), and its speed breakers, read (GetSpeedbreakerData) and corrected
 * (UpdateSpeedbreakerMap with an UpdateSpeedbreakerMapReq body).
 */
public class TripHistoryEndpoints {

    private static final Gson GSON = new Gson();

    public static void register(ApiServer s, Store st) {
        s.on("api/Driver/GetTripListEvidenceByUseridpaginated", r -> tripList(st, r));
        s.on("api/Driver/getMapForPremiumUserUsingDriverPhone", r -> tripMap(st, r));
        s.on("api/V2/GetSpeedbreakerData", r -> speedbreakerData(st, r));
        s.on("api/V2/UpdateSpeedbreakerMap", r -> updateSpeedbreakerMap(st, r));
    }

    /** Maps are shown to a paid user, or to anyone when the trip map is free for their vehicle. */
    static boolean isMapShow(Store st, Store.User u) {
        return u.isActivate() || st.isFree(u, "trip_map");
    }

    /** Form pageNumber (from 1) and rowspPage: that page of the user's trips, newest first, and the average score of all. */
    static Object tripList(Store st, Request r) {
        Store.User u = st.authed(r.get("Phone"), r.get("AuthToken"));
        if (u == null) {
            return authFailed();
        }
        if (!st.apiKey().equals(r.get("apiKey"))) {
            return fail("INVALID_API_KEY");
        }
        Integer page = r.getInt("pageNumber");
        Integer rows = r.getInt("rowspPage");
        if (page == null || page < 1 || rows == null || rows < 1) {
            return fail("INVALID_PAGE");
        }
        List<Store.Trip> trips = st.tripsOf(u.phone);
        Double averageScore = null;
        if (!trips.isEmpty()) {
            double sum = 0;
            for (Store.Trip t : trips) {
                sum += t.tripscore == null ? 0 : t.tripscore;
            }
            averageScore = Math.round(sum / trips.size() * 100) / 100.0;
        }
        int from = Math.min((page - 1) * rows, trips.size());
        int to = Math.min(from + rows, trips.size());
        return data("Success", true, "Status", "OK", "Note", "TRIP_LIST", "isMapShow", isMapShow(st, u),
                "triplist", trips.subList(from, to), "averageScore", averageScore);
    }

    /**
     * Form tripId, driverPhone (the user or one of their drivers): whether to show the map, and the
     * trip's route; tripId 0 asks only whether the driver's live location may be shown.
     */
    static Object tripMap(Store st, Request r) {
        Store.User u = st.authed(r.get("Phone"), r.get("AuthToken"));
        if (u == null) {
            return authFailed();
        }
        if (!st.apiKey().equals(r.get("apiKey"))) {
            return fail("INVALID_API_KEY");
        }
        Store.User driver = st.user(r.get("driverPhone"));
        if (driver == null || (driver != u && !u.phone.equals(driver.ownerPhone))) {
            return fail("NOT_YOUR_DRIVER");
        }
        boolean show = isMapShow(st, u);
        if (Integer.valueOf(0).equals(r.getInt("tripId"))) { // the driver's live location, no trip
            return data("Success", true, "Status", "OK", "Note", "LIVE_MAP", "isMapShow", show);
        }
        Store.Trip t = st.trip(r.getInt("tripId"), driver.phone);
        if (t == null) {
            return fail("TRIP_NOT_FOUND");
        }
        return data("Success", true, "Status", "OK", "Note", "TRIP_MAP", "isMapShow", show,
                "roadString", show ? t.roadString : null, "routeString", show ? t.routeString : null,
                "roadStringLength", show && t.roadString != null ? t.roadString.length() : null);
    }

    /** Form TripId: the trip's speed breakers as a JSON text of [{Id, Latitude, Longitude}]. */
    static Object speedbreakerData(Store st, Request r) {
        Store.User u = st.authed(r.get("Phone"), r.get("AuthToken"));
        if (u == null) {
            return authFailed();
        }
        if (!st.apiKey().equals(r.get("apiKey"))) {
            return fail("INVALID_API_KEY");
        }
        Store.Trip t = st.trip(r.getInt("TripId"), u.phone);
        if (t == null) {
            return fail("TRIP_NOT_FOUND");
        }
        return data("Success", true, "Status", "OK", "Note", "SPEEDBREAKER_DATA",
                "SpeedbreakerData", GSON.toJson(st.speedBreakersOf(t.id)));
    }

    /** Body UpdateSpeedbreakerMapReq: drops the trip's speed breakers in deletedIdList and adds those in newList. */
    static Object updateSpeedbreakerMap(Store st, Request r) {
        Store.User u = st.authed(r.get("Phone"), r.get("AuthToken"));
        if (u == null) {
            return authFailed();
        }
        if (!st.apiKey().equals(r.get("apikey"))) {
            return fail("INVALID_API_KEY");
        }
        Store.Trip t = st.trip(r.getInt("TripId"), u.phone);
        if (t == null) {
            return fail("TRIP_NOT_FOUND");
        }
        Set<Integer> deleted = new HashSet<>();
        if (r.json.has("deletedIdList") && r.json.get("deletedIdList").isJsonArray()) {
            for (JsonElement id : r.json.getAsJsonArray("deletedIdList")) {
                deleted.add(id.getAsInt());
            }
        }
        st.removeSpeedBreakers(t, deleted);
        if (r.json.has("newList") && r.json.get("newList").isJsonArray()) {
            for (JsonElement e : r.json.getAsJsonArray("newList")) {
                JsonObject p = e.getAsJsonObject();
                st.addSpeedBreaker(t, p.get("Latitude").getAsDouble(), p.get("Longitude").getAsDouble());
            }
        }
        return data("Success", true, "Status", "OK", "Note", "SPEEDBREAKER_MAP_UPDATED", "RequestId", t.id);
    }
}
