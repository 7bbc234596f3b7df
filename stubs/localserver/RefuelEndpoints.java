package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static localserver.ApiServer.authFailed;
import static localserver.ApiServer.data;
import static localserver.ApiServer.fail;
import static localserver.ApiServer.map;

/**
 * Digital refuel (api/Refuel/...): the fuel, area and station catalogue (seed.json), orders made
 * with SaveDataFromJsonUiDriver and completed with ChangeOrderStatus (the proof photos' links),
 * the order list with its filters and pages, an order's proof, and the refuel history by date
 * group or recent. A car owner reads his drivers' orders by DriverPhone, from his driver list
 * (api/V1/GetDrivers, DriverEndpoints'), whose refuel button opens them.
 */
public class RefuelEndpoints {

    public static void register(ApiServer s, Store st) {
        s.on("api/Refuel/GetFuelPriceList", r -> fuelPrices(st, r));
        s.on("api/Refuel/GetAreas", r -> areas(st, r));
        s.on("api/Refuel/GetFuelStationsByArea", r -> stationsByArea(st, r));
        s.on("api/Refuel/GetFuelStations", r -> stations(st, r));
        s.on("api/Refuel/CheckFuelAmountCondition", r -> amountCondition(st, r));
        s.on("api/Refuel/SaveDataFromJsonUiDriver", r -> saveOrder(st, r));
        s.on("api/Refuel/ChangeOrderStatus", r -> changeStatus(st, r));
        s.on("api/Refuel/GetOrderListForDriverScreenDriver", r -> orderList(st, r));
        s.on("api/Refuel/GetFlexiFuelTransactionDetailForDriver", r -> orderDetail(st, r));
        s.on("api/Refuel/GetRefuelHistoryByDateGroup", r -> history(st, r, r.getInt("groupbyVal")));
        s.on("api/Refuel/GetRefuelHistoryRecent", r -> history(st, r, null));
    }

    /** The fuel types and prices: FuelPriceListResponse. */
    static Object fuelPrices(Store st, Request r) {
        if (st.authed(r.get("Phone"), r.get("AuthToken")) == null) {
            return authFailed();
        }
        return data("Success", true, "Note", "OK", "Status", "OK", "list", st.fuelPrices());
    }

    /** Form city: its areas, AreaListResponseList. */
    static Object areas(Store st, Request r) {
        if (st.authed(r.get("Phone"), r.get("AuthToken")) == null) {
            return authFailed();
        }
        return data("Success", true, "Note", "OK", "Status", "OK", "list", st.areas(r.get("city")));
    }

