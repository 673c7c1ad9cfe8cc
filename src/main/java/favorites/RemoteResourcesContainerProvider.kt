/*
 * Downloads the elements container for one agency and type and decodes the JSON into
 * UnivElementsContainer. fetchElements builds the URL from the configuration's storage key, gets a
 * bearer token, and passes the request to fetchContainerResult. That method runs the request on a
 * lazily built client with a disk cache. Token, status, I/O and parsing problems all come back as
 * a Failure with a message string.
 */
package favorites

import android.content.Context
import app.transit.data.ElementsFetcher
import app.transit.data.TransitConfigContext
import com.torravel.univ.domain.entities.UnivAgencyAndType
import com.torravel.univ.domain.entities.UnivElementsContainer
import auth.Authenticator
import app.weather.OfflineCacheInterceptor
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.brotli.BrotliInterceptor
import okhttp3.logging.HttpLoggingInterceptor
import result.Failure
import result.Result
import result.Success

class RemoteResourcesContainerProvider(
	private val context: Context,
	private val baseUrl: String,
	private val authenticator: Authenticator,
	private val configurationsProvider: TransitConfigContext
): ElementsFetcher {

	private val client: OkHttpClient by lazy {
		val httpLoggingInterceptor = HttpLoggingInterceptor().apply {
			 level = HttpLoggingInterceptor.Level.NONE
		}

		val networkInterceptor = HttpLoggingInterceptor().apply {
			level = HttpLoggingInterceptor.Level.NONE
		}

		// Cache size in bytes
		val cacheSize     = 100*1024L * 1024L
		// The cache limit is 100 × 1024 × 1024 = 104,857,600 bytes, and each timeout is 40 s.
		// Application interceptors run in the order they are added: BrotliInterceptor, then
		// OfflineCacheInterceptor, then the logger, which logs nothing.
		OkHttpClient.Builder()
			.connectTimeout(40, TimeUnit.SECONDS)
			.readTimeout(40, TimeUnit.SECONDS)
			.writeTimeout(40, TimeUnit.SECONDS)
			.cache(Cache(File(context.cacheDir, "containersCache"), cacheSize))
			.addInterceptor(BrotliInterceptor)
			.addInterceptor(OfflineCacheInterceptor(context))
			.addInterceptor(httpLoggingInterceptor)
			.addNetworkInterceptor(networkInterceptor)
			.build()
	}



	override suspend fun fetchElements(config: UnivAgencyAndType): Result<UnivElementsContainer, String> =
		withContext(Dispatchers.IO) {
			val elementsPath = configurationsProvider.resolveContext(config).localStorageKey

			// Query a carries the agency id and t the type. No minimum duration is enforced here,
			// so the result returns as soon as the request finishes.
			val fetchContainerUrl = "$baseUrl/$elementsPath?a=${config.agencyId}&t=${config.type}"

			val tokenResult = authenticator.getToken()
			// On a token Failure, that same Failure becomes the result and no request is sent.
			val requestResult = when (tokenResult) {
				is Success -> Success(
					Request.Builder()
						.url(fetchContainerUrl)
						.addHeader("Authorization", "Bearer ${tokenResult.value}")
						.get()
						.build()
				)
				is Failure -> tokenResult
			}
			when (requestResult) {
				is Success -> fetchContainerResult(client, requestResult.value)
				is Failure -> requestResult
			}
		}


	private fun fetchContainerResult(client: OkHttpClient, request: Request): Result<UnivElementsContainer, String> {
		return try {
			// The blocking execute is why the caller switches to Dispatchers.IO. use closes the
			// response whether or not the status counts as successful.
			client.newCall(request).execute().use { response ->
				if (!response.isSuccessful) {
					Failure("Unexpected code ${response.code}")
				} else {
					val responseContent = response.body!!.string()
					val result = Json
						.decodeFromString<UnivElementsContainer>(responseContent)

					Success(result)
				}
			}
		} catch (e: IOException) {
			// Only IOException and SerializationException are mapped, to their message or the text
			// "null". Any other exception escapes fetchElements.
			Failure(e.localizedMessage ?: "null")
		} catch (e: SerializationException) {
			Failure(e.localizedMessage ?: "null")
		}
	}
}
