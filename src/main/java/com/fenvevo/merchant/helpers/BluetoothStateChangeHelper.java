package com.fenvevo.merchant.helpers;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import androidx.annotation.NonNull;

import com.fenvevo.merchant.CoreState;

/**
 * Bluetooth Toggle Helper class that basically toggles the Bluetooth for us if the current calling state
 * is not enough for the lib.
 */
public class BluetoothStateChangeHelper {

    public interface Callback {
        void onComplete();
    }

    /**
     * Switches the Bluetooth state - if it's off also starts it - if it's on switches it off and
     * then switches it back on. Only returns the Callback when both actions are complete, or at
     * once when a switch can't be requested (no Bluetooth, or refused).
     *
     * @param bluetoothHelper - helper object.
     * @param callback - listener for completion.
     */
    public static void toggleBluetooth(@NonNull final BluetoothHelper bluetoothHelper, final Callback callback) {
        // The Handler binds to the calling thread's Looper, so this must be called from a thread
        // that has one; the delayed re-enable runs there.
        final Handler handler = new Handler();

        // The state change is requested before the receiver is registered, so a change that lands
        // before registration is not seen by this receiver.
        boolean requested;
        if (bluetoothHelper.isBluetoothEnabled()) {
            requested = bluetoothHelper.disableBluetooth();
        } else {
            requested = bluetoothHelper.enableBluetooth();
        }
        if (!requested) {
            callback.onComplete();
            return;
        }

        final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(final Context context, final Intent intent) {
                final String action = intent.getAction();
                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    // A missing extra reads as ERROR, which matches neither branch, so the
                    // broadcast is ignored.
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    // STATE_OFF only arrives on the disable path; after a one second pause
                    // Bluetooth is switched back on, and completion waits for the later STATE_ON
                    // (or comes at once if switching on is refused).
                    if (state == BluetoothAdapter.STATE_OFF) {
                        final BroadcastReceiver receiver = this;
                        handler.postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!bluetoothHelper.enableBluetooth()) {
                                            CoreState.Instance().getContext().unregisterReceiver(receiver);
                                            callback.onComplete();
                                        }
                                    }
                                }, 1000);
                        return;
                    } else if (state == BluetoothAdapter.STATE_ON) {
                        // Unregistering can throw IllegalArgumentException if the receiver is
                        // already gone; that is ignored so the callback still runs.
                        try {
                            CoreState.Instance().getContext().unregisterReceiver(this);
                        } catch (IllegalArgumentException ignore) {
                        }
                        callback.onComplete();
                    }
                }
            }
        };

        final IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        CoreState.Instance().getContext().registerReceiver(broadcastReceiver, filter);
    }


    /*
     * Turns BT on if it's off.
     * Calls back when done, or at once when it can't be turned on (no Bluetooth, or refused).
     */
    public static void turnBluetoothOn(@NonNull final BluetoothHelper bluetoothHelper, final Callback callback) {

        // Already on: completes at once and never registers a receiver.
        if (bluetoothHelper.isBluetoothEnabled()) {
            callback.onComplete();
            return;
        }

        if (!bluetoothHelper.enableBluetooth()) {
            callback.onComplete();
            return;
        }

        final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(final Context context, final Intent intent) {
                final String action = intent.getAction();
                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                    // Only STATE_ON ends the wait; turning-on and off states keep the receiver
                    // registered.
                    if (state == BluetoothAdapter.STATE_ON) {
                        try {
                            CoreState.Instance().getContext().unregisterReceiver(this);
                        } catch (IllegalArgumentException ignore) {
                        }
                        callback.onComplete();
                    }
                }
            }
        };

        final IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        CoreState.Instance().getContext().registerReceiver(broadcastReceiver, filter);
    }
}
