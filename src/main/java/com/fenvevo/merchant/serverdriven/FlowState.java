/*
 * Holds the back end's screen descriptions for one checkout, keyed by ref and kept in insertion
 * order. createScreens starts a flow and addScreens merges later answers into it; both go through
 * putScreens, which parses the JSON and answers the first new ref. getScreen turns a ref into a
 * new fragment through CheckoutFragmentFactory and passes this state along. getStaticScreenForRef
 * maps the fixed names of the SDK's own screens to their classes.
 */
package com.fenvevo.merchant.serverdriven;

import androidx.fragment.app.Fragment;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.Models.OrderModel;
import com.fenvevo.merchant.Network.json.JsonHelperFactory;
import com.fenvevo.merchant.Network.json.JsonParsingException;
import com.fenvevo.merchant.serverdriven.model.Screen;
import com.fenvevo.merchant.serverdriven.model.StaticScreenEntry;
import com.fenvevo.merchant.ui.Activities.PaymentSettingsActivity;
import com.fenvevo.merchant.ui.Fragments.CheckoutFragmentFactory;
import com.fenvevo.merchant.ui.Fragments.SignatureFragment;
import com.fenvevo.merchant.ui.Fragments.TerminalFragment;
import com.fenvevo.merchant.util.LocalMoneyFormatUtils;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The screens of the running checkout as the back end sent them ({"screens": [...]}), by ref;
 * the checkout screen keeps it across recreation.
 */
public class FlowState implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The SDK's own screens that a directive opens by name. */
    public static final class StaticScreen {
        public static final String SIGNATURE_SCREEN = "signature_screen";
        public static final String TERMINAL = "terminal";
        public static final String PAYMENT_SETTINGS = "payment_settings";

        private StaticScreen() {
        }
    }

    /**
     * The order follows the back end's lists; a ref that comes again replaces its screen but keeps
     * its first position.
     */
    private final LinkedHashMap<String, Screen> mScreens = new LinkedHashMap<>();

    /** The flow's screens anew; answers the ref of the first one. */
    public String createScreens(String json) throws JsonParsingException {
        // The map is cleared before parsing, so when the JSON fails the flow is left with no
        // screens at all, not with the old ones.
        mScreens.clear();
        return putScreens(json);
    }

    /**
     * More screens for the flow (a later answer of the back end); answers the ref of the first
     * of them, or null when the answer holds none.
     */
    public String addScreens(String json) {
        try {
            return putScreens(json);
        } catch (JsonParsingException e) {
            // The failure is logged and answered as null rather than thrown; the screens already
            // held stay as they were, because parsing fails before any put.
            Log.e("No screens in " + json, e);
            return null;
        }
    }

    private String putScreens(String json) throws JsonParsingException {
        List<Screen> screens = JsonHelperFactory.getParser().parseModel(json, ScreenList.class).mScreens;
        // An answer with no screen list, or with an empty one, counts as a parse failure.
        if (screens == null || screens.isEmpty()) {
            throw new JsonParsingException("No screens in " + json);
        }
        for (Screen screen : screens) {
            // A later screen with the same ref overwrites the earlier one, also across separate
            // calls.
            mScreens.put(screen.getRef(), screen);
        }
        // Answers the first screen in this answer's order, whatever the map already holds; with
        // refs a then b, a is answered.
        return screens.get(0).getRef();
    }

    /** A new fragment for the screen, or null when the flow has no such screen. */
    public Fragment getScreen(String screenRef) {
        Screen screen = getScreenData(screenRef);
        // Each call builds a new fragment, which gets this FlowState as well as the screen.
        return screen == null ? null : CheckoutFragmentFactory.createScreenFragment(screen, this);
    }

    public Screen getScreenData(String screenRef) {
        // A null ref answers null without touching the map.
        return screenRef == null ? null : mScreens.get(screenRef);
    }

    /** The order's total as the screens show it. */
    public String getOrderTotal() {
        // Read from the global OrderModel on each call, so it shows the current amounts rather
        // than those at the time the screens arrived.
        OrderModel order = OrderModel.Instance();
        return LocalMoneyFormatUtils.formatAmount(order.calculateAmounts().totalAmount(), order.getCurrency());
    }

    public static StaticScreenEntry getStaticScreenForRef(String screenRef) {
        // The constant is the receiver, so a null ref matches nothing; a null ref and an unknown
        // name both answer null.
        if (StaticScreen.SIGNATURE_SCREEN.equals(screenRef)) {
            return new StaticScreenEntry(SignatureFragment.class);
        }
        if (StaticScreen.TERMINAL.equals(screenRef)) {
            return new StaticScreenEntry(TerminalFragment.class);
        }
        if (StaticScreen.PAYMENT_SETTINGS.equals(screenRef)) {
            return new StaticScreenEntry(PaymentSettingsActivity.class);
        }
        return null;
    }

    private static class ScreenList {
        List<Screen> mScreens;
    }
}