    /** Form area (0 = any area): its stations as label/value, FuelStationListResponseList. */
    static Object stationsByArea(Store st, Request r) {
        if (st.authed(r.get("Phone"), r.get("AuthToken")) == null) {
            return authFailed();
        }
        Integer area = r.getInt("area");
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : st.stations()) {
            JsonObject station = e.getAsJsonObject();
            if (area == null || area == 0 || station.get("AreaId").getAsInt() == area) {
                list.add(map("label", station.get("Name").getAsString(), "value", station.get("Id").getAsInt()));
            }
        }
        return data("Success", true, "Note", "OK", "Status", "OK", "list", list);
    }

    /** Form FuelStationId, ids joined by "," ("0" = any station): those stations, FuelStationRes. */
    static Object stations(Store st, Request r) {
        if (st.authed(r.get("Phone"), r.get("AuthToken")) == null) {
            return authFailed();
        }
        List<String> ids = Arrays.asList(String.valueOf(r.get("FuelStationId")).split(","));
        JsonArray list = new JsonArray();
        for (JsonElement e : st.stations()) {
            if (ids.contains("0") || ids.contains(e.getAsJsonObject().get("Id").getAsString())) {
                list.add(e);
            }
        }
        return data("Success", true, "Note", "OK", "Status", "OK", "list", list);
    }

    /**
     * The amount rules for the caller (CheckFuelAmountConditionRes): hasCondition from the
     * configuration RefuelAmountCondition, hasConditionFleet for a driver of a car owner.
     */
    static Object amountCondition(Store st, Request r) {
        Store.User u = st.authed(r.get("Phone"), r.get("AuthToken"));
        if (u == null) {
            return authFailed();
        }
        return data("Success", true, "Note", "OK", "Status", "OK",
                "hasCondition", "true".equals(st.config("RefuelAmountCondition")), "hasConditionFleet", u.ownerPhone != null);
    }

    /** Form serviceId, totalAmount, FuelType, FuelStationId, City, area: a new order, ServiceRequestResponse. */
    static Object saveOrder(Store st, Request r) {
        Store.User u = st.authed(r.get("Phone"), r.get("AuthToken"));
        if (u == null) {
            return authFailed();
        }
        JsonObject fuel = Store.find(st.fuelPrices(), "Value", String.valueOf(r.get("FuelType")));
        if (fuel == null) {
            return fail("UNKNOWN_FUEL_TYPE");
        }
        Double amount = r.getDouble("totalAmount");
        if (amount == null || amount <= 0) {
            return fail("INVALID_AMOUNT");
        }
        Store.RefuelOrder o = new Store.RefuelOrder();
        o.amountTaka = amount.floatValue();
        o.fuelType = fuel.get("Value").getAsString();
        o.fuelTypeBengaliName = fuel.get("BnLabel").getAsString();
        o.fuelStationIds = r.get("FuelStationId");
        o.city = r.get("City");
        o.areaId = r.getInt("area");
        JsonObject area = null;
        for (JsonElement e : st.areas(o.city)) {
            if (o.areaId != null && e.getAsJsonObject().get("value").getAsInt() == o.areaId) {
                area = e.getAsJsonObject();
            }
        }
        o.area = area == null ? null : area.get("label").getAsString();
        st.addRefuelOrder(u.phone, o);
        return data("Success", true, "Note", "ORDER_SAVED", "Status", "OK", "RequestId", o.orderId);
    }

    /**
     * Form orderId, fuelStationId, fuelFillingProof, odometerImage: keeps the proof links sent and
     * the station filled at (0, or one the order asked for); a meter proof completes the order.
     */
    static Object changeStatus(Store st, Request r) {
        Store.User u = st.authed(r.get("Phone"), r.get("AuthToken"));
        if (u == null) {
            return authFailed();
        }
        Store.RefuelOrder o = st.refuelOrder(r.getInt("orderId"));
        if (o == null || !o.phone.equals(u.phone)) {
            return fail("ORDER_NOT_FOUND");
        }
        Integer station = r.getInt("fuelStationId");
        List<String> asked = Arrays.asList(String.valueOf(o.fuelStationIds).split(","));
        if (station != null && station != 0 && !asked.contains("0") && !asked.contains(String.valueOf(station))) {
            return fail("STATION_NOT_IN_ORDER");
        }
        o.fuelStationId = station;
        if (r.get("odometerImage") != null) {
            o.odometerImage = r.get("odometerImage");
        }
        if (r.get("fuelFillingProof") != null) {
            o.fuelFillingProof = r.get("fuelFillingProof");
            o.isCompleted = true;
        }
        return data("Success", true, "Note", o.isCompleted ? "ORDER_COMPLETED" : "ORDER_UPDATED", "Status", "OK");
    }

    /**
     * Form pageNumber, rowspPage, DriverPhone and the filters fromDate, toDate ("yyyy-MM-dd
     * HH:mm:ss.SSS"), fuelType; sinceBeginning sends no dates. One page of the driver's orders,
     * newest first, with the count and total price of all that match: FlexiFuelOrderListResponse.
     */
    static Object orderList(Store st, Request r) {
        Store.User u = st.authed(r.get("Phone"), r.get("AuthToken"));
        if (u == null) {
            return authFailed();
        }
        Store.User driver = driver(st, u, r.get("DriverPhone"));
        if (driver == null) {
            return fail("NOT_YOUR_DRIVER");
        }
        List<Store.RefuelOrder> found = matching(st, driver, r);
        int page = r.getInt("pageNumber") == null ? 1 : r.getInt("pageNumber");
        int rows = r.getInt("rowspPage") == null ? 20 : r.getInt("rowspPage");
        double total = 0;
        for (Store.RefuelOrder o : found) {
            total += o.amountTaka;
        }
        int from = Math.min(found.size(), Math.max(0, (page - 1) * rows));
        return data("Success", true, "Note", "OK", "Status", "OK", "totalOrder", found.size(), "totalPrice", total,
                "list", new ArrayList<>(found.subList(from, Math.min(found.size(), from + rows))));
    }

    /** Form serviceRequestId: the order's proof links and the owner's check, FlexiFuelTransactionDetailForDriverResponse. */
    static Object orderDetail(Store st, Request r) {
        Store.User u = st.authed(r.get("Phone"), r.get("AuthToken"));
        if (u == null) {
            return authFailed();
        }
        Store.RefuelOrder o = st.refuelOrder(r.getInt("serviceRequestId"));
        if (o == null || driver(st, u, o.phone) == null) {
            return fail("ORDER_NOT_FOUND");
        }
        return data("Success", true, "Note", "OK", "Status", "OK", "fuelFillingProof", o.fuelFillingProof,
                "odometerImage", o.odometerImage, "isVerifiedByCarOwner", o.isVerifiedByCarOwner);
    }

    /**
     * The amount of the driver's orders per day, week (from Monday) or month (groupbyVal 0, 1, 2),
     * one row per group that has orders, oldest first. Without dates (the recent history) the
     * window is the last 30 days, daily, and is answered with the rows (GetRefuelHistoryRecentRes).
     */
    static Object history(Store st, Request r, Integer group) {
        Store.User u = st.authed(r.get("Phone"), r.get("AuthToken"));
        if (u == null) {
            return authFailed();
        }
        Store.User driver = driver(st, u, r.get("DriverPhone"));
        if (driver == null) {
            return fail("NOT_YOUR_DRIVER");
        }
        LocalDateTime from = date(r.get("fromDate"));
        LocalDateTime to = date(r.get("toDate"));
        if (from == null && to == null) {
            to = Store.now().toLocalDate().atTime(23, 59, 59);
            from = to.toLocalDate().minusDays(29).atStartOfDay();
        }
        Map<LocalDate, Double> groups = new TreeMap<>();
        for (Store.RefuelOrder o : matching(st, driver, r)) {
            LocalDateTime at = LocalDateTime.parse(o.orderDateTime);
            if ((from != null && at.isBefore(from)) || (to != null && at.isAfter(to))) {
                continue;
            }
            LocalDate day = at.toLocalDate();
            LocalDate start = group == null || group == 0 ? day
                    : group == 1 ? day.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)) : day.withDayOfMonth(1);
            groups.merge(start, (double) o.amountTaka, Double::sum);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<LocalDate, Double> g : groups.entrySet()) {
            list.add(map("amountTaka", g.getValue(), "orderDateTime", g.getKey().atStartOfDay().format(Store.DATE)));
        }
        return data("Success", true, "Note", "OK", "Status", "OK", "list", list, "totalOrder", list.size(),
                "fromDate", from == null ? null : from.format(Store.DATE), "toDate", to == null ? null : to.format(Store.DATE));
    }

    /** The driver's orders (newest first) of the fuelType and within the fromDate and toDate sent. */
    private static List<Store.RefuelOrder> matching(Store st, Store.User driver, Request r) {
        LocalDateTime from = date(r.get("fromDate"));
        LocalDateTime to = date(r.get("toDate"));
        String fuel = r.get("fuelType");
        List<Store.RefuelOrder> out = new ArrayList<>();
        for (Store.RefuelOrder o : st.refuelOrdersOf(driver.phone)) {
            LocalDateTime at = LocalDateTime.parse(o.orderDateTime);
            if ((fuel == null || fuel.equals(o.fuelType)) && (from == null || !at.isBefore(from)) && (to == null || !at.isAfter(to))) {
                out.add(o);
            }
        }
        return out;
    }

    /** The caller, or the driver phone names when the caller is the driver's car owner; else null. */
    private static Store.User driver(Store st, Store.User u, String phone) {
        if (phone == null || phone.isEmpty() || phone.equals(u.phone)) {
            return u;
        }
        Store.User d = st.user(phone);
        return d != null && u.phone.equals(d.ownerPhone) ? d : null;
    }

    /** "yyyy-MM-dd HH:mm:ss.SSS" (or with a "T") as a date; null when absent. */
    private static LocalDateTime date(String s) {
        return s == null || s.isEmpty() ? null : LocalDateTime.parse(s.trim().replace(' ', 'T'));
    }
}
