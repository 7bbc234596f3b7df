// Stand-in for Firebase Auth (not served by the registry): the result of a sign-in (only used as a type).
package com.google.firebase.auth;

public interface AuthResult {
}
