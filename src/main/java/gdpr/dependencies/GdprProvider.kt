/*
 * Stores and reads each user's consent flags in a Firestore document keyed by uid, using the
 * fields "ac", "tpc", "d" and "ssnd", and records deleted users in a second collection. Consent
 * saves and the consent observer return RxJava types that subscribe on the io scheduler and
 * deliver on the main thread, while the other operations are coroutines on Dispatchers.IO. Every
 * consent write merges, so each call changes only the fields it names. The notice flag and
 * third-party consent reads try the local cache before the server and fall back to fixed defaults.
 */
package gdpr.dependencies

import com.alrofen.gdpr.mvp.domain.ConsentInfo
import com.alrofen.gdpr.mvp.domain.ThirdPartyConsentInfo
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.SetOptions
import com.google.firebase.firestore.Source
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import logging.Logger
import repository.GdprRepository
import result.Failure
import result.Result
import result.Success
import time.TimeProvider
import support.util.formatDateTime

/**
 * Repository backed by the given Firestore instance; the TimeProvider supplies the "d" timestamps
 * written with each consent change.
 */
class GdprProvider(
    val timeProvider: TimeProvider,
    val db: FirebaseFirestore
) : GdprRepository {

    override fun saveAllConsents(
        uid: String,
        appConsent: Boolean,
        thirdPartyConsent: Boolean
    ): Completable {
        // Nothing is written until the Completable is subscribed; storeAllConsents then runs on an
        // io thread and completion is delivered on the main thread.
        return Completable.create { emitter ->
            storeAllConsents(appConsent, thirdPartyConsent, this, uid, emitter)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * A Single delivers at most one value, so only the first snapshot outcome reaches the
     * subscriber, after which doFinally detaches the listener.
     */
    override fun observeConsent(uid: String): Single<ConsentInfo> {
        var registration: ListenerRegistration? = null
        // registration is assigned inside create, and doFinally reads it only once the Single
        // succeeds, fails or is disposed, so the listener attached on subscribe is the one removed.
        return Single.create<ConsentInfo> { emitter -> registration = listenToConsent(this, uid, emitter) }
            .doFinally { removeListener(registration) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    private fun listenToConsent(
        provider: GdprProvider,
        uid: String,
        emitter: SingleEmitter<ConsentInfo>): ListenerRegistration {
        // The registration is returned so that observeConsent can remove the snapshot listener
        // once the Single ends.
        return provider.db.collection(provider.getGdprCollectionName())
            .document(uid)
            .addSnapshotListener { snapshot: DocumentSnapshot?, error: FirebaseFirestoreException? ->
                emitConsentSnapshot(emitter, snapshot, error)
            }
    }


    override suspend fun shouldShowGdprNotice(uid: String): Boolean {
        return withContext(Dispatchers.IO) {

            // The cache is tried first; a missing value falls back to the server
            try {
                // A cache-only read fails with FirebaseFirestoreException when the document is not
                // cached locally; the catch below logs it and control falls through to the server
                // read.
                val cacheSnapshot =
                    db.collection(getGdprCollectionName())
                        .document(uid)
                        .get(Source.CACHE)
                        .await()

                if (cacheSnapshot.exists()) {
                    // The cache answer is used only when "ssnd" is present. Only
                    // FirebaseFirestoreException is caught, so a stored value that is not a
                    // Boolean reaches the caller as a cast exception.
                    cacheSnapshot.data?.get("ssnd")?.let { showSignupGdprNotice ->
                        return@withContext showSignupGdprNotice as Boolean
                    }
                }
            } catch (e: FirebaseFirestoreException) {
                Logger.d("Failed getting data from Cache", e)
            }

            try {
                val serverSnapshot =
                    db.collection(getGdprCollectionName())
                        .document(uid)
                        .get(Source.SERVER)
                        .await()


                // A server document without "ssnd", a missing document and a failed server read
                // all give true. Example: no document gives true, while {"ssnd": false} gives
                // false.
                if (serverSnapshot.exists()) {
                    val showSignupGdprNotice =
                        serverSnapshot.data?.get("ssnd") ?: return@withContext true
                    return@withContext showSignupGdprNotice as Boolean
                }

                return@withContext true

            } catch (e: FirebaseFirestoreException) {
                Logger.d("Failed getting data from Server", e)
            }
            return@withContext true
        }
    }

    /**
     * The set task is not awaited, so the function returns once the write is issued and reports
     * nothing about its outcome.
     */
    override suspend fun saveGdprNoticeSeen(uid: String) {
        withContext(Dispatchers.IO) {
            val data = mapOf("ssnd" to false)
            db.collection(getGdprCollectionName())
                .document(uid)
                .set(data, SetOptions.merge())
        }
    }

    /**
     * Hides the notice and grants third-party consent in one merged write, stamping "d" and
     * leaving any "ac" value untouched.
     */
    override suspend fun saveGdprNoticeDirectAcceptation(uid: String) {
        withContext(Dispatchers.IO) {
            val data = hashMapOf(
                "ssnd" to false,
                "tpc" to true,
                "d" to timeProvider.currentDate().formatDateTime("yyyy-MM-dd'T'HH:mm:ssZZ")
            )
            db.collection(getGdprCollectionName())
                .document(uid)
                .set(data, SetOptions.merge())
        }
    }

    override fun saveThirdPartyConsent(
        uid: String,
        thirdPartyConsent: Boolean
    ): Completable {
        return Completable.create { emitter ->
            storeThirdPartyConsent(thirdPartyConsent, this, uid, emitter)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Merges "tpc" and a fresh "d" like storeThirdPartyConsent; the set task is not awaited, so
     * the function returns without the write's outcome.
     */
    override suspend fun updateThirdPartyConsent(
        uid: String,
        thirdPartyConsent: Boolean
    ) {
        return withContext(Dispatchers.IO) {

            val data = hashMapOf(
                "tpc" to thirdPartyConsent,
                "d" to timeProvider.currentDate().formatDateTime("yyyy-MM-dd'T'HH:mm:ssZZ")
            )
            db.collection(getGdprCollectionName())
                .document(uid)
                .set(data, SetOptions.merge())
        }
    }

    override fun saveAppConsent(
        uid: String,
        appConsent: Boolean
    ): Completable {
        return Completable.create { emitter ->
            storeAppConsent(appConsent, this, uid, emitter)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The write does not merge, so any existing document for this uid in the deleted-user
     * collection is replaced by one holding only "d".
     */
    override suspend fun addUserToDeletedCollectionResult(uid: String): Result<Unit, String> {
        return withContext(Dispatchers.IO) {
            val data = mapOf("d" to timeProvider.currentTimestamp().toString())
            try {
                // On timeout withTimeout throws a cancellation exception, which the generic catch
                // turns into a Failure, as it does for any write error.
                withTimeout(10_000L) {
                    db.collection(getGdprDeletedUserCollectionName()).document(uid).set(data).await()
                }
                Success(Unit)
            } catch (e: Exception) {
                Failure(e.localizedMessage)
            }
        }
    }

    override suspend fun retrieveUserConsentData(uid: String): ThirdPartyConsentInfo {
        return withContext(Dispatchers.IO) {
            var consent = false
            // The epoch date is the fallback when the document, its "d" field or the read itself
            // is missing. Example: no document gives ThirdPartyConsentInfo(false,
            // "1970-01-01T00:00:00+00:00").
            var lastDateTime = "1970-01-01T00:00:00+00:00"
            // emptyInfo is built before the read, so it keeps false and the epoch date even after
            // the vars change.
            val emptyInfo = ThirdPartyConsentInfo(
                consent,
                lastDateTime
            )
            try {
                val snapshot = db.collection(getGdprCollectionName()).document(uid).get().await()
                if (snapshot != null && snapshot.exists() && snapshot.data != null) {
                    // A missing or null "tpc" gives false, and a missing "d" keeps the epoch date.
                    // Example: {"tpc": true} gives ThirdPartyConsentInfo(true,
                    // "1970-01-01T00:00:00+00:00").
                    consent = snapshot.data?.get("tpc") as Boolean? ?: false
                    lastDateTime = snapshot.data?.get("d") as String? ?: lastDateTime
                } else return@withContext emptyInfo
                return@withContext ThirdPartyConsentInfo(
                    consent,
                    lastDateTime
                )
            } catch (e: FirebaseFirestoreException) {
                Logger.d("retrieveUserConsentData ${e.localizedMessage}", e)
                return@withContext emptyInfo
            }
        }
    }

    /**
     * Follows the same cache-then-server order as shouldShowGdprNotice, but every fallback gives
     * false. Example: a document with no "tpc" in either source gives false.
     */
    override suspend fun retrieveUserThirdPartyConsent(uid: String): Boolean {
        return withContext(Dispatchers.IO) {
            // The cache is tried first; a missing value falls back to the server
            try {
                val cacheSnapshot =
                    db.collection(getGdprCollectionName())
                        .document(uid)
                        .get(Source.CACHE)
                        .await()

                if (cacheSnapshot.exists()) {
                    cacheSnapshot.data?.get("tpc")?.let {
                        Logger.info("Gdpr thirdPartyConsent from cache: ${it as Boolean}")
                        return@withContext it as Boolean
                    }
                }
            } catch (e: FirebaseFirestoreException) {
                Logger.d("Failed getting data from Cache", e)
            }

            try {
                val serverSnapshot =
                    db.collection(getGdprCollectionName())
                        .document(uid)
                        .get(Source.SERVER)
                        .await()

                if (serverSnapshot.exists()) {
                    serverSnapshot.data?.get("tpc")?.let {
                        Logger.info("Gdpr thirdPartyConsent from server: ${it as Boolean}")
                        return@withContext it as Boolean
                    }
                }

                // A server document that lacks "tpc" and a missing document both end here and give
                // false.
                return@withContext false
            } catch (e: FirebaseFirestoreException) {
                Logger.d("Failed getting data from Server", e)
            }
            return@withContext false
        }
    }

    /**
     * Every consent read and write targets this collection, so a change here moves all consent
     * documents to a new place.
     */
    fun getGdprCollectionName(): String {
        return "gdprCollection"
    }

    fun getGdprDeletedUserCollectionName(): String {
        return "gdprDeletedUserCollection"
    }

    /**
     * An error takes precedence over the snapshot. A document must hold "ac" and "tpc" as Booleans
     * and "d" as a String. A missing or mistyped field makes its cast throw, and the catch turns
     * that into onError. A missing document is also reported as an error.
     */
    private fun emitConsentSnapshot(
        emitter: SingleEmitter<ConsentInfo>,
        snapshot: DocumentSnapshot?,
        error: FirebaseFirestoreException?
    ) {
        when {
            error != null -> emitter.onError(error)
            snapshot != null && snapshot.exists() && snapshot.data != null -> {
                try {
                    val appConsent = snapshot.data?.get("ac") as Boolean
                    val thirdPartyConsent = snapshot.data?.get("tpc") as Boolean
                    val lastUpdateTime = snapshot.data?.get("d") as String
                    val userConsent = ConsentInfo(
                        appConsent,
                        thirdPartyConsent,
                        lastUpdateTime
                    )
                    emitter.onSuccess(userConsent)
                } catch (e: Exception) {
                    emitter.onError(e)
                }
            }
            else -> {
                val exception = IllegalStateException("Shouldn't query non existing consent")
                Logger.d("No such documentName or dataName", exception)
                emitter.onError(exception)
            }
        }
    }

    /**
     * The registration stays null when the create block never ran, so the call is guarded.
     */
    private fun removeListener(registration: ListenerRegistration?) {
        registration?.remove()
    }

    /**
     * onComplete is called right after set is issued, so the Completable completes without waiting
     * for the write's task and does not report a failed write.
     */
    private fun storeAllConsents(
        appConsent: Boolean,
        thirdPartyConsent: Boolean,
        provider: GdprProvider,
        uid: String,
        emitter: CompletableEmitter) {
        val consent = mapOf(
            "ac" to appConsent,
            "tpc" to thirdPartyConsent,
            "d" to provider.timeProvider.currentDate().formatDateTime("yyyy-MM-dd'T'HH:mm:ssZZ")
        )
        provider.db.collection(provider.getGdprCollectionName())
            .document(uid)
            .set(consent, SetOptions.merge())
        emitter.onComplete()
    }


    /**
     * Merges only "ac" and "d", so a stored "tpc" keeps its value; completion, as in
     * storeAllConsents, does not wait for the write.
     */
    private fun storeAppConsent(
        appConsent: Boolean,
        provider: GdprProvider,
        uid: String,
        emitter: CompletableEmitter) {
        val consent = mapOf(
            "ac" to appConsent,
            "d" to provider.timeProvider.currentDate().formatDateTime("yyyy-MM-dd'T'HH:mm:ssZZ")
        )
        provider.db.collection(provider.getGdprCollectionName())
            .document(uid)
            .set(consent, SetOptions.merge())
        emitter.onComplete()
    }

    /**
     * Merges only "tpc" and "d", leaving "ac" and "ssnd" as stored; completion does not wait for
     * the write.
     */
    private fun storeThirdPartyConsent(
        thirdPartyConsent: Boolean,
        provider: GdprProvider,
        uid: String,
        emitter: CompletableEmitter) {
        val consent = mapOf(
            "tpc" to thirdPartyConsent,
            "d" to provider.timeProvider.currentDate().formatDateTime("yyyy-MM-dd'T'HH:mm:ssZZ")
        )
        provider.db.collection(provider.getGdprCollectionName())
            .document(uid)
            .set(consent, SetOptions.merge())
        emitter.onComplete()
    }
}
