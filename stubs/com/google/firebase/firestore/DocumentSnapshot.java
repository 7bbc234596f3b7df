// Stand-in for Cloud Firestore (not served by the registry): the fields of one document at one moment.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final Map<String, Object> fields;

    DocumentSnapshot(Map<String, Object> fields) {
        this.fields = fields;
    }

    public boolean exists() {
        return fields != null;
    }

    public GeoPoint getGeoPoint(String field) {
        Object value = fields == null ? null : fields.get(field);
        return value instanceof GeoPoint ? (GeoPoint) value : null;
    }
}
