package com.velneria.timapi.statemachine.sixml;

import com.velneria.timapi.Application;
import com.velneria.timapi.BalanceResponse;
import com.velneria.timapi.Brands;
import com.velneria.timapi.Counters;
import com.velneria.timapi.CurrencyItem;
import com.velneria.timapi.DeactivateResponse;
import com.velneria.timapi.ErrorMessages;
import com.velneria.timapi.Features;
import com.velneria.timapi.FeaturesHardware;
import com.velneria.timapi.FeaturesPayment;
import com.velneria.timapi.FeaturesSixml;
import com.velneria.timapi.PrintData;
import com.velneria.timapi.TimException;
import com.velneria.timapi.backends.BackendSixml;
import com.velneria.timapi.constants.AdminFunctions;
import com.velneria.timapi.constants.Currency;
import com.velneria.timapi.constants.DialogFunctions;
import com.velneria.timapi.constants.FinancialTransactions;
import com.velneria.timapi.constants.Guides;
import com.velneria.timapi.constants.NonFinancialTransactions;
import com.velneria.timapi.constants.ProtocolLevel;
import com.velneria.timapi.constants.RequestType;
import com.velneria.timapi.constants.ResultCode;
import com.velneria.timapi.constants.StatusFunctions;
import com.velneria.timapi.protocol.XmlNode;
import com.velneria.timapi.protocol.constants.sixml.CurrencyType;
import com.velneria.timapi.protocol.constants.sixml.FeatureType;
import com.velneria.timapi.protocol.constants.sixml.OptionType;
import com.velneria.timapi.protocol.constants.sixml.PaymentProtocol;
import com.velneria.timapi.protocol.sixml.AdditionalErrorInfo;
import com.velneria.timapi.protocol.sixml.Brand;
import com.velneria.timapi.protocol.sixml.Feature;
import com.velneria.timapi.protocol.sixml.ProtocolOption;
import com.velneria.timapi.protocol.sixml.Request_Login;
import com.velneria.timapi.protocol.sixml.Response_ApplicationInformation;
import com.velneria.timapi.protocol.sixml.Response_Balance;
import com.velneria.timapi.protocol.sixml.Response_Commit;
import com.velneria.timapi.protocol.sixml.Response_CounterRequest;
import com.velneria.timapi.protocol.sixml.Response_DccRates;
import com.velneria.timapi.protocol.sixml.Response_Deactivate;
import com.velneria.timapi.protocol.sixml.Response_Error;
import com.velneria.timapi.protocol.sixml.Response_FeatureRequest;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * Each actionProcessResponse* method parses lastReceivedMessage into its response type. When
 * parsing or conversion throws, the running request is failed with API_INVALID_ANSWER, the
 * exception is logged and then rethrown, so the backend hears about the failure and the caller
 * still sees the exception.
 */
public class StateMachine extends AbstractContext {
	
	public static final String CLASS_NAME = StateMachine.class.getCanonicalName();
	
	private final BackendSixml backend;

	/**
	 * Holds the request that is pending alongside this exchange. When it is non-null, the feature
	 * response checks that the backend still allows it.
	 */
	private RequestType pendingRequest = null;
	/**
	 * Holds the login request whose protocol options are adjusted once the terminal features are
	 * known. When it is null, that adjustment is skipped.
	 */
	private Request_Login requestLogin = null;
	/**
	 * Holds the message that every actionProcessResponse* method parses. It must be set before any
	 * of these actions runs.
	 */
	private XmlNode lastReceivedMessage = null;
	
