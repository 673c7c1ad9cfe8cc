package database

import com.google.firebase.firestore.FirebaseFirestore
import org.koin.dsl.module

/**
 * The user's data store: favourites and consent.
 */
object DatabaseModule {
    fun koinModule() = module {
        single { FirebaseFirestore.getInstance() }
    }
}
