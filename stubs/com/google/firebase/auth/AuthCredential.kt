// Stand-in for Firebase Auth (not served here): what a provider hands to FirebaseAuth.signInWithCredential.
package com.google.firebase.auth

class AuthCredential internal constructor(internal val idToken: String?)
