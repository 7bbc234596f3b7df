package localserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static localserver.ApiServer.authFailed;
import static localserver.ApiServer.data;
import static localserver.ApiServer.fail;
import static localserver.ApiServer.map;

/**
 * Driving insight: api/Insight/getDrivingTrendUsingDriverPhone, computed from the trips the
 * store holds, answered as DrivingTrendResData. Each trend's normal / high / extreme range comes
 * from seed.json (insightTrends).
 */
public class InsightEndpoints {

    public static void register(ApiServer s, Store st) {
        s.on("api/Insight/getDrivingTrendUsingDriverPhone", r -> drivingTrend(st, r));
    }

    /**
     * Form fromDate, toDate ("yyyy-MM-dd HH:mm:ss.SSS"; both absent for the lifetime), DriverPhone
     * and IsDriver (false: an owner viewing one of their drivers). Counts are per 50 km; the face
     * trend is the percentage of time the face was hidden.
     */
    static Object drivingTrend(Store st, Request r) {
        Store.User u = st.authed(r.get("Phone"), r.get("AuthToken"));
        if (u == null) {
            return authFailed();
        }
        if (!st.apiKey().equals(r.get("apiKey"))) {
            return fail("INVALID_API_KEY");
        }
        Store.User driver = Boolean.FALSE.equals(r.getBool("IsDriver")) ? st.user(r.get("DriverPhone")) : u;
        if (driver == null || (driver != u && !u.phone.equals(driver.ownerPhone))) {
            return fail("NOT_YOUR_DRIVER");
        }
        LocalDateTime from = date(r.get("fromDate"));
        LocalDateTime to = date(r.get("toDate"));
        List<Store.Trip> trips = new ArrayList<>();
        for (Store.Trip t : st.tripsOf(driver.phone)) {
            LocalDateTime at = date(t.tripdatetime);
            if ((from == null || !at.isBefore(from)) && (to == null || !at.isAfter(to))) {
                trips.add(t);
            }
        }
        if (trips.isEmpty()) {
            return data("Success", true, "Status", "OK", "Note", "NO_TRIP", "list", new ArrayList<>(),
                    "AverageSpeed", 0, "AverageDistance", 0, "score", 0);
        }
        double km = 0, hours = 0, score = 0, harsh = 0, accel = 0, overspeed = 0, shake = 0, drowsy = 0, face = 0;
        for (Store.Trip t : trips) {
            km += t.Distance == null ? 0 : t.Distance;
            hours += hours(t.triplength);
            score += t.tripscore == null ? 0 : t.tripscore;
            harsh += n(t.HarshBrakingCount);
            accel += n(t.HighAccelerationCount);
            overspeed += n(t.numMaxSpeed);
            shake += n(t.totalShakeCount);
            drowsy += n(t.numDrowsiness);
            face += t.FaceAvailablePercentage == null ? 100 : t.FaceAvailablePercentage;
        }
        double per50 = km > 0 ? 50 / km : 0;
        Map<String, Double> values = new LinkedHashMap<>();
        values.put("Rough Driving", (harsh + accel) * per50);
        values.put("Overspeed", overspeed * per50);
        values.put("Shake", shake * per50);
        values.put("Drowsiness", drowsy * per50);
        values.put("Face Percentage", 100 - face / trips.size());
        values.put("High Acceleration", accel * per50);
        values.put("Harsh Braking", harsh * per50);

        List<Object> list = new ArrayList<>();
        for (JsonElement e : st.seed().getAsJsonArray("insightTrends")) {
            JsonObject range = e.getAsJsonObject();
            String name = range.get("name").getAsString();
            double value = values.get(name);
            double low = range.get("low").getAsDouble();
            double high = range.get("high").getAsDouble();
            list.add(map("name", name, "low", low, "high", high, "score", value <= low ? 1 : value <= high ? 2 : 3,
                    "countInFiftyKM", (int) Math.round(value)));
        }
        LocalDateTime first = from != null ? from : date(trips.get(trips.size() - 1).tripdatetime);
        long days = ChronoUnit.DAYS.between(first.toLocalDate(), (to != null ? to : Store.now()).toLocalDate()) + 1;
        return data("Success", true, "Status", "OK", "Note", "DRIVING_TREND", "list", list,
                "AverageSpeed", round(hours > 0 ? km / hours : 0), "AverageDistance", round(km / Math.max(days, 1)),
                "score", round(score / trips.size()));
    }

    /** "yyyy-MM-dd HH:mm:ss.SSS" or "yyyy-MM-dd'T'HH:mm:ss[.SSS]"; null for none. */
    private static LocalDateTime date(String s) {
        return s == null || s.isEmpty() || s.equals("null") ? null : LocalDateTime.parse(s.trim().replace(' ', 'T'));
    }

    /** A trip length "D: d H: h M: m S: s" (or "d Day h Hour m Min s Sec") in hours. */
    private static double hours(String length) {
        if (length == null) {
            return 0;
        }
        String[] parts = length.replaceAll("[^0-9]+", " ").trim().split(" ");
        if (parts.length < 4) {
            return 0;
        }
        return Integer.parseInt(parts[0]) * 24 + Integer.parseInt(parts[1]) + Integer.parseInt(parts[2]) / 60.0
                + Integer.parseInt(parts[3]) / 3600.0;
    }

    private static double n(Integer count) {
        return count == null ? 0 : count;
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }
}
