/*
 * Common base type for every JSON value node here.
 */
package com.zalsavel.android.json

abstract class JsonElement
