package repository

import com.alrofen.gdpr.mvp.domain.ConsentInfo
import com.alrofen.gdpr.mvp.domain.ThirdPartyConsentInfo
import io.reactivex.Completable
import io.reactivex.Single
import result.Result

/**
 * The user's GDPR consents, kept per user id: app consent, third-party (personalised ads) consent,
 * the date of the last change and whether the consent notice is still to be shown.
 */
interface GdprRepository {
    fun saveAllConsents(uid: String, appConsent: Boolean, thirdPartyConsent: Boolean): Completable
    fun observeConsent(uid: String): Single<ConsentInfo>
    suspend fun shouldShowGdprNotice(uid: String): Boolean
    suspend fun saveGdprNoticeSeen(uid: String)
    suspend fun saveGdprNoticeDirectAcceptation(uid: String)
    fun saveThirdPartyConsent(uid: String, thirdPartyConsent: Boolean): Completable
    suspend fun updateThirdPartyConsent(uid: String, thirdPartyConsent: Boolean)
    fun saveAppConsent(uid: String, appConsent: Boolean): Completable
    suspend fun addUserToDeletedCollectionResult(uid: String): Result<Unit, String>
    suspend fun retrieveUserConsentData(uid: String): ThirdPartyConsentInfo
    suspend fun retrieveUserThirdPartyConsent(uid: String): Boolean
}
