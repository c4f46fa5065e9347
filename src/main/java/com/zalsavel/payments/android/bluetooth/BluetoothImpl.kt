/*
 * Caches one peripheral object per MAC address and drives a Bluetooth state machine for the whole
 * controller. Peripherals live in a lock-guarded map, and asking for a classic peripheral at an
 * address already held by a BLE one (or the reverse) throws. System broadcasts arrive through the
 * callback methods: link and service events go to the cached classic peripheral, discovery events
 * go to the classic scanner, and power and bond changes become actions. Every action passes
 * through state.update into reduce, which picks a handler by the current state. mutate registers
 * the broadcast receiver when the state leaves Stopped and unregisters it when the state returns
 * there.
 */
package com.zalsavel.payments.android.bluetooth

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.AndroidVersion
import com.zalsavel.android.commons.util.BluetoothInfo
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.android.commons.util.PlatformVersion
import com.zalsavel.payments.android.bluetooth.ble.BlePeripheral
import com.zalsavel.payments.android.bluetooth.ble.BleScanner14Impl
import com.zalsavel.payments.android.bluetooth.ble.BleScanner21Impl
import com.zalsavel.payments.android.bluetooth.classic.CharacteristicsFactoryImpl
import com.zalsavel.payments.android.bluetooth.classic.ClassicBluetoothScannerHelperImpl
import com.zalsavel.payments.android.bluetooth.classic.ClassicPeripheral
import com.zalsavel.payments.android.bluetooth.classic.ServiceFactoryImpl
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * The instance passes itself to both scanner helpers and to each peripheral, so the system
 * callbacks below are its only entry point from those objects.
 */
