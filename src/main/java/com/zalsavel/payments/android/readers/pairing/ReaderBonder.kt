/*
 * Defines the bonding state machine contract: callers send Actions through action and observe
 * State through the state holder, and the companion picks a vendor-specific implementation for
 * each reader model. Some states carry data, such as the code to confirm or the final tag and
 * reader info, and Failed carries an Error reason. Which transitions are legal is left to each
 * implementation.
 */
package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.manager.ReadersManager
import com.zalsavel.payments.android.readers.manager.readers
import com.zalsavel.payments.android.readers.storage.EncryptionKeysStorage
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReaderV2
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderBonderV1
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderBonderV2
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReaderBonder

interface ReaderBonder {

  val state: com.zalsavel.android.commons.state.State<State>
  fun action(action: Action)

  sealed class State {

    object Initial : State()
    object Connecting : State()
    // toString leaves out the code, so logged states never contain the number.
    class ConfirmCode(val code: Int) : State() {

      override fun toString() = "ConfirmCode"
    }

    class ConfirmCodeOnReader(val code: Int) : State() {

      override fun toString() = "ConfirmCodeOnReader"
    }

    object AdvertisingStopNeeded : State() {

      override fun toString() = "AdvertisingStopNeeded"
    }

    object Finalizing : State() {

      override fun toString() = "Finalizing"
    }

    class Done(val tag: String, val info: CardReaderInfo) : State() {

      override fun toString() = "Done"
    }

    class Failed(val error: Error) : State() {

      /**
       * Unlike the other states, Failed prints its Error in toString, so logs show the reason.
       */
      override fun toString() = "Failed[$error]"
    }
  }

  sealed class Action {

    object Start : Action() {

      override fun toString() = "Start"
    }

    object Stop : Action() {

      override fun toString() = "Stop"
    }

    object ConfirmCode : Action() {

      override fun toString() = "ConfirmCode"
    }

    object ContinueBonding : Action() {

      override fun toString() = "ContinueBonding"
    }
  }

  enum class Error {
    Cancelled,
    Failed,
    TransportError,
    InvalidHardware,
    CodeRejected,
    ConfirmCodeTimeout,
    InvalidPublicKey,
    InvalidNonce,
    NoEncryption
  }

  companion object {

    internal fun create(
        bluetooth: Bluetooth,
        manager: ReadersManager,
        keyStorage: EncryptionKeysStorage,
        model: ReaderModel,
        name: String,
        address: String,
        color: ReaderColor
    ): ReaderBonder {
      // This when is an exhaustive expression over ReaderModel with no else, so a new model fails
      // to compile until it gets a branch here.
      return when (model) {
        // DatecsV2 gets a factory lambda instead of a peripheral, so a new type 2 peripheral and
        // reader are built each time the bonder calls it. It runs on the shared readers loop and
        // uses the address as its tag.
        ReaderModel.DatecsV2 ->
          ReaderBonderV2(
              manager,
              keyStorage,
              eventsLoop = EventsLoop.readers,
              tag = address,
              readerFactory = {
                DatecsReaderV2(bluetooth.peripheral(address = address, type = 2), name, color)
              })
        // V1 and Miura bonders get a single classic peripheral (type 1) created right here.
        ReaderModel.DatecsV1 ->
          ReaderBonderV1(
              bluetooth, bluetooth.peripheral(address = address, type = 1), name, manager)
        // Both Miura variants share one bonder implementation.
        ReaderModel.Miura,
        ReaderModel.MiuraContactless ->
          MiuraReaderBonder(
              bluetooth, bluetooth.peripheral(address = address, type = 1), name, manager)
        // Touch V1 is not in PAIRING_SUPPORTED_MODELS, so this branch throws instead of returning
        // a bonder.
        ReaderModel.DatecsTouchV1 -> throw AssertionError("Not supported reader")
      }
    }
  }
}