	@Override
	public void actionProcessResponseApplicationInformation() throws Exception {
		logger.entering(CLASS_NAME, "actionProcessResponseApplicationInformation");

		List<Brands> brands = new ArrayList<Brands>();
		
		try {
			// All brands are collected into a local list first. If any brand, application or
			// currency fails to convert, setBrands is never called and the previously stored
			// brands stay in place.
			Response_ApplicationInformation response = new Response_ApplicationInformation(lastReceivedMessage);
			
			for (Brand brand : response.getBrandList().getBrand()) {
				List<Application> applications = new ArrayList<Application>();
				for (com.velneria.timapi.protocol.sixml.Application applicationRaw : brand.getApplication()) {
					applications.add(new Application(applicationRaw.getAid(), applicationRaw.getApplicationLabel()));
				}
				List<CurrencyItem> currencyItems = new ArrayList<CurrencyItem>();
				for (com.velneria.timapi.protocol.sixml.CurrencyItem currencyItemRaw : brand.getCurrencyList().getCurrencyItem()) {
					CurrencyItem currencyItem = new CurrencyItem(Currency.withCode(currencyItemRaw.getValue()),
							CurrencyType.convert(currencyItemRaw.getCurrencyType()));
					currencyItems.add(currencyItem);
				}
				Brands brandsOne = new Brands(brand.getBrandName(), brand.getDccAvailable(),
						PaymentProtocol.convert(brand.getPaymentProtocol()),
						brand.getAcqId(), ConvertSIXml2TimApi.convertTimeDate(brand.getLastInitDate()),
						applications, currencyItems);
				brands.add(brandsOne);
			}
		} catch (Exception ex) {
			backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
			logger.log(Level.SEVERE, "actionProcessResponseApplicationInformation: exception", ex);
			throw(ex);
		}

		// Brands are stored before the completion notification, so they are already set when it
		// fires.
		backend.setBrands(brands);
		
		backend.notifyApplicationInformationCompleted(null);

		logger.exiting(CLASS_NAME, "actionProcessResponseApplicationInformation");
	}

	@Override
	public void actionProcessResponseBalance() throws Exception {
		logger.entering(CLASS_NAME, "actionProcessResponseBalance");
		
		BalanceResponse balanceReponse = null;
		try {
			Response_Balance response = new Response_Balance(lastReceivedMessage);
			
			// Balance uses convertCounters, while Deactivate uses convertCountersOrNull. The extra
			// list passed here is always empty.
			balanceReponse = new BalanceResponse(
				ConvertSIXml2TimApi.convertPrintDataOrNull(response.getPrintData()),
				ConvertSIXml2TimApi.convertCounters(response.getCounters()),
				new ArrayList<>());
		} catch (Exception ex) {
			backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
			logger.log(Level.SEVERE, "actionProcessResponseBalance: exception", ex);
			throw(ex);
		}
		
		backend.notifyBalanceCompleted(null, balanceReponse);
		
		logger.exiting(CLASS_NAME, "actionProcessResponseBalance");
	}

	@Override
	public void actionProcessResponseChangeSettings() throws Exception {
		logger.entering(CLASS_NAME, "actionProcessResponseChangeSettings");
		
		// A change-settings response carries nothing to parse, so this action only reports
		// completion.
		backend.notifyChangeSettingsCompleted(null);

		logger.exiting(CLASS_NAME, "actionProcessResponseChangeSettings");
	}

	@Override
	public void actionProcessResponseCommit() throws Exception {
		logger.entering(CLASS_NAME, "actionProcessResponseCommit");
		
		PrintData printData = null;
		
		try {
			Response_Commit response = new Response_Commit(lastReceivedMessage);
			printData = ConvertSIXml2TimApi.convertPrintDataOrNull(response.getPrintData());
		} catch (Exception ex) {
			backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
			logger.log(Level.SEVERE, "actionProcessResponseCommit: exception", ex);
			throw(ex);
		}
		
		backend.notifyCommitCompleted(null, printData);
		
		logger.exiting(CLASS_NAME, "actionProcessResponseCommit");
	}

