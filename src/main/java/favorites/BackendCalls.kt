package favorites

import android.content.Context
import auth.Authenticator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import result.Failure
import result.Result
import result.Success
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * OkHttp client of a backend source, with its own disk cache.
 */
internal fun backendClient(context: Context, cacheName: String, cacheSize: Long): OkHttpClient =
    OkHttpClient.Builder()
        .cache(Cache(File(context.cacheDir, cacheName), cacheSize))
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()

/**
 * GET [url] with the user's token as Bearer and reads the body; a token failure, a non-2xx code or
 * an exception of [read] becomes a Failure.
 */
internal suspend fun <T> Authenticator.fetchWithToken(
    client: OkHttpClient,
    url: String,
    read: (ResponseBody) -> T
): Result<T, String> = withContext(Dispatchers.IO) {
    when (val token = getToken()) {
        is Failure -> token
        is Success -> try {
            val request = Request.Builder().url(url).addHeader("Authorization", "Bearer ${token.value}").get().build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) Failure("Unexpected code ${response.code}")
                else Success(read(response.body!!))
            }
        } catch (e: IOException) {
            Failure(e.localizedMessage ?: "null")
        } catch (e: RuntimeException) {
            Failure(e.localizedMessage ?: "null")
        }
    }
}
