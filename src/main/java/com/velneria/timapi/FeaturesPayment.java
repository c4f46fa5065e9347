package com.velneria.timapi;

/**
 * Information about the availability of payment related features.
 *
 * <p>
 * For each feature a flag indicates whether this feature is available on the
 * given terminal.
 */
public class FeaturesPayment {

    private final boolean dcc;
    private final boolean declinedReceipts;
    private final boolean partialApproval;
    private final boolean ep2Available;
    private final boolean ep2Dcc;
    private final boolean ep2DeclinedReceipts;
    private final boolean ep2MultiAccountSelection;
    private final boolean ep2MultiContractSelection;

    /**
     * There are eight positional booleans, and the three general flags come before the five EP2
     * flags. Because all share one type, the compiler cannot catch a reordering.
     */
    public FeaturesPayment(final boolean dcc,
            final boolean declinedReceipts,
            final boolean partialApproval,
            final boolean ep2Available,
            final boolean ep2Dcc,
            final boolean ep2DeclinedReceipts,
            final boolean ep2MultiAccountSelection,
            final boolean ep2MultiContractSelection) {
        this.dcc = dcc;
        this.declinedReceipts = declinedReceipts;
        this.partialApproval = partialApproval;

        // The EP2 flags are stored apart from the general dcc and declinedReceipts flags. canDcc
        // and canEp2Dcc can therefore differ.
        this.ep2Available = ep2Available;
        this.ep2Dcc = ep2Dcc;
        this.ep2DeclinedReceipts = ep2DeclinedReceipts;
        this.ep2MultiAccountSelection = ep2MultiAccountSelection;
        this.ep2MultiContractSelection = ep2MultiContractSelection;
    }

    /**
     * Returns true if Dynamic Currency Conversion is available for this terminal configuration.
     * @return true if Dynamic Currency Conversion is available for this terminal configuration.
     */
    public boolean canDcc() {
        return dcc;
    }

    /**
     * Returns true if Declined Receipts are available for this terminal configuration.
     *
     * @return true if Declined Receipts are available for this terminal configuration.
     */
    public boolean canDeclinedReceipts() {
        return declinedReceipts;
    }

    /**
     * Returns true if Partial Approval is available for this terminal configuration.
     *
     * @return true if Partial Approval is available for this terminal configuration.
     */
    public boolean canPartialApproval() {
        return partialApproval;
    }

    /**
     * true if the EP2 system is available.
     *
     * @return true if the EP2 system is available.
     */
    public boolean isEp2Available() {
        return ep2Available;
    }

    /**
     * true if the EP2 system supports DCC.
     *
     * @return true if the EP2 system supports DCC.
     */
    public boolean canEp2Dcc() {
        return ep2Dcc;
    }

    /**
     * true if the EP2 system supports Declined Receipts.
     *
     * @return true if this is the case.
     */
    public boolean canEp2DeclinedReceipts() {
        return ep2DeclinedReceipts;
    }

    /**
     * Returns true if multi account selection is available for
     * internal EP2 systems.
     *
     * @return true if multi account selection is available for
     * internal EP2 systems.
     */
    public boolean canEp2MultiAccountSelection() {
        return ep2MultiAccountSelection;
    }

    /**
     * Returns true if multi contract selection is available for
     * internal EP2 systems.
     *
     * @return true if multi contract selection is available for
     * internal EP2 systems.
     */
    public boolean canEp2MultiContractSelection() {
        return ep2MultiContractSelection;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();

        // Output lists every flag as name=value after the canonical class name, in constructor
        // order.
        sb.append(getClass().getCanonicalName()).append("(");
        sb.append("dcc=").append(dcc);
        sb.append(" declinedReceipts=").append(declinedReceipts);
        sb.append(" partialApproval=").append(partialApproval);
        sb.append(" ep2Available=").append(ep2Available);
        sb.append(" ep2Dcc=").append(ep2Dcc);
        sb.append(" ep2DeclinedReceipts=").append(ep2DeclinedReceipts);
        sb.append(" ep2MultiAccountSelection=").append(ep2MultiAccountSelection);
        sb.append(" ep2MultiContractSelection=").append(ep2MultiContractSelection);
        sb.append(")");

        return sb.toString();
    }

}
