/*
 * Converts the API's request objects (transaction requests, settings, dialogs, signature capture,
 * card commands and loyalty data) into the protocol message objects of the sixml package, and
 * builds the login message from a terminal's settings. Every method is static and works only on
 * its arguments: it creates fresh protocol objects, copies fields across, and maps API enums
 * through the matching protocol constant class's convert method. convertTransactionRequest is the
 * main entry point; it picks one request class per transaction type and hands amounts, merchant
 * options, customer data, baskets and dates to the smaller converters further down.
 * createLoginRequest uses findMatchingProtocolLevel to choose the protocol level, and uses the
 * guide set to decide which optional settings go into the protocol option list.
 */
package com.velneria.timapi.statemachine.sixml;

import com.velneria.timapi.BasketItem;
import com.velneria.timapi.CommandRequest;
import com.velneria.timapi.Features;
import com.velneria.timapi.FeaturesSixml;
import com.velneria.timapi.LoyaltyCoupon;
import com.velneria.timapi.LoyaltyInformation;
import com.velneria.timapi.MerchantOption;
import com.velneria.timapi.PrintOption;
import com.velneria.timapi.ShowDialogRequest;
import com.velneria.timapi.ShowSignatureCaptureRequest;
import com.velneria.timapi.Terminal;
import com.velneria.timapi.TerminalSettingsImmutable;
import com.velneria.timapi.TimException;
import com.velneria.timapi.TransactionData;
import com.velneria.timapi.TransactionRequest;
import com.velneria.timapi.constants.BrandBarBrand;
import com.velneria.timapi.constants.BrandMode;
import com.velneria.timapi.constants.CustomerDataType;
import com.velneria.timapi.constants.Guides;
import com.velneria.timapi.constants.ProtocolLevel;
import com.velneria.timapi.constants.ResourceParameterType;
import com.velneria.timapi.constants.ResultCode;
import com.velneria.timapi.constants.SettingType;
import com.velneria.timapi.constants.TransactionType;
import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.constants.sixml.CardReader;
import com.velneria.timapi.protocol.constants.sixml.CouponRejectionReason;
import com.velneria.timapi.protocol.constants.sixml.ImageFileFormat;
import com.velneria.timapi.protocol.constants.sixml.LoyaltyFunctionType;
import com.velneria.timapi.protocol.constants.sixml.MerchantOptionType;
import com.velneria.timapi.protocol.constants.sixml.NgvMode;
import com.velneria.timapi.protocol.constants.sixml.OptionType;
import com.velneria.timapi.protocol.constants.sixml.PrintFlag;
import com.velneria.timapi.protocol.constants.sixml.PrintFormat;
import com.velneria.timapi.protocol.constants.sixml.Recipient;
import com.velneria.timapi.protocol.constants.sixml.ResourceId;
import com.velneria.timapi.protocol.constants.sixml.Theme;
import com.velneria.timapi.protocol.sixml.AdditionalInfoItem;
import com.velneria.timapi.protocol.sixml.AdditionalInfoList;
import com.velneria.timapi.protocol.sixml.Amount;
import com.velneria.timapi.protocol.sixml.AmountDiscount;
import com.velneria.timapi.protocol.sixml.AmountGross;
import com.velneria.timapi.protocol.sixml.AmountOther;
import com.velneria.timapi.protocol.sixml.AmountTax;
import com.velneria.timapi.protocol.sixml.AmountTip;
import com.velneria.timapi.protocol.sixml.AmountTotal;
import com.velneria.timapi.protocol.sixml.Basket;
import com.velneria.timapi.protocol.sixml.BrandBar;
import com.velneria.timapi.protocol.sixml.CommandRequestList;
import com.velneria.timapi.protocol.sixml.CommandResources;
import com.velneria.timapi.protocol.sixml.CustomerData;
import com.velneria.timapi.protocol.sixml.CustomerDataItem;
import com.velneria.timapi.protocol.sixml.DisplayProductInfo;
import com.velneria.timapi.protocol.sixml.Item;
import com.velneria.timapi.protocol.sixml.ItemQuantity;
import com.velneria.timapi.protocol.sixml.LoyaltyCouponList;
import com.velneria.timapi.protocol.sixml.LoyaltyDiscount;
import com.velneria.timapi.protocol.sixml.LoyaltyDiscountList;
import com.velneria.timapi.protocol.sixml.LoyaltyInformationList;
import com.velneria.timapi.protocol.sixml.LoyaltyItem;
import com.velneria.timapi.protocol.sixml.MerchantOptionList;
import com.velneria.timapi.protocol.sixml.PlaceholderItem;
import com.velneria.timapi.protocol.sixml.PlaceholderItemList;
import com.velneria.timapi.protocol.sixml.PositiveAnswerList;
import com.velneria.timapi.protocol.sixml.PrintOptionList;
import com.velneria.timapi.protocol.sixml.PrintOptions;
import com.velneria.timapi.protocol.sixml.ProtocolOption;
import com.velneria.timapi.protocol.sixml.ProtocolOptionList;
import com.velneria.timapi.protocol.sixml.Request_AdjustReservation;
import com.velneria.timapi.protocol.sixml.Request_AuthorizeCredit;
import com.velneria.timapi.protocol.sixml.Request_AuthorizeDeposit;
import com.velneria.timapi.protocol.sixml.Request_CancelReservation;
import com.velneria.timapi.protocol.sixml.Request_CashAdvance;
import com.velneria.timapi.protocol.sixml.Request_CollectPoints;
import com.velneria.timapi.protocol.sixml.Request_Combined;
import com.velneria.timapi.protocol.sixml.Request_Credit;
import com.velneria.timapi.protocol.sixml.Request_FinalizePurchase;
import com.velneria.timapi.protocol.sixml.Request_Giro;
import com.velneria.timapi.protocol.sixml.Request_LoadVoucher;
import com.velneria.timapi.protocol.sixml.Request_Login;
import com.velneria.timapi.protocol.sixml.Request_PreAuthorization;
import com.velneria.timapi.protocol.sixml.Request_Purchase;
import com.velneria.timapi.protocol.sixml.Request_PurchaseForcedAcceptance;
import com.velneria.timapi.protocol.sixml.Request_PurchaseMailOrdered;
import com.velneria.timapi.protocol.sixml.Request_PurchasePhoneAuthorized;
import com.velneria.timapi.protocol.sixml.Request_PurchasePhoneOrdered;
import com.velneria.timapi.protocol.sixml.Request_PurchaseReservation;
import com.velneria.timapi.protocol.sixml.Request_PurchaseReservationPhoneAuthorized;
import com.velneria.timapi.protocol.sixml.Request_PurchaseWithCashback;
import com.velneria.timapi.protocol.sixml.Request_Reservation;
import com.velneria.timapi.protocol.sixml.Request_Reversal;
import com.velneria.timapi.protocol.sixml.Request_SendCardCommand;
import com.velneria.timapi.protocol.sixml.Request_ShowDialog;
import com.velneria.timapi.protocol.sixml.Request_ShowSignatureCapture;
import com.velneria.timapi.protocol.sixml.ResourceData;
import com.velneria.timapi.protocol.sixml.ResourceParameter;
import com.velneria.timapi.protocol.sixml.ResourceParameterList;
import com.velneria.timapi.protocol.sixml.Setting;
import com.velneria.timapi.protocol.sixml.SettingsList;
import com.velneria.timapi.protocol.sixml.SignatureData;
import com.velneria.timapi.protocol.sixml.UnitAmountDiscount;
import com.velneria.timapi.protocol.sixml.UnitAmountGross;
import com.velneria.timapi.protocol.sixml.WatermarkItemList;

import java.awt.Color;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Holds only static converters and declares no fields, so no state is carried from one call to the
 * next. Several protocol types share simple names with API types (TransactionData, MerchantOption,
 * LoyaltyCoupon, ItemQuantity and others), so one side of each pair is always written fully
 * qualified in this class.
 */
public final class ConvertTimApi2SIXml
{
  /**
   * Builds one Setting per map entry, in the map's iteration order. An empty map gives a
   * SettingsList with no entries rather than null. A null value is copied through unchanged.
   */
  public static SettingsList convertSettings(final Map<SettingType, String> settings)
  {
    final SettingsList l = new SettingsList();

    for(final Entry<SettingType, String> e:settings.entrySet())
    {
      final Setting s = new Setting();

      // The key is an API SettingType and must be mapped to the protocol constant of the same
      // simple name, which is why the protocol class is written fully qualified here.
      s.setSettingType(com.velneria.timapi.protocol.constants.sixml.SettingType.convert(e.getKey()));
      s.setValue(e.getValue());
      l.getSetting().add(s);
    }

    return l;
  }


