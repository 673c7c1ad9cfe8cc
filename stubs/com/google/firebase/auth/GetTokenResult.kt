// Stand-in for Firebase Auth (not served here): the id token of a user.
package com.google.firebase.auth

class GetTokenResult(val token: String?)
