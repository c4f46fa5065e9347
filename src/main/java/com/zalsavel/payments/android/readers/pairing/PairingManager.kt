/*
 * Public entry point for reader pairing: callers get a ReaderSettings session, and the module
 * builds the manager through the internal create factory. That factory only forwards its arguments
 * to PairingManagerImpl, so the public type exposes none of its collaborators.
 */
package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.state.State
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.readers.core.RequirementsChecker
import com.zalsavel.payments.android.readers.manager.ReadersManager
import com.zalsavel.payments.android.readers.storage.EncryptionKeysStorage

interface PairingManager {

  /**
   * Each call returns a new settings session rather than a shared one.
   */
  fun createReaderSettings(): ReaderSettings

  companion object {

    /**
     * Internal so that only this module, which owns ReadersManager and the key storage, can build
     * one. The event loop given here goes to the settings, info loader and model picker, but not
     * to every bonder.
     */
    internal fun create(
        readersManager: ReadersManager,
        analytics: Analytics,
        requirementsChecker: RequirementsChecker,
        keysStorage: EncryptionKeysStorage,
        bluetooth: Bluetooth,
        userConfig: State<UserConfig?>,
        eventsLoop: EventsLoop
    ): PairingManager {
      return PairingManagerImpl(
          readersManager,
          analytics,
          requirementsChecker,
          keysStorage,
          bluetooth,
          userConfig,
          eventsLoop)
    }
  }
}
