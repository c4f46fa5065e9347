package com.velneria.timapi;

/**
 * Information about the availability of peripheral devices and configurable
 * hardware settings.
 */
public class FeaturesHardware {

    private final boolean cardholderDisplay;
    private final boolean merchantDisplay;
    private final boolean printer;
    private final boolean displayBrightness;
    private final boolean displayContrast;
    private final boolean alertTones;
    private final boolean keypadTones;
    private final boolean powerManagement;

    /**
     * Every parameter is a boolean in the same position as its field. Callers must keep this exact
     * order, because swapped arguments still compile.
     */
    public FeaturesHardware(
            final boolean cardholderDisplay,
            final boolean merchantDisplay,
            final boolean printer,
            final boolean displayBrightness,
            final boolean displayContrast,
            final boolean alertTones,
            final boolean keypadTones,
            final boolean powerManagement) {
        this.cardholderDisplay = cardholderDisplay;
        this.merchantDisplay = merchantDisplay;
        this.printer = printer;
        this.displayBrightness = displayBrightness;
        this.displayContrast = displayContrast;
        this.alertTones = alertTones;
        this.keypadTones = keypadTones;
        this.powerManagement = powerManagement;
    }

    /**
     * Returns true if the given terminal is equipped with a cardholder display.
     *
     * @return return true if the given terminal is equipped with a cardholder display.
     */
    public boolean hasCardholderDisplay() {
        return cardholderDisplay;
    }

    /**
     * Returns true if the given terminal is equipped with a merchant display.
     *
     * @return return true if the given terminal is equipped with a merchant display.
     */
    public boolean hasMerchantDisplay() {
        return merchantDisplay;
    }

    /**
     * Returns true if the given terminal is equipped with a printer.
     * @return return true if the given terminal is equipped with a printer.
     */
    public boolean hasPrinter() {
        return printer;
    }

    /**
     * Returns true if the brightness of displays is configurable.
     * @return return true if the brightness of displays is configurable.
     */
    public boolean canSetDisplayBrightness() {
        return displayBrightness;
    }

    /**
     * Returns true if the display contrast is configurable.
     * @return return true if the display contrast is configurable.
     */
    public boolean canSetDisplayContrast() {
        return displayContrast;
    }

    /**
     * Returns true if audio signaling is configurable.
     * @return return true if audio signaling is configurable.
     */
    public boolean canSetAlertTones() {
        return alertTones;
    }

    /**
     * Returns true if key sounds are configurable.
     * @return return true if key sounds are configurable.
     */
    public boolean canSetKeypadTones() {
        return keypadTones;
    }

    /**
     * Returns true if power mode is configurable.
     * @return return true if power mode is configurable.
     */
    public boolean canPowerManagement() {
        // This reports whether power mode is configurable, not whether power management is
        // currently active.
        return powerManagement;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        // Output lists every flag as name=value after the canonical class name, in field order.
        sb.append(getClass().getCanonicalName()).append("(");
        sb.append("cardholderDisplay=").append(cardholderDisplay);
        sb.append(" merchantDisplay=").append(merchantDisplay);
        sb.append(" printer=").append(printer);
        sb.append(" displayBrightness=").append(displayBrightness);
        sb.append(" displayContrast=").append(displayContrast);
        sb.append(" alertTones=").append(alertTones);
        sb.append(" keypadTones=").append(keypadTones);
        sb.append(" powerManagement=").append(powerManagement);
        sb.append(")");

        return sb.toString();
    }
}
