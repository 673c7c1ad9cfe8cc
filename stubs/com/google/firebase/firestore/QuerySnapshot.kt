// Stand-in for Firebase Firestore (not served here): the documents matching a query, ordered by id.
package com.google.firebase.firestore

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>)
