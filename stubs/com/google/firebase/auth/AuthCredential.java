// Stand-in for Firebase Auth (not served by the registry): base type of sign-in credentials.
package com.google.firebase.auth;

public abstract class AuthCredential {
    AuthCredential() {
    }
}
