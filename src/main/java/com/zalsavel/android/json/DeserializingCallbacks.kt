/*
 * Turns the parser's event stream into objects by keeping a stack of nodes, one for each open
 * object or array. Before each value arrives, the innermost node says which type it expects.
 * Strings are converted to that type, and a closed container is built and handed to the node below
 * it. The value that arrives with no node open becomes deserializedObject. Reflection helpers at
 * the end find the @ParameterName constructor and resolve generic types against the type that owns
 * them.
 */
package com.zalsavel.android.json

import com.zalsavel.android.annotations.ParameterName
import java.lang.reflect.Constructor
import java.lang.reflect.GenericArrayType
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable
import java.lang.reflect.WildcardType
import java.math.BigDecimal
import kotlin.reflect.KClass

/**
 * Builds the object of the given type (the raw class, then its type arguments) from the parser's
 * events. Unknown keys are read and dropped; a key that is missing or null gives null (or the
 * primitive's zero).
 */
internal class DeserializingCallbacks(vararg type: Type) : JsonParser.Callbacks {

    /**
     * With several types, the first is the raw class and the rest are its arguments, e.g. (Map,
     * String, Long) becomes Map<String, Long>; a single type is used as it is.
     */
    private val rootType: Type = type.first().let { raw ->
        if (type.size > 1 && raw is Class<*>) parameterized(raw, type.drop(1).toTypedArray()) else raw
    }

    /**
     * One open JSON container; type is what the container itself must become.
     */
    private abstract inner class Node(val type: Type) {
        abstract fun typeOfNext(): Type
        abstract fun add(value: Any?)
        abstract fun build(): Any?
    }

    private inner class ObjectNode(type: Type) : Node(type) {
        val values = LinkedHashMap<String, Any?>()
        var key: String? = null
        override fun typeOfNext(): Type {
            val raw = type.rawClass
            return when {
                raw.isMap -> type.argument(1)
                raw == Any::class.java -> Any::class.java
                else -> raw.parameterNameConstructor()?.let { c ->
                    c.parameterNames().indexOf(key).takeIf { it >= 0 }?.let { c.genericParameterTypes[it].resolve(type) }
                } ?: raw.findField(key.orEmpty())?.genericType?.resolve(type) ?: Any::class.java
            }
        }
        /**
         * A value that arrives without a key fails here; put clears the key after each value.
         */
        override fun add(value: Any?) { values[requireNotNull(key)] = value }
        override fun build(): Any? = construct(type, values)
    }

    private inner class ArrayNode(type: Type) : Node(type) {
        val items = mutableListOf<Any?>()
        /**
         * Arrays use their component type, and lists and sets use their first type argument.
         */
        override fun typeOfNext(): Type = type.elementType()
        override fun add(value: Any?) { items += value }
        override fun build(): Any? {
            val raw = type.rawClass
            return when {
                // Creates an array of the raw component type and copies each item into its slot.
                raw.isArray -> java.lang.reflect.Array.newInstance(raw.componentType, items.size).also { array ->
                    items.forEachIndexed { i, item -> java.lang.reflect.Array.set(array, i, item) }
                }
                raw.isSet -> LinkedHashSet(items)
                else -> ArrayList(items)
            }
        }
    }

    /**
     * The innermost open container is last; the stack is empty outside any container.
     */
    private val stack = ArrayDeque<Node>()
    private var done = false

    var deserializedObject: Any? = null
        private set

    /**
     * With nothing open, the expected type is the root type.
     */
    private fun nextType(): Type = stack.lastOrNull()?.typeOfNext() ?: rootType

    /**
     * Clearing the key makes the next value in the object wait for a new onKey instead of reusing
     * the previous name.
     */
    private fun put(value: Any?) {
        val parent = stack.lastOrNull()
        if (parent == null) {
            deserializedObject = value
            done = true
        } else {
            parent.add(value)
            (parent as? ObjectNode)?.key = null
        }
    }

    /**
     * Every scalar, numbers and booleans included, arrives as text and is converted here to the
     * type the current node expects.
     */
    override fun onString(value: String) = put(convert(value, nextType()))

    override fun onObjectStart() {
        stack.addLast(ObjectNode(nextType()))
    }

    override fun onKey(key: String) {
        (stack.last() as ObjectNode).key = key
    }

    /**
     * Popping first makes put hand the built value to the enclosing node, or make it the result.
     */
    override fun onObjectEnd() = put(stack.removeLast().build())

    override fun onArrayStart() {
        stack.addLast(ArrayNode(nextType()))
    }

    override fun onArrayEnd() = put(stack.removeLast().build())

