/*
 * Holds header fields as an immutable list of name and value pairs; lookups match names without
 * regard to case, and adding a field returns a new instance.
 */
package com.zalsavel.android.net

/**
 * Header fields in order; names compare without regard to case.
 */
class Headers(private val entries: List<Pair<String, String>> = emptyList()) {

    /**
     * Names keep the case they were given in and are distinct only by exact text, so Accept and
     * accept both appear.
     */
    val names: Set<String>
        get() = entries.mapTo(LinkedHashSet()) { it.first }

    /** The last value given for [name], or null. */
    operator fun get(name: String): String? = values(name).lastOrNull()

    /**
     * Values come in the order they were added; the list is empty when the name is absent.
     */
    fun values(name: String): List<String> = entries.filter { it.first.equals(name, true) }.map { it.second }

    fun toList(): List<Pair<String, String>> = entries

    /**
     * Appends, keeping any earlier value of the same name.
     */
    operator fun plus(header: Pair<String, String>) = Headers(entries + header)

    override fun toString() = entries.joinToString(prefix = "[", postfix = "]") { "${it.first}: ${it.second}" }
}
