package localserver;

import static localserver.ApiServer.authFailed;
import static localserver.ApiServer.data;

/**
 * The shake thresholds the debug tools read and change: api/V2/GetShakeThresholdData
 * (GetShakeThresholdResData) and api/V2/UpdateShakeThresholdData (GetBaseResponse). They are the
 * store's settings, so later logins and activation checks answer the changed values.
 */
public class ThresholdEndpoints {

    public static void register(ApiServer s, Store st) {
        s.on("api/V2/GetShakeThresholdData", r -> get(st, r));
        s.on("api/V2/UpdateShakeThresholdData", r -> update(st, r));
    }

    /** Form Phone, AuthToken, apiKey. */
    static Object get(Store st, Request r) {
        if (st.authed(r.get("Phone"), r.get("AuthToken")) == null) {
            return authFailed();
        }
        return data("Success", true, "Note", "OK", "Status", "OK",
                "AccidentThreshold", st.settings().get("AccidentThreshold"),
                "SpeedBreakerThreshold", st.settings().get("SpeedBreakerThreshold"),
                "MinishakeThreshold", st.settings().get("MinishakeThreshold"),
                "SpeedbreakerMaxDistanceInMeter", st.settings().get("SpeedbreakerMaxDistanceInMeter"),
                "SpeedBreakeSureThreshold", st.settings().get("SpeedBreakeSureThreshold"));
    }

    /**
     * Form Phone, AuthToken, apiKey and the thresholds that were sent (a null one is left out):
     * MinishakeThreshold, SpeedBreakerThreshold, AccidentThreshold, SpeedbreakerMaxDistanceInMeter,
     * speedbreakerSureVal (the app keeps it as SBThresholdMaxForAlertDialog, so both are set).
     */
    static Object update(Store st, Request r) {
        Store.User u = st.authed(r.get("Phone"), r.get("AuthToken"));
        if (u == null) {
            return authFailed();
        }
        for (String key : new String[]{"MinishakeThreshold", "SpeedBreakerThreshold", "AccidentThreshold", "SpeedbreakerMaxDistanceInMeter"}) {
            if (r.getDouble(key) != null) {
                st.setSetting(key, r.getDouble(key));
            }
        }
        Double sure = r.getDouble("speedbreakerSureVal");
        if (sure != null) {
            st.setSetting("SpeedBreakeSureThreshold", sure);
            st.setSetting("SBThresholdMaxForAlertDialog", sure);
        }
        return data("Success", true, "Note", "THRESHOLDS_UPDATED", "Status", "OK", "RequestId", u.id);
    }
}
