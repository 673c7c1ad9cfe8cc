// Stand-in for Firebase Firestore (not served here): converts between the caller's objects and the
// stored values. Objects are written through their getters and public fields, and read back by
// creating the class with its no-argument constructor and filling its setters and public fields by
// name; a property with neither (a Kotlin `val`) keeps its default, as with Firestore.
@file:Suppress("UNCHECKED_CAST")

package com.google.firebase.firestore

import java.lang.reflect.Modifier
import java.util.Collections

internal object Values {

    /** The stored form of a document's data: a Map, or an object converted through its getters and fields. */
    fun encodeDocument(data: Any): Map<String, Any?> =
        encode(data) as? Map<String, Any?> ?: throw IllegalArgumentException("Invalid document data: $data")

    fun encode(value: Any?): Any? = when (value) {
        null, is String, is Boolean -> value
        is Byte, is Short, is Int, is Long -> (value as Number).toLong()
        is Float, is Double -> (value as Number).toDouble()
        is Enum<*> -> value.name
        is Map<*, *> -> readOnly(value.entries.associate { (k, v) ->
            (k as? String ?: throw IllegalArgumentException("Map keys must be Strings: $k")) to encode(v)
        })
        is Collection<*> -> Collections.unmodifiableList(value.map(::encode))
        else -> readOnly(properties(value))
    }

    /** Values are equal by content; numbers by value, whether whole or not. */
    fun same(a: Any?, b: Any?): Boolean = when {
        a is Long && b is Long -> a == b
        a is Number && b is Number -> a.toDouble() == b.toDouble()
        else -> a == b
    }

    /** Deep merge, as for SetOptions.merge(): maps in both are merged, other values of [new] replace. */
    fun merge(old: Map<String, Any?>, new: Map<String, Any?>): Map<String, Any?> =
        readOnly(old + new.mapValues { (k, v) ->
            val o = old[k]
            if (o is Map<*, *> && v is Map<*, *>) merge(o as Map<String, Any?>, v as Map<String, Any?>) else v
        })

    /** [fields] with the value at the dotted [path] replaced, creating the maps on the way. */
    fun put(fields: Map<String, Any?>, path: List<String>, value: Any?): Map<String, Any?> =
        readOnly(fields + (path[0] to
            if (path.size == 1) value else put(fields[path[0]] as? Map<String, Any?> ?: emptyMap(), path.drop(1), value)))

    fun <T> decode(fields: Map<String, Any?>, type: Class<T>): T {
        val bean = try {
            type.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        } catch (e: NoSuchMethodException) {
            throw RuntimeException("Class ${type.name} does not define a no-argument constructor", e)
        }
        val setters = type.methods
            .filter { it.name.length > 3 && it.name.startsWith("set") && it.parameterTypes.size == 1 && !Modifier.isStatic(it.modifiers) }
            .associateBy { it.name.substring(3).decapitalized() }
        val fieldsByName = type.fields.filter { !Modifier.isStatic(it.modifiers) && !Modifier.isFinal(it.modifiers) }.associateBy { it.name }
        for ((name, value) in fields) {
            setters[name]?.let { it.invoke(bean, convert(value, it.parameterTypes[0], name)) }
                ?: fieldsByName[name]?.let { it.set(bean, convert(value, it.type, name)) }
        }
        return bean
    }

    private fun convert(value: Any?, type: Class<*>, name: String): Any? {
        val fail = { RuntimeException("Could not deserialize field '$name': ${value?.javaClass?.name} is not a ${type.name}") }
        val target = type.kotlin.javaObjectType
        return when {
            value == null -> null
            target.isInstance(value) -> value
            value is Number -> when (target) {
                Int::class.javaObjectType -> value.toInt()
                Long::class.javaObjectType -> value.toLong()
                Double::class.javaObjectType -> value.toDouble()
                Float::class.javaObjectType -> value.toFloat()
                else -> throw fail()
            }
            type.isEnum -> type.enumConstants.firstOrNull { (it as Enum<*>).name == value } ?: throw fail()
            value is Map<*, *> -> decode(value as Map<String, Any?>, type)
            else -> throw fail()
        }
    }

    private fun properties(bean: Any): Map<String, Any?> {
        val getters = bean.javaClass.methods.filter {
            it.parameterTypes.isEmpty() && !Modifier.isStatic(it.modifiers) && it.declaringClass != Any::class.java &&
                ((it.name.length > 3 && it.name.startsWith("get")) ||
                    (it.name.length > 2 && it.name.startsWith("is") && it.returnType == Boolean::class.javaPrimitiveType))
        }
        val fields = bean.javaClass.fields.filter { !Modifier.isStatic(it.modifiers) }
        return fields.associate { it.name to encode(it.get(bean)) } +
            getters.associate { it.name.substring(if (it.name.startsWith("get")) 3 else 2).decapitalized() to encode(it.invoke(bean)) }
    }

    private fun String.decapitalized() = replaceFirstChar { it.lowercaseChar() }

    private fun readOnly(map: Map<String, Any?>): Map<String, Any?> = Collections.unmodifiableMap(LinkedHashMap(map))
}
