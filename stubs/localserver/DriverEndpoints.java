package localserver;

import com.google.gson.JsonObject;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static localserver.ApiServer.authFailed;
import static localserver.ApiServer.data;
import static localserver.ApiServer.fail;

/**
 * A car owner's drivers: the list (api/V1/GetDrivers), finding, adding and removing a driver
 * (GetDriver, CreateDriver, DeleteDriver), a driver's trips
 * (GetDriveSafeTripListPaginatedUsingDriverPhone) and the evidence of a trip
 * (GetDriveSafeEvidenceList). A driver is a user whose ownerPhone is the owner's phone; a
 * driver's profile and max speed are ProfileEndpoints' and HomeEndpoints'.
 */
public class DriverEndpoints {

    public static void register(ApiServer s, Store st) {
        s.on("api/V1/GetDrivers", r -> drivers(st, r));
        s.on("api/V1/GetDriver", r -> findDriver(st, r));
        s.on("api/V1/CreateDriver", r -> createDriver(st, r));
        s.on("api/V1/DeleteDriver", r -> deleteDriver(st, r));
        s.on("api/V1/GetDriveSafeTripListPaginatedUsingDriverPhone", r -> trips(st, r));
        s.on("api/V1/GetDriveSafeEvidenceList", r -> evidence(st, r));
    }

    /** The user with DriverPhone if it is the caller or one of the caller's drivers, else null. */
    static Store.User driverOf(Store st, Store.User u, String driverPhone) {
        Store.User d = st.user(driverPhone);
        return d != null && (d == u || u.phone.equals(d.ownerPhone)) ? d : null;
    }

