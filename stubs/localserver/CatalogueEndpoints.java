package localserver;

import static localserver.ApiServer.authFailed;
import static localserver.ApiServer.data;

/**
 * The catalogues the app lists: api/V1/GetFeatureList (GetFeatureListData: the features with
 * their free and paid flags per package) and api/Service/GetTalladorServices
 * (GetTalladorServicesResData), both from seed.json.
 */
public class CatalogueEndpoints {

    public static void register(ApiServer s, Store st) {
        s.on("api/V1/GetFeatureList", r -> featureList(st, r));
        s.on("api/Service/GetTalladorServices", r -> services(st, r));
    }

    /** Form Phone, AuthToken, apiKey. */
    static Object featureList(Store st, Request r) {
        if (st.authed(r.get("Phone"), r.get("AuthToken")) == null) {
            return authFailed();
        }
        return data("Success", true, "Note", "OK", "Status", "OK", "featureLists", st.features());
    }

    /** Form Phone, AuthToken, apiKey. */
    static Object services(Store st, Request r) {
        if (st.authed(r.get("Phone"), r.get("AuthToken")) == null) {
            return authFailed();
        }
        return data("Success", true, "Note", "OK", "Status", "OK", "services", st.services());
    }
}
