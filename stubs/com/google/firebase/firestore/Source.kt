// Stand-in for Firebase Firestore (not served here): where a get() reads from. The local store is
// both server and cache here, so every source reads the same data.
package com.google.firebase.firestore

enum class Source { DEFAULT, SERVER, CACHE }
