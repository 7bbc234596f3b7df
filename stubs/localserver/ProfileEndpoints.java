package localserver;

import static localserver.ApiServer.authFailed;
import static localserver.ApiServer.data;

/** The user's profile: api/Driver/Updateuserprofile (JsonPlaceHolderApi.updateProfile). */
public class ProfileEndpoints {

    public static void register(ApiServer s, Store st) {
        s.on("api/Driver/Updateuserprofile", r -> update(st, r));
    }

    /**
     * Form Phone, AuthToken, apiKey, Name, NidNum, Email, Usertype (the role the user chose: 0
     * self-driver, 1 owner), organizationName, ProfileImageLink, BirthDate; fields left out keep
     * their values. Answers UpdateprofileReq: {"Data": UpdateprofileRes}.
     */
    static Object update(Store st, Request r) {
        Store.User u = st.authed(r.get("Phone"), r.get("AuthToken"));
        if (u == null) {
            return authFailed();
        }
        u.name = r.get("Name") != null ? r.get("Name") : u.name;
        u.nidNum = r.get("NidNum") != null ? r.get("NidNum") : u.nidNum;
        u.email = r.get("Email") != null ? r.get("Email") : u.email;
        u.userRole = r.getInt("Usertype") != null ? r.getInt("Usertype") : u.userRole;
        u.profileImageLink = r.get("ProfileImageLink") != null ? r.get("ProfileImageLink") : u.profileImageLink;
        u.birthDate = r.get("BirthDate") != null ? r.get("BirthDate") : u.birthDate;
        Store.User owner = st.user(u.ownerPhone);
        return data("Success", true, "Status", "OK", "Note", "PROFILE_UPDATED",
                "ownerName", owner == null ? null : owner.name,
                "ownerPhone", owner == null ? null : owner.phone,
                "userprofile", AccountEndpoints.profile(u));
    }
}
