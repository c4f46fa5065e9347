package com.velneria.timapi.statemachine.sixml;
import com.velneria.timapi.CardData;
import com.velneria.timapi.ConfigData;
import com.velneria.timapi.Hardware;
import com.velneria.timapi.HardwareInformationResponse;
import com.velneria.timapi.NetworkInformation;
import com.velneria.timapi.PrintData;
import com.velneria.timapi.ReceiptRequestResponse;
import com.velneria.timapi.ReconciliationResponse;
import com.velneria.timapi.SystemInformationResponse;
import com.velneria.timapi.TimException;
import com.velneria.timapi.backends.BackendSixml;
import com.velneria.timapi.constants.Guides;
import com.velneria.timapi.constants.KernelType;
import com.velneria.timapi.constants.ResultCode;
import com.velneria.timapi.constants.SettingType;
import com.velneria.timapi.constants.UpdateStatus;
import com.velneria.timapi.protocol.XmlNode;
import com.velneria.timapi.protocol.constants.sixml.HardwareType;
import com.velneria.timapi.protocol.constants.sixml.SecurityStatus;
import com.velneria.timapi.protocol.sixml.KernelVersion;
import com.velneria.timapi.protocol.sixml.ReceiptHeader;
import com.velneria.timapi.protocol.sixml.Response_HardwareInformation;
import com.velneria.timapi.protocol.sixml.Response_InitTransaction;
import com.velneria.timapi.protocol.sixml.Response_ReceiptRequest;
import com.velneria.timapi.protocol.sixml.Response_Reconciliation;
import com.velneria.timapi.protocol.sixml.Response_Reconfig;
import com.velneria.timapi.protocol.sixml.Response_Rollback;
import com.velneria.timapi.protocol.sixml.Response_SoftwareUpdate;
import com.velneria.timapi.protocol.sixml.Response_SystemInformation;
import com.velneria.timapi.protocol.sixml.Setting;
import com.velneria.timapi.protocol.sixml.Statistic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/*
 * Response-processing actions that convert received SIXml responses into TIM API results
 * and notify the backend.
 */
public class StateMachine extends AbstractContext {
	public static final String CLASS_NAME = StateMachine.class.getCanonicalName();

	private XmlNode lastReceivedMessage = null;
	private final BackendSixml backend;

	@Override
	public void actionProcessResponseHardwareInformation() throws Exception {
		logger.entering(CLASS_NAME, "actionProcessResponseHardwareInformation");

		HardwareInformationResponse responseObj = null;
		try {
			Response_HardwareInformation response = new Response_HardwareInformation(lastReceivedMessage);

			List<Hardware> listHardware = new ArrayList<Hardware>();
			for (com.velneria.timapi.protocol.sixml.Hardware hw : response.getHardwareList().getHardware()) {
				Hardware hwObj = new Hardware(HardwareType.convert(hw.getHardwareType()),
						hw.getSerialNumber(),
						ConvertSIXml2TimApi.convertTimeDateOrNull(hw.getProductionDate()),
						hw.getProductVersion(),
						hw.getFirmwareVersion(),
						SecurityStatus.convertIfValid(hw.getSecurityStatus()),
						ConvertSIXml2TimApi.convertTimeDateOrNull(hw.getLastCleaningDate()),
						hw.getImsi(),
						hw.getImei(),
						hw.getIccid(),
						hw.getHardwareAddress(),
						hw.getHardwareDescription());
				listHardware.add(hwObj);
			}

			Map<KernelType, String> mapKernelVersions = new HashMap<KernelType, String>();
			for (KernelVersion kv : response.getKernelVersionList().getKernelVersion()) {
				mapKernelVersions.put(com.velneria.timapi.protocol.constants.sixml.KernelType.convert(kv.getKernelType().intValue()), kv.getValue());
			}

			Map<SettingType, String> mapSettings = new HashMap<SettingType, String>();
			for (Setting setting : response.getSettingsList().getSetting()) {
				mapSettings.put(com.velneria.timapi.protocol.constants.sixml.SettingType.convert(setting.getSettingType()), setting.getValue());
			}

			Map<String, String> mapStatistics = new HashMap<String, String>();
			if (this.backend.getTerminal().getSettings().getGuides().contains(Guides.UNATTENDED)
					&& response.getStatisticsList() != null) {
				for (Statistic statistic : response.getStatisticsList().getStatistic()) {
					mapStatistics.put(statistic.getStatisticType(), statistic.getValue());
				}
			}

			final int batteryLevel;
			final boolean batteryCharging;
			if (response.getBatteryInformation() != null) {
				batteryLevel = response.getBatteryInformation().getBatteryLevel().intValue();
				batteryCharging = response.getBatteryInformation().getBatteryChargingFlag();
			} else {
				// defaults in case no battery info is returned
				batteryLevel = 100;
				batteryCharging = true;
			}

			responseObj = new HardwareInformationResponse(listHardware, mapKernelVersions, mapSettings, mapStatistics, batteryLevel, batteryCharging);
		} catch (Exception e) {
			this.backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
			logger.log(Level.SEVERE, "actionProcessResponseHardwareInformation: exception", e);
			throw e;
		}

		this.backend.notifyHardwareInformationCompleted(null, responseObj);
		logger.exiting(CLASS_NAME, "actionProcessResponseHardwareInformation");
	}