	@Override
	public void actionProcessResponseCounterRequest() throws Exception {
		logger.entering(CLASS_NAME, "actionProcessResponseCounterRequest");
		
		Counters counters = null;
		
		try {
			Response_CounterRequest response = new Response_CounterRequest(lastReceivedMessage);
			counters = ConvertSIXml2TimApi.convertCounters(response.getCounters());
		} catch (Exception ex) {
			backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
			logger.log(Level.SEVERE, "actionProcessResponseCounterRequest: exception", ex);
			throw(ex);
		}
		
		backend.notifyCounterRequestCompleted(null, counters);
		
		logger.exiting(CLASS_NAME, "actionProcessResponseCounterRequest");
	}

	@Override
	public void actionProcessResponseDeactivate() throws Exception {
		logger.entering(CLASS_NAME, "actionProcessResponseDeactivate");

		DeactivateResponse deactivateReponse = null;
		try {
			Response_Deactivate response = new Response_Deactivate(lastReceivedMessage);
			
			deactivateReponse = new DeactivateResponse(
					ConvertSIXml2TimApi.convertPrintDataOrNull(response.getPrintData()),
					ConvertSIXml2TimApi.convertCountersOrNull(response.getCounters()));
		} catch (Exception ex) {
			backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
			logger.log(Level.SEVERE, "actionProcessResponseDeactivate: exception", ex);
			throw(ex);
		}
		
		backend.notifyDeactivateCompleted(null, deactivateReponse);
		
		logger.exiting(CLASS_NAME, "actionProcessResponseDeactivate");
	}

	@Override
	public void actionProcessResponseDccRates() throws Exception {
		logger.entering(CLASS_NAME, "actionProcessResponseDccRates");
		
		PrintData printData = null;
		
		try {
			Response_DccRates response = new Response_DccRates(lastReceivedMessage);
			// DCC rates use convertPrintData, not the OrNull variant that Commit, Balance and
			// Deactivate use.
			printData = ConvertSIXml2TimApi.convertPrintData(response.getPrintData());
		} catch (Exception ex) {
			backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
			logger.log(Level.SEVERE, "actionProcessResponseDccRates: exception", ex);
			throw(ex);
		}
		
		backend.notifyDccRatesCompleted(null, printData);
		
		logger.exiting(CLASS_NAME, "actionProcessResponseDccRates");
	}

	@Override
	public void actionProcessResponseError() throws Exception {
		logger.entering(CLASS_NAME, "actionProcessResponseError");
		
		Response_Error response = new Response_Error(lastReceivedMessage);
		
		// An unknown or missing result code becomes SIXML_GENERAL_ERROR, so the failed request
		// always carries a result code.
		ResultCode resultCode = com.velneria.timapi.protocol.constants.sixml.ResultCode.convertIfValid(response.getResultCode());
		if (resultCode == null) {
			resultCode = ResultCode.SIXML_GENERAL_ERROR;
		}
		
		Map<String, String> moreErrorInformation = new HashMap<String, String>();
		// The additional error info list is optional. If a type appears twice, the later value
		// replaces the earlier one in the map.
		if (response.getAdditionalErrorInfoList() != null) {
			for (AdditionalErrorInfo eachRaw : response.getAdditionalErrorInfoList().getAdditionalErrorInfo()) {
				moreErrorInformation.put(eachRaw.getAdditionalErrorInfoType(), eachRaw.getValue());
			}
		}

		// An error response always fails the running request. Apart from a parse failure, this
		// method returns normally instead of throwing.
		backend.failRunningRequest(new TimException(resultCode,
				ErrorMessages.getErrorMessage(resultCode, backend.getTerminal()),
				ConvertSIXml2TimApi.convertNativeErrorOrNull(response.getNativeError()),
				ConvertSIXml2TimApi.convertPpInfoOrNull(response.getPpInfo()),
				moreErrorInformation,
				ConvertSIXml2TimApi.convertPrintDataOrNull(response.getPrintData()),
				ConvertSIXml2TimApi.convertBasketOrNull(response.getBasket())));

		logger.exiting(CLASS_NAME, "actionProcessResponseError");
	}
	
