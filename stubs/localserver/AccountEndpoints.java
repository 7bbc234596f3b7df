package localserver;

import com.google.gson.JsonObject;

import java.util.Map;

import static localserver.ApiServer.authFailed;
import static localserver.ApiServer.data;
import static localserver.ApiServer.fail;
import static localserver.ApiServer.map;

/**
 * Login and device registration: api/Account/UserLogin (JsonPlaceHolderApi.loginAccount),
 * api/Driver/UserLogin (login) and api/Driver/SaveFcmToken.
 */
public class AccountEndpoints {

    public static void register(ApiServer s, Store st) {
        s.on("api/Account/UserLogin", r -> login(st, r));
        s.on("api/Driver/UserLogin", r -> login(st, r));
        s.on("api/Driver/SaveFcmToken", r -> saveFcmToken(st, r));
    }

    /**
     * Form Phone, fireBaseToken, apiKey (and firebaseIdToken): creates or finds the user, issues a
     * fresh AuthToken, keeps the messaging token, and answers LoginReq: {"Data": LoginRes}.
     */
    static Object login(Store st, Request r) {
        String phone = r.get("Phone");
        if (!st.apiKey().equals(r.get("apiKey"))) {
            return fail("INVALID_API_KEY");
        }
        if (phone == null || phone.trim().isEmpty()) {
            return fail("PHONE_REQUIRED");
        }
        boolean isNew = st.user(phone) == null;
        Store.User u = st.findOrCreate(phone);
        String fcm = r.get("fireBaseToken");
        if (fcm != null && !fcm.isEmpty() && !fcm.equals("null")) {
            u.fcmToken = fcm;
        }
        if (r.get("firebaseIdToken") != null) {
            u.firebaseIdToken = r.get("firebaseIdToken");
        }
        st.newToken(u);

        Map<String, Object> d = map(
                "Success", true,
                "Status", "OK",
                "Note", isNew ? "NEW_USER" : "LOGGED_IN",
                "AuthToken", u.authToken,
                "newUser", isNew ? 1 : 0,
                "isActivate", u.isActivate(),
                "isPremiumUser", u.isActivate() && Integer.valueOf(3).equals(u.packageType),
                "imageVideoRecord", u.imageVideoRecord,
                "hasSubscription", u.hasSubscription(),
                "packageType", u.packageType,
                "ExpiryDate", u.expiryDate,
                "DrivesafeOrderId", u.drivesafeOrderId,
                "DriverProfileId", u.id,
                "UserRole", u.userRole,
                "hasDriver", !st.driversOf(u.phone).isEmpty(),
                "userprofile", profile(u),
                "callsetting", callsetting(u),
                "featureLists", st.features(),
                "staticConfigurations", st.staticConfigurations(),
                "GeneralCashBackJson", st.seed().get("GeneralCashBackJson").getAsString());
        Store.User owner = st.user(u.ownerPhone);
        if (owner != null) {
            d.put("ownerName", owner.name);
            d.put("ownerPhone", owner.phone);
        }
        JsonObject settings = st.settings();
        for (String key : settings.keySet()) {
            d.put(key, settings.get(key));
        }
        return map("Data", d);
    }

    /** The Getprofileinfo block; always present, as CommonLoginCredential reads it unchecked. */
    static Map<String, Object> profile(Store.User u) {
        return map("Name", u.name, "Phone", u.phone, "Email", u.email, "Usertype", u.usertype,
                "ProfileImageLink", u.profileImageLink, "MaxSpeedKMPH", u.maxSpeedKMPH, "id", u.id,
                "isActivate", u.isActivate(), "NidNum", u.nidNum, "BirthDate", u.birthDate);
    }

    /** The CallsettingsParams block, or null while the user has set none. */
    static Map<String, Object> callsetting(Store.User u) {
        if (u.calltype == null && u.terminateText == null) {
            return null;
        }
        return map("calltype", u.calltype, "userid", u.id, "terminateText", u.terminateText);
    }

    /** Form Phone, AuthToken, apiKey, FcmToken: keeps the device's messaging token (GetBaseResponse). */
    static Object saveFcmToken(Store st, Request r) {
        Store.User u = st.authed(r.get("Phone"), r.get("AuthToken"));
        if (u == null) {
            return authFailed();
        }
        String token = r.get("FcmToken");
        if (token == null || token.isEmpty()) {
            return fail("FCM_TOKEN_REQUIRED");
        }
        u.fcmToken = token;
        return data("Success", true, "Note", "FCM_TOKEN_SAVED", "Status", "OK", "RequestId", u.id);
    }
}
