/*
 * Turns a server-driven screen description into the fragment that shows it, chosen by the screen's
 * type. Card reading and the two provider payment screens also take the flow state. The receipt
 * screen takes the current transaction code from the order model. The signature screen gets data
 * built from the screen's supplementary info plus the flow's order total. A null or unhandled type
 * is logged and yields null, so callers must cope with no fragment.
 */
package com.fenvevo.merchant.ui.Fragments;

import androidx.fragment.app.Fragment;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.OrderModel;
import com.fenvevo.merchant.serverdriven.FlowState;
import com.fenvevo.merchant.serverdriven.model.Screen;
import com.fenvevo.merchant.serverdriven.model.SignatureData;
import com.fenvevo.merchant.util.BeanUtils;
import com.fenvevo.merchant.util.BitmapUtils;

import java.util.Map;

public class CheckoutFragmentFactory {

    public static Fragment createScreenFragment(Screen screenData, FlowState flowState) {
        // Checked first because switching on a null enum throws a NullPointerException.
        if (screenData.getType() == null) {
            Log.e("!!! Null screen type for screen: " + screenData.getRef());
            return null;
        }

        switch (screenData.getType()) {
            // Both types share the same chooser fragment.
            case PAYMENT_OPTIONS:
            case INSTALLMENTS:
                return ChoosePaymentTypeFragment.newInstance(screenData);

            case INFORMATION:
                return InformationFragment.newInstance(screenData);

            case SMS_ENTRY:
                return SmsEntryFragment.newInstance(screenData);

            case READ_CARD:
                return ReadCardFragment.newInstance(screenData, flowState);

            case MANUAL_PAYMENT:
                return ManualEntryFragment.newInstance(screenData);

            case RECEIPT:
                OrderModel orderModel = OrderModel.Instance();

                // Requires the order model to already hold a transaction when a receipt screen
                // arrives.
                return ReceiptFragment.newInstance(orderModel.getTransaction().getTxCode(), screenData);

            case TX_FAILED:
                return TxFailedFragment.newInstance(screenData);

            case SIGNATURE:
                // The amount comes from the flow state's order total, not from the screen.
                return SignatureFragment.newInstance(createSignatureDataFromScreen(screenData, flowState.getOrderTotal()));

            case APP_SELECT:
                return ApplicationSelectionFragment.newInstance(screenData);

            case TIPPING:
                return TippingFragment.newInstance(screenData);

            case ADYEN_PAYMENT:
                return AdyenCheckoutFragment.newInstance(screenData, flowState);

            case STONE_PAYMENT:
                return StoneCheckoutFragment.newInstance(screenData, flowState);

            // Reached by any type not handled above; the null return comes after the log.
            default:
                Log.e("!!! Unknown screen type for screen: " + screenData.getRef());

                return null;
        }
    }

    private static SignatureData createSignatureDataFromScreen(Screen screenData, String orderTotal) {
        SignatureData signatureData = new SignatureData();
        // Runs before the explicit setters, so for images, type and amount their values are the
        // ones kept.
        BeanUtils.populate(signatureData, screenData.getSuppInfo());
        signatureData.setImages(screenData.getSuppInfo("images", Map.class));
        signatureData.setType(screenData.getSuppInfo("signature_screen_type", String.class));
        signatureData.setAmount(orderTotal);

        // Picks the logo URL for the current screen configuration; with no logos, the field keeps
        // whatever populate set.
        Map<String, String> logo = signatureData.getCardSchemeLogos();
        if (logo != null) {
            signatureData.setCardSchemeLogo(
                    BitmapUtils.getImageUrlForScreenConfiguration(CoreState.Instance().getContext(), logo)
            );
        }

        return signatureData;
    }
}
