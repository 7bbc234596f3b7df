package localserver;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Map;

import static localserver.ApiServer.authFailed;
import static localserver.ApiServer.data;
import static localserver.ApiServer.fail;
import static localserver.ApiServer.map;

/**
 * Home and app settings: the account status (api/V1/HasVehicleDriver, and the pre-trip
 * api/Driver/CheckActivateUsingDriverPhone) and the own max speed (api/Driver/Getmaxspeed,
 * UpdatemaxspeedUsingDriverPhone). Prices are SubscriptionEndpoints', call settings CallSettingsEndpoints'.
 */
public class HomeEndpoints {

    public static void register(ApiServer s, Store st) {
        s.on("api/V1/HasVehicleDriver", r -> hasVehicleDriver(st, r));
        s.on("api/Driver/CheckActivateUsingDriverPhone", r -> checkActivate(st, r));
        s.on("api/Driver/Getmaxspeed", r -> getMaxspeed(st, r));
        s.on("api/Driver/UpdatemaxspeedUsingDriverPhone", r -> updateMaxspeed(st, r));
    }

    /** DriverPhone's user when it is the caller or one of the caller's drivers, else null. */
    static Store.User target(Store st, Store.User u, Request r) {
        String driverPhone = r.get("DriverPhone");
        if (driverPhone == null || driverPhone.trim().isEmpty() || driverPhone.trim().equals(u.phone)) {
            return u;
        }
        Store.User d = st.user(driverPhone);
        return d != null && u.phone.equals(d.ownerPhone) ? d : null;
    }

    /** The subscription fields both status answers carry, with the thresholds and timers. */
    static Map<String, Object> status(Store st, Store.User d) {
        Map<String, Object> m = map("Success", true, "Status", "OK",
                "ExpiryDate", d.expiryDate,
                "remainingDays", d.expiryDate == null ? null
                        : Math.max(0, (int) ChronoUnit.DAYS.between(Store.now(), LocalDateTime.parse(d.expiryDate, Store.DATE))),
                "hasSubscription", d.hasSubscription(),
                "packageType", d.packageType, "packagePlan", d.packagePlan,
                "IsDriveSafeOrdered", d.isDriveSafeOrdered, "IsDriveSafePaid", d.isDriveSafePaid,
                "DriverProfileId", d.id, "DrivesafeOrderId", d.drivesafeOrderId);
        for (String key : st.settings().keySet()) {
            m.put(key, st.settings().get(key));
        }
        return m;
    }

    /** Form Phone, AuthToken, apiKey, DriverPhone: the home status (hasDriverData). */
    static Object hasVehicleDriver(Store st, Request r) {
        Store.User u = st.authed(r.get("Phone"), r.get("AuthToken"));
        if (u == null) {
            return authFailed();
        }
        Store.User d = target(st, u, r);
        if (d == null) {
            return fail("NOT_YOUR_DRIVER");
        }
        Map<String, Object> m = status(st, d);
        m.put("IsActive", d.isActivate());
        m.put("hasDriver", !st.driversOf(d.phone).isEmpty());
        m.put("driverCount", st.driversOf(d.phone).size());
        m.put("UserRole", d.userRole);
        m.put("CallType", d.calltype);
        m.put("featureLists", st.features());
        return map("Data", m);
    }

    /** Form Phone, AuthToken, apiKey, DriverPhone: the pre-trip check (CheckActivateRes). */
    static Object checkActivate(Store st, Request r) {
        Store.User u = st.authed(r.get("Phone"), r.get("AuthToken"));
        if (u == null) {
            return authFailed();
        }
        Store.User d = target(st, u, r);
        if (d == null) {
            return fail("NOT_YOUR_DRIVER");
        }
        Map<String, Object> m = status(st, d);
        m.put("Note", "CHECKED");
        m.put("isActivate", d.isActivate());
        m.put("isPremiumUser", d.isActivate() && Integer.valueOf(3).equals(d.packageType));
        m.put("imageVideoRecord", d.imageVideoRecord);
        m.put("MaxSpeedKMPH", d.maxSpeedKMPH);
        m.put("Phone", d.phone);
        m.put("callsetting", AccountEndpoints.callsetting(d));
        return map("Data", m);
    }

    /** Form Phone, AuthToken, apiKey, DriverPhone: that user's max speed for warnings (GetmaxspeedRes). */
    static Object getMaxspeed(Store st, Request r) {
        Store.User u = st.authed(r.get("Phone"), r.get("AuthToken"));
        if (u == null) {
            return authFailed();
        }
        Store.User d = target(st, u, r);
        if (d == null) {
            return fail("NOT_YOUR_DRIVER");
        }
        return data("Success", true, "Status", "OK", "MaxSpeedKMPH", d.maxSpeedKMPH);
    }

    /** Form Phone, AuthToken, apiKey, MaxSpeedKMPH, IsDriverSelf, DriverPhone: stores the max speed. */
    static Object updateMaxspeed(Store st, Request r) {
        Store.User u = st.authed(r.get("Phone"), r.get("AuthToken"));
        if (u == null) {
            return authFailed();
        }
        Store.User d = Boolean.TRUE.equals(r.getBool("IsDriverSelf")) ? u : target(st, u, r);
        if (d == null) {
            return fail("NOT_YOUR_DRIVER");
        }
        Double speed = r.getDouble("MaxSpeedKMPH");
        if (speed == null || speed < 20) {
            return fail("INVALID_SPEED");
        }
        d.maxSpeedKMPH = speed;
        return data("Success", true, "Note", "MAX_SPEED_UPDATED", "Status", "OK", "MaxSpeedKMPH", speed);
    }
}
