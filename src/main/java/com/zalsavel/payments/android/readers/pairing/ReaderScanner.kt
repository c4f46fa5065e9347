package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.bluetooth.BluetoothScanner
import com.zalsavel.payments.android.bluetooth.ScanResult
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.Requirement
import com.zalsavel.payments.android.readers.core.RequirementsChecker
import com.zalsavel.payments.android.readers.vendors.datecs.DATECS_V2_MAIN_SERVICE_UUID

/**
 * Device class values used by classic scan configurations: one shared by both Miura models, one
 * for DatecsV1.
 */
private const val BLUETOOTH_CLASS_MIURA = 1304
private const val BLUETOOTH_CLASS_DATECS_V1 = 7936

private const val CHECK_BLUETOOTH_TIMEOUT_MS = 500L

private const val ZALSAVEL_NAME_PREFIX = "zalsaVel"

/**
 * Created on first use and then shared by every caller in this module.
 */
internal val Log.Companion.readerScanner: Log by lazy { Log.get("ReaderScanner") }

/**
 * An object allowing application developer to discover and select a reader to connect.
 * This object can only scan for a single reader of a single model.
 *
 * [RequirementsChecker] is used to ensure that the required permissions has been granted prior to start.
 *
 * Provide application developer UI with the list for selection:
 * ``` kotlin
 * // Register a state observer to react to changes
 * scanner.state.addObserver { state -> /* react */ }
 *
 * // Subscribe to the scanner by issuing "start" action
 * scanner.action(Action.Start)
 *
 * // Subscriber receives state updates where [Scanning] state will have
 * // a list of devices discovered so far.
 * ...
 *
 * // Use [Action.Select] to pick one device from the list that has been presented
 * // to the application developer. [Done] state contains the selected device.
 * scanner.action(Action.Select(device.tag))
 *
 * // Alternatively use [Action.Stop] to close the scanner without selecting anything
 * scanner.action(Action.Stop)
 * ```
 */
interface ReaderScanner {

    /**
     * Scanner overall state.
     *
     * [InitializingScanner], [VerifyingRequirements], [CheckingRequirements] and [StoppingScanner] are
     * intermediate states that aim to provide extended information about scanner internals. Most of the
     * time, those states can be regarded simply as "busy" state. Nevertheless, knowing the exact state can
     * aid with the debugging.
     *
     * [InitializingScanner] indicates that scanner is in process of initializing bluetooth scanner to discover the devices.
     *
     * [VerifyingRequirements] indicates that scanner is in process of verifying that all requirements has been
     * granted.
     *
     * [CheckingRequirements] indicates scanner is in process of asking required permissions.
     *
     * [StoppingScanner] indicates that scanner is in process of stopping bluetooth scanner and cleaning up
     * resources.
     *
     * Application developer can choose to listen to [Done] state changes or any state for updates about
     * the scanner.
     */
    val state: com.zalsavel.android.commons.state.State<State>

    /**
     * Propagates an external action to the scanner.
     */
    fun action(action: Action)

    /**
     * Start, Stop and Select come from the application. The other actions are posted by the
     * scanner itself as asynchronous work completes.
     */
    sealed class Action {

        /**
         * Action to start scanning for readers.
         */
        object Start : Action() {
            override fun toString(): String {
                return "Start"
            }
        }

        /**
         * Action to stop the scanner.
         */
        object Stop : Action() {
            override fun toString(): String {
                return "Stop"
            }
        }

        // The tag must match a device from the current Scanning device list. The tag is shown in
        // log output.
        class Select(val tag: String) : Action() {
            override fun toString(): String {
                return "Select[$tag]"
            }
        }

        internal sealed class Internal : Action() {
            internal class ScannerStarted(val scanner: BluetoothScanner) : Internal() {
                override fun toString(): String {
                    return "ScannerThreadStarted"
                }
            }

            /**
             * DeviceFound and DeviceLost extend Action directly, not Internal, so a branch
             * matching Internal does not catch them.
             */
            @Suppress("KDocMissingDocumentation")
            internal class DeviceFound(val scanResult: ScanResult, val isPowerOn: Boolean) :
                Action() {
                override fun toString(): String {
                    return "DeviceFound[${scanResult.name},${scanResult.address}]"
                }
            }

            @Suppress("KDocMissingDocumentation")
            internal class DeviceLost(val scanResult: ScanResult) : Action() {
                override fun toString(): String {
                    return "DeviceLost[${scanResult.name},${scanResult.address}]"
                }
            }

            object ScannerThreadStopped : Internal() {
                override fun toString(): String {
                    return "ScannerThreadStopped"
                }
            }

            object RequirementsGranted : Internal() {
                override fun toString(): String {
                    return "RequirementsGranted"
                }
            }

            @Suppress("KDocMissingDocumentation")
            internal class RequirementsDenied(val requirements: List<Requirement>) : Internal() {
                override fun toString(): String {
                    return "RequirementsDenied"
                }
            }

            object RequirementsVerificationTimeout : Internal() {
                override fun toString(): String {
                    return "RequirementsVerificationTimeout"
                }
            }
        }
    }

    /**
     * Reason of failed scan operation.
     */
    enum class Error {
        Cancelled,
        Failed,
    }

    /**
     * The states in the KDoc above are the intermediate ones. Done, Failed and RequirementsDenied
     * end a scan, and RequirementsDenied lists the unmet requirements.
     */
    sealed class State {
        object Initial : State() {
            override fun toString(): String {
                return "Initial"
            }
        }

        object CheckingRequirements : State() {
            override fun toString(): String {
                return "CheckingRequirements"
            }
        }

        class RequirementsDenied(val requirements: List<Requirement>) : State() {
            override fun toString(): String {
                return "RequirementsDenied"
            }
        }

        object InitializingScanner : State() {
            override fun toString(): String {
                return "InitializingScanner"
            }
        }

        /**
         * Holds every device found so far. The Bluetooth scanner is internal so only this module
         * can stop it.
         */
        class Scanning(
            val devices: List<Device>,
            internal val scanner: BluetoothScanner,
        ) : State() {
            override fun toString(): String {
                return "Scanning"
            }
        }

        /**
         * nextState is entered once the Bluetooth scanner has stopped. It records whether stopping
         * leads to Done, Failed or another state.
         */
        class StoppingScanner(internal val nextState: State) : State() {
            override fun toString(): String {
                return "StoppingScanner"
            }
        }

        object VerifyingRequirements : State() {
            override fun toString(): String {
                return "VerifyingRequirements"
            }
        }

        /**
         * Only the device address is logged, not the full device.
         */
        class Done(val device: Device) : State() {
            override fun toString(): String {
                return "Done[${device.address}]"
            }
        }

        class Failed(val error: Error) : State() {
            override fun toString(): String {
                return "Failed"
            }
        }
    }

    companion object {
        @Suppress("EXPERIMENTAL_API_USAGE")
        internal fun create(
            model: ReaderModel,
            bluetooth: Bluetooth,
            requirementsChecker: RequirementsChecker,
        ): ReaderScanner {
            // Miura and MiuraContactless use the same classic configuration. DatecsV2 scans over
            // Bluetooth Low Energy by service UUID. Every other model throws
            // IllegalArgumentException, so callers may pass only these four.
            val configuration: ReaderScannerConfiguration = when (model) {
                ReaderModel.Miura, ReaderModel.MiuraContactless -> ClassicScannerConfiguration(
                    model,
                    BLUETOOTH_CLASS_MIURA
                )
                ReaderModel.DatecsV1 -> ClassicScannerConfiguration(
                    model,
                    BLUETOOTH_CLASS_DATECS_V1
                )
                ReaderModel.DatecsV2 -> LowEnergyScannerConfiguration(
                    model,
                    DATECS_V2_MAIN_SERVICE_UUID
                )
                else -> throw IllegalArgumentException("Can't scan for reader $model")
            }

            return ReaderScannerImpl(
                requirementsChecker,
                bluetooth,
                configuration,
            )
        }
    }
}
