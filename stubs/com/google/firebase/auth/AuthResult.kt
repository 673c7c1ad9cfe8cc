// Stand-in for Firebase Auth (not served here): the outcome of a sign-in.
package com.google.firebase.auth

interface AuthResult {
    val user: FirebaseUser?
}