    /** A valid phone as typed (national or E.164) in E.164, with the calling code CountryCode ("+880"); else null. */
    static String e164(String phone, String countryCode) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            String region = util.getRegionCodeForCountryCode(Integer.parseInt(countryCode.replace("+", "").trim()));
            Phonenumber.PhoneNumber number = util.parse(phone, region);
            return util.isValidNumber(number) ? util.format(number, PhoneNumberUtil.PhoneNumberFormat.E164) : null;
        } catch (NumberParseException | RuntimeException e) {
            return null;
        }
    }

    /** A driver as the app's driverProfile. */
    static Map<String, Object> driverProfile(Store.User d) {
        boolean ordered = d.isDriveSafeOrdered;
        return ApiServer.map(
                "Id", d.id, "driverUserId", d.id, "Name", d.name, "Phone", d.phone, "ImageUrl", d.profileImageLink,
                "IsActive", d.isActivate(), "MaxSpeedLimit", d.maxSpeedKMPH == null ? null : d.maxSpeedKMPH.intValue(),
                "DriveSafeSubscriptionType", d.packageType, "DriveSafeSubscriptionPlan", d.packagePlan,
                "DriverSafeExpiryDate", d.expiryDate, "OrderedDriveSafe", ordered, "DriveSafeRequestId", d.drivesafeOrderId,
                "DriveSafePaymentPending", ordered && !d.isDriveSafePaid, "IsDriveSafeExpired", ordered && d.hasSubscription() == 0,
                "HasDriveSafe", d.isActivate());
    }

    /** Form Phone, AuthToken, apiKey: the caller's drivers (driverProfileList). */
    static Object drivers(Store st, Request r) {
        Store.User u = st.authed(r.get("Phone"), r.get("AuthToken"));
        if (u == null) {
            return authFailed();
        }
        List<Object> list = new ArrayList<>();
        for (Store.User d : st.driversOf(u.phone)) {
            list.add(driverProfile(d));
        }
        return data("Success", true, "Status", "OK", "Note", "DRIVER_LIST", "list", list);
    }

    /** Form DriverPhone, CountryCode: a user with that phone who may become the caller's driver (GetDriverRes). */
    static Object findDriver(Store st, Request r) {
        Store.User u = st.authed(r.get("Phone"), r.get("AuthToken"));
        if (u == null) {
            return authFailed();
        }
        Store.User d = st.user(e164(r.get("DriverPhone"), r.get("CountryCode")));
        if (d == null) {
            return fail("DRIVER_NOT_FOUND");
        }
        if (d == u || (d.ownerPhone != null && !d.ownerPhone.equals(u.phone))) {
            return fail("NOT_AVAILABLE_AS_DRIVER");
        }
        return data("Success", true, "Status", "OK", "Note", "DRIVER_FOUND",
                "DriverId", d.id, "DriverPhone", d.phone, "DriverName", d.name);
    }

    /**
     * Form DriverId (the user GetDriver found, or absent), DriverPhone, DriverName, CountryCode:
     * the user with that phone (created if new) becomes the caller's driver (BaseResponse).
     */
    static Object createDriver(Store st, Request r) {
        Store.User u = st.authed(r.get("Phone"), r.get("AuthToken"));
        if (u == null) {
            return authFailed();
        }
        String phone = e164(r.get("DriverPhone"), r.get("CountryCode"));
        if (phone == null) {
            return fail("INVALID_PHONE");
        }
        Store.User d = st.findOrCreate(phone);
        if (r.getInt("DriverId") != null && r.getInt("DriverId") != d.id) {
            return fail("DRIVER_NOT_FOUND");
        }
        if (d == u || d.ownerPhone != null) {
            return fail(u.phone.equals(d.ownerPhone) ? "ALREADY_YOUR_DRIVER" : "NOT_AVAILABLE_AS_DRIVER");
        }
        d.ownerPhone = u.phone;
        if (d.name == null) {
            d.name = r.get("DriverName");
        }
        return data("Success", true, "Status", "OK", "Note", "DRIVER_ADDED", "RequestId", d.id);
    }

    /** Form DriverId: the caller's driver stops being theirs (BaseResponse). */
    static Object deleteDriver(Store st, Request r) {
        Store.User u = st.authed(r.get("Phone"), r.get("AuthToken"));
        if (u == null) {
            return authFailed();
        }
        for (Store.User d : st.driversOf(u.phone)) {
            if (r.getInt("DriverId") != null && d.id == r.getInt("DriverId")) {
                d.ownerPhone = null;
                return data("Success", true, "Status", "OK", "Note", "DRIVER_DELETED", "RequestId", d.id);
            }
        }
        return fail("NOT_YOUR_DRIVER");
    }

    /** Form DriverPhone, PageNumber (from 1), RowspPage: that page of the driver's trips, newest first (driverTriplist). */
    static Object trips(Store st, Request r) {
        Store.User u = st.authed(r.get("Phone"), r.get("AuthToken"));
        if (u == null) {
            return authFailed();
        }
        Store.User d = driverOf(st, u, r.get("DriverPhone"));
        if (d == null) {
            return fail("NOT_YOUR_DRIVER");
        }
        Integer page = r.getInt("PageNumber");
        Integer rows = r.getInt("RowspPage");
        if (page == null || page < 1 || rows == null || rows < 1) {
            return fail("INVALID_PAGE");
        }
        List<Store.Trip> trips = st.tripsOf(d.phone);
        double sum = 0;
        for (Store.Trip t : trips) {
            sum += t.tripscore == null ? 0 : t.tripscore;
        }
        List<JsonObject> list = new ArrayList<>();
        int from = Math.min((page - 1) * rows, trips.size());
        for (Store.Trip t : trips.subList(from, Math.min(from + rows, trips.size()))) {
            JsonObject o = ApiServer.GSON.toJsonTree(t).getAsJsonObject();
            o.addProperty("userid", d.id);
            o.addProperty("isRunning", !t.ended);
            o.addProperty("HasEvidence", uploaded(st, t.id).isEmpty() ? 0 : 1);
            list.add(o);
        }
        return data("Success", true, "Status", "OK", "Note", "TRIP_LIST", "triplist", list, "totalTrip", trips.size(),
                "userAverageScore", trips.isEmpty() ? 0 : Math.round(sum / trips.size() * 100) / 100.0,
                "isMapShow", TripHistoryEndpoints.isMapShow(st, u));
    }

    /** The trip's evidence whose files were uploaded, oldest first. */
    static List<Store.Evidence> uploaded(Store st, int tripId) {
        List<Store.Evidence> out = new ArrayList<>();
        for (Store.Evidence e : st.evidenceOf(tripId)) {
            if (e.folderUrl != null) {
                out.add(e);
            }
        }
        return out;
    }

    /** Form TripId, PageNumber, RowspPage: that page of the trip's uploaded evidence (evidenceListData); TotalList is the page count. */
    static Object evidence(Store st, Request r) {
        Store.User u = st.authed(r.get("Phone"), r.get("AuthToken"));
        if (u == null) {
            return authFailed();
        }
        Store.Trip t = r.getInt("TripId") == null ? null : st.trip(r.getInt("TripId"));
        if (t == null || driverOf(st, u, t.phone) == null) {
            return fail("TRIP_NOT_FOUND");
        }
        Integer page = r.getInt("PageNumber");
        Integer rows = r.getInt("RowspPage");
        if (page == null || page < 1 || rows == null || rows < 1) {
            return fail("INVALID_PAGE");
        }
        List<Store.Evidence> all = uploaded(st, t.id);
        int pages = (all.size() + rows - 1) / rows;
        List<Object> list = new ArrayList<>();
        int from = Math.min((page - 1) * rows, all.size());
        for (Store.Evidence e : all.subList(from, Math.min(from + rows, all.size()))) {
            long videos = e.urls.stream().filter(url -> url.endsWith(".mp4")).count();
            list.add(ApiServer.map("id", e.id, "TripId", e.tripId, "EvidenceTime", e.time, "EvidenceType", e.type,
                    "FolderUrl", e.folderUrl, "IsVideoRecord", videos > 0, "VideoCount", (int) videos, "TotalList", pages));
        }
        return data("Success", true, "Status", "OK", "Note", "EVIDENCE_LIST", "evidenceList", list);
    }
}