  /**
   * Selects the protocol request class from transactionType and fills it from tr. Which optional
   * fields are copied depends on the case and on the guide set; terminal is read only by the cases
   * that take the user id from it. Each case returns its own Request_ object as a SixmlMessage,
   * and any type without a case is rejected by the default branch. Optional lists are attached
   * only when they are non-empty, and optional objects only when they are non-null, so the message
   * leaves such elements out instead of carrying empty ones.
   */
  public static SixmlMessage convertTransactionRequest(final Terminal terminal, final TransactionRequest tr, final TransactionType transactionType, final EnumSet<Guides> guides)
  {
    // The guide flags are read once here and then gate fields across many cases. For example, with
    // GASTRO absent a tip amount in tr is silently dropped from a purchase, and tipAllowed is
    // never copied into the transaction data.
    final TransactionData transactionData = tr.getTransactionData();
    final boolean gastro = guides.contains(Guides.GASTRO);
    final boolean petrol = guides.contains(Guides.PETROL);
    final boolean unattended = guides.contains(Guides.UNATTENDED);
    final boolean banking = guides.contains(Guides.BANKING);
    final boolean austrianUseCases = guides.contains(Guides.AUSTRIAN_USE_CASES);
    final boolean valueAddedServices = guides.contains(Guides.VALUE_ADDED_SERVICES);

    switch(transactionType)
    {
      case PURCHASE:
        final Request_Purchase purchase = new Request_Purchase();

        // convertAmount dereferences the amount and its currency, so a purchase must carry an
        // amount; only PRE_AUTHORIZATION and COMBINED's other amount are checked for null first.
        purchase.setAmount(convertAmount(tr.getAmount()));

        if(gastro)
        {
          if(tr.getAmountTip() != null)
          {
            purchase.setAmountTip(convertAmountTip(tr.getAmountTip()));
          }
        }

        // The emptiness checks on merchant options and customer data mean tr must return non-null
        // collections; an empty one leaves the element unset.
        if(!tr.getMerchantOptions().isEmpty())
        {
          purchase.setMerchantOptionList(convertMerchantOptions(tr.getMerchantOptions()));
        }

        if(!tr.getCustomerData().isEmpty())
        {
          purchase.setCustomerData(convertCustomerData(tr.getCustomerData()));
        }

        if(tr.getBasket() != null)
        {
          purchase.setBasket(convertBasket(tr.getBasket()));
        }

        // Discounts and loyalty coupons are copied only when VALUE_ADDED_SERVICES is among the
        // guides; without it they are dropped without any error.
        if(tr.getAmountDiscount() != null)
        {
          if(valueAddedServices)
          {
            purchase.setAmountDiscount(convertAmountDiscount(tr.getAmountDiscount()));
          }
        }

        if(!tr.getLoyaltyCouponList().isEmpty())
        {
          if(valueAddedServices)
          {
            purchase.setLoyaltyCouponList(convertLoyaltyCouponList(tr.getLoyaltyCouponList()));
          }
        }

        // Transaction data is optional for purchases. When present it is copied into a new
        // protocol TransactionData, which is fully qualified because the imported TransactionData
        // is the API class.
        if(transactionData != null)
        {
          final com.velneria.timapi.protocol.sixml.TransactionData sxTransactionData = new com.velneria.timapi.protocol.sixml.TransactionData();

          sxTransactionData.setDccAllowed(transactionData.getDccAllowed());
          sxTransactionData.setEcrSeqCounter(transactionData.getEcrSeqCounter());
          sxTransactionData.setPartialApprovalAllowed(transactionData.getPartialApprovalAllowed());

          if(gastro)
          {
            sxTransactionData.setTipAllowed(transactionData.getTipAllowed());
          }

          sxTransactionData.setAcqId(transactionData.getAcqId());
          sxTransactionData.setAcqTransRef(transactionData.getAcqTransRef());
          sxTransactionData.setCardRef(transactionData.getCardRef());
          sxTransactionData.setTrmTransRef(transactionData.getTrmTransRef());

          if(banking)
          {
            sxTransactionData.setMultiCurrencyFlag(transactionData.getMultiCurrencyFlag());
          }

          // NGV fields are copied only for AUSTRIAN_USE_CASES and only when an NGV mode is set.
          // The clearing delay is boxed with Long.valueOf and is sent only together with the mode,
          // never on its own.
          if(austrianUseCases)
          {
            if(transactionData.getNGVMode() != null)
            {
              sxTransactionData.setNGVMode(NgvMode.convert(transactionData.getNGVMode()));
              sxTransactionData.setNGVClearingDelay(Long.valueOf(transactionData.getNGVClearingDelay()));
            }
          }

          sxTransactionData.setCvc2(transactionData.getCvc2());
          // The expiry date may be null, so the null-tolerant converter is used; convertTimeDate
          // alone would throw on a missing date.
          sxTransactionData.setAppExpirationDate(convertTimeDateOrNull(transactionData.getAppExpirationDate()));

          purchase.setTransactionData(sxTransactionData);

          // The language is set on the request itself, not inside the transaction data, and only
          // for PETROL or UNATTENDED. It is also skipped entirely when there is no transaction
          // data.
          if(petrol || unattended)
          {
            purchase.setLanguage(transactionData.getLanguage());
          }
        }

        // Purchase takes the user id from the request, while CASH_ADVANCE and the phone and mail
        // ordered cases take it from the terminal instead.
        purchase.setUsrId(tr.getUserId());

        return purchase;


      case CREDIT:
        final Request_Credit credit = new Request_Credit();

        credit.setAmount(convertAmount(tr.getAmount()));

        if(!tr.getMerchantOptions().isEmpty())
        {
          credit.setMerchantOptionList(convertMerchantOptions(tr.getMerchantOptions()));
        }

        if(!tr.getCustomerData().isEmpty())
        {
          credit.setCustomerData(convertCustomerData(tr.getCustomerData()));
        }

        if(tr.getBasket() != null)
        {
          credit.setBasket(convertBasket(tr.getBasket()));
        }

        if(transactionData != null)
        {
          final com.velneria.timapi.protocol.sixml.TransactionData sxTransactionData = new com.velneria.timapi.protocol.sixml.TransactionData();

          sxTransactionData.setEcrSeqCounter(transactionData.getEcrSeqCounter());

          // Credit copies transRef, which the purchase case does not, so the credit can point back
          // at an earlier transaction.
          sxTransactionData.setTransRef(transactionData.getTransRef());

          // The original date is optional and converted only when set; unlike the expiry date it
          // is guarded with an explicit check before convertTimeDate.
          if(transactionData.getTrxOriginalDate() != null)
          {
            sxTransactionData.setTrxOriginalDate(convertTimeDate(transactionData.getTrxOriginalDate()));
          }

          sxTransactionData.setAcqId(transactionData.getAcqId());
          sxTransactionData.setAcqTransRef(transactionData.getAcqTransRef());
          sxTransactionData.setCardRef(transactionData.getCardRef());
          sxTransactionData.setTrmTransRef(transactionData.getTrmTransRef());

          if(banking)
          {
            sxTransactionData.setMultiCurrencyFlag(transactionData.getMultiCurrencyFlag());
          }

          sxTransactionData.setCvc2(transactionData.getCvc2());
          sxTransactionData.setAppExpirationDate(convertTimeDateOrNull(transactionData.getAppExpirationDate()));

          credit.setTransactionData(sxTransactionData);
        }

        credit.setUsrId(tr.getUserId());

        return credit;


      // The braces give this case its own scope for sxTransactionData. A reversal carries no
      // amount, only references to the transaction being reversed.
      case REVERSAL:
      {
        final Request_Reversal reversal = new Request_Reversal();

        if(!tr.getMerchantOptions().isEmpty())
        {
          reversal.setMerchantOptionList(convertMerchantOptions(tr.getMerchantOptions()));
        }

        if(!tr.getCustomerData().isEmpty())
        {
          reversal.setCustomerData(convertCustomerData(tr.getCustomerData()));
        }

        final com.velneria.timapi.protocol.sixml.TransactionData sxTransactionData = new com.velneria.timapi.protocol.sixml.TransactionData();

        // This case reads transactionData without a null check, so a reversal request must supply
        // transaction data for the conversion to complete.
        sxTransactionData.setEcrSeqCounter(transactionData.getEcrSeqCounter());
        sxTransactionData.setTransSeq(transactionData.getTransSeq());
        sxTransactionData.setAcqId(transactionData.getAcqId());
        sxTransactionData.setAcqTransRef(transactionData.getAcqTransRef());
        sxTransactionData.setCardRef(transactionData.getCardRef());
        sxTransactionData.setTrmTransRef(transactionData.getTrmTransRef());

        if(banking)
        {
          sxTransactionData.setMultiCurrencyFlag(transactionData.getMultiCurrencyFlag());
        }

        sxTransactionData.setCvc2(transactionData.getCvc2());
        sxTransactionData.setAppExpirationDate(convertTimeDateOrNull(transactionData.getAppExpirationDate()));

        reversal.setTransactionData(sxTransactionData);

        reversal.setUsrId(tr.getUserId());

        return reversal;
      }


      case PRE_AUTHORIZATION:
        final Request_PreAuthorization preAuthorization = new Request_PreAuthorization();

        // The amount is optional for a pre-authorization and is converted only when present.
        if(tr.getAmount() != null)
        {
          preAuthorization.setAmount(convertAmount(tr.getAmount()));
        }

        if(!tr.getMerchantOptions().isEmpty())
        {
          preAuthorization.setMerchantOptionList(convertMerchantOptions(tr.getMerchantOptions()));
        }

        if(!tr.getCustomerData().isEmpty())
        {
          preAuthorization.setCustomerData(convertCustomerData(tr.getCustomerData()));
        }

        // The retain-card flag is copied only when tr supplies one, so a null leaves the element
        // unset.
        if(tr.getRetainCard() != null)
        {
          preAuthorization.setRetainCardFlag(tr.getRetainCard());
        }

        if(transactionData != null)
        {
          final com.velneria.timapi.protocol.sixml.TransactionData sxTransactionData = new com.velneria.timapi.protocol.sixml.TransactionData();

          sxTransactionData.setDccAllowed(transactionData.getDccAllowed());
          sxTransactionData.setEcrSeqCounter(transactionData.getEcrSeqCounter());
          sxTransactionData.setPartialApprovalAllowed(transactionData.getPartialApprovalAllowed());
          sxTransactionData.setAcqId(transactionData.getAcqId());
          sxTransactionData.setAcqTransRef(transactionData.getAcqTransRef());
          sxTransactionData.setCardRef(transactionData.getCardRef());
          sxTransactionData.setTrmTransRef(transactionData.getTrmTransRef());
          sxTransactionData.setCvc2(transactionData.getCvc2());
          sxTransactionData.setAppExpirationDate(convertTimeDateOrNull(transactionData.getAppExpirationDate()));

          preAuthorization.setTransactionData(sxTransactionData);

          // Uses the non-short-circuit | on two booleans; the result equals petrol || unattended,
          // and both operands are already computed local values.
          if(petrol | unattended)
          {
            preAuthorization.setLanguage(transactionData.getLanguage());
          }
        }

        preAuthorization.setUsrId(tr.getUserId());

        return preAuthorization;


      // A finalize purchase sends additional info and a basket but no merchant options, customer
      // data or user id. Its transaction data carries both transRef and transSeq, which tie it to
      // the earlier authorization.
      case FINALIZE_PURCHASE:
        final Request_FinalizePurchase finalizePurchase = new Request_FinalizePurchase();

        finalizePurchase.setAmount(convertAmount(tr.getAmount()));

        if(!tr.getAdditionalInfo().isEmpty())
        {
          finalizePurchase.setAdditionalInfoList(convertAdditionalInfoList(tr.getAdditionalInfo()));
        }

        if(tr.getBasket() != null)
        {
          finalizePurchase.setBasket(convertBasket(tr.getBasket()));
        }

        if(transactionData != null)
        {
          final com.velneria.timapi.protocol.sixml.TransactionData sxTransactionData = new com.velneria.timapi.protocol.sixml.TransactionData();

          sxTransactionData.setEcrSeqCounter(transactionData.getEcrSeqCounter());
          sxTransactionData.setAcqId(transactionData.getAcqId());
          sxTransactionData.setAcqTransRef(transactionData.getAcqTransRef());
          sxTransactionData.setCardRef(transactionData.getCardRef());
          sxTransactionData.setTransRef(transactionData.getTransRef());
          sxTransactionData.setTransSeq(transactionData.getTransSeq());
          sxTransactionData.setTrmTransRef(transactionData.getTrmTransRef());
          sxTransactionData.setCvc2(transactionData.getCvc2());
          sxTransactionData.setAppExpirationDate(convertTimeDateOrNull(transactionData.getAppExpirationDate()));

          finalizePurchase.setTransactionData(sxTransactionData);
        }

        return finalizePurchase;


      // Forced acceptance mirrors the purchase transaction data without the banking, NGV and
      // language handling, and it sends no basket.
      case PURCHASE_FORCED_ACCEPTANCE:
        final Request_PurchaseForcedAcceptance purchaseForcedAcceptance = new Request_PurchaseForcedAcceptance();

        purchaseForcedAcceptance.setAmount(convertAmount(tr.getAmount()));

        if(!tr.getMerchantOptions().isEmpty())
        {
          purchaseForcedAcceptance.setMerchantOptionList(convertMerchantOptions(tr.getMerchantOptions()));
        }

        if(!tr.getCustomerData().isEmpty())
        {
          purchaseForcedAcceptance.setCustomerData(convertCustomerData(tr.getCustomerData()));
        }

        if(transactionData != null)
        {
          final com.velneria.timapi.protocol.sixml.TransactionData sxTransactionData = new com.velneria.timapi.protocol.sixml.TransactionData();

          sxTransactionData.setDccAllowed(transactionData.getDccAllowed());
          sxTransactionData.setEcrSeqCounter(transactionData.getEcrSeqCounter());
          sxTransactionData.setPartialApprovalAllowed(transactionData.getPartialApprovalAllowed());

          if(gastro)
          {
            sxTransactionData.setTipAllowed(transactionData.getTipAllowed());
          }

          sxTransactionData.setAcqId(transactionData.getAcqId());
          sxTransactionData.setAcqTransRef(transactionData.getAcqTransRef());
          sxTransactionData.setCardRef(transactionData.getCardRef());
          sxTransactionData.setTrmTransRef(transactionData.getTrmTransRef());
          sxTransactionData.setCvc2(transactionData.getCvc2());
          sxTransactionData.setAppExpirationDate(convertTimeDateOrNull(transactionData.getAppExpirationDate()));

          purchaseForcedAcceptance.setTransactionData(sxTransactionData);
        }

        purchaseForcedAcceptance.setUsrId(tr.getUserId());

        return purchaseForcedAcceptance;


      case CASH_ADVANCE:
        final Request_CashAdvance cashAdvance = new Request_CashAdvance();

        cashAdvance.setAmount(convertAmount(tr.getAmount()));

        if(!tr.getMerchantOptions().isEmpty())
        {
          cashAdvance.setMerchantOptionList(convertMerchantOptions(tr.getMerchantOptions()));
        }

        if(!tr.getCustomerData().isEmpty())
        {
          cashAdvance.setCustomerData(convertCustomerData(tr.getCustomerData()));
        }

        // For cash advance the user id comes from the terminal, boxed from the value returned by
        // getUserId, not from tr.
        cashAdvance.setUsrId(Long.valueOf(terminal.getUserId()));

        if(transactionData != null)
        {
          final com.velneria.timapi.protocol.sixml.TransactionData sxTransactionData = new com.velneria.timapi.protocol.sixml.TransactionData();

          sxTransactionData.setEcrSeqCounter(transactionData.getEcrSeqCounter());
          sxTransactionData.setAcqId(transactionData.getAcqId());
          sxTransactionData.setAcqTransRef(transactionData.getAcqTransRef());
          sxTransactionData.setCardRef(transactionData.getCardRef());
          sxTransactionData.setTransRef(transactionData.getTransRef());
          sxTransactionData.setTransSeq(transactionData.getTransSeq());
          sxTransactionData.setTrmTransRef(transactionData.getTrmTransRef());

          if(banking)
          {
            sxTransactionData.setMultiCurrencyFlag(transactionData.getMultiCurrencyFlag());
          }

          sxTransactionData.setCvc2(transactionData.getCvc2());
          sxTransactionData.setAppExpirationDate(convertTimeDateOrNull(transactionData.getAppExpirationDate()));

          cashAdvance.setTransactionData(sxTransactionData);
        }

        return cashAdvance;


      case PURCHASE_WITH_CASHBACK:
        final Request_PurchaseWithCashback purchaseWithCashback = new Request_PurchaseWithCashback();

        purchaseWithCashback.setAmount(convertAmount(tr.getAmount()));

        // The other amount is converted without a null check here, so a purchase with cashback
        // must carry one; COMBINED checks for null first.
        purchaseWithCashback.setAmountOther(convertAmountOther(tr.getAmountOther()));

        if(!tr.getMerchantOptions().isEmpty())
        {
          purchaseWithCashback.setMerchantOptionList(convertMerchantOptions(tr.getMerchantOptions()));
        }

        if(!tr.getCustomerData().isEmpty())
        {
          purchaseWithCashback.setCustomerData(convertCustomerData(tr.getCustomerData()));
        }

        if(transactionData != null)
        {
          final com.velneria.timapi.protocol.sixml.TransactionData sxTransactionData = new com.velneria.timapi.protocol.sixml.TransactionData();

          sxTransactionData.setDccAllowed(transactionData.getDccAllowed());
          sxTransactionData.setEcrSeqCounter(transactionData.getEcrSeqCounter());
          sxTransactionData.setPartialApprovalAllowed(transactionData.getPartialApprovalAllowed());

          if(gastro)
          {
            sxTransactionData.setTipAllowed(transactionData.getTipAllowed());
          }

          sxTransactionData.setAcqId(transactionData.getAcqId());
          sxTransactionData.setAcqTransRef(transactionData.getAcqTransRef());
          sxTransactionData.setCardRef(transactionData.getCardRef());
          sxTransactionData.setTrmTransRef(transactionData.getTrmTransRef());
          sxTransactionData.setCvc2(transactionData.getCvc2());
          sxTransactionData.setAppExpirationDate(convertTimeDateOrNull(transactionData.getAppExpirationDate()));

          purchaseWithCashback.setTransactionData(sxTransactionData);
        }

        purchaseWithCashback.setUsrId(tr.getUserId());

        return purchaseWithCashback;


      case PURCHASE_PHONE_AUTHORIZED:
        final Request_PurchasePhoneAuthorized purchasePhoneAuthorized = new Request_PurchasePhoneAuthorized();

        purchasePhoneAuthorized.setAmount(convertAmount(tr.getAmount()));

        if(!tr.getMerchantOptions().isEmpty())
        {
          purchasePhoneAuthorized.setMerchantOptionList(convertMerchantOptions(tr.getMerchantOptions()));
        }

        if(!tr.getCustomerData().isEmpty())
        {
          purchasePhoneAuthorized.setCustomerData(convertCustomerData(tr.getCustomerData()));
        }

        // The phone authorized, phone ordered and mail ordered cases all take the user id from the
        // terminal and copy the phone authorization code into the transaction data.
        purchasePhoneAuthorized.setUsrId(Long.valueOf(terminal.getUserId()));

        if(transactionData != null)
        {
          final com.velneria.timapi.protocol.sixml.TransactionData sxTransactionData = new com.velneria.timapi.protocol.sixml.TransactionData();

          sxTransactionData.setDccAllowed(transactionData.getDccAllowed());
          sxTransactionData.setEcrSeqCounter(transactionData.getEcrSeqCounter());
          sxTransactionData.setPartialApprovalAllowed(transactionData.getPartialApprovalAllowed());

          if(gastro)
          {
            sxTransactionData.setTipAllowed(transactionData.getTipAllowed());
          }

          sxTransactionData.setAcqId(transactionData.getAcqId());
          sxTransactionData.setAcqTransRef(transactionData.getAcqTransRef());
          sxTransactionData.setCardRef(transactionData.getCardRef());
          sxTransactionData.setTrmTransRef(transactionData.getTrmTransRef());
          sxTransactionData.setCvc2(transactionData.getCvc2());
          sxTransactionData.setAppExpirationDate(convertTimeDateOrNull(transactionData.getAppExpirationDate()));

          sxTransactionData.setPhoneAuthCode(transactionData.getPhoneAuthCode());

          purchasePhoneAuthorized.setTransactionData(sxTransactionData);
        }

        return purchasePhoneAuthorized;


      case PURCHASE_PHONE_ORDERED:
        final Request_PurchasePhoneOrdered purchasePhoneOrdered = new Request_PurchasePhoneOrdered();

        purchasePhoneOrdered.setAmount(convertAmount(tr.getAmount()));

        if(!tr.getMerchantOptions().isEmpty())
        {
          purchasePhoneOrdered.setMerchantOptionList(convertMerchantOptions(tr.getMerchantOptions()));
        }

        if(!tr.getCustomerData().isEmpty())
        {
          purchasePhoneOrdered.setCustomerData(convertCustomerData(tr.getCustomerData()));
        }

        purchasePhoneOrdered.setUsrId(Long.valueOf(terminal.getUserId()));

        if(transactionData != null)
        {
          final com.velneria.timapi.protocol.sixml.TransactionData sxTransactionData = new com.velneria.timapi.protocol.sixml.TransactionData();

          sxTransactionData.setDccAllowed(transactionData.getDccAllowed());
          sxTransactionData.setEcrSeqCounter(transactionData.getEcrSeqCounter());
          sxTransactionData.setPartialApprovalAllowed(transactionData.getPartialApprovalAllowed());

          if(gastro)
          {
            sxTransactionData.setTipAllowed(transactionData.getTipAllowed());
          }

          sxTransactionData.setAcqId(transactionData.getAcqId());
          sxTransactionData.setAcqTransRef(transactionData.getAcqTransRef());
          sxTransactionData.setCardRef(transactionData.getCardRef());
          sxTransactionData.setPhoneAuthCode(transactionData.getPhoneAuthCode());
          sxTransactionData.setTrmTransRef(transactionData.getTrmTransRef());
          sxTransactionData.setCvc2(transactionData.getCvc2());
          sxTransactionData.setAppExpirationDate(convertTimeDateOrNull(transactionData.getAppExpirationDate()));

          purchasePhoneOrdered.setTransactionData(sxTransactionData);
        }

        return purchasePhoneOrdered;


      case PURCHASE_MAIL_ORDERED:
        final Request_PurchaseMailOrdered purchaseMailOrdered = new Request_PurchaseMailOrdered();

        purchaseMailOrdered.setAmount(convertAmount(tr.getAmount()));

        if(!tr.getMerchantOptions().isEmpty())
        {
          purchaseMailOrdered.setMerchantOptionList(convertMerchantOptions(tr.getMerchantOptions()));
        }

        if(!tr.getCustomerData().isEmpty())
        {
          purchaseMailOrdered.setCustomerData(convertCustomerData(tr.getCustomerData()));
        }

        purchaseMailOrdered.setUsrId(Long.valueOf(terminal.getUserId()));

        if(transactionData != null)
        {
          final com.velneria.timapi.protocol.sixml.TransactionData sxTransactionData = new com.velneria.timapi.protocol.sixml.TransactionData();

          sxTransactionData.setDccAllowed(transactionData.getDccAllowed());
          sxTransactionData.setEcrSeqCounter(transactionData.getEcrSeqCounter());
          sxTransactionData.setPartialApprovalAllowed(transactionData.getPartialApprovalAllowed());

          if(gastro)
          {
            sxTransactionData.setTipAllowed(transactionData.getTipAllowed());
          }

          sxTransactionData.setAcqId(transactionData.getAcqId());
          sxTransactionData.setAcqTransRef(transactionData.getAcqTransRef());
          sxTransactionData.setCardRef(transactionData.getCardRef());
          sxTransactionData.setPhoneAuthCode(transactionData.getPhoneAuthCode());
          sxTransactionData.setTrmTransRef(transactionData.getTrmTransRef());
          sxTransactionData.setCvc2(transactionData.getCvc2());
          sxTransactionData.setAppExpirationDate(convertTimeDateOrNull(transactionData.getAppExpirationDate()));

          purchaseMailOrdered.setTransactionData(sxTransactionData);
        }

        return purchaseMailOrdered;


      // A reservation sends customer data but no merchant options, and its transaction data leaves
      // out acqId.
      case RESERVATION:
        final Request_Reservation reservation = new Request_Reservation();

        reservation.setAmount(convertAmount(tr.getAmount()));

        if(!tr.getCustomerData().isEmpty())
        {
          reservation.setCustomerData(convertCustomerData(tr.getCustomerData()));
        }

        if(transactionData != null)
        {
          final com.velneria.timapi.protocol.sixml.TransactionData sxTransactionData = new com.velneria.timapi.protocol.sixml.TransactionData();

          sxTransactionData.setDccAllowed(transactionData.getDccAllowed());
          sxTransactionData.setEcrSeqCounter(transactionData.getEcrSeqCounter());
          sxTransactionData.setPartialApprovalAllowed(transactionData.getPartialApprovalAllowed());
          sxTransactionData.setAcqTransRef(transactionData.getAcqTransRef());
          sxTransactionData.setCardRef(transactionData.getCardRef());
          sxTransactionData.setTrmTransRef(transactionData.getTrmTransRef());
          sxTransactionData.setCvc2(transactionData.getCvc2());
          sxTransactionData.setAppExpirationDate(convertTimeDateOrNull(transactionData.getAppExpirationDate()));

          reservation.setTransactionData(sxTransactionData);
        }

        return reservation;


      // Adjusting a reservation sends only the new amount and the references to the reservation;
      // trmTransRef is not copied here, unlike in the plain reservation case.
      case ADJUST_RESERVATION:
        final Request_AdjustReservation adjustReservation = new Request_AdjustReservation();

        adjustReservation.setAmount(convertAmount(tr.getAmount()));

        if(transactionData != null)
        {
          final com.velneria.timapi.protocol.sixml.TransactionData sxTransactionData = new com.velneria.timapi.protocol.sixml.TransactionData();

          sxTransactionData.setDccAllowed(transactionData.getDccAllowed());
          sxTransactionData.setEcrSeqCounter(transactionData.getEcrSeqCounter());
          sxTransactionData.setPartialApprovalAllowed(transactionData.getPartialApprovalAllowed());
          sxTransactionData.setAcqTransRef(transactionData.getAcqTransRef());
          sxTransactionData.setCardRef(transactionData.getCardRef());
          sxTransactionData.setCvc2(transactionData.getCvc2());
          sxTransactionData.setAppExpirationDate(convertTimeDateOrNull(transactionData.getAppExpirationDate()));

          adjustReservation.setTransactionData(sxTransactionData);
        }

        return adjustReservation;


      // Cancelling needs no amount; only the sequence counter, references, CVC2 and expiry date
      // are sent.
      case CANCEL_RESERVATION:
        final Request_CancelReservation cancelReservation = new Request_CancelReservation();

        if(transactionData != null)
        {
          final com.velneria.timapi.protocol.sixml.TransactionData sxTransactionData = new com.velneria.timapi.protocol.sixml.TransactionData();

          sxTransactionData.setEcrSeqCounter(transactionData.getEcrSeqCounter());
          sxTransactionData.setAcqTransRef(transactionData.getAcqTransRef());
          sxTransactionData.setCardRef(transactionData.getCardRef());
          sxTransactionData.setCvc2(transactionData.getCvc2());
          sxTransactionData.setAppExpirationDate(convertTimeDateOrNull(transactionData.getAppExpirationDate()));

          cancelReservation.setTransactionData(sxTransactionData);
        }

        return cancelReservation;


      // The reservation-based purchase cases copy tipAllowed for GASTRO but send no merchant
      // options or customer data.
      case PURCHASE_RESERVATION:
        final Request_PurchaseReservation purchaseReservation = new Request_PurchaseReservation();

        purchaseReservation.setAmount(convertAmount(tr.getAmount()));

        if(transactionData != null)
        {
          final com.velneria.timapi.protocol.sixml.TransactionData sxTransactionData = new com.velneria.timapi.protocol.sixml.TransactionData();

          sxTransactionData.setDccAllowed(transactionData.getDccAllowed());
          sxTransactionData.setEcrSeqCounter(transactionData.getEcrSeqCounter());

          if(gastro)
          {
            sxTransactionData.setTipAllowed(transactionData.getTipAllowed());
          }

          sxTransactionData.setAcqTransRef(transactionData.getAcqTransRef());
          sxTransactionData.setCardRef(transactionData.getCardRef());
          sxTransactionData.setCvc2(transactionData.getCvc2());
          sxTransactionData.setAppExpirationDate(convertTimeDateOrNull(transactionData.getAppExpirationDate()));

          purchaseReservation.setTransactionData(sxTransactionData);
        }

        return purchaseReservation;


      case PURCHASE_RESERVATION_PHONE_AUTHORIZED:
        final Request_PurchaseReservationPhoneAuthorized purchaseReservationPhoneAuthorized = new Request_PurchaseReservationPhoneAuthorized();

        purchaseReservationPhoneAuthorized.setAmount(convertAmount(tr.getAmount()));

        if(transactionData != null)
        {
          final com.velneria.timapi.protocol.sixml.TransactionData sxTransactionData = new com.velneria.timapi.protocol.sixml.TransactionData();

          sxTransactionData.setDccAllowed(transactionData.getDccAllowed());
          sxTransactionData.setEcrSeqCounter(transactionData.getEcrSeqCounter());

          if(gastro)
          {
            sxTransactionData.setTipAllowed(transactionData.getTipAllowed());
          }

          sxTransactionData.setAcqTransRef(transactionData.getAcqTransRef());
          sxTransactionData.setCardRef(transactionData.getCardRef());
          sxTransactionData.setCvc2(transactionData.getCvc2());
          sxTransactionData.setAppExpirationDate(convertTimeDateOrNull(transactionData.getAppExpirationDate()));

          sxTransactionData.setPhoneAuthCode(transactionData.getPhoneAuthCode());

          purchaseReservationPhoneAuthorized.setTransactionData(sxTransactionData);
        }

        return purchaseReservationPhoneAuthorized;


      // For GIRO, and likewise COMBINED, AUTHORIZE_CREDIT and AUTHORIZE_DEPOSIT, the
      // multi-currency flag is copied unconditionally; the BANKING guide gates only the language
      // on the request.
      case GIRO:
        final Request_Giro giro = new Request_Giro();

        giro.setAmount(convertAmount(tr.getAmount()));

        if(!tr.getMerchantOptions().isEmpty())
        {
          giro.setMerchantOptionList(convertMerchantOptions(tr.getMerchantOptions()));
        }

        if(transactionData != null)
        {
          final com.velneria.timapi.protocol.sixml.TransactionData sxTransactionData = new com.velneria.timapi.protocol.sixml.TransactionData();

          sxTransactionData.setAcqId(transactionData.getAcqId());
          sxTransactionData.setAcqTransRef(transactionData.getAcqTransRef());
          sxTransactionData.setCardRef(transactionData.getCardRef());
          sxTransactionData.setEcrSeqCounter(transactionData.getEcrSeqCounter());
          sxTransactionData.setPartialApprovalAllowed(transactionData.getPartialApprovalAllowed());
          sxTransactionData.setTrmTransRef(transactionData.getTrmTransRef());
          sxTransactionData.setMultiCurrencyFlag(transactionData.getMultiCurrencyFlag());

          if(banking)
          {
            giro.setLanguage(transactionData.getLanguage());
          }

          sxTransactionData.setCvc2(transactionData.getCvc2());
          sxTransactionData.setAppExpirationDate(convertTimeDateOrNull(transactionData.getAppExpirationDate()));

          giro.setTransactionData(sxTransactionData);
        }

        return giro;


      // Here the other amount is optional, unlike in PURCHASE_WITH_CASHBACK, and is converted only
      // when present.
      case COMBINED:
        final Request_Combined combined = new Request_Combined();

        combined.setAmount(convertAmount(tr.getAmount()));

        if(tr.getAmountOther() != null)
        {
          combined.setAmountOther(convertAmountOther(tr.getAmountOther()));
        }

        if(!tr.getMerchantOptions().isEmpty())
        {
          combined.setMerchantOptionList(convertMerchantOptions(tr.getMerchantOptions()));
        }

        if(transactionData != null)
        {
          final com.velneria.timapi.protocol.sixml.TransactionData sxTransactionData = new com.velneria.timapi.protocol.sixml.TransactionData();

          sxTransactionData.setAcqId(transactionData.getAcqId());
          sxTransactionData.setAcqTransRef(transactionData.getAcqTransRef());
          sxTransactionData.setCardRef(transactionData.getCardRef());
          sxTransactionData.setEcrSeqCounter(transactionData.getEcrSeqCounter());
          sxTransactionData.setPartialApprovalAllowed(transactionData.getPartialApprovalAllowed());
          sxTransactionData.setTrmTransRef(transactionData.getTrmTransRef());
          sxTransactionData.setMultiCurrencyFlag(transactionData.getMultiCurrencyFlag());

          if(banking)
          {
            combined.setLanguage(transactionData.getLanguage());
          }

          sxTransactionData.setCvc2(transactionData.getCvc2());
          sxTransactionData.setAppExpirationDate(convertTimeDateOrNull(transactionData.getAppExpirationDate()));

          combined.setTransactionData(sxTransactionData);
        }

        return combined;


      // Like credit, an authorized credit can carry the original transaction date, which is
      // converted only when set.
      case AUTHORIZE_CREDIT:
        final Request_AuthorizeCredit authorizeCredit = new Request_AuthorizeCredit();

        authorizeCredit.setAmount(convertAmount(tr.getAmount()));

        if(!tr.getMerchantOptions().isEmpty())
        {
          authorizeCredit.setMerchantOptionList(convertMerchantOptions(tr.getMerchantOptions()));
        }

        if(transactionData != null)
        {
          final com.velneria.timapi.protocol.sixml.TransactionData sxTransactionData = new com.velneria.timapi.protocol.sixml.TransactionData();

          sxTransactionData.setAcqId(transactionData.getAcqId());
          sxTransactionData.setAcqTransRef(transactionData.getAcqTransRef());
          sxTransactionData.setCardRef(transactionData.getCardRef());
          sxTransactionData.setEcrSeqCounter(transactionData.getEcrSeqCounter());
          sxTransactionData.setTrmTransRef(transactionData.getTrmTransRef());

          if(transactionData.getTrxOriginalDate() != null)
          {
            sxTransactionData.setTrxOriginalDate(convertTimeDate(transactionData.getTrxOriginalDate()));
          }

          sxTransactionData.setMultiCurrencyFlag(transactionData.getMultiCurrencyFlag());

          if(banking)
          {
            authorizeCredit.setLanguage(transactionData.getLanguage());
          }

          sxTransactionData.setCvc2(transactionData.getCvc2());
          sxTransactionData.setAppExpirationDate(convertTimeDateOrNull(transactionData.getAppExpirationDate()));

          authorizeCredit.setTransactionData(sxTransactionData);
        }

        return authorizeCredit;


      case AUTHORIZE_DEPOSIT:
        final Request_AuthorizeDeposit authorizeDeposit = new Request_AuthorizeDeposit();

        authorizeDeposit.setAmount(convertAmount(tr.getAmount()));

        if(!tr.getMerchantOptions().isEmpty())
        {
          authorizeDeposit.setMerchantOptionList(convertMerchantOptions(tr.getMerchantOptions()));
        }

        if(transactionData != null)
        {
          final com.velneria.timapi.protocol.sixml.TransactionData sxTransactionData = new com.velneria.timapi.protocol.sixml.TransactionData();

          sxTransactionData.setAcqId(transactionData.getAcqId());
          sxTransactionData.setAcqTransRef(transactionData.getAcqTransRef());
          sxTransactionData.setCardRef(transactionData.getCardRef());
          sxTransactionData.setEcrSeqCounter(transactionData.getEcrSeqCounter());
          sxTransactionData.setTrmTransRef(transactionData.getTrmTransRef());
          sxTransactionData.setMultiCurrencyFlag(transactionData.getMultiCurrencyFlag());

          if(banking)
          {
            authorizeDeposit.setLanguage(transactionData.getLanguage());
          }

          sxTransactionData.setCvc2(transactionData.getCvc2());
          sxTransactionData.setAppExpirationDate(convertTimeDateOrNull(transactionData.getAppExpirationDate()));

          authorizeDeposit.setTransactionData(sxTransactionData);
        }

        return authorizeDeposit;


      // Collecting points and loading a voucher send only the amount, merchant options and a
      // reduced set of transaction data fields.
      case COLLECT_POINTS:
        final Request_CollectPoints collectPoints = new Request_CollectPoints();

        collectPoints.setAmount(convertAmount(tr.getAmount()));

        if(!tr.getMerchantOptions().isEmpty())
        {
          collectPoints.setMerchantOptionList(convertMerchantOptions(tr.getMerchantOptions()));
        }

        if(transactionData != null)
        {
          final com.velneria.timapi.protocol.sixml.TransactionData sxTransactionData = new com.velneria.timapi.protocol.sixml.TransactionData();

          sxTransactionData.setEcrSeqCounter(transactionData.getEcrSeqCounter());
          sxTransactionData.setAcqTransRef(transactionData.getAcqTransRef());
          sxTransactionData.setCardRef(transactionData.getCardRef());
          sxTransactionData.setTrmTransRef(transactionData.getTrmTransRef());
          sxTransactionData.setCvc2(transactionData.getCvc2());
          sxTransactionData.setAppExpirationDate(convertTimeDateOrNull(transactionData.getAppExpirationDate()));

          collectPoints.setTransactionData(sxTransactionData);
        }

        return collectPoints;


      case LOAD_VOUCHER:
        final Request_LoadVoucher loadVoucher = new Request_LoadVoucher();

        loadVoucher.setAmount(convertAmount(tr.getAmount()));

        if(!tr.getMerchantOptions().isEmpty())
        {
          loadVoucher.setMerchantOptionList(convertMerchantOptions(tr.getMerchantOptions()));
        }

        if(transactionData != null)
        {
          final com.velneria.timapi.protocol.sixml.TransactionData sxTransactionData = new com.velneria.timapi.protocol.sixml.TransactionData();

          sxTransactionData.setEcrSeqCounter(transactionData.getEcrSeqCounter());
          sxTransactionData.setAcqTransRef(transactionData.getAcqTransRef());
          sxTransactionData.setCardRef(transactionData.getCardRef());
          sxTransactionData.setTrmTransRef(transactionData.getTrmTransRef());
          sxTransactionData.setCvc2(transactionData.getCvc2());
          sxTransactionData.setAppExpirationDate(convertTimeDateOrNull(transactionData.getAppExpirationDate()));

          loadVoucher.setTransactionData(sxTransactionData);
        }

        return loadVoucher;


      // A transaction type without a case here, for example one added to the enum later, is
      // rejected with an IllegalArgumentException that has no message.
      default:
        throw new IllegalArgumentException();
    }
  }


