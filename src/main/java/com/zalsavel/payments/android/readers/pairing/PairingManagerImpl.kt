/*
 * Builds pairing sessions by giving ReaderSettings a fresh random UUID plus function references,
 * so the info loader, model picker, scanner and bonder are each created on demand from the
 * collaborators held here. The settings object decides when to call them. The scanner factory is
 * also handed to the model picker, so both build scanners the same way. A bonder receives only the
 * chosen device's name, address and color.
 */
package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.state.State
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.RequirementsChecker
import com.zalsavel.payments.android.readers.manager.ReadersManager
import com.zalsavel.payments.android.readers.storage.EncryptionKeysStorage
import java.util.UUID

internal class PairingManagerImpl(
    private val readersManager: ReadersManager,
    private val analytics: Analytics,
    private val requirementsChecker: RequirementsChecker,
    private val keysStorage: EncryptionKeysStorage,
    private val bluetooth: Bluetooth,
    private val userConfig: State<UserConfig?>,
    private val eventsLoop: EventsLoop
) : PairingManager {

  /**
   * A new UUID on each call gives every session its own identity. Nothing here caches sessions, so
   * two calls yield independent settings.
   */
  override fun createReaderSettings(): ReaderSettings {
    return ReaderSettings.create(
        UUID.randomUUID(),
        readersManager,
        analytics,
        ::createReaderInfoLoader,
        ::createReaderModelPicker,
        ::createReaderScanner,
        ::createReaderBonder,
        eventsLoop)
  }

  private fun createReaderInfoLoader(): ReadersInfoLoader {
    return ReadersInfoLoader.create(eventsLoop, requirementsChecker, readersManager)
  }

  private fun createReaderModelPicker(): ReaderModelPicker {
    return ReaderModelPicker.create(userConfig, eventsLoop, ::createReaderScanner)
  }

  private fun createReaderScanner(model: ReaderModel): ReaderScanner {
    return ReaderScanner.create(model, bluetooth, requirementsChecker)
  }

  private fun createReaderBonder(model: ReaderModel, device: Device): ReaderBonder {
    return ReaderBonder.create(
        bluetooth, readersManager, keysStorage, model, device.name, device.address, device.color)
  }
}
