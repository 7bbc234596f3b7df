// Stand-in for Cloud Firestore (not served by the registry): a small in-memory document store shared
// within the process (document path -> fields), with snapshot listeners per document.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {

    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    // Guarded by documents.
    static final Map<String, Map<String, Object>> documents = new HashMap<>();
    static final Map<String, List<DocumentReference.Registration>> listeners = new HashMap<>();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }

    static List<DocumentReference.Registration> listenersOf(String path) {
        List<DocumentReference.Registration> list = listeners.get(path);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(path, list);
        }
        return list;
    }
}