  /**
   * Copies the currency code, the raw amount and its exponent unchanged; no rescaling takes place,
   * so amount 1250 with exponent 2 arrives as value 1250 and exponent 2. The amount and its
   * currency must be non-null. The converters below follow the same pattern for the other amount
   * element types.
   */
  public static Amount convertAmount(final com.velneria.timapi.Amount amount)
  {
    final Amount a = new Amount();

    a.setCurrency(amount.getCurrency().code);
    a.setValue(amount.getAmount());
    a.setExponent(Long.valueOf(amount.getExponent()));

    return a;
  }


  public static AmountTip convertAmountTip(final com.velneria.timapi.Amount amount)
  {
    final AmountTip a = new AmountTip();

    a.setCurrency(amount.getCurrency().code);
    a.setValue(amount.getAmount());
    a.setExponent(Long.valueOf(amount.getExponent()));

    return a;
  }


  public static AmountOther convertAmountOther(final com.velneria.timapi.Amount amount)
  {
    final AmountOther a = new AmountOther();

    a.setCurrency(amount.getCurrency().code);
    a.setValue(amount.getAmount());
    a.setExponent(Long.valueOf(amount.getExponent()));

    return a;
  }


  /**
   * Same as convertAmount but takes the API discount type and also carries its discount id.
   */
  public static AmountDiscount convertAmountDiscount(final com.velneria.timapi.AmountDiscount amount)
  {
    final AmountDiscount a = new AmountDiscount();

    a.setCurrency(amount.getCurrency().code);
    a.setValue(amount.getAmount());
    a.setExponent(Long.valueOf(amount.getExponent()));
    a.setDiscountId(amount.getDiscountId());

    return a;
  }


