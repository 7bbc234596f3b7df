package localserver;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import static localserver.ApiServer.authFailed;
import static localserver.ApiServer.data;
import static localserver.ApiServer.fail;

/**
 * The evidence of a trip: api/Driver/GetEvidenceId and api/Driver/UpdateTripEvidence (the
 * evidence and its uploaded files), and the pushes: SendFcmForEvidence, SendFcmForRequestEvidence,
 * SendFcmNotificationToVehicleOwner (a trip's events to the driver's owner) and
 * api/V1/RequestForInTripEvidence (the owner asks the driver's phone for evidence). A push is
 * kept in the store as the data payload sent to that phone.
 */
public class EvidenceEndpoints {

    public static void register(ApiServer s, Store st) {
        s.on("api/Driver/GetEvidenceId", r -> evidenceId(st, r));
        s.on("api/Driver/UpdateTripEvidence", r -> updateEvidence(st, r));
        s.on("api/Driver/SendFcmForEvidence", r -> evidencePush(st, r));
        s.on("api/Driver/SendFcmForRequestEvidence", r -> requestedEvidencePush(st, r));
        s.on("api/Driver/SendFcmNotificationToVehicleOwner", r -> ownerPush(st, r));
        s.on("api/V1/RequestForInTripEvidence", r -> requestEvidence(st, r));
    }

    /** GetEvidenceIdReq: a new evidence of the caller's trip; answers GetEvidenceIdRes. */
    static Object evidenceId(Store st, Request r) {
        Store.User u = st.authed(r.get("Phone"), r.get("AuthToken"));
        if (u == null) {
            return authFailed();
        }
        JsonObject ev = r.json.getAsJsonObject("evidence");
        Store.Trip t = ev.has("TripId") && !ev.get("TripId").isJsonNull() ? st.trip(ev.get("TripId").getAsInt()) : null;
        if (t == null || !t.phone.equals(u.phone)) {
            return fail("TRIP_NOT_FOUND");
        }
        Integer type = ev.has("EvidenceType") && !ev.get("EvidenceType").isJsonNull() ? ev.get("EvidenceType").getAsInt() : null;
        String time = ev.has("EvidenceTime") && !ev.get("EvidenceTime").isJsonNull() ? ev.get("EvidenceTime").getAsString() : null;
        Store.Evidence e = st.addEvidence(t.id, type, time);
        t.EvidenceId = e.id;
        t.EvidenceType = type;
        t.EvidenceTime = time;
        return data("Success", true, "Note", "EVIDENCE_CREATED", "Status", "OK", "TripId", t.id, "EvidenceId", e.id);
    }

    /** UpdateTripEvidenceReq: adds the uploaded file (tripFile.Url) to its evidence; UpdateTripEvidenceRes. */
    static Object updateEvidence(Store st, Request r) {
        Store.User u = st.authed(r.get("Phone"), r.get("AuthToken"));
        if (u == null) {
            return authFailed();
        }
        JsonObject file = r.json.getAsJsonObject("tripFile");
        Store.Evidence e = st.evidence(file.get("EvidenceId").getAsInt());
        if (e == null || !st.trip(e.tripId).phone.equals(u.phone)) {
            return fail("EVIDENCE_NOT_FOUND");
        }
        e.urls.add(file.get("Url").getAsString());
        e.folderUrl = r.get("FolderUrl");
        st.trip(e.tripId).FolderUrl = e.folderUrl;
        e.isAccidentDetected = r.getBool("isAccidentDetected");
        e.isThreatDetected = r.getBool("isThreatDetected");
        return data("Success", true, "Note", "EVIDENCE_UPDATED", "Status", "OK");
    }

    /** Form isAccident, isThreat, ImageLink, language, tripId: tells the driver's owner (sendFcmNotificationRes). */
    static Object evidencePush(Store st, Request r) {
        Store.User u = st.authed(r.get("Phone"), r.get("AuthToken"));
        if (u == null) {
            return authFailed();
        }
        if (u.ownerPhone == null) {
            return fail("NO_OWNER");
        }
        st.push(u.ownerPhone, strings("typeId", "4", "tripId", r.get("tripId"), "driverPhone", u.phone,
                "isAccident", r.get("isAccident"), "isThreat", r.get("isThreat"), "ImageLink", r.get("ImageLink"),
                "language", r.get("language")));
        return data("Success", true, "Note", "PUSH_SENT", "Status", "OK");
    }

    /** Form TripId, EvidenceId, OwnerPhone: tells the owner who asked that the evidence is ready (BaseResponse). */
    static Object requestedEvidencePush(Store st, Request r) {
        Store.User u = st.authed(r.get("Phone"), r.get("AuthToken"));
        if (u == null) {
            return authFailed();
        }
        if (!r.get("OwnerPhone").equals(u.ownerPhone)) {
            return fail("NOT_YOUR_OWNER");
        }
        Store.Trip t = st.trip(r.getInt("TripId"));
        st.push(u.ownerPhone, strings("typeId", "4", "tripId", r.get("TripId"), "evidenceId", r.get("EvidenceId"),
                "driverPhone", u.phone, "isRunning", String.valueOf(t != null && !t.ended),
                "driverSafe", r.get("isDriveSafeUser"), "language", r.get("messageLanguage")));
        return data("Success", true, "Note", "PUSH_SENT", "Status", "OK", "RequestId", r.getInt("EvidenceId"));
    }

    /** Form flags, speed and ImageLink about the driver's trip, to the owner (sendFcmNotificationRes). */
    static Object ownerPush(Store st, Request r) {
        Store.User u = st.authed(r.get("Phone"), r.get("AuthToken"));
        if (u == null) {
            return authFailed();
        }
        if (!st.apiKey().equals(r.get("apiKey"))) {
            return fail("INVALID_API_KEY");
        }
        if (st.user(u.ownerPhone) == null) {
            return fail("NO_OWNER");
        }
        Map<String, String> push = new LinkedHashMap<>(r.form);
        push.remove("AuthToken");
        push.remove("apiKey");
        push.put("driverPhone", push.remove("Phone"));
        st.push(u.ownerPhone, push);
        return data("Success", true, "Note", "PUSH_SENT", "Status", "OK");
    }

    /** The owner's form TripId, DriverPhone: asks the driver's phone for evidence of its running trip (BaseResponse). */
    static Object requestEvidence(Store st, Request r) {
        Store.User owner = st.authed(r.get("Phone"), r.get("AuthToken"));
        if (owner == null) {
            return authFailed();
        }
        Store.User driver = st.user(r.get("DriverPhone"));
        if (driver == null || !owner.phone.equals(driver.ownerPhone)) {
            return fail("NOT_YOUR_DRIVER");
        }
        Store.Trip t = r.getInt("TripId") == null ? null : st.trip(r.getInt("TripId"));
        if (t == null || !t.phone.equals(driver.phone) || t.ended) {
            return fail("TRIP_NOT_RUNNING");
        }
        st.push(driver.phone, strings("typeid", "4", "ownerPhone", owner.phone,
                "driverSafe", String.valueOf(driver.isActivate() ? 1 : 0)));
        return data("Success", true, "Note", "REQUEST_SENT", "Status", "OK", "RequestId", t.id);
    }

    private static Map<String, String> strings(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }
}