class BluetoothImpl(
    private val context: Context,
    private val platformVersion: PlatformVersion,
    private val bluetoothInfo: BluetoothInfo,
    private val receiver: BluetoothBroadcastsReceiver,
    eventsLoop: EventsLoop = Bluetooth.eventsLoop)
    : BluetoothBroadcastsCallbacks, BluetoothController {

    /**
     * The machine starts in Stopped, so no receiver is registered until the first Resume; mutate,
     * which takes the old and new state, is handed over here.
     */
    override val state = MutableState.create<Bluetooth.State>(Bluetooth.State.Stopped, ::mutate)

    /**
     * Guards only the peripherals map; the reducers and state updates never take it.
     */
    private val lock = ReentrantLock()
    /**
     * Keyed by MAC address, with at most one peripheral per address, either classic or BLE;
     * nothing in this class ever removes an entry.
     */
    private val peripherals = mutableMapOf<String, Peripheral>()

    /**
     * Lollipop is API 21. Property initializers run top to bottom, so when this constructor
     * receives this, state, lock and peripherals already exist but classicScanner is still unset.
     */
    private val bleScanner: BluetoothScannerHelper = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        BleScanner14Impl(this, eventsLoop)
    } else {
        BleScanner21Impl(this, eventsLoop)
    }

    private val classicScanner: BluetoothScannerHelper =
        ClassicBluetoothScannerHelperImpl(this, eventsLoop)

    /**
     * Dispatches on the device's reported type; DEVICE_TYPE_DUAL and DEVICE_TYPE_UNKNOWN both fall
     * to the else branch and throw.
     */
    override fun peripheral(device: BluetoothDevice): Peripheral {
        return when (device.type) {
            BluetoothDevice.DEVICE_TYPE_CLASSIC -> peripheralClassic(device)
            BluetoothDevice.DEVICE_TYPE_LE -> peripheralBle(device)
            else -> throw RuntimeException("Unsupported device type: ${device.type}")
        }
    }

    /**
     * The type is supplied by the caller rather than read from a device; the address is resolved
     * to a device only when nothing is cached yet.
     */
    override fun peripheral(address: String, type: Int): Peripheral {
        return when (type) {
            BluetoothDevice.DEVICE_TYPE_CLASSIC -> peripheralClassic(address)
            BluetoothDevice.DEVICE_TYPE_LE -> peripheralBle(address)
            else -> throw RuntimeException("Unsupported device type: $type")
        }
    }

    /**
     * Android 10 and later need fine location, Android 6 to 9 accept either coarse or fine, and
     * older versions skip the check entirely; checkSelfPermission is only reached on API 23 or
     * higher. For example, on Android 8 with only coarse granted the check passes, while on
     * Android 10 the same grant throws before any scanner is created.
     */
    override fun scan(settings: ScannerSettings): BluetoothScanner {
        if (platformVersion.isAtLeast(AndroidVersion.Android10)) {
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                throw SecurityException("Need ${Manifest.permission.ACCESS_FINE_LOCATION} permission for this action")
            }
        } else if (platformVersion.isAtLeast(AndroidVersion.Marshmallow)) {
            if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                throw SecurityException("Need ${Manifest.permission.ACCESS_COARSE_LOCATION} or ${Manifest.permission.ACCESS_FINE_LOCATION}"
                    + " permission for this action")
            }
        }

        // This is an exhaustive when without an else, so adding a ScannerType value makes this
        // stop compiling until it is handled here.
        return when (settings.type) {
            ScannerType.Classic -> classicScanner.newScanner(settings)
            ScannerType.LowEnergy -> bleScanner.newScanner(settings)
        }
    }

    /**
     * Only classic peripherals can bond; a BLE peripheral gets Failed at once, and the state
     * machine is never consulted on that path.
     */
    override fun bondWith(peripheral: Peripheral, timeout: Long, timeUnit: TimeUnit): BondResult {
        return if (peripheral is ClassicPeripheral) {
            peripheral.bond(timeout, timeUnit)
        } else {
            return BondResult.Failed
        }
    }

    /**
     * The map lookup runs under the lock, but the callback runs after the lock is released. An
     * unknown address or a BLE peripheral yields null, and the event is dropped.
     */
    override fun onServicesDiscovered(address: String) {
        lock.withLock {
            peripherals[address] as? ClassicPeripheral
        }?.let {
            it.onServicesDiscovered()
        }
    }

    /**
     * Follows the same pattern: the raw link state is forwarded only to a cached classic
     * peripheral, outside the lock.
     */
    override fun onLinkStateChanged(address: String, state: Int) {
        lock.withLock {
            peripherals[address] as? ClassicPeripheral
        }?.onLinkStateChanged(state)
    }

    /**
     * The name is discarded and a missing RSSI is passed on as 0; found devices go only to the
     * classic scanner.
     */
    override fun onDeviceFound(device: BluetoothDevice, name: String?, rssi: Short?) {
        classicScanner.onDeviceFound(device, rssi ?: 0)
    }

    /**
     * The raw bond state becomes an action, and only the Bonding reducer acts on it, and only for
     * its own address.
     */
    override fun onBondStateChanged(address: String, state: Int) {
        action(BluetoothController.Action.BondState(address, state))
    }

    /**
     * A finished discovery is reported only to the classic scanner.
     */
    override fun onScanFinished() {
        classicScanner.onScanStopped()
    }

    /**
     * Power broadcasts are only received while the receiver is registered, which mutate allows
     * only outside Stopped.
     */
    override fun onBluetoothTurningOff() {
        action(BluetoothController.Action.TurnOff)
    }

    override fun onBluetoothTurningOn() {
        action(BluetoothController.Action.TurnOn)
    }

    /**
     * From Stopped, Resume goes to Working or Disabled depending on whether the adapter is enabled
     * at that moment.
     */
    override fun start() {
        action(BluetoothController.Action.Resume)
    }

    /**
     * Pause sends most states to Stopped directly, but a scanning state first passes through a
     * stopping state whose target is Stopped.
     */
    override fun stop() {
        action(BluetoothController.Action.Pause)
    }

    /**
     * Every action is logged, including ones that leave the state unchanged. reduce runs inside
     * update, so the bond-state side effect in the Bonding reducer also runs there.
     */
    override fun action(action: BluetoothController.Action) {
        state.update { current ->
            val next = reduce(current, action)
            Log.bluetooth.d("State: $current -> $next. Action: $action")
            next
        }
    }

    /**
     * Smart casts on the current state select the matching private overload; with no else branch,
     * a new state type must be handled here before this compiles.
     */
    internal fun reduce(current: Bluetooth.State, action: BluetoothController.Action): Bluetooth.State =
        when (current) {
            is Bluetooth.State.Disabled -> reduce(current, action)
            is Bluetooth.State.Stopped -> reduce(current, action)
            is Bluetooth.State.Working -> reduce(current, action)
            is Bluetooth.State.Bonding -> reduce(current, action)
            is Bluetooth.State.LowEnergyScanning -> reduce(current, action)
            is Bluetooth.State.ClassicScanning -> reduce(current, action)
            is Bluetooth.State.StoppingLowEnergyScan -> reduce(current, action)
            is Bluetooth.State.StoppingClassicScan -> reduce(current, action)
            is Bluetooth.State.Connecting -> reduce(current, action)
        }

    /**
     * TurnOn goes straight to Working, and Pause goes to Stopped, which makes mutate unregister
     * the receiver; Resume keeps the state Disabled.
     */
    private fun reduce(current: Bluetooth.State.Disabled, action: BluetoothController.Action) =
        when (action) {
            is BluetoothController.Action.TurnOn -> Bluetooth.State.Working

            is BluetoothController.Action.Pause -> Bluetooth.State.Stopped

            else -> current
        }

    /**
     * Only Resume leaves Stopped, so power or bond events that arrive here change nothing.
     */
    private fun reduce(current: Bluetooth.State.Stopped, action: BluetoothController.Action) =
        when (action) {
            is BluetoothController.Action.Resume -> if (bluetoothInfo.isEnabled()) Bluetooth.State.Working else Bluetooth.State.Disabled

            else -> current
        }

    /**
     * Bond and Connect wrap the activity with Working as the state to return to afterwards. A
     * stop-scan action while no scan runs is ignored.
     */
    private fun reduce(current: Bluetooth.State.Working, action: BluetoothController.Action) =
        when (action) {
            is BluetoothController.Action.TurnOff -> Bluetooth.State.Disabled

            is BluetoothController.Action.TurnOn -> current

            is BluetoothController.Action.Pause -> Bluetooth.State.Stopped

            is BluetoothController.Action.Resume -> current

            is BluetoothController.Action.Bond ->
                Bluetooth.State.Bonding(action.address, action.lock, Bluetooth.State.Working)

            is BluetoothController.Action.StartLowEnergyScan -> Bluetooth.State.LowEnergyScanning

            is BluetoothController.Action.StartClassicScan -> Bluetooth.State.ClassicScanning

            is BluetoothController.Action.Connect -> Bluetooth.State.Connecting(action.address, Bluetooth.State.Working)

            is BluetoothController.Action.StopLowEnergyScan -> current

            is BluetoothController.Action.StopClassicScan -> current

            is BluetoothController.Action.Bonded -> current

            is BluetoothController.Action.BondState -> current

            else -> current
        }

    /**
     * nextState records where to go once bonding ends, so starting or stopping a scan during a
     * bond only rewrites that target. For example, Bonding(A, l, Working) with StartClassicScan
     * becomes Bonding(A, l, ClassicScanning), and Bonded(A) then yields ClassicScanning. Connect
     * falls to the else branch and is dropped.
     */
    private fun reduce(current: Bluetooth.State.Bonding, action: BluetoothController.Action) =
        when (action) {
            is BluetoothController.Action.TurnOff -> Bluetooth.State.Disabled

            is BluetoothController.Action.Pause -> Bluetooth.State.Stopped

            is BluetoothController.Action.Bonded ->
                if (action.address == current.address) current.nextState else current

            is BluetoothController.Action.BondState -> {
                // This is the only side effect in any reducer; the state itself stays the same.
                if (action.address == current.address)
                    current.lock.onBondStateChanged(action.state)

                current
            }

            is BluetoothController.Action.StartLowEnergyScan ->
                Bluetooth.State.Bonding(current.address, current.lock, Bluetooth.State.LowEnergyScanning)

            is BluetoothController.Action.StopLowEnergyScan -> {
                // Cancels a deferred LE scan by resetting the target to Working, while leaving
                // other targets alone.
                if (current.nextState is Bluetooth.State.LowEnergyScanning)
                    Bluetooth.State.Bonding(current.address, current.lock, Bluetooth.State.Working)
                else
                    current
            }

            is BluetoothController.Action.StartClassicScan ->
                Bluetooth.State.Bonding(current.address, current.lock, Bluetooth.State.ClassicScanning)

            is BluetoothController.Action.StopClassicScan -> {
                if (current.nextState is Bluetooth.State.ClassicScanning)
                    Bluetooth.State.Bonding(current.address, current.lock, Bluetooth.State.Working)
                else
                    current
            }

            else -> current
        }

    /**
     * Pause and Bond do not leave the scan at once; they go through StoppingLowEnergyScan carrying
     * the target, which is reached when StopLowEnergyScan arrives. Connect and a classic scan
     * request are ignored while the LE scan runs.
     */
    private fun reduce(current: Bluetooth.State.LowEnergyScanning, action: BluetoothController.Action) =
        when (action) {
            is BluetoothController.Action.TurnOff -> Bluetooth.State.Disabled

            is BluetoothController.Action.TurnOn -> current

            is BluetoothController.Action.Pause -> Bluetooth.State.StoppingLowEnergyScan(Bluetooth.State.Stopped)

            is BluetoothController.Action.Resume -> current

            is BluetoothController.Action.Bond ->
                Bluetooth.State.StoppingLowEnergyScan(
                    Bluetooth.State.Bonding(action.address, action.lock, Bluetooth.State.Working))

            is BluetoothController.Action.StartClassicScan -> current

            is BluetoothController.Action.StartLowEnergyScan -> current

            is BluetoothController.Action.Connect -> current

            is BluetoothController.Action.Connected -> current

            is BluetoothController.Action.StopLowEnergyScan -> Bluetooth.State.Working

            is BluetoothController.Action.StopClassicScan -> current

            else -> current
        }

    /**
     * This mirrors the LE scanning reducer for a classic scan. Connect is not listed and reaches
     * the else branch, so it is ignored.
     */
    private fun reduce(current: Bluetooth.State.ClassicScanning, action: BluetoothController.Action) =
        when (action) {
            is BluetoothController.Action.TurnOn -> current

            is BluetoothController.Action.TurnOff -> Bluetooth.State.Disabled

            is BluetoothController.Action.Pause -> Bluetooth.State.StoppingClassicScan(Bluetooth.State.Stopped)

            is BluetoothController.Action.Bond ->
                Bluetooth.State.StoppingClassicScan(
                    Bluetooth.State.Bonding(action.address, action.lock, Bluetooth.State.Working))

            is BluetoothController.Action.StartClassicScan -> current

            is BluetoothController.Action.StartLowEnergyScan -> current

            is BluetoothController.Action.StopLowEnergyScan -> current

            is BluetoothController.Action.StopClassicScan -> Bluetooth.State.Working

            is BluetoothController.Action.Resume -> current

            is BluetoothController.Action.Bonded -> current

            is BluetoothController.Action.BondState -> current

            else -> current
        }

    /**
     * nextState is the state to enter once the LE scan has actually stopped, and most actions only
     * retarget it. Pause retargets to Stopped, and Resume undoes only a Stopped target by changing
     * it to Working.
     */
    private fun reduce(current: Bluetooth.State.StoppingLowEnergyScan, action: BluetoothController.Action) =
        when (action) {
            is BluetoothController.Action.TurnOff -> Bluetooth.State.Disabled

            is BluetoothController.Action.TurnOn -> current

            is BluetoothController.Action.Pause -> {
                if (current.nextState !is Bluetooth.State.Stopped)
                    Bluetooth.State.StoppingLowEnergyScan(Bluetooth.State.Stopped)
                else
                    current
            }

            is BluetoothController.Action.Resume -> {
                if (current.nextState is Bluetooth.State.Stopped)
                    Bluetooth.State.StoppingLowEnergyScan(Bluetooth.State.Working)
                else
                    current
            }

            is BluetoothController.Action.Bond ->
                if (current.nextState !is Bluetooth.State.Stopped && current.nextState !is Bluetooth.State.Bonding) {
                    Bluetooth.State.StoppingLowEnergyScan(
                        Bluetooth.State.Bonding(action.address, action.lock, Bluetooth.State.Working))
                } else {
                    current
                }

            is BluetoothController.Action.StartLowEnergyScan ->
                if (current.nextState !is Bluetooth.State.Stopped &&
                    current.nextState !is Bluetooth.State.Bonding &&
                    current.nextState !is Bluetooth.State.Connecting &&
                    current.nextState !is Bluetooth.State.LowEnergyScanning &&
                    current.nextState !is Bluetooth.State.ClassicScanning) {
                    Bluetooth.State.StoppingLowEnergyScan(Bluetooth.State.LowEnergyScanning)
                } else {
                    current
                }

            is BluetoothController.Action.StartClassicScan ->
                if (current.nextState !is Bluetooth.State.Stopped &&
                    current.nextState !is Bluetooth.State.LowEnergyScanning &&
                    current.nextState !is Bluetooth.State.ClassicScanning &&
                    current.nextState !is Bluetooth.State.Bonding &&
                    current.nextState !is Bluetooth.State.Connecting) {
                    Bluetooth.State.StoppingLowEnergyScan(Bluetooth.State.ClassicScanning)
                } else {
                    current
                }

            is BluetoothController.Action.Connect ->
                if (current.nextState !is Bluetooth.State.Stopped &&
                    current.nextState !is Bluetooth.State.LowEnergyScanning &&
                    current.nextState !is Bluetooth.State.ClassicScanning &&
                    current.nextState !is Bluetooth.State.Bonding) {
                    Bluetooth.State.StoppingLowEnergyScan(Bluetooth.State.Connecting(action.address, Bluetooth.State.Working))
                } else {
                    current
                }

            is BluetoothController.Action.StopLowEnergyScan -> current.nextState

            is BluetoothController.Action.StopClassicScan -> {
                // Cancels a pending classic scan that was queued behind this stop.
                if (current.nextState is Bluetooth.State.ClassicScanning)
                    Bluetooth.State.StoppingLowEnergyScan(Bluetooth.State.Working)
                else
                    current
            }

            is BluetoothController.Action.Bonded -> current

            is BluetoothController.Action.BondState -> current

            else -> current
        }

    /**
     * This mirrors the LE stopping reducer with the scan kinds swapped; StopClassicScan completes
     * the stop, and StopLowEnergyScan cancels a pending LE scan.
     */
    private fun reduce(current: Bluetooth.State.StoppingClassicScan, action: BluetoothController.Action) =
        when (action) {
            is BluetoothController.Action.TurnOn -> current

            is BluetoothController.Action.TurnOff -> Bluetooth.State.Disabled

            is BluetoothController.Action.Pause ->
                if (current.nextState !is Bluetooth.State.Stopped) {
                    Bluetooth.State.StoppingClassicScan(Bluetooth.State.Stopped)
                } else {
                    current
                }

            is BluetoothController.Action.Resume ->
                if (current.nextState is Bluetooth.State.Stopped) {
                    Bluetooth.State.StoppingClassicScan(Bluetooth.State.Working)
                } else {
                    current
                }

            is BluetoothController.Action.Bond -> if (current.nextState !is Bluetooth.State.Stopped && current.nextState !is Bluetooth.State.Bonding) {
                Bluetooth.State.StoppingClassicScan(
                    Bluetooth.State.Bonding(action.address, action.lock, Bluetooth.State.Working))
            } else {
                current
            }

            is BluetoothController.Action.StartLowEnergyScan ->
                if (current.nextState !is Bluetooth.State.Stopped &&
                    current.nextState !is Bluetooth.State.Bonding &&
                    current.nextState !is Bluetooth.State.Connecting &&
                    current.nextState !is Bluetooth.State.LowEnergyScanning &&
                    current.nextState !is Bluetooth.State.ClassicScanning) {
                    Bluetooth.State.StoppingClassicScan(Bluetooth.State.LowEnergyScanning)
                } else {
                    current
                }

            is BluetoothController.Action.StartClassicScan ->
                if (current.nextState !is Bluetooth.State.Stopped &&
                    current.nextState !is Bluetooth.State.LowEnergyScanning &&
                    current.nextState !is Bluetooth.State.ClassicScanning &&
                    current.nextState !is Bluetooth.State.Bonding &&
                    current.nextState !is Bluetooth.State.Connecting) {
                    Bluetooth.State.StoppingClassicScan(Bluetooth.State.ClassicScanning)
                } else {
                    current
                }

            is BluetoothController.Action.Connect ->
                if (current.nextState !is Bluetooth.State.Stopped &&
                    current.nextState !is Bluetooth.State.LowEnergyScanning &&
                    current.nextState !is Bluetooth.State.ClassicScanning &&
                    current.nextState !is Bluetooth.State.Bonding) {
                    Bluetooth.State.StoppingClassicScan(Bluetooth.State.Connecting(action.address, Bluetooth.State.Working))
                } else {
                    current
                }

            is BluetoothController.Action.StopLowEnergyScan -> {
                if (current.nextState is Bluetooth.State.LowEnergyScanning)
                    Bluetooth.State.StoppingClassicScan(Bluetooth.State.Working)
                else
                    current
            }

            is BluetoothController.Action.StopClassicScan -> current.nextState

            is BluetoothController.Action.Bonded -> current

            is BluetoothController.Action.BondState -> current

            else -> current
        }

    /**
     * Bond and scan requests are deferred into nextState while connecting, and Connected for the
     * same address resumes that state. Pause goes straight to Stopped and drops the pending
     * connection.
     */
    private fun reduce(current: Bluetooth.State.Connecting, action: BluetoothController.Action) =
        when (action) {
            is BluetoothController.Action.TurnOff -> Bluetooth.State.Disabled

            is BluetoothController.Action.Pause -> Bluetooth.State.Stopped

            is BluetoothController.Action.TurnOn -> current

            is BluetoothController.Action.Resume -> current

            is BluetoothController.Action.Bond ->
                Bluetooth.State.Connecting(current.address,
                    Bluetooth.State.Bonding(action.address, action.lock, Bluetooth.State.Working))

            is BluetoothController.Action.Bonded -> current

            is BluetoothController.Action.BondState -> current

            is BluetoothController.Action.StartLowEnergyScan ->
                Bluetooth.State.Connecting(current.address, Bluetooth.State.LowEnergyScanning)

            is BluetoothController.Action.StartClassicScan ->
                Bluetooth.State.Connecting(current.address,
                    Bluetooth.State.ClassicScanning)

            is BluetoothController.Action.StopLowEnergyScan -> current

            is BluetoothController.Action.StopClassicScan -> current

            is BluetoothController.Action.Connect -> current

            is BluetoothController.Action.Connected ->
                if (action.address == current.address) current.nextState else current

            else -> current
        }

    /**
     * Only a crossing into or out of Stopped touches the receiver, so it is registered once per
     * stretch outside Stopped. For example, Stopped to Working registers it, Working to Disabled
     * does nothing, and Disabled to Stopped unregisters it. A scan that is paused stays registered
     * until its stopping state resolves to Stopped.
     */
    internal fun mutate(old: Bluetooth.State, newState: Bluetooth.State) {
        val wasStopped = old is Bluetooth.State.Stopped

        if (wasStopped && newState !is Bluetooth.State.Stopped) {
            receiver.register(context, this)
        }

        if (!wasStopped && newState is Bluetooth.State.Stopped) {
            receiver.unregister(context)
        }
    }

    /**
     * getOrPut resolves the device only on a cache miss; a null device throws AssertionError and
     * caches nothing. withLock releases the lock even when this throws.
     */
    private fun peripheralBle(address: String): Peripheral {
        lock.withLock {
            val peripheral = peripherals.getOrPut(address) {
                val device = bluetoothInfo.device(address)
                    ?: throw AssertionError("Device is null. Is bluetooth disabled?")

                // Each new BLE peripheral gets its own ConnectionLock keyed by the same address.
                BlePeripheral.create(context, this,
                        bleScanner, ConnectionLock.create(device.address, this), device)
            }

            // A classic peripheral already cached for this address throws here rather than being
            // returned as BLE.
            if (peripheral is ClassicPeripheral) {
                throw IllegalStateException("Classic peripheral with the same MAC address was already created")
            }

            return peripheral
        }
    }

    /**
     * This variant takes the device directly, so no adapter lookup is made and a disabled adapter
     * cannot cause the AssertionError.
     */
    private fun peripheralBle(device: BluetoothDevice): Peripheral {
        lock.withLock {
            val peripheral = peripherals.getOrPut(device.address) {
                BlePeripheral.create(context, this,
                        bleScanner, ConnectionLock.create(device.address, this), device)
            }

            if (peripheral is ClassicPeripheral) {
                throw IllegalStateException("Classic peripheral with the same MAC address was already created")
            }

            return peripheral
        }
    }

    /**
     * Here the ConnectionLock goes into the characteristics factory rather than into the
     * peripheral, which receives the platform Bluetooth handle instead.
     */
    private fun peripheralClassic(device: BluetoothDevice): Peripheral {
        lock.withLock {
            val peripheral = peripherals.getOrPut(device.address) {
                val characteristicsFactory = CharacteristicsFactoryImpl(device,
                    ConnectionLock.create(device.address, this))

                ClassicPeripheral.create(this, Platform.bluetooth,
                    device, ServiceFactoryImpl(characteristicsFactory))
            }

            // A cached BLE peripheral for this address throws rather than being reused as classic.
            if (peripheral is BlePeripheral) {
                throw IllegalStateException("BLE peripheral with the same MAC address was already created")
            }

            return peripheral
        }
    }

    /**
     * This combines the address lookup and AssertionError of the BLE address variant with the
     * classic construction above; nothing is cached when the lookup fails.
     */
    private fun peripheralClassic(address: String): Peripheral {
        lock.withLock {
            val peripheral = peripherals.getOrPut(address) {
                val device = bluetoothInfo.device(address)
                    ?: throw AssertionError("Device is null. Is bluetooth disabled?")
                val characteristicsFactory = CharacteristicsFactoryImpl(device,
                    ConnectionLock.create(device.address, this))

                ClassicPeripheral.create(this, Platform.bluetooth,
                    device, ServiceFactoryImpl(characteristicsFactory))
            }

            if (peripheral is BlePeripheral) {
                throw IllegalStateException("BLE with the same MAC address was already created")
            }

            return peripheral
        }
    }
}
