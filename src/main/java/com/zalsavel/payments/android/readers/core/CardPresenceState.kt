package com.zalsavel.payments.android.readers.core

/**
 * Represents initiations of the card presence (insertion/swipe/etc).
 */
enum class CardPresenceState {
    /**
     * State is unknown.
     */
    Unknown,
    /**
     * Card is not inserted yet.
     */
    NotPresented,
    /**
     * Card is inserted into reader.
     */
    CardInserted,
    /**
     * Card is swiped via reader.
     */
    CardSwiped,
    /**
     * Card is read over the air.
     */
    CtlsCardRead;

    /**
     * `true` if card presence was detected, `false` otherwise.
     */
    val isCardPresented: Boolean
        get() = this != Unknown && this != NotPresented
}