  public static AmountTax convertAmountTax(final com.velneria.timapi.Amount amount)
  {
    final AmountTax a = new AmountTax();

    a.setCurrency(amount.getCurrency().code);
    a.setValue(amount.getAmount());
    a.setExponent(Long.valueOf(amount.getExponent()));

    return a;
  }


  public static AmountTotal convertAmountTotal(final com.velneria.timapi.Amount amount)
  {
    final AmountTotal a = new AmountTotal();

    a.setCurrency(amount.getCurrency().code);
    a.setValue(amount.getAmount());
    a.setExponent(Long.valueOf(amount.getExponent()));

    return a;
  }


  public static AmountGross convertAmountGross(final com.velneria.timapi.Amount amount)
  {
    final AmountGross a = new AmountGross();

    a.setCurrency(amount.getCurrency().code);
    a.setValue(amount.getAmount());
    a.setExponent(Long.valueOf(amount.getExponent()));

    return a;
  }


  public static UnitAmountDiscount convertUnitAmountDiscount(final com.velneria.timapi.Amount amount)
  {
    final UnitAmountDiscount a = new UnitAmountDiscount();

    a.setCurrency(amount.getCurrency().code);
    a.setValue(amount.getAmount());
    a.setExponent(Long.valueOf(amount.getExponent()));

    return a;
  }


