/*
 * Wraps a reference to ReaderInfoFragment's companion factory newInstance as a zero-argument
 * function that returns a Fragment. invoke delegates to createFragment, while getName, getOwner
 * and getSignature describe the referenced function to Kotlin reflection.
 */
package com.zalsavel.payments.android.ui.readers

import androidx.fragment.app.Fragment
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class CardReadersActivityAClosure9(companion: ReaderInfoFragment.Companion) :
    FunctionReference(0, companion), Function0<Fragment> {

    fun createFragment(): Fragment {
        // The cast holds because the constructor binds the ReaderInfoFragment companion as the
        // FunctionReference receiver.
        return (receiver as ReaderInfoFragment.Companion).newInstance()
    }

    override fun invoke(): Fragment {
        return createFragment()
    }

    override fun getName(): String {
        return "newInstance"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(ReaderInfoFragment.Companion::class.java)
    }

    override fun getSignature(): String {
        return "newInstance()Landroidx/fragment/app/Fragment;"
    }
}
