/*
 * Defines the contract of a loader that reports card reader information: callers send actions
 * through action and observe results through the state holder. Public actions start, stop, or
 * forget a reader by tag, while the nested Internal actions carry outcomes such as requirement
 * checks, loading, empty, and found readers. The companion's create wires an events loop, a
 * requirements checker and a readers manager into ReadersInfoLoaderImpl.
 */
package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.readers.CardReaderState
import com.zalsavel.payments.android.readers.core.Requirement
import com.zalsavel.payments.android.readers.core.RequirementsChecker
import com.zalsavel.payments.android.readers.manager.ReadersManager

internal interface ReadersInfoLoader {
    fun action(action: Action)

    /**
     * The commons State type is fully qualified because the nested State sealed class shadows that
     * name here.
     */
    val state: com.zalsavel.android.commons.state.State<State>

    sealed class State {
        object Initial : State() {
            override fun toString(): String = "Initial"
        }

        object CheckingRequirements : State() {
            override fun toString(): String = "CheckingRequirements"
        }

        // The toString overrides print only the variant name, so carried lists of requirements or
        // readers never appear in log output.
        class RequirementsDenied(val requirements: List<Requirement>) : State() {
            override fun toString(): String = "RequirementsDenied"
        }

        object Loading : State() {
            override fun toString(): String = "Loading"
        }

        object Empty : State() {
            override fun toString(): String = "Empty"
        }

        class Readers(val readers: List<CardReaderState>) : State() {
            override fun toString(): String = "Readers"
        }

        // Pairs a tag with a reader list, and its toString includes the tag so logs show which
        // reader is involved.
        class Forgetting(val tag: String, val readers: List<CardReaderState>) : State() {
            override fun toString(): String = "Forgetting[$tag]"
        }

        class Failed(val error: Error) : State() {
            override fun toString(): String = "Failed[$error]"
        }
    }

    enum class Error {
        Cancelled,
        NotAuthenticated
    }

    sealed class Action {
        object Start : Action() {
            override fun toString(): String = "Start"
        }

        object Stop : Action() {
            override fun toString(): String = "Stop"
        }

        class Forget(val tag: String) : Action() {
            override fun toString(): String = "Forget[$tag]"
        }

        /**
         * Being sealed and internal, these actions can only be created by code in this module.
         */
        internal sealed class Internal : Action() {
            object NoUserProfile : Internal() {
                override fun toString(): String = "NoUserConfig"
            }

            object Loading : Internal() {
                override fun toString(): String = "Loading"
            }

            object Empty : Internal() {
                override fun toString(): String = "Empty"
            }

            class Readers(val readers: List<CardReaderState>) : Internal() {
                override fun toString(): String = "Readers"
            }

            object RequirementsGranted : Internal() {
                override fun toString(): String = "RequirementsGranted"
            }

            class RequirementsDenied(val requirements: List<Requirement>) : Internal() {
                override fun toString(): String = "RequirementsDenied"
            }
        }
    }

    companion object {
        /**
         * Returns the interface type, so callers never depend on ReadersInfoLoaderImpl directly.
         */
        internal fun create(
            eventsLoop: EventsLoop,
            requirementsChecker: RequirementsChecker,
            readersManager: ReadersManager
        ): ReadersInfoLoader = ReadersInfoLoaderImpl(eventsLoop, requirementsChecker, readersManager)
    }
}

/**
 * Logger tagged "ReadersInfoLoader", built by lazy on first access and reached through the Log
 * companion.
 */
@Suppress("unused")
internal val Log.Companion.readersInfoLoader by lazy { Log["ReadersInfoLoader"] }