  public static UnitAmountGross convertUnitAmountGross(final com.velneria.timapi.Amount amount)
  {
    final UnitAmountGross a = new UnitAmountGross();

    a.setCurrency(amount.getCurrency().code);
    a.setValue(amount.getAmount());
    a.setExponent(Long.valueOf(amount.getExponent()));

    return a;
  }


  /**
   * Keeps the order of the input list, one protocol option per entry, with the option type mapped
   * through the protocol MerchantOptionType. An empty list yields an empty MerchantOptionList;
   * callers here pass only non-empty lists.
   */
  public static MerchantOptionList convertMerchantOptions(final List<MerchantOption> merchantOptions)
  {
    final MerchantOptionList mol = new MerchantOptionList();

    for(final MerchantOption option:merchantOptions)
    {
      final com.velneria.timapi.protocol.sixml.MerchantOption mo = new com.velneria.timapi.protocol.sixml.MerchantOption();

      mo.setMerchantOptionType(MerchantOptionType.convert(option.getType()));
      mo.setValue(option.getValue());

      mol.getMerchantOption().add(mo);
    }

    return mol;
  }


  /**
   * Emits one item per map entry in the map's iteration order, mapping the key to the protocol
   * CustomerDataType of the same simple name.
   */
  public static CustomerData convertCustomerData(final Map<CustomerDataType, String> customerData)
  {
    final CustomerData cd = new CustomerData();

    for(final Entry<CustomerDataType, String> customerDataItem:customerData.entrySet())
    {
      final CustomerDataItem i = new CustomerDataItem();

      i.setCustomerDataType(com.velneria.timapi.protocol.constants.sixml.CustomerDataType.convert(customerDataItem.getKey()));
      i.setValue(customerDataItem.getValue());

      cd.getCustomerDataItem().add(i);
    }

    return cd;
  }


