/*
 * Fetches the scheduled times for one stop from a remote endpoint and decodes the JSON into
 * UnivStopRoutesScheduledTimes. fetchStopSchedule builds the URL from the resolved configuration,
 * gets a bearer token, and passes the request to fetchStopRoutesResult, which runs it on a lazily
 * built shared client. Token, HTTP status, I/O and parsing problems all come back as a Failure
 * carrying a message string.
 */
package favorites

import android.content.Context
import app.transit.data.StopScheduleSource
import app.transit.data.TransitConfigContext
import com.torravel.univ.domain.entities.UnivAgencyAndId
import com.torravel.univ.domain.entities.UnivAgencyAndType
import com.torravel.univ.domain.entities.UnivStopRoutesScheduledTimes
import auth.Authenticator
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import result.Failure
import result.Result
import result.Success

class DefaultStopRoutesScheduledTimesProvider(
	private val context: Context,
	private val baseUrl: String,
	private val authenticator: Authenticator,
	private val configurationsProvider: TransitConfigContext
) : StopScheduleSource {

	/**
	 * Built on first use and then reused by every call, so the disk cache is opened once per
	 * instance. Both logging interceptors are set to log nothing.
	 */
	private val client: OkHttpClient by lazy {
		val httpLoggingInterceptor = HttpLoggingInterceptor().apply {
			level = HttpLoggingInterceptor.Level.NONE
		}
		val networkInterceptor = HttpLoggingInterceptor().apply {
			level = HttpLoggingInterceptor.Level.NONE
		}

		// The sum is the maximum size in bytes of the on-disk HTTP cache.
		val cacheSize     = 12192768L + 136192L
		OkHttpClient.Builder()
			.cache(Cache(File(context.cacheDir, "scheduledTimesCache"), cacheSize))
			.connectTimeout(20, TimeUnit.SECONDS)
			.readTimeout(20, TimeUnit.SECONDS)
			.writeTimeout(20, TimeUnit.SECONDS)
			.addInterceptor(httpLoggingInterceptor)
			.addNetworkInterceptor(networkInterceptor)
			.build()
	}


	override suspend fun fetchStopSchedule(
		stopId: UnivAgencyAndId, config: UnivAgencyAndType
	): Result<UnivStopRoutesScheduledTimes, String> = withContext(Dispatchers.IO) {
		// The endpoint path is whatever storage key the configuration resolves to for this agency
		// and type.
		val schedulePath = configurationsProvider.resolveContext(config).localScheduledTimesStorageKey

		val getStopRoutesScheduledTimesUrl =
			"$baseUrl/$schedulePath?s=${stopId.agencyAndIdString}&t=${config.type}"

		// Makes the call last at least one second
		val minimumDuration = async { delay(1000)}

		val tokenResult = authenticator.getToken()
		// A token Failure is carried through unchanged, and no HTTP call is made.
		val requestResult = when (tokenResult) {
			is Success -> Success(
				Request.Builder()
					.url(getStopRoutesScheduledTimesUrl)
					.addHeader("Authorization", "Bearer ${tokenResult.value}")
					.get()
					.build()
			)
			is Failure -> tokenResult
		}
		val result = when (requestResult) {
			is Success -> fetchStopRoutesResult(client, requestResult.value)
			is Failure -> requestResult
		}

		// The delay runs alongside the token and HTTP work, so the call takes whichever is longer.
		// A 300 ms fetch returns after about 1 s, and a 1.5 s fetch after about 1.5 s. Failures
		// wait as well.
		minimumDuration.await()
		result
	}


	private fun fetchStopRoutesResult(client: OkHttpClient, request: Request): Result<UnivStopRoutesScheduledTimes, String> {
		return try {
			// execute blocks, which is why the caller switches to Dispatchers.IO. use closes the
			// response on both branches.
			client.newCall(request).execute().use { response ->
				if (!response.isSuccessful) {
					Failure("getStopRoutesScheduledTimesResult Error Code is ${response.code}")
				} else {
					val responseContent = response.body!!.string()
					val result = Json
						.decodeFromString<UnivStopRoutesScheduledTimes>(responseContent)

					Success(result)
				}
			}
		} catch (e: IOException) {
			// Only I/O and serialization errors become Failures, using the literal text "null"
			// when there is no message. Any other exception propagates to the caller.
			Failure(e.localizedMessage ?: "null")
		} catch (e: SerializationException) {
			Failure(e.localizedMessage ?: "null")
		}
	}
}
