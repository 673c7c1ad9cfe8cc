package app.cache

import org.koin.mp.KoinPlatformTools
import kotlin.reflect.KClass

private val cache = KoinPlatformTools.safeHashMap<KClass<*>, String>()

// Returns the cached name of this class, resolving and caching it on first use.
fun KClass<*>.cachedName(): String = cache[this] ?: resolveName()

/**
 * Always asks the registry, bypassing the cache, then stores the result.
 */
fun KClass<*>.resolveName(): String = KoinPlatformTools.getClassName(this).also { cache[this] = it }
