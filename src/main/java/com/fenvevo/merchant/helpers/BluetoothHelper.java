package com.fenvevo.merchant.helpers;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenvevo.android.logging.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;

import javax.inject.Inject;

/**
 * Provides operations for the Bluetooth service.
 */
public class BluetoothHelper {
	private final Context mContext;

	public enum CreateBondResult {SUCCESSFUL, ERROR, INVOCATION_TARGET_ERROR}
	
	@Inject
	public BluetoothHelper(Context context) {
		mContext = context;
	}
	
	/**
	 * This is the system feature flag only, and it says nothing about whether Bluetooth is turned
	 * on.
	 */
	public boolean isBTCapable() {
		return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public boolean isBTLECapable() {
		return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}
	
	public boolean isBluetoothEnabled() {
		if (!isBTCapable()) {
			return false;
		}
		
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		if (btAdapter == null) {
			Log.w("Device supports Bluetooth, but no adapter is available. Handling like Bluetooth is not available.");
			return false;
		}
		
		return btAdapter.isEnabled();
	}
	
	public boolean enableBluetooth() {
		if (!isBTCapable()) {
			return false;
		}
		
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		if (btAdapter == null) {
			Log.w("Device supports Bluetooth, but no adapter is available. Enabling Bluetooth impossible.");
			return false;
		}
		
		return btAdapter.enable();
	}
	
	public boolean disableBluetooth() {
		if (!isBTCapable()) {
			return false;
		}
		
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		if (btAdapter == null) {
			Log.w("Device supports Bluetooth, but no adapter is available. Disabling Bluetooth impossible.");
			return false;
		}
		
		return btAdapter.disable();
	}
	
	/**
	 * Unlike the methods above, this one skips the isBTCapable check and relies on the adapter
	 * null check alone.
	 */
	public boolean startDiscovery() {
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		if (btAdapter == null) {
			Log.w("Device supports Bluetooth, but no adapter is available. Starting discovery failed.");
			return false;
		}
		
		return btAdapter.startDiscovery();
	}
	
	public boolean isDiscovering() {
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		if (btAdapter == null) {
			Log.w("Device supports Bluetooth, but no adapter is available. Assuming discovery is not running.");
			return false;
		}
		
		return btAdapter.isDiscovering();		
	}
	
	/**
	 * Cancel the discovery process.
	 * 
	 * @return True if discovery was cancelled, false otherwise
	 */
	public boolean cancelDiscovery() {
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		if (btAdapter == null) {
			Log.w("Device supports Bluetooth, but no adapter is available. Stopping discovery failed.");
			return false;
		}
		
		return btAdapter.cancelDiscovery();
	}
	
	/**
	 * Creates a bond with the device identified by the given MAC address.
	 * 
	 * @param macAddress The MAC address of the Bluetooth device
	 * 
	 * @return The {@link CreateBondResult} of the bonding attempt
	 */
	public CreateBondResult createBond(@NonNull String macAddress) {
		// Unlike the other methods, this one throws instead of returning false when there is no
		// adapter.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			throw new IllegalStateException("createBond was called but no BluetoothAdapter was found");
		}

		final BluetoothDevice device = adapter.getRemoteDevice(macAddress);
		return createBond(device);
	}

	@NonNull
	public CreateBondResult createBond(@Nullable BluetoothDevice device) {

		if (device == null)
			return CreateBondResult.ERROR;

		// use the new way to create a bond for API >= 19
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			boolean result = device.createBond();
			if (result) {
				return CreateBondResult.SUCCESSFUL;
			}
		} else {
			try {
				@SuppressWarnings("rawtypes")
				Class btDeviceClass = BluetoothDevice.class;
				Method bondMethod = btDeviceClass.getMethod("createBond");
				boolean result = (Boolean) bondMethod.invoke(device);
				if (result) {
					return CreateBondResult.SUCCESSFUL;
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				return CreateBondResult.INVOCATION_TARGET_ERROR;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
		return CreateBondResult.ERROR;
	}

	/**
	 * Removes the bond to another bluetooth device.
	 *
	 * @param address The MAC address of the device to remove the bond from.
	 */
	public void removeBond(@Nullable String address) {
		// Only bonded devices are found by address, so an address that is not bonded does nothing.
		BluetoothDevice device = getBluetoothDeviceByAddress(address);
		removeBond(device);
	}

	/**
	 * Removes the bond to another bluetooth device.
	 *
	 * @param device The {@link BluetoothDevice}
	 */
	public void removeBond(@Nullable BluetoothDevice device) {
		if (device == null) {
			return;
		}
		// removeBond is always called by reflection, and every exception is only logged.
		try {
			new StringBuilder().append("Removing bond for device ").append(device.getName());
			@SuppressWarnings("rawtypes")
			Class btDeviceClass = BluetoothDevice.class;
			Method removeMethod = btDeviceClass.getMethod("removeBond");
			removeMethod.invoke(device);
		} catch (Exception e) {
			Log.e(e.toString());
		}
	}

	/**
	 * Looks for a bonded bluetooth device with the given MAC address.
	 *
	 * @param macAddress The MAC address of the bluetooth device
	 * @return The {@link BluetoothDevice} or <code>null</code> if no bonded device with the given MAC address exists
	 */
	@Nullable
	public BluetoothDevice getBluetoothDeviceByAddress(@Nullable String macAddress) {
		// Addresses are compared with exact String equals, so the case must match what the adapter
		// reports.
		if (macAddress == null) {
			return null;
		}
		Set<BluetoothDevice> bondedDevices = getBondedDevices();
		for (BluetoothDevice bluetoothDevice : bondedDevices) {
			if (bluetoothDevice.getAddress().equals(macAddress)) {
				return bluetoothDevice;
			}
		}
		return null;
	}

	/**
	 * Returns if a device represented by the given MAC address is bonded.
	 *
	 * @param address MAC address of the device to verify
	 * @return <code>true</code> if the device with the given MAC address is bonded, <code>false</code> otherwise.
	 */
	public boolean isBondedDevice(@Nullable String address) {
		return getBluetoothDeviceByAddress(address) != null;
	}

	/**
	 * Returns the bonded devices
	 *
	 * @return a set with the bonded devices
	 */
	@NonNull
	public Set<BluetoothDevice> getBondedDevices() {
		// There is no adapter null check here, unlike the other methods in this class.
		return BluetoothAdapter.getDefaultAdapter().getBondedDevices();
	}

	/**
	 * Confirms the pairing with the given device.
	 *
	 * @param device The paired device
	 */
	public void setPairingConfirmation(@Nullable BluetoothDevice device) {
		if (device == null) {
			return;
		}

		// On API 19 and up the public method is used, and a SecurityException is caught and
		// printed. Earlier versions call it by reflection.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				device.setPairingConfirmation(true);
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		} else {
			try {
				Method setPairingConfirmationMethod = BluetoothDevice.class.getMethod("setPairingConfirmation", new Class[]{boolean.class});
				setPairingConfirmationMethod.invoke(device, true);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
	}
}
