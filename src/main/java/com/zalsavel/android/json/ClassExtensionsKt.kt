/*
 * Reflection helpers that gather fields and methods along the superclass chain, read the type
 * arguments of a generic type, and classify a class by the common number, text, collection and map
 * types it can be assigned to. Every classifier relies on Class.isAssignableFrom, so subclasses
 * and implementing classes also match.
 */
package com.zalsavel.android.json

import java.lang.reflect.Field
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.math.BigDecimal
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashSet
import java.util.LinkedList
import java.util.TreeMap

/**
 * Declared fields of this class come first, followed by those of each superclass in turn. The
 * recursion stops where superclass is null, as for Object and for interfaces.
 */
internal val Class<*>.allFields: Array<Field>
    get() {
        val declaredFields = declaredFields
        val fields = superclass?.allFields ?: emptyArray()
        return declaredFields + fields
    }

/**
 * Uses the same walk as allFields, so a method overridden in a subclass appears once for each
 * declaring class, with the subclass entry first.
 */
internal val Class<*>.allMethods: Array<Method>
    get() {
        val declaredMethods = declaredMethods
        val methods = superclass?.allMethods ?: emptyArray()
        return declaredMethods + methods
    }

/**
 * Subclass fields come before superclass ones, so a shadowed name resolves to the most derived
 * field. Returns null when no class in the chain declares the name.
 */
internal fun Class<*>.findField(name: String): Field? {
    return this.allFields.find { it.name == name }
}

/**
 * A plain Class or any other non-parameterized Type yields an empty array; List<String> yields
 * [String].
 */
internal val Type.genericTypeArguments: Array<Type>
    get() {
        return ((this as? ParameterizedType)?.actualTypeArguments) ?: emptyArray()
    }

internal val Class<*>.isBigDecimal get() = BigDecimal::class.java.isAssignableFrom(this)
/**
 * Boolean::class.java is the primitive boolean class, so the object type is checked as well, which
 * lets both boolean and java.lang.Boolean match.
 */
internal val Class<*>.isBoolean get() = Boolean::class.java.isAssignableFrom(this) || Boolean::class.javaObjectType.isAssignableFrom(this) || Boolean::class.javaPrimitiveType?.isAssignableFrom(this) == true
internal val Class<*>.isInt get() = Int::class.java.isAssignableFrom(this) || Integer::class.java.isAssignableFrom(this) || Int::class.javaPrimitiveType?.isAssignableFrom(this) == true
internal val Class<*>.isLong get() = Long::class.java.isAssignableFrom(this) || Long::class.javaObjectType.isAssignableFrom(this) || Long::class.javaPrimitiveType?.isAssignableFrom(this) == true
internal val Class<*>.isShort get() = Short::class.java.isAssignableFrom(this) || Short::class.javaObjectType.isAssignableFrom(this) || Short::class.javaPrimitiveType?.isAssignableFrom(this) == true
internal val Class<*>.isDouble get() = Double::class.java.isAssignableFrom(this) || Double::class.javaObjectType.isAssignableFrom(this) || Double::class.javaPrimitiveType?.isAssignableFrom(this) == true
internal val Class<*>.isFloat get() = Float::class.java.isAssignableFrom(this) || Float::class.javaObjectType.isAssignableFrom(this) || Float::class.javaPrimitiveType?.isAssignableFrom(this) == true
internal val Class<*>.isString get() = String::class.java.isAssignableFrom(this)

/**
 * MutableList and List both map to java.util.List at runtime, so this gives the same answer as
 * isMutableList; the set and map pairs below behave the same way.
 */
internal val Class<*>.isList get() = MutableList::class.java.isAssignableFrom(this)
internal val Class<*>.isLinkedList get() = LinkedList::class.java.isAssignableFrom(this)
internal val Class<*>.isArrayList get() = ArrayList::class.java.isAssignableFrom(this)
internal val Class<*>.isMutableList get() = MutableList::class.java.isAssignableFrom(this)
internal val Class<*>.isSet get() = MutableSet::class.java.isAssignableFrom(this)
internal val Class<*>.isHashSet get() = HashSet::class.java.isAssignableFrom(this)
internal val Class<*>.isLinkedHashSet get() = LinkedHashSet::class.java.isAssignableFrom(this)
internal val Class<*>.isMutableSet get() = MutableSet::class.java.isAssignableFrom(this)

internal val Class<*>.isCollection get() = MutableCollection::class.java.isAssignableFrom(this)
internal val Class<*>.isIterable get() = MutableIterable::class.java.isAssignableFrom(this)

internal val Class<*>.isMap get() = MutableMap::class.java.isAssignableFrom(this)
internal val Class<*>.isHashMap get() = HashMap::class.java.isAssignableFrom(this)
internal val Class<*>.isTreeMap get() = TreeMap::class.java.isAssignableFrom(this)
internal val Class<*>.isMutableMap get() = MutableMap::class.java.isAssignableFrom(this)
