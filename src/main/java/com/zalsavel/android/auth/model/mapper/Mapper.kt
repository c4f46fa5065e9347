package com.zalsavel.android.auth.model.mapper

/**
 * Supports mapping between objects of type TFrom and TTo.
 */
interface Mapper<TFrom, TTo> {
    /**
     * Maps object of type TFrom to object of type TTo.
     *
     * @param from Object of type TFrom to be mapped to something else
     *
     * @return Object of type TTo
     */
    fun map(from: TFrom): TTo

    /**
     * Maps object of type TTo to object of type TFrom.
     *
     * @param from Object of type TTo to be mapped to something else
     *
     * @return Object of type TFrom
     */
    fun inverseMap(from: TTo): TFrom

    /**
     * Maps object of iterable type TFrom to object of iterable type TTo.
     *
     * @param from Object of iterable type TFrom to be mapped to something else
     *
     * @return Iterable type TTo
     */
    fun map(from: Iterable<TFrom>): Iterable<TTo> =
            from.map { map(it) }

    /**
     * Maps object of iterable type TTo to object of iterable type TFrom.
     *
     * @param from Object of iterable type TTo to be mapped to something else
     *
     * @return Iterable type TFrom
     */
    fun inverseMap(from: Iterable<TTo>): Iterable<TFrom> =
            from.map { inverseMap(it) }
}
