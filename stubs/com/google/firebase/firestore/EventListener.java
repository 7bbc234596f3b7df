// Stand-in for Cloud Firestore (not served by the registry): snapshot listener callback.
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
