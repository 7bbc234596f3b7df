// Stand-in for Firebase Auth (not served by the registry): the signed-in user (a phone number and a uid
// derived from it); id tokens are made up locally.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class FirebaseUser {

    private static final AtomicInteger tokenCounter = new AtomicInteger();

    private final String phoneNumber;
    private final String uid;
    private String idToken;

    FirebaseUser(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        this.uid = UUID.nameUUIDFromBytes(phoneNumber.getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "").substring(0, 28);
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public synchronized Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        if (forceRefresh || idToken == null) {
            idToken = "idtoken-" + uid + "-" + tokenCounter.incrementAndGet();
        }
        return Tasks.forResult(new GetTokenResult(idToken));
    }
}
