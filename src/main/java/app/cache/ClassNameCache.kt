package app.cache

import app.registry.ClassNameRegistry
import kotlin.reflect.KClass

private val cache = ClassNameRegistry.nameMap()

// Returns the cached name of this class, resolving and caching it on first use.
fun KClass<*>.cachedName(): String = cache[this] ?: resolveName()

/**
 * Always asks the registry, bypassing the cache, then stores the result.
 */
fun KClass<*>.resolveName(): String = ClassNameRegistry.lookupName(this).also { cache[this] = it }