	@Override
	public void actionProcessResponseInitTransaction() throws Exception {
		logger.entering(CLASS_NAME, "actionProcessResponseInitTransaction");

		CardData cardData = null;
		try {
			Response_InitTransaction response = new Response_InitTransaction(lastReceivedMessage);
			cardData = ConvertSIXml2TimApi.convertCardDataOrNull(response.getCardData());
		} catch (Exception e) {
			this.backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
			logger.log(Level.SEVERE, "actionProcessResponseInitTransaction: exception", e);
			throw e;
		}

		this.backend.notifyInitTransactionCompleted(null, cardData);
		logger.exiting(CLASS_NAME, "actionProcessResponseInitTransaction", cardData);
	}

	@Override
	public void actionProcessResponseLogin() throws Exception {
		logger.entering(CLASS_NAME, "actionProcessResponseLogin");
		logger.exiting(CLASS_NAME, "actionProcessResponseLogin");
	}

	@Override
	public void actionProcessResponseLogout() throws Exception {
		logger.entering(CLASS_NAME, "actionProcessResponseLogout");
		this.backend.notifyLogoutCompleted(null);
		logger.exiting(CLASS_NAME, "actionProcessResponseLogout");
	}

	@Override
	public void actionProcessResponseReboot() throws Exception {
		logger.entering(CLASS_NAME, "actionProcessResponseReboot");
		this.backend.notifyRebootCompleted(null);
		logger.exiting(CLASS_NAME, "actionProcessResponseReboot");
	}

	@Override
	public void actionProcessResponseRollback() throws Exception {
		logger.entering(CLASS_NAME, "actionProcessResponseRollback");

		PrintData printData = null;
		try {
			Response_Rollback response = new Response_Rollback(lastReceivedMessage);
			printData = ConvertSIXml2TimApi.convertPrintDataOrNull(response.getPrintData());
		} catch (Exception e) {
			this.backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
			logger.log(Level.SEVERE, "actionProcessResponseRollback: exception", e);
			throw e;
		}

		this.backend.notifyRollbackCompleted(null, printData);
		logger.exiting(CLASS_NAME, "actionProcessResponseRollback");
	}

	@Override
	public void actionProcessResponseReceiptRequest() throws Exception {
		logger.entering(CLASS_NAME, "actionProcessResponseReceiptRequest");

		ReceiptRequestResponse responseObj = null;
		try {
			Response_ReceiptRequest response = new Response_ReceiptRequest(lastReceivedMessage);
			responseObj = new ReceiptRequestResponse(ConvertSIXml2TimApi.convertPrintDataOrNull(response.getPrintData()),
					response.getHasMoreReceipts());
		} catch (Exception e) {
			this.backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
			logger.log(Level.SEVERE, "actionProcessResponseReceiptRequest: exception", e);
			throw e;
		}

		this.backend.notifyReceiptRequestCompleted(null, responseObj);
		logger.exiting(CLASS_NAME, "actionProcessResponseReceiptRequest");
	}

