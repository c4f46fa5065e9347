package com.velneria.timapi;

/**
 * Collects features of the specific configured terminal.
 *
 * <p>
 * The values are grouped by purpose:
 * <table>
 * <tr>
 * <td>{@link FeaturesHardware}</td>
 * <td>contains a list of the available peripheral devices as well as a few
 *  configurations values.</td>
 * </tr>
 * <tr>
 * <td>{@link FeaturesPayment}</td>
 * <td>contains a list of available payment related features and internal
 *  EP2 features.</td>
 * </tr>
 * <tr>
 * <td>{@link FeaturesSixml}</td>
 * <td>provides information regarding the supported SIXML features.</td>
 * </tr>
 * </table>
 *
 */
public class Features {

    private final FeaturesHardware hardware;
    private final FeaturesPayment payment;
    private final FeaturesSixml sixml;

    /**
     * The three groups are stored as given, without copies or null checks. A null group shows up
     * as "null" in toString.
     */
    public Features(final FeaturesHardware hardware, final FeaturesPayment payment, final FeaturesSixml sixml) {
        this.hardware = hardware;
        this.payment = payment;
        this.sixml = sixml;
    }

    /**
     * Provides information regarding the available Hardware features of the
     * connected terminal.
     *
     * @return an object containing configuration data.
     */
    public FeaturesHardware getHardware() {
        return hardware;
    }

    /**
     * Provides information regarding the available payment features of the
     * terminal software configuration as well as the internal EP2 features.
     *
     * @return an object containing data.
     */
    public FeaturesPayment getPayment() {
        return payment;
    }

    /**
     * Provides information about the availability of SIXML features.
     *
     * @return an object containing configuration data.
     */
    public FeaturesSixml getSixml() {
        return sixml;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();

        // Prints the group toString outputs inside ClassName(...), so all feature flags appear in
        // a single line.
        sb.append(getClass().getCanonicalName()).append("(");
        sb.append("hardware=").append(hardware);
        sb.append(" payment=").append(payment);
        sb.append(" sixml=").append(sixml);
        sb.append(")");

        return sb.toString();
    }
}
