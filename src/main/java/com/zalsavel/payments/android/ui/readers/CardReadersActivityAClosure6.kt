/*
 * Wraps a reference to BondStatusFragment's companion factory newInstance as a zero-argument
 * function that returns a Fragment. invoke delegates to createFragment, while getName, getOwner
 * and getSignature describe the referenced function to Kotlin reflection.
 */
package com.zalsavel.payments.android.ui.readers

import androidx.fragment.app.Fragment
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class CardReadersActivityAClosure6(companion: BondStatusFragment.Companion) :
    FunctionReference(0, companion), Function0<Fragment> {

    fun createFragment(): Fragment {
        // The receiver is the companion passed to the FunctionReference constructor, which is what
        // makes this cast hold.
        return (receiver as BondStatusFragment.Companion).newInstance()
    }

    override fun invoke(): Fragment {
        return createFragment()
    }

    override fun getName(): String {
        return "newInstance"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(BondStatusFragment.Companion::class.java)
    }

    override fun getSignature(): String {
        return "newInstance()Landroidx/fragment/app/Fragment;"
    }
}