  /**
   * Each map key becomes the item text code and each value the item text, in the map's iteration
   * order.
   */
  public static AdditionalInfoList convertAdditionalInfoList(final Map<Long, String> AdditionalInfoData)
  {
    final AdditionalInfoList ail = new AdditionalInfoList();

    // Inside the loop the name AdditionalInfoItem means the map entry wherever it is used as an
    // expression, as in getKey(), but still means the protocol type in the declaration and the new
    // expression, because Java resolves each name by its context.
    for(final Entry<Long, String> AdditionalInfoItem:AdditionalInfoData.entrySet())
    {
      final AdditionalInfoItem i = new AdditionalInfoItem();

      i.setItemTextcode(AdditionalInfoItem.getKey());
      i.setValue(AdditionalInfoItem.getValue());

      ail.getAdditionalInfoItem().add(i);
    }

    return ail;
  }


  /**
   * Returns the highest protocol level as converted by the protocol ProtocolLevel constants, or 0
   * when no level is available. Starting from 0 with Math.max means levels that convert to 2 and 5
   * give 5. createLoginRequest treats 0 as a failure.
   */
  public static int findMatchingProtocolLevel(final Terminal terminal)
  {
    final Features features = terminal.getFeatures();
    int pl = 0;

    // Without terminal features the code assumes every level the API knows, so the result is the
    // maximum over the whole enum.
    if(features == null)
    {
      for(final ProtocolLevel protocolLevel:ProtocolLevel.values())
      {
        pl = Math.max(pl, com.velneria.timapi.protocol.constants.sixml.ProtocolLevel.convert(protocolLevel));
      }
    }
    else
    {
      // A features object listing no levels returns 0 right away, which makes login fail with
      // API_FUNCTION_DISALLOWED.
      if(terminal.getFeatures().getSixml().getProtocolLevels().isEmpty())
      {
        return 0;
      }
      else
      {
        for(final ProtocolLevel protocolLevel:terminal.getFeatures().getSixml().getProtocolLevels())
        {
          pl = Math.max(pl, com.velneria.timapi.protocol.constants.sixml.ProtocolLevel.convert(protocolLevel));
        }
      }
    }

    return pl;
  }


  /**
   * Converts each basket item in list order, copying only the amounts that are set and leaving the
   * rest unset. An empty basket gives a Basket with no items but still carries the loyalty auth
   * result.
   */
  public static Basket convertBasket(final com.velneria.timapi.Basket basket)
  {
    final Basket b = new Basket();

    for(final BasketItem basketItem:basket.getItems())
    {
      final Item i = new Item();

      if(basketItem.getAmount() != null)
      {
        i.setAmount(convertAmount(basketItem.getAmount()));
      }

      if(basketItem.getAmountDiscount() != null)
      {
        i.setAmountDiscount(convertAmountDiscount(basketItem.getAmountDiscount()));
      }

      if(basketItem.getAmountTax() != null)
      {
        i.setAmountTax(convertAmountTax(basketItem.getAmountTax()));
      }

      if(basketItem.getAmountTotal() != null)
      {
        i.setAmountTotal(convertAmountTotal(basketItem.getAmountTotal()));
      }

      if(basketItem.getAmountGross() != null)
      {
        i.setAmountGross(convertAmountGross(basketItem.getAmountGross()));
      }

      if(basketItem.getUnitAmountDiscount() != null)
      {
        i.setUnitAmountDiscount(convertUnitAmountDiscount(basketItem.getUnitAmountDiscount()));
      }

      if(basketItem.getUnitAmountGross() != null)
      {
        i.setUnitAmountGross(convertUnitAmountGross(basketItem.getUnitAmountGross()));
      }

      // Auth result, item id, loyalty id and product description are copied as they are, including
      // null values.
      i.setItemAuthResult(basketItem.getAuthResult());

      i.setItemId(basketItem.getItemId());

      if(basketItem.getItemQuantity() != null)
      {
        i.setItemQuantity(convertItemQuantity(basketItem.getItemQuantity()));
      }

      i.setLoyaltyId(basketItem.getLoyaltyId());

      i.setProdDescription(basketItem.getProdDescription());

      b.getItem().add(i);
    }

    b.setLoyaltyAuthResult(basket.getLoyaltyAuthResult());

    return b;
  }


  /**
   * Boxes quantity and exponent into Longs and copies the quantity type unchanged, with no
   * rescaling of the value.
   */
  public static ItemQuantity convertItemQuantity(final com.velneria.timapi.ItemQuantity itemQuantity)
  {
    final ItemQuantity i = new ItemQuantity();

    i.setValue(Long.valueOf(itemQuantity.getQuantity()));
    i.setExponent(Long.valueOf(itemQuantity.getExponent()));
    i.setItemQuantityType(itemQuantity.getQuantityType());

    return i;
  }


  /**
   * Copies the six date and time fields one by one into the protocol TimeDate; t must be non-null.
   */
  public static TimeDate convertTimeDate(final com.velneria.timapi.TimeDate t)
  {
    return new TimeDate(t.getYear(), t.getMonth(), t.getDay(), t.getHour(), t.getMinute(), t.getSecond());
  }


  /**
   * Null-tolerant wrapper used for optional dates such as the card expiry date: it returns null
   * for null and otherwise delegates to convertTimeDate.
   */
  public static TimeDate convertTimeDateOrNull(final com.velneria.timapi.TimeDate t)
  {
    if(t != null)
    {
      return convertTimeDate(t);
    }

    return null;
  }