	@Override
	public void actionProcessResponseReconciliation() throws Exception {
		logger.entering(CLASS_NAME, "actionProcessResponseReconciliation");

		ReconciliationResponse responseObj = null;
		try {
			Response_Reconciliation response = new Response_Reconciliation(lastReceivedMessage);
			responseObj = new ReconciliationResponse(
					ConvertSIXml2TimApi.convertCountersOrNull(response.getCounters()),
					ConvertSIXml2TimApi.convertPrintDataOrNull(response.getPrintData()));
		} catch (Exception e) {
			this.backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
			logger.log(Level.SEVERE, "actionProcessResponseReconciliation: exception", e);
			throw e;
		}

		this.backend.notifyReconciliationCompleted(null, responseObj);
		logger.exiting(CLASS_NAME, "actionProcessResponseReconciliation");
	}

	@Override
	public void actionProcessResponseReconfig() throws Exception {
		logger.entering(CLASS_NAME, "actionProcessResponseReconfig");

		PrintData printData = null;
		try {
			Response_Reconfig response = new Response_Reconfig(lastReceivedMessage);
			printData = ConvertSIXml2TimApi.convertPrintDataOrNull(response.getPrintData());
		} catch (Exception e) {
			this.backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
			logger.log(Level.SEVERE, "actionProcessResponseReconfig: exception", e);
			throw e;
		}

		this.backend.notifyReconfigCompleted(null, printData);
		logger.exiting(CLASS_NAME, "actionProcessResponseReconfig");
	}

	@Override
	public void actionProcessResponseSoftwareUpdate() throws Exception {
		logger.entering(CLASS_NAME, "actionProcessResponseSoftwareUpdate");

		UpdateStatus updateStatus = null;
		try {
			Response_SoftwareUpdate response = new Response_SoftwareUpdate(lastReceivedMessage);
			updateStatus = com.velneria.timapi.protocol.constants.sixml.UpdateStatus.convert(response.getUpdateStatus());
		} catch (Exception e) {
			this.backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
			logger.log(Level.SEVERE, "actionProcessResponseSoftwareUpdate: exception", e);
			throw e;
		}

		this.backend.notifySoftwareUpdateCompleted(null, updateStatus);
		logger.exiting(CLASS_NAME, "actionProcessResponseSoftwareUpdate");
	}

	@Override
	public void actionProcessResponseSystemInformation() throws Exception {
		logger.entering(CLASS_NAME, "actionProcessResponseSystemInformation");

		SystemInformationResponse responseObj = null;
		try {
			Response_SystemInformation response = new Response_SystemInformation(lastReceivedMessage);

			List<String> receiptHeaders = new ArrayList<String>();
			for (ReceiptHeader header : response.getConfigData().getReceiptHeader()) {
				while (receiptHeaders.size() < header.getLineNum().intValue()) {
					receiptHeaders.add("");
				}
				receiptHeaders.set(header.getLineNum().intValue() - 1, header.getValue());
			}
			this.backend.setConfigData(new ConfigData(receiptHeaders, response.getConfigData().getLanguage()));

			responseObj = new SystemInformationResponse(new NetworkInformation(
					response.getNetworkInformation().getTerminalIp(),
					response.getNetworkInformation().getTerminalIpMask(),
					response.getNetworkInformation().getTerminalIpGw(),
					response.getNetworkInformation().getTerminalIpDns()));
		} catch (Exception e) {
			this.backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
			logger.log(Level.SEVERE, "actionProcessResponseSystemInformation: exception", e);
			throw e;
		}

		this.backend.notifySystemInformationCompleted(null, responseObj);
		logger.exiting(CLASS_NAME, "actionProcessResponseSystemInformation");
	}
}