	@Override
	public void actionProcessResponseFeatureRequest() throws Exception {
		logger.entering(CLASS_NAME, "actionProcessResponseFeatureRequest");
		
		// If the response cannot be parsed, the catch block rethrows, so this empty default is
		// never stored.
		String terminalId = "";
		Features features = null;
		
		try {
			Response_FeatureRequest response = new Response_FeatureRequest(lastReceivedMessage);
			
			terminalId = response.getTerminalId();

			// convert features
			Map<String, FeaturesSixml.Support> featureSupport = new HashMap<String, FeaturesSixml.Support>();
			// These strings map the tri-state support values used by the auto-commit, auto-shift
			// and auto-shutter features.
			featureSupport.put("0", FeaturesSixml.Support.DISABLED);
			featureSupport.put("1", FeaturesSixml.Support.SUPPORTED);
			featureSupport.put("2", FeaturesSixml.Support.MANDATORY);
			
			// default every feature to "not supported"
			boolean hardware_display_cardholder_installed = false;
			boolean hardware_display_merchant_installed = false;
			boolean hardware_printer_installed = false;
			boolean hardware_setting_display_brightness = false;
			boolean hardware_setting_display_contrast = false;
			boolean hardware_setting_tones_alert = false;
			boolean hardware_setting_tones_keypad = false;
			boolean hardware_setting_powerManagementMode = false;

			boolean payment_dcc = false;
			boolean payment_declined_receipts = false;
			boolean payment_partial_approval = false;
			boolean payment_ep2_available = false;
			boolean payment_ep2_dcc = false;
			boolean payment_ep2_declined_receipts = false;
			boolean payment_ep2_multi_account_selection = false;
			boolean payment_ep2_multi_contract_selection = false;

			EnumSet<AdminFunctions> adminFunctions = EnumSet.noneOf(AdminFunctions.class);
			FeaturesSixml.Support autoCommit = FeaturesSixml.Support.DISABLED;
			FeaturesSixml.Support autoShiftManagement = FeaturesSixml.Support.DISABLED;
			FeaturesSixml.Support autoShutterManagement = FeaturesSixml.Support.DISABLED;
			boolean requestRepetition = false;
			EnumSet<FinancialTransactions> financialTransactions = EnumSet.noneOf(FinancialTransactions.class);
			EnumSet<Guides> guides = EnumSet.noneOf(Guides.class);
			EnumSet<NonFinancialTransactions> nonFinancialTransactions = EnumSet.noneOf(NonFinancialTransactions.class);
			Set<ProtocolLevel> protocolLevels = new HashSet<ProtocolLevel>();
			boolean sleepTimer = false;
			EnumSet<StatusFunctions> statusFunctions = EnumSet.noneOf(StatusFunctions.class);
			EnumSet<DialogFunctions> dialogFunctions = EnumSet.noneOf(DialogFunctions.class);
			boolean allowClosedCardInsertion = false;
			boolean fastNotificationMode = false;
			boolean persistentState = false;
			
			// Feature types that withValueIfValid does not recognise are skipped, so a terminal
			// that sends newer features does not break parsing.
			for (Feature eachRaw : response.getFeatures().getFeature()) {
				FeatureType featureType = FeatureType.withValueIfValid(eachRaw.getFeatureType());
				if (featureType == null) {
					continue;
				}
				
				switch (featureType) {
				// Only the exact string "1" gives true. "0", "2" or any other value gives false. A
				// feature type that appears more than once keeps its last value.
				case HARDWARE_DISPLAY_CARDHOLDER_INSTALLED: hardware_display_cardholder_installed = eachRaw.getValue().equals("1"); break;
				case HARDWARE_DISPLAY_MERCHANT_INSTALLED: hardware_display_merchant_installed = eachRaw.getValue().equals("1"); break;
				case HARDWARE_PRINTER_INSTALLED: hardware_printer_installed = eachRaw.getValue().equals("1"); break;
				case HARDWARE_SETTING_DISPLAY_BRIGHTNESS: hardware_setting_display_brightness = eachRaw.getValue().equals("1"); break;
				case HARDWARE_SETTING_DISPLAY_CONTRAST: hardware_setting_display_contrast = eachRaw.getValue().equals("1"); break;
				case HARDWARE_SETTING_TONES_ALERT: hardware_setting_tones_alert = eachRaw.getValue().equals("1"); break;
				case HARDWARE_SETTING_TONES_KEYPAD: hardware_setting_tones_keypad = eachRaw.getValue().equals("1"); break;
				case HARDWARE_SETTING_POWER_MANAGEMENT_MODE: hardware_setting_powerManagementMode = eachRaw.getValue().equals("1"); break;

				case PAYMENT_DCC: payment_dcc = eachRaw.getValue().equals("1"); break;
				case PAYMENT_DECLINED_RECEIPTS: payment_declined_receipts = eachRaw.getValue().equals("1"); break;
				case PAYMENT_PARTIAL_APPROVAL: payment_partial_approval = eachRaw.getValue().equals("1"); break;
				case EP2_AVAILABLE: payment_ep2_available = eachRaw.getValue().equals("1"); break;
				case EP2_DCC: payment_ep2_dcc = eachRaw.getValue().equals("1"); break;
				case EP2_DECLINED_RECEIPTS: payment_ep2_declined_receipts = eachRaw.getValue().equals("1"); break;
				case EP2_MULTI_ACCOUNT_SELECTION: payment_ep2_multi_account_selection = eachRaw.getValue().equals("1"); break;
				case EP2_MULTI_CONTRACT_SELECTION: payment_ep2_multi_contract_selection = eachRaw.getValue().equals("1"); break;

				// Bitmask features are hex strings, so "1A" parses to 26 before conversion. A
				// non-hex value, or one above 7FFFFFFF, makes parseInt throw, and the whole answer
				// is then treated as invalid.
				case SIXML_ADMIN_FUNCTIONS: adminFunctions = com.velneria.timapi.protocol.constants.sixml.AdminFunctions.convert(Integer.parseInt(eachRaw.getValue(), 16)); break;
				// A value other than "0", "1" or "2" is not in featureSupport, so get returns null
				// and the support field becomes null rather than DISABLED.
				case SIXML_AUTO_COMMIT: autoCommit = featureSupport.get(eachRaw.getValue()); break;
				case SIXML_AUTO_SHIFT_MANAGEMENT: autoShiftManagement = featureSupport.get(eachRaw.getValue()); break;
				case SIXML_AUTO_SHUTTER_MANAGEMENT: autoShutterManagement = featureSupport.get(eachRaw.getValue()); break;
				case SIXML_DIALOG_FUNCTIONS: dialogFunctions = com.velneria.timapi.protocol.constants.sixml.DialogFunctions.convert(Integer.parseInt(eachRaw.getValue(), 16)); break;
				case SIXML_FINANCIAL_TRANSACTIONS: financialTransactions = com.velneria.timapi.protocol.constants.sixml.FinancialTransactions.convert(Integer.parseInt(eachRaw.getValue(), 16)); break;
				case SIXML_GUIDES: guides = com.velneria.timapi.protocol.constants.sixml.Guides.convert(Integer.parseInt(eachRaw.getValue(), 16)); break;
				case SIXML_NON_FINANCIAL_TRANSACTIONS: nonFinancialTransactions = com.velneria.timapi.protocol.constants.sixml.NonFinancialTransactions.convert(Integer.parseInt(eachRaw.getValue(), 16)); break;
				// Unlike the bitmask features, the protocol level is parsed as decimal. Levels add
				// up across repeated entries instead of overwriting each other, and levels that
				// convertIfValid does not recognise are dropped silently.
				case SIXML_PROTOCOL_LEVEL: ProtocolLevel protocolLevel = com.velneria.timapi.protocol.constants.sixml.ProtocolLevel.convertIfValid(Integer.parseInt(eachRaw.getValue())); if (protocolLevel != null) { protocolLevels.add(protocolLevel); }; break;
				case SIXML_SLEEP_TIMER: sleepTimer = eachRaw.getValue().equals("1"); break;
				case SIXML_STATUS_FUNCTIONS: statusFunctions = com.velneria.timapi.protocol.constants.sixml.StatusFunctions.convert(Integer.parseInt(eachRaw.getValue(), 16)); break;
				case SIXML_REQUEST_REPETITION: requestRepetition = eachRaw.getValue().equals("1"); break;
				case SIXML_ALLOW_CLOSED_CARD_INSERTION: allowClosedCardInsertion = eachRaw.getValue().equals("1"); break;
				case SIXML_FAST_NOTIFICATION_MODE: fastNotificationMode = eachRaw.getValue().equals("1"); break;
				case SIXML_PERSISTENT_STATE: persistentState = eachRaw.getValue().equals("1"); break;
				
				default: break;
				}
			}
	
			// Features is built only when every entry parsed. Any exception in the loop leaves
			// features null and goes to the catch block.
			features = new Features(new FeaturesHardware(hardware_display_cardholder_installed, hardware_display_merchant_installed, hardware_printer_installed,
				hardware_setting_display_brightness, hardware_setting_display_contrast, hardware_setting_tones_alert, hardware_setting_tones_keypad, hardware_setting_powerManagementMode),
				new FeaturesPayment(payment_dcc, payment_declined_receipts, payment_partial_approval, payment_ep2_available,
				payment_ep2_dcc, payment_ep2_declined_receipts, payment_ep2_multi_account_selection, payment_ep2_multi_contract_selection),
				new FeaturesSixml(adminFunctions, autoCommit, autoShiftManagement, autoShutterManagement, requestRepetition,
				financialTransactions, guides, nonFinancialTransactions, protocolLevels, sleepTimer, statusFunctions, dialogFunctions,
				allowClosedCardInsertion,fastNotificationMode,persistentState));
		} catch (Exception ex) {
			backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
			logger.log(Level.SEVERE, "actionProcessResponseFeatureRequest: exception", ex);
			throw(ex);
		}
		
		// Terminal id and features are stored before the login adjustments and the pending-request
		// check, so they stay set even if either of those later steps throws.
		backend.setTerminalId(terminalId);
		backend.setFeatures(features);
		
		if (requestLogin != null) {
			// if the device does not support auto commit, we will need to disable autocommit
			if (backend.getTerminal().getSettings().isAutoCommit() && (features.getSixml().getAutoCommit() == FeaturesSixml.Support.DISABLED)) {
				// The stored login request is edited in place. Whatever later uses requestLogin
				// sees these changed option values.
				for (ProtocolOption eachOption : requestLogin.getProtocolOptionList().getProtocolOption()) {
					if (eachOption.getOptionType().equals(OptionType.SIXML_AUTO_COMMIT.value)) {
						eachOption.setValue("0");
					}
				}
			}
			
			// A result of 0 means no protocol level matches the terminal settings. The request is
			// failed first so the backend is told, and the throw then stops this action.
			int protocolLevelDesired = ConvertTimApi2SIXml.findMatchingProtocolLevel(backend.getTerminal());
			if (protocolLevelDesired == 0) {
				backend.failRunningRequest(new TimException(ResultCode.API_FUNCTION_DISALLOWED));
				throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
			}
			for (ProtocolOption eachOption : requestLogin.getProtocolOptionList().getProtocolOption()) {
				if (eachOption.getOptionType().equals(OptionType.SIXML_PROTOCOL_LEVEL.value)) {
					// For example, a level of 2 is written as the option value "2".
					eachOption.setValue(String.format("%d", protocolLevelDesired));
				}
			}
		}
		
		// check if pending request is allowed
		if ((pendingRequest != null) && !backend.isPendingRequestAllowed()) {
			backend.failRunningRequest(new TimException(ResultCode.API_FUNCTION_DISALLOWED));
			throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
		}
		
		logger.exiting(CLASS_NAME, "actionProcessResponseFeatureRequest");
	}
}
