package com.fenvevo.merchant.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvevo.merchant.Models.ManchesterPreferences;
import com.fenvevo.readerlib.model.ConnectionMode;
import com.fenvevo.readerlib.model.ReaderType;

/**
 * The SDK's settings on this device (CoreState.getUserPreferences): how each PIN+ reader is
 * connected and which one was set up, plus plain key-value settings such as the selected
 * environment. Kept in the SDK's own shared preferences.
 */
public class UserPreferencesManager {

    private static final String PREFERENCES = "sumup_user_preferences";

    private static final String PINPLUS_AIR_CONNECTION_MODE = "pinplus_air_connection_mode";
    private static final String PINPLUS_GMX_CONNECTION_MODE = "pinplus_gmx_connection_mode";
    private static final String PINPLUS_AIR_BT_SMART_ADDRESS = "pinplus_air_bt_smart_address";
    private static final String PINPLUS_GMX_BT_SMART_ADDRESS = "pinplus_gmx_bt_smart_address";
    private static final String PINPLUS_BLUETOOTH_DEVICE_NAME = "pinplus_bluetooth_device_name_";
    private static final String PINPLUS_IS_WUBLE_READER = "pinplus_is_wuble_reader";
    private static final String PINPLUS_IS_PIN_CSR_READER = "pinplus_is_pin_csr_reader";
    private static final String PINPLUS_IS_PIN_LITE_READER = "pinplus_is_pin_lite_reader";
    private static final String PINPLUS_USES_MANCHESTER_LIB = "pinplus_uses_manchester_lib";
    private static final String MANCHESTER_RX_DIVIDER = "manchester_rx_divider";
    private static final String MANCHESTER_TX_DIVIDER = "manchester_tx_divider";
    private static final String MANCHESTER_USE_VOICE_REC = "manchester_use_voice_rec";
    private static final String LEAVE_PROTECTED_MODE_COMMAND = "leave_protected_mode_command";

    private final SharedPreferences mPreferences;

    public UserPreferencesManager(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public void setKV(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public String getKV(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    /** A feature of the SDK switched on on this device (FeatureUtils); off until set. */
    public boolean getFeatureFlag(String feature) {
        return mPreferences.getBoolean("feature_" + feature, false);
    }

    public void setFeatureFlag(String feature, boolean enabled) {
        mPreferences.edit().putBoolean("feature_" + feature, enabled).apply();
    }

    /** NOT_SET until a setup has chosen one. */
    public ConnectionMode getPinPlusAirConnectionMode() {
        return getConnectionMode(PINPLUS_AIR_CONNECTION_MODE);
    }

    public ConnectionMode getPinPlusGmxConnectionMode() {
        return getConnectionMode(PINPLUS_GMX_CONNECTION_MODE);
    }

    private ConnectionMode getConnectionMode(String key) {
        return ConnectionMode.valueOf(mPreferences.getString(key, ConnectionMode.NOT_SET.name()));
    }

    /** Null while no Air reader has been set up. */
    public String getPinPlusAirBtSmartAddress() {
        return mPreferences.getString(PINPLUS_AIR_BT_SMART_ADDRESS, null);
    }

    public String getPinPlusGmxBtSmartAddress() {
        return mPreferences.getString(PINPLUS_GMX_BT_SMART_ADDRESS, null);
    }

    /** The Bluetooth name of the reader of this type that was set up, or null. */
    public String getPinPlusBluetoothDeviceName(ReaderType readerType) {
        return mPreferences.getString(PINPLUS_BLUETOOTH_DEVICE_NAME + readerType.name(), null);
    }

    public boolean getPinPlusIsWubleReader() {
        return mPreferences.getBoolean(PINPLUS_IS_WUBLE_READER, false);
    }

    public boolean getPinPlusIsPinCSRReader() {
        return mPreferences.getBoolean(PINPLUS_IS_PIN_CSR_READER, false);
    }

    public boolean getPinPlusIsPinLiteReader() {
        return mPreferences.getBoolean(PINPLUS_IS_PIN_LITE_READER, false);
    }

    /** Whether the cable reader talks over the Manchester audio coding. */
    public boolean getPinPlusUsesManchesterLib() {
        return mPreferences.getBoolean(PINPLUS_USES_MANCHESTER_LIB, false);
    }

    /** The speeds negotiated for the Manchester coding; the defaults until a negotiation ran. */
    public ManchesterPreferences getManchesterPreferences() {
        return new ManchesterPreferences(
                mPreferences.getInt(MANCHESTER_RX_DIVIDER, ManchesterPreferences.DEFAULT_DIVIDER),
                mPreferences.getInt(MANCHESTER_TX_DIVIDER, ManchesterPreferences.DEFAULT_DIVIDER),
                mPreferences.getBoolean(MANCHESTER_USE_VOICE_REC, false));
    }

    /** A command the back end gave for leaving the PIN+ protected mode, or null. */
    public String getLeaveProtectedModeCommand() {
        return mPreferences.getString(LEAVE_PROTECTED_MODE_COMMAND, null);
    }

    public void setLeaveProtectedModeCommand(String command) {
        mPreferences.edit().putString(LEAVE_PROTECTED_MODE_COMMAND, command).apply();
    }
}
