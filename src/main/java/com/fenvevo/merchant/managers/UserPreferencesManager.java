/*
 * Reads and writes the SDK's device settings in one private SharedPreferences file, which the
 * constructor opens once and every accessor shares. Each setter writes its key through apply()
 * (the Manchester setter writes three), so the getters see the value at once while the disk write
 * happens later. Getters fall back to fixed defaults when a key is absent, so a fresh install
 * reads as no reader set up: GMX connection mode NOT_SET, null addresses and names, false flags
 * and default Manchester dividers.
 */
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

    /**
     * Name of the preferences file; changing it would make every setting below read as its
     * default.
     */
    private static final String PREFERENCES = "sumup_user_preferences";

    private static final String PINPLUS_AIR_CONNECTION_MODE = "pinplus_air_connection_mode";
    private static final String PINPLUS_GMX_CONNECTION_MODE = "pinplus_gmx_connection_mode";
    private static final String PINPLUS_AIR_BT_SMART_ADDRESS = "pinplus_air_bt_smart_address";
    private static final String PINPLUS_GMX_BT_SMART_ADDRESS = "pinplus_gmx_bt_smart_address";
    /**
     * A prefix: the reader type's name is appended, so each ReaderType gets its own device-name
     * key.
     */
    private static final String PINPLUS_BLUETOOTH_DEVICE_NAME = "pinplus_bluetooth_device_name_";
    private static final String PINPLUS_IS_WUBLE_READER = "pinplus_is_wuble_reader";
    private static final String PINPLUS_IS_PIN_CSR_READER = "pinplus_is_pin_csr_reader";
    private static final String PINPLUS_IS_PIN_LITE_READER = "pinplus_is_pin_lite_reader";
    private static final String PINPLUS_AIR_HAS_PIN_PAD = "pinplus_air_has_pin_pad";
    private static final String PINPLUS_USES_MANCHESTER_LIB = "pinplus_uses_manchester_lib";
    private static final String MANCHESTER_RX_DIVIDER = "manchester_rx_divider";
    private static final String MANCHESTER_TX_DIVIDER = "manchester_tx_divider";
    private static final String MANCHESTER_USE_VOICE_REC = "manchester_use_voice_rec";
    private static final String LEAVE_PROTECTED_MODE_COMMAND = "leave_protected_mode_command";

    private final SharedPreferences mPreferences;

    /**
     * MODE_PRIVATE keeps the file to this app; the context only serves to open it.
     */
    public UserPreferencesManager(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public void setKV(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    /**
     * Returns defaultValue when the key was never set or was set to null.
     */
    public String getKV(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    /** A feature of the SDK switched on on this device (FeatureUtils); off until set. */
    public boolean getFeatureFlag(String feature) {
        // Flags are stored as "feature_" plus the feature name, e.g. "feature_x" for x, in the
        // same file as the key-value settings.
        return mPreferences.getBoolean("feature_" + feature, false);
    }

    public void setFeatureFlag(String feature, boolean enabled) {
        mPreferences.edit().putBoolean("feature_" + feature, enabled).apply();
    }

    /** The Air connects over Bluetooth Smart only (PinPlusReaderHelper.isSetupRequired). */
    public ConnectionMode getPinPlusAirConnectionMode() {
        // Defaults to BLUETOOTH_SMART when nothing is stored, so the Air never reads as NOT_SET.
        return getConnectionMode(PINPLUS_AIR_CONNECTION_MODE, ConnectionMode.BLUETOOTH_SMART);
    }

    /** NOT_SET until a setup has chosen one. */
    public ConnectionMode getPinPlusGmxConnectionMode() {
        return getConnectionMode(PINPLUS_GMX_CONNECTION_MODE, ConnectionMode.NOT_SET);
    }

    public void setPinPlusGmxConnectionMode(ConnectionMode connectionMode) {
        // Stored as the constant's name(); a null mode throws NullPointerException before anything
        // is written.
        mPreferences.edit().putString(PINPLUS_GMX_CONNECTION_MODE, connectionMode.name()).apply();
    }

    private ConnectionMode getConnectionMode(String key, ConnectionMode defaultMode) {
        // The stored name is turned back with valueOf, which throws IllegalArgumentException for a
        // string that names no ConnectionMode constant.
        return ConnectionMode.valueOf(mPreferences.getString(key, defaultMode.name()));
    }

    /** Null while no Air reader has been set up. */
    public String getPinPlusAirBtSmartAddress() {
        return mPreferences.getString(PINPLUS_AIR_BT_SMART_ADDRESS, null);
    }

    public void setPinPlusAirBtSmartAddress(String address) {
        // Passing null removes the key, so the getter returns null again.
        mPreferences.edit().putString(PINPLUS_AIR_BT_SMART_ADDRESS, address).apply();
    }

    /** Whether the Air set up is the one with a PIN pad (not the Air Lite). */
    public void setPinPlusAirHasPinPad(boolean hasPinPad) {
        mPreferences.edit().putBoolean(PINPLUS_AIR_HAS_PIN_PAD, hasPinPad).apply();
    }

    public String getPinPlusGmxBtSmartAddress() {
        return mPreferences.getString(PINPLUS_GMX_BT_SMART_ADDRESS, null);
    }

    public void setPinPlusGmxBtSmartAddress(String address) {
        mPreferences.edit().putString(PINPLUS_GMX_BT_SMART_ADDRESS, address).apply();
    }

    /** The Bluetooth name of the reader of this type that was set up, or null. */
    public String getPinPlusBluetoothDeviceName(ReaderType readerType) {
        // One key per reader type, e.g. "pinplus_bluetooth_device_name_" followed by the type's
        // name(); a null readerType throws NullPointerException.
        return mPreferences.getString(PINPLUS_BLUETOOTH_DEVICE_NAME + readerType.name(), null);
    }

    public void setPinPlusBluetoothDeviceName(ReaderType readerType, String name) {
        mPreferences.edit().putString(PINPLUS_BLUETOOTH_DEVICE_NAME + readerType.name(), name).apply();
    }

    public boolean getPinPlusIsWubleReader() {
        // False until setPinPlusIsWubleReader stores true; the other reader-kind flags below work
        // the same way.
        return mPreferences.getBoolean(PINPLUS_IS_WUBLE_READER, false);
    }

    public void setPinPlusIsWubleReader(boolean isWubleReader) {
        mPreferences.edit().putBoolean(PINPLUS_IS_WUBLE_READER, isWubleReader).apply();
    }

    public boolean getPinPlusIsPinCSRReader() {
        return mPreferences.getBoolean(PINPLUS_IS_PIN_CSR_READER, false);
    }

    public void setPinPlusIsPinCSRReader(boolean isPinCSRReader) {
        mPreferences.edit().putBoolean(PINPLUS_IS_PIN_CSR_READER, isPinCSRReader).apply();
    }

    public boolean getPinPlusIsPinLiteReader() {
        return mPreferences.getBoolean(PINPLUS_IS_PIN_LITE_READER, false);
    }

    public void setPinPlusIsPinLiteReader(Boolean isPinLiteReader) {
        // Takes a boxed Boolean that is unboxed for putBoolean, so null throws
        // NullPointerException.
        mPreferences.edit().putBoolean(PINPLUS_IS_PIN_LITE_READER, isPinLiteReader).apply();
    }

    /** Whether the cable reader talks over the Manchester audio coding. */
    public boolean getPinPlusUsesManchesterLib() {
        return mPreferences.getBoolean(PINPLUS_USES_MANCHESTER_LIB, false);
    }

    public void setPinPlusUsesManchesterLib(boolean usesManchesterLib) {
        mPreferences.edit().putBoolean(PINPLUS_USES_MANCHESTER_LIB, usesManchesterLib).apply();
    }

    /** The speeds negotiated for the Manchester coding; the defaults until a negotiation ran. */
    public ManchesterPreferences getManchesterPreferences() {
        // Each of the three values falls back on its own: a missing divider reads as
        // DEFAULT_DIVIDER and a missing voice-rec flag as false, so after
        // resetManchesterPreferences all three are defaults.
        return new ManchesterPreferences(
                mPreferences.getInt(MANCHESTER_RX_DIVIDER, ManchesterPreferences.DEFAULT_DIVIDER),
                mPreferences.getInt(MANCHESTER_TX_DIVIDER, ManchesterPreferences.DEFAULT_DIVIDER),
                mPreferences.getBoolean(MANCHESTER_USE_VOICE_REC, false));
    }

    /** The speeds a negotiation found (SpeedNegotiationController). */
    public void setManchesterPreferences(ManchesterPreferences manchesterPreferences) {
        // All three values go through one editor and one apply(), so getManchesterPreferences
        // never sees a mix of old and new values.
        mPreferences.edit()
                .putInt(MANCHESTER_RX_DIVIDER, manchesterPreferences.getRxDivider())
                .putInt(MANCHESTER_TX_DIVIDER, manchesterPreferences.getTxDivider())
                .putBoolean(MANCHESTER_USE_VOICE_REC, manchesterPreferences.isUseVoiceRec())
                .apply();
    }

    /** Back to the defaults, before a cable reader is looked for anew. */
    public void resetManchesterPreferences() {
        // Removes the keys instead of writing defaults, so the getter's fallback values apply and
        // a later change of DEFAULT_DIVIDER takes effect.
        mPreferences.edit().remove(MANCHESTER_RX_DIVIDER).remove(MANCHESTER_TX_DIVIDER).remove(MANCHESTER_USE_VOICE_REC).apply();
    }

    /** A command the back end gave for leaving the PIN+ protected mode, or null. */
    public String getLeaveProtectedModeCommand() {
        // Null until setLeaveProtectedModeCommand stores one; storing null removes it again.
        return mPreferences.getString(LEAVE_PROTECTED_MODE_COMMAND, null);
    }

    public void setLeaveProtectedModeCommand(String command) {
        mPreferences.edit().putString(LEAVE_PROTECTED_MODE_COMMAND, command).apply();
    }
}
