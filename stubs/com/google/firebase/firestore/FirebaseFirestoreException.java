// Stand-in for Cloud Firestore (not served by the registry): error passed to snapshot listeners.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
