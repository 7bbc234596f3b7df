package localserver;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Map;

import static localserver.ApiServer.authFailed;
import static localserver.ApiServer.data;
import static localserver.ApiServer.fail;
import static localserver.ApiServer.map;

/**
 * The user's profile and membership: api/Driver/GetuserUsingDriverPhone (GetprofileReq),
 * api/Driver/Updateuserprofile (UpdateprofileReq) and api/Driver/GetOrganizationName
 * (GetOrganizationNameReq).
 */
public class ProfileEndpoints {

    public static void register(ApiServer s, Store st) {
        s.on("api/Driver/GetuserUsingDriverPhone", r -> getUser(st, r));
        s.on("api/Driver/Updateuserprofile", r -> updateProfile(st, r));
        s.on("api/Driver/GetOrganizationName", r -> organizationName(st, r));
    }

    /** Form Phone, AuthToken, apiKey, DriverPhone: the profile with its membership (GetprofileRes). */
    static Object getUser(Store st, Request r) {
        Store.User u = st.authed(r.get("Phone"), r.get("AuthToken"));
        if (u == null) {
            return authFailed();
        }
        Store.User t = HomeEndpoints.target(st, u, r);
        if (t == null) {
            return fail("NOT_YOUR_DRIVER");
        }
        JsonObject org = st.organization("organizationName", t.organizationName);
        JsonObject plan = st.seed().getAsJsonObject("planData");
        Map<String, Object> d = map(
                "Success", true,
                "Note", "OK",
                "Status", "OK",
                "userprofile", AccountEndpoints.profile(t),
                "organizationName", t.organizationName,
                "organizationCode", org == null ? null : org.get("organizationCode").getAsString(),
                "isActivate", t.isActivate(),
                "ExpiryDate", t.expiryDate,
                // a user who never subscribed is on the standard package, as the app assumes
                "packageType", t.packageType == null ? 2 : t.packageType,
                "isPremium", t.isActivate() && Integer.valueOf(3).equals(t.packageType),
                "MaxSpeedKMPH", t.maxSpeedKMPH,
                "packagePlan", t.packagePlan,
                "IsDriveSafeOrdered", t.isDriveSafeOrdered,
                "IsDriveSafePaid", t.isDriveSafePaid,
                "hasSubscription", t.hasSubscription(),
                "UserRole", t.userRole,
                "remainingDays", remainingDays(t),
                "DriverProfileId", t.id,
                "DrivesafeOrderId", t.drivesafeOrderId,
                "AccidentalCoverageTextShow", plan.get("AccidentalCoverageTextShow").getAsBoolean(),
                "InsuranceClaimsLink", plan.get("InsuranceClaimsLink").getAsString());
        Store.User owner = st.user(t.ownerPhone);
        if (owner != null) {
            d.put("ownerName", owner.name);
            d.put("ownerPhone", owner.phone);
        }
        return map("Data", d);
    }

    /**
     * Form Phone, AuthToken, apiKey, Name, NidNum, Email, Usertype (the role: 0 driver, 1 vehicle
     * owner), organizationName, ProfileImageLink, BirthDate ("yyyy-MM-dd"): keeps the profile and
     * answers UpdateprofileRes. A blank name is refused (NAME_REQUIRED); a field left out keeps
     * its value.
     */
    static Object updateProfile(Store st, Request r) {
        Store.User u = st.authed(r.get("Phone"), r.get("AuthToken"));
        if (u == null) {
            return authFailed();
        }
        String name = r.get("Name");
        if (name != null && name.trim().isEmpty()) {
            return fail("NAME_REQUIRED");
        }
        String birthDate = r.get("BirthDate");
        if (birthDate != null) {
            try {
                birthDate = LocalDate.parse(birthDate).atStartOfDay().format(Store.DATE);
            } catch (DateTimeParseException e) {
                return fail("INVALID_BIRTH_DATE");
            }
        }
        u.name = name != null ? name.trim() : u.name;
        u.email = r.get("Email") != null ? r.get("Email") : u.email;
        u.nidNum = r.get("NidNum") != null ? r.get("NidNum") : u.nidNum;
        Integer role = r.getInt("Usertype");
        if (role != null) {
            u.usertype = role;
            u.userRole = role;
        }
        u.organizationName = r.get("organizationName") != null ? r.get("organizationName") : u.organizationName;
        u.profileImageLink = r.get("ProfileImageLink") != null ? r.get("ProfileImageLink") : u.profileImageLink;
        u.birthDate = birthDate != null ? birthDate : u.birthDate;
        Store.User owner = st.user(u.ownerPhone);
        return data("Success", true, "Note", "PROFILE_UPDATED", "Status", "OK",
                "ownerName", owner == null ? null : owner.name,
                "ownerPhone", owner == null ? null : owner.phone,
                "userprofile", AccountEndpoints.profile(u));
    }

    /** Form Phone, AuthToken, apiKey, organizationCode: the organisation's name, null when unknown. */
    static Object organizationName(Store st, Request r) {
        if (st.authed(r.get("Phone"), r.get("AuthToken")) == null) {
            return authFailed();
        }
        String code = r.get("organizationCode");
        JsonObject org = st.organization("organizationCode", code == null ? null : code.trim());
        return data("Success", true, "Note", org == null ? "NOT_FOUND" : "FOUND", "Status", "OK",
                "organizationCode", code,
                "organizationName", org == null ? null : org.get("organizationName").getAsString());
    }

    /** Whole days from now to the expiry (negative once expired), or null when never subscribed. */
    static Long remainingDays(Store.User u) {
        return u.expiryDate == null ? null
                : ChronoUnit.DAYS.between(Store.now(), LocalDateTime.parse(u.expiryDate, Store.DATE));
    }
}
