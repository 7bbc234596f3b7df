package localserver;

import static localserver.ApiServer.authFailed;
import static localserver.ApiServer.data;
import static localserver.ApiServer.fail;

/**
 * The user's call settings: api/Driver/Getcallsettings (JsonPlaceHolderApi.getCallsettings) and
 * api/Driver/Updatecallsettings (updateCallsettings). Login returns the same block.
 */
public class CallSettingsEndpoints {

    public static void register(ApiServer s, Store st) {
        s.on("api/Driver/Getcallsettings", r -> get(st, r));
        s.on("api/Driver/Updatecallsettings", r -> update(st, r));
    }

    /** Form Phone, AuthToken, apiKey: {"Data": GetcallsettingsRes}, callsetting null while none is set. */
    static Object get(Store st, Request r) {
        Store.User u = st.authed(r.get("Phone"), r.get("AuthToken"));
        if (u == null) {
            return authFailed();
        }
        return data("Success", true, "Status", "OK", "Note", "CALL_SETTINGS",
                "callsetting", AccountEndpoints.callsetting(u));
    }

    /**
     * Form Phone, AuthToken, apiKey, calltype (1 ignore, 3 receive, 4 listen caller name) and
     * terminateText (left out when the app sends none): stores both, answers UpdatecallsettingsReq.
     */
    static Object update(Store st, Request r) {
        Store.User u = st.authed(r.get("Phone"), r.get("AuthToken"));
        if (u == null) {
            return authFailed();
        }
        Integer calltype = r.getInt("calltype");
        if (calltype == null) {
            return fail("CALLTYPE_REQUIRED");
        }
        u.calltype = calltype;
        u.terminateText = r.get("terminateText");
        return data("Success", true, "Status", "OK", "Note", "CALL_SETTINGS_UPDATED",
                "callsetting", AccountEndpoints.callsetting(u));
    }
}