  /**
   * Builds the login message from the terminal's settings, print options and features. Protocol
   * options are appended in a fixed order: protocol level, guides, then the optional settings.
   * Each optional setting is added only when its value departs from the default stated beside it,
   * and some only under a given guide. Throws a TimException before anything is returned when no
   * usable protocol level exists.
   */
  public static Request_Login createLoginRequest(final Terminal terminal) throws TimException
  {
    final TerminalSettingsImmutable settings = terminal.getSettings();
    final EnumSet<Guides> guides = settings.getGuides();

    final Request_Login msg = new Request_Login();

    msg.setIntegratorId(settings.getIntegratorId());
    msg.setManufacturerFlags(Long.valueOf(settings.getManufacturerFlags()));
    msg.setPosId(terminal.getPosId());

    // A print option list is attached only when the terminal has print options, with one
    // PrintOptions entry per option in list order.
    if(!terminal.getPrintOptions().isEmpty())
    {
      final PrintOptionList protocolPrintOptions = new PrintOptionList();

      for(final PrintOption printOptions:terminal.getPrintOptions())
      {
        final PrintOptions pos = new PrintOptions();

        // The print flags are converted to one numeric value and then boxed as a Long.
        pos.setPrintFlags(Long.valueOf(PrintFlag.convert(printOptions.getPrintFlags())));
        pos.setPrintFormat(PrintFormat.convert(printOptions.getPrintFormat()));
        pos.setPrintWidth(Long.valueOf(printOptions.getPrintWidth()));
        pos.setRecipient(Recipient.convert(printOptions.getRecipient()));

        protocolPrintOptions.getPrintOptions().add(pos);
      }

      msg.setPrintOptionList(protocolPrintOptions);
    }

    // Autocommit starts from the setting but is forced off when the terminal reports autocommit as
    // DISABLED. If the features are unknown, the setting is used as it is.
    boolean autocommit = settings.isAutoCommit();

    if(terminal.getFeatures() != null)
    {
      if(terminal.getFeatures().getSixml().getAutoCommit() == FeaturesSixml.Support.DISABLED)
      {
        autocommit = false;
      }
    }

    final ProtocolOptionList pol = new ProtocolOptionList();

    {
      // send desired protocol level option

      final ProtocolOption po = new ProtocolOption();

      po.setOptionType(OptionType.SIXML_PROTOCOL_LEVEL.value);

      // A level of 0 means no usable protocol level, so login is refused with
      // API_FUNCTION_DISALLOWED instead of sending level 0.
      final int pl = findMatchingProtocolLevel(terminal);

      if(pl == 0)
      {
        throw new TimException(ResultCode.API_FUNCTION_DISALLOWED);
      }

      po.setValue(String.format("%d", pl));

      pol.getProtocolOption().add(po);
    }

    {
      // send guides option

      final ProtocolOption po = new ProtocolOption();

      po.setOptionType(OptionType.SIXML_GUIDES.value);
      // The guides set is converted to one number and written as uppercase hexadecimal without a
      // prefix, so a converted value of 33 is sent as "21".
      po.setValue(String.format("%X", com.velneria.timapi.protocol.constants.sixml.Guides.convert(guides)));

      pol.getProtocolOption().add(po);
    }


    if(autocommit)
    {
      // omit option, autocommit is on by default
    }
    else
    {
      // send autocommit option (only required if autocommit is off because on is the default)

      final ProtocolOption po = new ProtocolOption();

      po.setOptionType(OptionType.SIXML_AUTO_COMMIT.value);
      // This branch runs only when autocommit is false, so the value written is always "0".
      po.setValue(autocommit?"1":"0");

      pol.getProtocolOption().add(po);
    }


    if(settings.isDcc())
    {
      // omit option, dcc is on by default
    }
    else
    {
      // send dcc option (only required if dcc is off because on is the default)

      final ProtocolOption po = new ProtocolOption();

      po.setOptionType(OptionType.SIXML_DCC.value);
      // This branch runs only when DCC is off, so the ternary yields "0".
      po.setValue(settings.isDcc()?"1":"0");

      pol.getProtocolOption().add(po);
    }


    // The shift and shutter management options are considered only for UNATTENDED; under other
    // guides they are never sent, whatever the settings say.
    if(guides.contains(Guides.UNATTENDED))
    {
      if(settings.isAutoShiftManagement())
      {
        // omit option, automatic shift management is on by default
      }
      else
      {
        // send automatic shift management option (only required if automatic shift management is off because on is the default)

        final ProtocolOption po = new ProtocolOption();

        po.setOptionType(OptionType.SIXML_AUTO_SHIFT_MANAGEMENT.value);
        po.setValue(settings.isAutoShiftManagement()?"1":"0");

        pol.getProtocolOption().add(po);
      }


      if(settings.isAutoShutterManagement())
      {
        // omit option, automatic shutter management is on by default
      }
      else
      {
        // send automatic shutter management option (only required if automatic shutter management is off because on is the default)

        final ProtocolOption po = new ProtocolOption();

        po.setOptionType(OptionType.SIXML_AUTO_SHUTTER_MANAGEMENT.value);
        po.setValue(settings.isAutoShutterManagement()?"1":"0");

        pol.getProtocolOption().add(po);
      }
    }


    // The timeout is sent as a decimal string only when it differs from 60; for example, 90 is
    // sent as "90", while 60 adds no option.
    if(settings.getCardInsertionTimeout() == 60)
    {
      // omit option, wait for card insertion is on 60 seconds by default
    }
    else
    {
      // send wait for card insertion timeout (only required if wait for card insertion is set to a different value)

      final ProtocolOption po = new ProtocolOption();

      po.setOptionType(OptionType.SIXML_CARD_INSERTION_TIMEOUT.value);
      po.setValue(String.format("%d", settings.getCardInsertionTimeout()));

      pol.getProtocolOption().add(po);
    }


    if(settings.getCardRemovalTimeout() == 60)
    {
      // omit option, wait for card removal is on 60 seconds by default
    }
    else
    {
      // send wait for card removal timeout (only required if wait for card removal is set to a different value)

      final ProtocolOption po = new ProtocolOption();

      po.setOptionType(OptionType.SIXML_CARD_REMOVAL_TIMEOUT.value);
      po.setValue(String.format("%d", settings.getCardRemovalTimeout()));

      pol.getProtocolOption().add(po);
    }


    if(settings.getCommitTimeout() == 60)
    {
      // omit option, wait for commit is on 60 seconds by default
    }
    else
    {
      // send wait for commit timeout (only required if wait for commit is set to a different value)

      final ProtocolOption po = new ProtocolOption();

      po.setOptionType(OptionType.SIXML_COMMIT_TIMEOUT.value);
      po.setValue(String.format("%d", settings.getCommitTimeout()));

      pol.getProtocolOption().add(po);
    }


    if(settings.isPartialApproval())
    {
      // send partial approval option (only required if partial approval is set to a different value)

      final ProtocolOption po = new ProtocolOption();

      po.setOptionType(OptionType.SIXML_PARTIAL_APPROVAL.value);
      // Reached only when partial approval is enabled, so the value is always "1".
      po.setValue(settings.isPartialApproval()?"1":"0");

      pol.getProtocolOption().add(po);
    }
    else
    {
      // omit option, partial approval is off by default
    }


    // The proceed timeout is considered only for PETROL and follows the same rule of 60 being left
    // out.
    if(guides.contains(Guides.PETROL))
    {
      if(settings.getProceedTimeout() == 60)
      {
        // omit option, proceed timeout is on 60 seconds by default
      }
      else
      {
        // send proceed timeout (only required if proceed timeout is set to a different value)

        final ProtocolOption po = new ProtocolOption();

        po.setOptionType(OptionType.SIXML_PROCEED_TIMEOUT.value);
        po.setValue(String.format("%d", settings.getProceedTimeout()));

        pol.getProtocolOption().add(po);
      }
    }


    // The tip option is considered only for GASTRO and is sent only as "0", when tips are
    // disabled.
    if(guides.contains(Guides.GASTRO))
    {
      if(settings.isTipAllowed())
      {
        // omit option, tips are on by default
      }
      else
      {
        // send tip option (only required if tip is set to a different value)

        final ProtocolOption po = new ProtocolOption();

        po.setOptionType(OptionType.SIXML_TIP.value);
        po.setValue(settings.isTipAllowed()?"1":"0");

        pol.getProtocolOption().add(po);
      }
    }


    if(guides.contains(Guides.AUSTRIAN_USE_CASES))
    {
      if(settings.isFastNtfMode())
      {
        // send fast ntf mode (only required if fast ntf mode is set to a different value)

        final ProtocolOption po = new ProtocolOption();

        po.setOptionType(OptionType.SIXML_FAST_NTF_MODE.value);
        po.setValue(settings.isFastNtfMode()?"1":"0");

        pol.getProtocolOption().add(po);
      }
      else
      {
        // omit option, fast ntf is off by default
      }
    }

    if(guides.contains(Guides.VALUE_ADDED_SERVICES))
    {
      // Considered only for VALUE_ADDED_SERVICES; a non-zero timeout is sent in decimal, so 30
      // becomes "30".
      if(settings.getLateCheckinTimeout() == 0)
      {
        // omit option, late checkin timeout is off by default
      }
      else
      {
        // send late checkin timeout (only required if late checkin timeout is set to a different value)

        final ProtocolOption po = new ProtocolOption();

        po.setOptionType(OptionType.SIXML_LATE_CHECKIN_TIMEOUT.value);
        po.setValue(String.format("%d", settings.getLateCheckinTimeout()));

        pol.getProtocolOption().add(po);
      }
    }

    if(settings.isAllowClosedCardInsert())
    {
      // send allow closed card insert option (only required if closed card insert is allowed)

      final ProtocolOption po = new ProtocolOption();

      po.setOptionType(OptionType.SIXML_ALLOW_CLOSED_CARD_INSERT.value);
      po.setValue(settings.isAllowClosedCardInsert()?"1":"0");

      pol.getProtocolOption().add(po);
    }
    else
    {
      // omit option, closed card insert is off by default
    }

    // The option list is always attached, even though only the protocol level and guides options
    // are certain to be in it.
    msg.setProtocolOptionList(pol);

    return msg;
  }


  /**
   * Fills the brand bar and the signature parameters. Background and signature colors are required
   * because convertColor dereferences them, while the language, watermark color and watermark
   * items are optional. Image size and timeout are boxed as Longs unchanged.
   */
  public static Request_ShowSignatureCapture convertRequestShowSignatureCapture(final ShowSignatureCaptureRequest r)
  {
    final Request_ShowSignatureCapture s = new Request_ShowSignatureCapture();

    s.setBrandBar(convertBrandBar(r.getBrandMode(), r.getBrandBar()));

    final SignatureData sd = new SignatureData();

    sd.setBackgroundColor(convertColor(r.getBackgroundColor()));
    sd.setImageFileFormat(ImageFileFormat.convert(r.getImageFileFormat()));
    sd.setImageHeight(Long.valueOf(r.getImageFileHeight()));
    sd.setImageWidth(Long.valueOf(r.getImageFileWidth()));
    if(r.getLanguage() != null)
    {
      sd.setLanguage(r.getLanguage());
    }
    sd.setResourceId(ResourceId.convert(r.getResourceId()));
    sd.setSignatureColor(convertColor(r.getSignatureColor()));
    sd.setTheme(Theme.convert(r.getTheme()));
    sd.setTimeout(Long.valueOf(r.getTimeout()));

    if(r.getWatermarkColor() != null)
    {
      sd.setWatermarkColor(convertColor(r.getWatermarkColor()));
    }

    // Watermark strings are copied in their original order, and only when at least one is given.
    if(!r.getWatermarkItems().isEmpty())
    {
      final WatermarkItemList wi = new WatermarkItemList();

      for(final String watermark:r.getWatermarkItems())
      {
        wi.getWatermarkItem().add(watermark);
      }

      sd.setWatermarkItemList(wi);
    }

    s.setSignatureData(sd);

    return s;
  }


  /**
   * Maps the brand mode, and only for SELECTED builds the value from the brand codes; other modes
   * leave the value unset and do not read brandCodes at all.
   */
  public static BrandBar convertBrandBar(final BrandMode brandMode, final List<BrandBarBrand> brandCodes)
  {
    final BrandBar bb = new BrandBar();

    bb.setBrandMode(com.velneria.timapi.protocol.constants.sixml.BrandMode.convert(brandMode));

    if(brandMode == BrandMode.SELECTED)
    {
      final StringBuilder b = new StringBuilder();

      // notFirst puts a separator only between entries, so two brands whose codes convert to X and
      // Y give "X, Y". An empty list gives an empty string.
      boolean notFirst = false;

      for(final BrandBarBrand brand:brandCodes)
      {
        if(notFirst)
        {
          b.append(", ");
        }

        notFirst = true;

        b.append(com.velneria.timapi.protocol.constants.sixml.BrandBarBrand.convert(brand));
      }

      bb.setValue(b.toString());
    }

    return bb;
  }


