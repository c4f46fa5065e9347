/*
 * Gathers reader tasks that hang off CoreState and the stored user preferences: restarting the
 * Bluetooth scan, aborting it, checking firmware, and deciding whether setup is still needed. The
 * firmware check asks FirmwareUpdateInfoModel whether a check is due, sends the request to the
 * TXGW_READER_FW endpoint, and writes the answer back into that model. isSetupRequired reads the
 * connection preferences for the current reader type.
 */
package com.fenvevo.merchant.helpers;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.FirmwareUpdateInfoModel;
import com.fenvevo.merchant.Network.rpcActions.rpcActionGetFirmwareUpdateInfo;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventGetFirmwareUpdateInfo;
import com.fenvevo.merchant.Network.rpcManager;
import com.fenvevo.merchant.controllers.PinPlusBTSmartDiscoveryController;
import com.fenvevo.merchant.serverdriven.model.Directive;
import com.fenvevo.readerlib.model.CardReaderDeviceInfo;
import com.fenvevo.readerlib.model.ConnectionMode;
import com.fenvevo.readerlib.model.ReaderType;

public class PinPlusReaderHelper {

    public void startPinPlusBTRescan() {
        // The scan is seeded with the stored GMX Bluetooth address, so it looks for that device
        // first when one is saved.
        String lastConnectedPinPlusDevice = CoreState.Instance().getUserPreferences().getPinPlusGmxBtSmartAddress();
        PinPlusBTSmartDiscoveryController.getInstance()
                .startScan(CoreState.getReaderType(), lastConnectedPinPlusDevice);
    }

    public void abortBTScan(final PinPlusBTSmartDiscoveryController.ScanAbortListener listener) {
        PinPlusBTSmartDiscoveryController.abortScan(listener);
    }

    public static void checkForFirmwareUpdates(final CardReaderDeviceInfo deviceInfo) {
        // When no check is due but the mandatory deadline is near, the notified flag is cleared so
        // that the user is told again.
        if (!FirmwareUpdateInfoModel.Instance().shouldCheckForUpdates(deviceInfo)) {
            if (FirmwareUpdateInfoModel.Instance().isMandatoryDeadlineSoon()) {
                FirmwareUpdateInfoModel.Instance().setUserWasNotified(false);
            }
            return;
        }

        final rpcActionGetFirmwareUpdateInfo action = new rpcActionGetFirmwareUpdateInfo(deviceInfo);
        // Resolves to the gateway base URL with the default firmware path, since no endpoint is
        // passed.
        EndpointResolver.setActionUrlForApi(action, Directive.Api.TXGW_READER_FW);
        rpcManager.Instance().postAction(action,
                new RpcEventProgressHelper.ResponseProgressHandler<rpcEventGetFirmwareUpdateInfo>() {
                    // Left empty, so this handler adds no error display of its own; onError only
                    // logs.
                    @Override
                    public void showErrorMessage(final rpcEvent event) {

                    }

                    @Override
                    public void onError(final rpcEvent event) {
                        Log.e("Error accessing firmware update API", event.getTechnicalErrorMessage());
                    }

                    @Override
                    public void onSuccess(final rpcEventGetFirmwareUpdateInfo event) {
                        // An up-to-date reply marks the device as having no update; otherwise the
                        // returned firmware info is stored for it.
                        if (event.getFirmwareInfo().isUpToDate()) {
                            FirmwareUpdateInfoModel.Instance().setNoUpdateAvailable(deviceInfo);
                        } else {
                            FirmwareUpdateInfoModel.Instance().updateFirmwareInfo(deviceInfo, event.getFirmwareInfo());
                        }
                    }
                });
    }

    public static boolean isSetupRequired() {

        final ReaderType readerType = CoreState.getReaderType();

        // GMX needs setup while its connection mode is NOT_SET. AIR supports only BLUETOOTH_SMART
        // here and needs setup while no address is stored. Any other mode or reader type throws
        // IllegalStateException.
        switch (readerType) {
            case PINPLUS_GMX:
                return CoreState.Instance().getUserPreferences().getPinPlusGmxConnectionMode() ==
                        ConnectionMode.NOT_SET;

            case PINPLUS_AIR:
                final ConnectionMode connectionMode = CoreState.Instance()
                        .getUserPreferences().getPinPlusAirConnectionMode();

                switch (connectionMode) {
                    case BLUETOOTH_SMART:
                        return CoreState.Instance().getUserPreferences()
                                .getPinPlusAirBtSmartAddress() == null;

                    default:
                        throw new IllegalStateException("Not a valid connectionMode: "
                                + connectionMode);
                }

            default:
                throw new IllegalStateException("Not a valid readerType:" + readerType);
        }
    }
}
