package favorites

import app.transit.data.FavoritesRepository
import com.torravel.univ.domain.entities.UnivAgencyAndId
import com.torravel.univ.domain.entities.UnivAgencyAndType
import com.torravel.univ.domain.entities.UnivFavorite
import com.torravel.univ.lib.entities.FirebaseUnivFavModel
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import logging.Logger
import model.FavoriteMapper
import result.Failure
import result.FailureException
import result.Result
import result.ResultBuilder
import result.Success

class DefaultFavoritesProvider(val db: FirebaseFirestore) : FavoritesRepository {
    private val favCollectionName = "favCollection"
    private val favSubCollectionName = "favSubCollection"

    override suspend fun addFavorite(uid: String, fav : UnivFavorite): Result<FavoritesRepository.FavoriteResult, String> {
        return withContext(Dispatchers.IO) {
            try {
                val deferredFav = db.collection(favCollectionName)
                    .document(uid)
                    .collection(favSubCollectionName)
                    .document(FavoriteMapper.toDocumentId(fav))
                    .get()

                // await suspends until the read finishes; a failed read throws, and the catch
                // below turns it into a Failure.
                val searchResult = deferredFav.await()

                // Null data means the document does not exist: the favorite is saved and
                // NoFavorite reported, rather than a failure.
                if (searchResult?.data != null) {
                    val firebaseFavModel = searchResult.toObject(FirebaseUnivFavModel::class.java)
                    val favorite = FavoriteMapper.toUnivFavorite(firebaseFavModel!!)
                    Success(FavoritesRepository.FavoriteResult.Exists(favorite))
                } else {
                    // The write is started but not awaited, so NoFavorite is returned before the
                    // save is confirmed; its outcome reaches only the log listeners.
                    saveFavorite(uid, fav)
                    Success(FavoritesRepository.FavoriteResult.NoFavorite)
                }

            } catch (e: Exception) {
                Failure(e.localizedMessage ?: "null")
            }

        }
    }

    /**
     * set replaces any existing document, so saving twice with the same id leaves one copy holding
     * the latest values.
     */
    override fun saveFavorite(uid: String, fav: UnivFavorite) {
        db.collection(favCollectionName)
            .document(uid)
            .collection(favSubCollectionName)
            .document(FavoriteMapper.toDocumentId(fav))
            .set(FavoriteMapper.toFirebaseModel(fav))
            .addOnSuccessListener(::onWriteSuccess)
            .addOnFailureListener(::onWriteFailure)
    }

    /**
     * The delete task has no listeners and is not awaited, so callers get no signal of success or
     * failure.
     */
    override fun removeFavorite(uid: String, fav: UnivFavorite) {
        db.collection(favCollectionName)
            .document(uid)
            .collection(favSubCollectionName)
            .document(FavoriteMapper.toDocumentId(fav))
            .delete()
    }

    /**
     * Only field n is rewritten; Firestore's update fails when the document does not exist, and
     * that failure is not reported.
     */
    override fun updateFavorite(uid: String, fav: UnivFavorite) {
        db.collection(favCollectionName)
            .document(uid)
            .collection(favSubCollectionName)
            .document(FavoriteMapper.toDocumentId(fav))
            .update("n", fav.customName)
    }

    override fun observeFavorites(
        uid: String,
        transitConfigTypes: List<UnivAgencyAndType>
    ): Flow<Result<List<UnivFavorite>, String>> {
        if (transitConfigTypes.size == 1) {
            return retrieveFavoritesResultFlow(uid, transitConfigTypes.first())
        }
        // Merges the results of all types; any failure makes the whole result fail
        return combine(
            transitConfigTypes.map { retrieveFavoritesResultFlow(uid, it) },
            transform = {
                val rb = ResultBuilder<List<UnivFavorite>, String>()

                try {
                    // Lists are appended in transitConfigTypes order; combine emits only after
                    // every listener flow has produced a value, then re-runs whenever any emits.
                    val fullRes = mutableListOf<UnivFavorite>()
                    for (r in it) {
                        fullRes += rb.getOrThrow(r)
                    }
                    Success(fullRes)
                } catch (e: FailureException) {
                    // When getOrThrow throws FailureException, the builder's recorded failure
                    // replaces the partly built list.
                    rb.getFailure()
                }
            }
        )
    }

    private fun retrieveFavoritesResultFlow(
        uid: String,
        transitConfigType: UnivAgencyAndType
    ): Flow<Result<List<UnivFavorite>, String>> = callbackFlow {
        // The query keeps documents whose a equals agencyId and t equals type, delivering the full
        // matching set on each change.
        val favSnapListener = db.collection(favCollectionName)
            .document(uid)
            .collection(favSubCollectionName)
            .whereEqualTo("a", transitConfigType.agencyId)
            .whereEqualTo("t", transitConfigType.type)
            .addSnapshotListener { value, exc -> handleSnapshot(value, exc) }
        // awaitClose keeps the flow open until the collector cancels or the channel closes, then
        // removes the listener.
        awaitClose {
            favSnapListener.remove()
        }
    }

    private fun ProducerScope<Result<List<UnivFavorite>, String>>.handleSnapshot(
        value: QuerySnapshot?,
        exc: FirebaseFirestoreException?
    ) {
        when {
            exc != null -> {
                trySend(
                    Failure(
                        exc.localizedMessage ?: "unknown firebaseFirestoreException"
                    )
                )
                // Closing after an error ends the flow, which runs awaitClose and detaches the
                // listener; collectors see one Failure, then completion.
                close()

            }

            value != null -> {
                trySend(Success(value.documents.mapNotNull { document ->
                    if (document.data == null) {
                        null
                    } else {
                        document.toObject(FirebaseUnivFavModel::class.java)
                            ?.let {
                                UnivFavorite(
                                    UnivAgencyAndId(it.a!!, it.i!!),
                                    it.t!!,
                                    it.n
                                )
                            }
                    }
                }))
            }

            else -> {
                // A callback with neither value nor error is reported as an empty list rather than
                // a failure.
                trySend(Success(emptyList()))
            }
        }
    }

    private fun onWriteSuccess(v: Void?) {
        Logger.instance.debug("DocumentSnapshot successfully written!")

    }

    private fun onWriteFailure(e: Exception) {
        Logger.instance.error("Error writing document", e)
    }

    companion object
}