    /**
     * Text is converted by the raw class of the expected type; Any and CharSequence keep the
     * string as it is. A boolean must be exactly true or false, and an enum constant must match
     * its name exactly.
     */
    private fun convert(value: String, type: Type): Any? {
        val raw = type.rawClass
        return try {
            when {
                raw.isString || raw == Any::class.java || raw == CharSequence::class.java -> value
                raw.isBoolean -> value.toBooleanStrict()
                raw.isInt -> value.toInt()
                raw.isLong -> value.toLong()
                raw.isShort -> value.toShort()
                raw.isDouble -> value.toDouble()
                raw.isFloat -> value.toFloat()
                raw.isBigDecimal -> BigDecimal(value)
                raw.isEnum -> raw.enumConstants.first { (it as Enum<*>).name == value }
                raw == KClass::class.java -> Class.forName(value).kotlin
                raw == Class::class.java -> Class.forName(value)
                else -> throw JsonException("Cannot read \"$value\" as ${type.typeName}")
            }
        } catch (e: JsonException) {
            // A JsonException from the else branch is rethrown as it is, so it is not wrapped a
            // second time.
            throw e
        } catch (e: Exception) {
            // Any other failure, such as "abc" read as Int or an unknown enum name, becomes a
            // JsonException that keeps the cause.
            throw JsonException("Cannot read \"$value\" as ${type.typeName}", e)
        }
    }

    private fun construct(type: Type, values: Map<String, Any?>): Any? {
        val raw = type.rawClass
        if (raw.isMap || raw == Any::class.java) {
            val keyType = if (raw.isMap) type.argument(0) else String::class.java
            return values.entries.associateTo(LinkedHashMap()) { convert(it.key, keyType) to it.value }
        }
        val constructor = raw.parameterNameConstructor()
            ?: throw JsonException("${raw.name} has no constructor with @ParameterName parameters")
        val arguments = constructor.parameterNames().mapIndexed { i, name ->
            values[name] ?: constructor.parameterTypes[i].zero()
        }
        // Lets private constructors be called as well.
        constructor.isAccessible = true
        return constructor.newInstance(*arguments.toTypedArray())
    }

    /**
     * The default passed for a primitive parameter whose key is absent or null; reference types
     * get null.
     */
    private fun Class<*>.zero(): Any? = when {
        !isPrimitive -> null
        this == Boolean::class.javaPrimitiveType -> false
        this == Int::class.javaPrimitiveType -> 0
        this == Long::class.javaPrimitiveType -> 0L
        this == Short::class.javaPrimitiveType -> 0.toShort()
        this == Double::class.javaPrimitiveType -> 0.0
        this == Float::class.javaPrimitiveType -> 0f
        else -> null
    }
}

/** The constructor whose parameters all carry @ParameterName, if the class has one. */
internal fun Class<*>.parameterNameConstructor(): Constructor<*>? =
    declaredConstructors.filter { !it.isSynthetic && it.parameterCount > 0 }
        .firstOrNull { c -> c.parameterAnnotations.all { a -> a.any { it is ParameterName } } }

internal fun Constructor<*>.parameterNames(): List<String> =
    parameterAnnotations.map { a -> a.filterIsInstance<ParameterName>().first().name }

/**
 * The class a type erases to: a generic array gives the array class of its component, e.g.
 * List<String>[] gives List[]; a wildcard gives its upper bound; a type variable gives Any.
 */
internal val Type.rawClass: Class<*>
    get() = when (this) {
        is Class<*> -> this
        is ParameterizedType -> rawType as Class<*>
        is GenericArrayType -> java.lang.reflect.Array.newInstance(genericComponentType.rawClass, 0).javaClass
        is WildcardType -> upperBounds.first().rawClass
        else -> Any::class.java
    }

/**
 * Gives Any when the type has no argument at that index, so a raw List reads its items as Any.
 */
private fun Type.argument(index: Int): Type = genericTypeArguments.getOrNull(index) ?: Any::class.java

private fun Type.elementType(): Type = when {
    this is GenericArrayType -> genericComponentType
    this is Class<*> && isArray -> componentType
    else -> argument(0)
}

/** Replaces the class's type variables by the arguments [owner] gives them. */
private fun Type.resolve(owner: Type): Type = when (this) {
    is TypeVariable<*> -> owner.rawClass.typeParameters.indexOfFirst { it.name == name }
        .takeIf { it >= 0 }?.let { owner.argument(it) } ?: Any::class.java
    is WildcardType -> upperBounds.first().resolve(owner)
    is ParameterizedType -> parameterized(rawType as Class<*>, actualTypeArguments.map { it.resolve(owner) }.toTypedArray())
    is GenericArrayType -> genericComponentType.resolve(owner).let { c ->
        if (c is Class<*>) java.lang.reflect.Array.newInstance(c, 0).javaClass else this
    }
    else -> this
}

/**
 * A minimal ParameterizedType with no owner, used for the root type and for resolved member types.
 */
private fun parameterized(raw: Class<*>, arguments: Array<Type>): ParameterizedType = object : ParameterizedType {
    override fun getRawType(): Type = raw
    override fun getActualTypeArguments(): Array<Type> = arguments
    override fun getOwnerType(): Type? = null
}

