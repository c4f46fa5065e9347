package com.velneria.timapi;

import com.velneria.timapi.constants.AdminFunctions;
import com.velneria.timapi.constants.DialogFunctions;
import com.velneria.timapi.constants.FinancialTransactions;
import com.velneria.timapi.constants.Guides;
import com.velneria.timapi.constants.NonFinancialTransactions;
import com.velneria.timapi.constants.ProtocolLevel;
import com.velneria.timapi.constants.StatusFunctions;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Provides information about the availability of SIXML features.
 */
public class FeaturesSixml {

    private final EnumSet<AdminFunctions> adminFunctions;
    private final Support autoCommit;
    private final Support autoShiftManagement;
    private final Support autoShutterManagement;
    private final boolean requestRepetitition;
    private final EnumSet<FinancialTransactions> financialFunctions;
    private final EnumSet<Guides> guides;
    private final EnumSet<NonFinancialTransactions> nonFinancialFunctions;
    private final Set<ProtocolLevel> protocolLevels;
    private final boolean sleepTimer;
    private final EnumSet<StatusFunctions> statusFunctions;
    private final EnumSet<DialogFunctions> dialogFunctions;
    private final boolean allowClosedCardInsertion;
    private final boolean fastNtfMode;
    private final boolean persistentState;

    /**
     * The EnumSet arguments must not be null, because EnumSet.copyOf throws on null. The three
     * Support values are stored as given, null included.
     */
    public FeaturesSixml(final EnumSet<AdminFunctions> adminFunctionSet,
            final Support autoCommit,
            final Support autoShiftManagement,
            final Support autoShutterManagement,
            final boolean requestRepetitition,
            final EnumSet<FinancialTransactions> financialFunctionSet,
            final EnumSet<Guides> guideSet,
            final EnumSet<NonFinancialTransactions> nonFinancialFunctionSet,
            final Set<ProtocolLevel> protocolLevelSet,
            final boolean sleepTimer,
            final EnumSet<StatusFunctions> statusFunctionSet,
            final EnumSet<DialogFunctions> dialogFunctionSet,
            final boolean allowClosedCardInsertion,
            final boolean fastNtfMode,
            final boolean persistentState) {

        // EnumSet.copyOf on an EnumSet keeps this object apart from later changes to the caller's
        // set, and it accepts an empty set. The getters still hand out these internal sets
        // themselves, so callers can change them.
        this.adminFunctions = EnumSet.copyOf(adminFunctionSet);
        this.autoCommit = autoCommit;
        this.autoShiftManagement = autoShiftManagement;
        this.autoShutterManagement = autoShutterManagement;
        // The field keeps its spelling with three "ti". The getter and the toString label use
        // "requestRepetition".
        this.requestRepetitition = requestRepetitition;
        this.financialFunctions = EnumSet.copyOf(financialFunctionSet);
        this.guides = EnumSet.copyOf(guideSet);
        this.nonFinancialFunctions = EnumSet.copyOf(nonFinancialFunctionSet);
        // This is only a read-only view, not a copy. Changes the caller makes to protocolLevelSet
        // later still show through getProtocolLevels.
        this.protocolLevels = Collections.unmodifiableSet(protocolLevelSet);
        this.sleepTimer = sleepTimer;
        this.statusFunctions = EnumSet.copyOf(statusFunctionSet);
        this.dialogFunctions = EnumSet.copyOf(dialogFunctionSet);
        this.allowClosedCardInsertion = allowClosedCardInsertion;
        this.fastNtfMode = fastNtfMode;
        this.persistentState = persistentState;
    }

    /**
     * This return value contains each supported administration function,
     * as a set of constants from {@link AdminFunctions}.
     *
     * @return the supported administration functions.
     */
    public EnumSet<AdminFunctions> getAdminFunctions() {
        return adminFunctions;
    }

    /**
     * Returns the level of support for automatic commit.
     *
     * @return the state of the AutoCommit feature.
     */
    public Support getAutoCommit() {
        return autoCommit;
    }

    /**
     * Returns the level of support for automatic shift management.
     *
     * @return the state of the AutoShiftManagement feature.
     */
    public Support getAutoShiftManagement() {
        return autoShiftManagement;
    }