  /**
   * Builds the dialog request from brand bar, resource data and optional resource parameters. The
   * resource id, theme and timeout are always set, and the language only when given.
   */
  public static Request_ShowDialog convertRequestShowDialog(final ShowDialogRequest r)
  {
    final Request_ShowDialog d = new Request_ShowDialog();

    d.setBrandBar(convertBrandBar(r.getBrandMode(), r.getBrandBar()));

    final ResourceData rd = new ResourceData();

    rd.setResourceId(ResourceId.convert(r.getResourceId()));
    rd.setTheme(Theme.convert(r.getTheme()));
    rd.setTimeout(Long.valueOf(r.getTimeout()));

    if(r.getLanguage() != null)
    {
      rd.setLanguage(r.getLanguage());
    }

    if(!r.getPlaceholderItems().isEmpty())
    {
      final PlaceholderItemList pil = new PlaceholderItemList();

      for(final Entry<Integer, String> e:r.getPlaceholderItems().entrySet())
      {
        final PlaceholderItem pi = new PlaceholderItem();

        // Placeholder numbers come in as Integer keys and are widened to Long; each value becomes
        // the placeholder's text, in the map's iteration order.
        pi.setPlaceholderNumber(Long.valueOf(e.getKey()));
        pi.setValue(e.getValue());
        pil.getPlaceholderItem().add(pi);
      }

      rd.setPlaceholderItemList(pil);
    }

    d.setResourceData(rd);

    // Resource parameters are attached at request level, next to the resource data, and only when
    // the map is non-empty.
    if(!r.getResourceParameters().isEmpty())
    {
      final ResourceParameterList pl = new ResourceParameterList();

      for(final Entry<ResourceParameterType, String> param:r.getResourceParameters().entrySet())
      {
        final ResourceParameter pi = new ResourceParameter();

        pi.setResourceParameterType(com.velneria.timapi.protocol.constants.sixml.ResourceParameterType.convert(param.getKey()));
        pi.setValue(param.getValue());
        pl.getResourceParameter().add(pi);
      }

      d.setResourceParameterList(pl);
    }

    return d;
  }


  /**
   * Writes the red, green and blue channels as two uppercase hex digits each and ignores alpha, so
   * Color(255, 128, 0) becomes "FF8000".
   */
  public static String convertColor(final Color color)
  {
    return String.format(Locale.getDefault(), "%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue());
  }


  /**
   * Copies the language from the terminal's current transaction data when there is any, then
   * converts each command request in list order. Order number, card reader and card command are
   * always set for each entry.
   */
  public static Request_SendCardCommand convertRequestSendCardCommand(final Terminal terminal, final List<CommandRequest> commandRequests)
  {
    final Request_SendCardCommand cmd = new Request_SendCardCommand();

    if(terminal.getTransactionData() != null)
    {
      cmd.setLanguage(terminal.getTransactionData().getLanguage());
    }

    final CommandRequestList pcmds = new CommandRequestList();

    for(final CommandRequest r:commandRequests)
    {
      final com.velneria.timapi.protocol.sixml.CommandRequest pcmd = new com.velneria.timapi.protocol.sixml.CommandRequest();

      pcmd.setOrderNumber(Long.valueOf(r.getOrder()));
      pcmd.setCardReader(CardReader.convert(r.getCardReader()));
      pcmd.setCardCommand(r.getCardCommand());

      // A CommandResources object is attached to every command, even when all four resources are
      // null and it stays empty.
      final CommandResources cr = new CommandResources();

      if(r.getPositiveResource() != null)
      {
        // ResourceId.convert's result is cast to long to fit the resource field's type.
        cr.setPositiveResource((long)ResourceId.convert(r.getPositiveResource()));
      }

      if(r.getNegativeResource() != null)
      {
        cr.setNegativeResource((long)ResourceId.convert(r.getNegativeResource()));
      }

      if(r.getExecutionResource() != null)
      {
        cr.setExecutionResource((long)ResourceId.convert(r.getExecutionResource()));
      }

      if(r.getPreResource() != null)
      {
        cr.setPreResource((long)ResourceId.convert(r.getPreResource()));
      }

      pcmd.setCommandResources(cr);

      // Positive answers are copied in bulk whenever the list is non-null, so an empty list still
      // produces an empty PositiveAnswerList.
      if(r.getPositiveAnswers() != null)
      {
        final PositiveAnswerList pal = new PositiveAnswerList();

        pal.getPositiveAnswer().addAll(r.getPositiveAnswers());

        pcmd.setPositiveAnswerList(pal);
      }

      pcmds.getCommandRequest().add(pcmd);
    }

    cmd.setCommandRequestList(pcmds);

    return cmd;
  }


  /**
   * Converts each coupon in list order; the amount is cast to long, and the currency must be
   * non-null. The rejection reason is mapped only when present.
   */
  public static LoyaltyCouponList convertLoyaltyCouponList(final List<LoyaltyCoupon> loyaltyCouponList)
  {
    final LoyaltyCouponList output = new LoyaltyCouponList();

    for(final LoyaltyCoupon coupon : loyaltyCouponList)
    {
      final com.velneria.timapi.protocol.sixml.LoyaltyCoupon c = new com.velneria.timapi.protocol.sixml.LoyaltyCoupon();
      c.setValue((long)(coupon.getAmount()));
      c.setCouponId(coupon.getCouponId());
      if(coupon.getCouponRejectionReason() != null)
      {
        c.setCouponRejectionReason(CouponRejectionReason.convert(coupon.getCouponRejectionReason()));
      }
      c.setCurrency(coupon.getCurrency().code);
      c.setExponent(Long.valueOf(coupon.getExponent()));
      output.getLoyaltyCoupon().add(c);
    }
    return output;
  }


  /**
   * Copies value and info type as they are; the function type and loyalty number are set only when
   * non-null.
   */
  public static LoyaltyInformationList convertLoyaltyInformationList(final List<LoyaltyInformation> loyaltyInfoList)
  {
    final LoyaltyInformationList output = new LoyaltyInformationList();

    for(final LoyaltyInformation li : loyaltyInfoList)
    {
      final com.velneria.timapi.protocol.sixml.LoyaltyInformation i = new com.velneria.timapi.protocol.sixml.LoyaltyInformation();

      i.setValue(li.getValue());

      if(li.getLoyaltyFunctionType() != null)
      {
        i.setLoyaltyFunctionType(LoyaltyFunctionType.convert(li.getLoyaltyFunctionType()));
      }
      i.setLoyaltyInfoType(li.getLoyaltyInfoType());

      if(li.getLoyaltyNumber() != null)
      {
        i.setLoyaltyNumber(li.getLoyaltyNumber());
      }

      output.getLoyaltyInformation().add(i);
    }
    return output;
  }


  /**
   * Copies currency, amount, exponent and description into the protocol discount; the currency
   * must be non-null.
   */
  public static LoyaltyDiscount convertLoyaltyDiscount(final com.velneria.timapi.LoyaltyDiscount loyaltyDiscount)
  {
    final LoyaltyDiscount ld = new LoyaltyDiscount();
    ld.setCurrency(loyaltyDiscount.getCurrency().code);
    ld.setValue(loyaltyDiscount.getAmount());
    ld.setExponent(Long.valueOf(loyaltyDiscount.getExponent()));
    ld.setDiscountDescription(loyaltyDiscount.getdiscountDescription());

    return ld;
  }


  /**
   * The background color must be non-null because convertColor dereferences it; the image size
   * values are boxed as Longs.
   */
  public static DisplayProductInfo convertDisplayProductInfo(final com.velneria.timapi.DisplayProductInfo displayProddctInfo)
  {
    final DisplayProductInfo dpi = new DisplayProductInfo();

    dpi.setBackgroundColor(convertColor(displayProddctInfo.getBackgroundColor()));
    dpi.setImageFileFormat(ImageFileFormat.convert(displayProddctInfo.getImageFileFormat()));
    dpi.setImageHeight(Long.valueOf(displayProddctInfo.getImageHeight()));
    dpi.setImageWidth(Long.valueOf(displayProddctInfo.getImageWidth()));
    dpi.setProductDisplayName(displayProddctInfo.getProductDisplayName());;
    dpi.setValue(displayProddctInfo.getValue());

    return dpi;
  }


  /**
   * Copies id and description as they are, then converts the optional amounts, quantity and
   * display info only when present. Nested discounts and coupons become lists only when non-empty,
   * so the loyalty item's getters must return non-null collections.
   */
  public static LoyaltyItem convertLoyaltyItem(final com.velneria.timapi.LoyaltyItem loyaltyItem)
  {
    final LoyaltyItem l = new LoyaltyItem();
    l.setItemId(loyaltyItem.getItemId());
    l.setProdDescription(loyaltyItem.getProdDescription());

    if(loyaltyItem.getAmount() != null)
    {
      l.setAmount(convertAmount(loyaltyItem.getAmount()));
    }

    if(loyaltyItem.getItemQuantity() != null)
    {
      l.setItemQuantity(convertItemQuantity(loyaltyItem.getItemQuantity()));
    }

    if(loyaltyItem.getAmountTotal() != null)
    {
      l.setAmountTotal(convertAmountTotal(loyaltyItem.getAmountTotal()));
    }

    if(!loyaltyItem.getLoyaltyDiscounts().isEmpty())
    {
      final LoyaltyDiscountList ldl = new LoyaltyDiscountList();
      for(final com.velneria.timapi.LoyaltyDiscount loyaltyDiscount : loyaltyItem.getLoyaltyDiscounts())
      {
        ldl.getLoyaltyDiscount().add(convertLoyaltyDiscount(loyaltyDiscount));
      }
      l.setLoyaltyDiscountList(ldl);
    }

    if(!loyaltyItem.getLoyaltyCoupons().isEmpty())
    {
      l.setLoyaltyCouponList(convertLoyaltyCouponList(loyaltyItem.getLoyaltyCoupons()));
    }

    if(loyaltyItem.getDisplayProductInfo() != null)
    {
      l.setDisplayProductInfo(convertDisplayProductInfo(loyaltyItem.getDisplayProductInfo()));
    }

    return l;
  }

}
