/*
 * Wraps a reference to BondingFragment's companion factory newInstance as a zero-argument function
 * that returns a Fragment. invoke delegates to createFragment, and getName, getOwner and
 * getSignature report the function's name, declaring class and JVM signature to reflection.
 */
package com.zalsavel.payments.android.ui.readers

import androidx.fragment.app.Fragment
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class CardReadersActivityAClosure4(companion: BondingFragment.Companion) :
    FunctionReference(0, companion), Function0<Fragment> {

    fun createFragment(): Fragment {
        // The receiver is the companion handed to the FunctionReference constructor, so this cast
        // matches what was bound.
        return (receiver as BondingFragment.Companion).newInstance()
    }

    override fun invoke(): Fragment {
        return createFragment()
    }

    override fun getName(): String {
        return "newInstance"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(BondingFragment.Companion::class.java)
    }

    override fun getSignature(): String {
        return "newInstance()Landroidx/fragment/app/Fragment;"
    }
}