    /**
     * Returns the level of support for automatic shutter management.
     *
     * @return the state of the ShutterManagement feature.
     */
    public Support getAutoShutterManagement() {
        return autoShutterManagement;
    }

    /**
     * Returns if request repetition is supported.
     *
     * @return if request repetition is supported.
     */
    public boolean getRequestRepetition() {
        return requestRepetitition;
    }

    /**
     * This return value contains each supported financial transaction,
     * as a set of constants from {@link FinancialTransactions}.
     *
     * @return the supported financial transactions.
     */
    public EnumSet<FinancialTransactions> getFinancialFunctions() {
        return financialFunctions;
    }

    /**
     * This return value contains each supported guidance feature,
     * as a set of constants from {@link Guides}.
     *
     * @return the supported guidance features.
     */
    public EnumSet<Guides> getGuides() {
        return guides;
    }

    /**
     * This return value contains each supported non-financial transaction,
     * as a set of constants from {@link NonFinancialTransactions}.
     *
     * @return the supported non-financial transactions.
     */
    public EnumSet<NonFinancialTransactions> getNonFinancialFunctions() {
        return nonFinancialFunctions;
    }

    /**
     * This return value contains the supported protocol levels.
     *
     * @return an unmodifiable set of the supported protocol levels.
     */
    public Set<ProtocolLevel> getProtocolLevels() {
        return protocolLevels;
    }

    /**
     * Returns the availability of the sleep timer feature.
     *
     * @return the availability of the sleep timer feature
     */
    public boolean getSleepTimer() {
        return sleepTimer;
    }

    /**
     * This return value contains each supported status function,
     * as a set of constants from {@link StatusFunctions}.
     *
     * @return the supported status functions.
     */
    public EnumSet<StatusFunctions> getStatusFunctions() {
        return statusFunctions;
    }

    /**
     * This return value contains each supported dialog function.
     *
     * @return the supported dialog functions.
     */
    public EnumSet<DialogFunctions> getDialogFunctions() {
        return dialogFunctions;
    }

    /**
     * Returns whether closed card insertion is allowed.
     *
     * @return whether closed card insertion is allowed.
     */
    public boolean getAllowClosedCardInsertion() {
        return allowClosedCardInsertion;
    }

    /**
     * Whether the set of interface modes includes FASTNTF.
     *
     * @return whether the set of interface modes includes FASTNTF.
     */
    public boolean getFastNtfMode() {
        return fastNtfMode;
    }

    /**
     * Returns if the TIM supports PersistentState.
     *
     * @return true if TIM supports PersistentState.
     */
    public boolean getPersistentState() {
        return persistentState;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();

        // Output lists every feature as name=value after the canonical class name. Sets print with
        // their own toString.
        sb.append(getClass().getCanonicalName()).append("(");
        sb.append("adminFunctions=").append(this.adminFunctions);
        sb.append(" autoCommit=").append(this.autoCommit);
        sb.append(" autoShiftManagement=").append(this.autoShiftManagement);
        sb.append(" autoShutterManagement=").append(this.autoShutterManagement);
        sb.append(" requestRepetition=").append(this.requestRepetitition);
        sb.append(" financialFunctions=").append(this.financialFunctions);
        sb.append(" guides=").append(this.guides);
        sb.append(" nonFinancialFunctions=").append(this.nonFinancialFunctions);
        sb.append(" protocolLevels=").append(this.protocolLevels);
        sb.append(" sleepTimer=").append(this.sleepTimer);
        sb.append(" statusFunctions=").append(this.statusFunctions);
        sb.append(" dialogFunctions=").append(this.dialogFunctions);
        sb.append(" allowClosedCardInsertion=").append(this.allowClosedCardInsertion);
        sb.append(" fastNtfMode=").append(this.fastNtfMode);
        sb.append(" persistentState=").append(this.persistentState);
        sb.append(")");

        return sb.toString();
    }

    /**
     * An enum representing the support of a feature.
     */
    public enum Support {
        /** The feature is disabled. */
        DISABLED,
        /** The feature is supported. */
        SUPPORTED,
        /** The feature is mandatory. */
        MANDATORY
    }
}
