/*
 * Describes one brand by its name, dccAvailable flag, payment protocol, acqId, last init date, and
 * lists of applications and currencies. All fields are final, the getters return them directly,
 * and toString prints every field in constructor order.
 */
package com.velneria.timapi;

import com.velneria.timapi.constants.PaymentProtocol;

import java.util.Collections;
import java.util.List;

public class Brands {

    private final String name;
    private final boolean dccAvailable;
    private final PaymentProtocol paymentProtocol;
    private final int acqId;
    private final TimeDate lastInitDate;
    private final List<Application> applications;
    private final List<CurrencyItem> currencies;

    public Brands(String name, boolean dccAvailable, PaymentProtocol paymentProtocol, int acqId, TimeDate lastInitDate, List<Application> applications, List<CurrencyItem> currencies) {
        this.name = name;
        this.dccAvailable = dccAvailable;
        this.paymentProtocol = paymentProtocol;
        this.acqId = acqId;
        this.lastInitDate = lastInitDate;
        // Both lists become read-only views, so the getters cannot be used to change them. The
        // constructor needs non-null lists, since Collections.unmodifiableList throws
        // NullPointerException on null; BalanceResponse, by contrast, keeps a null list.
        this.applications = Collections.unmodifiableList(applications);
        this.currencies = Collections.unmodifiableList(currencies);
    }

    public String getName() {
        return name;
    }
    public boolean isDccAvailable() {
        return dccAvailable;
    }
    public PaymentProtocol getPaymentProtocol() {
        return paymentProtocol;
    }
    public int getAcqId() {
        return acqId;
    }
    public TimeDate getLastInitDate() {
        return lastInitDate;
    }
    public List<Application> getApplications() {
        return applications;
    }
    public List<CurrencyItem> getCurrencies() {
        return currencies;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getCanonicalName()).append("(");
        sb.append("name='").append(name).append('\'');
        sb.append(" dccAvailable=").append(dccAvailable);
        sb.append(" paymentProtocol=").append(paymentProtocol);
        sb.append(" acqId=").append(acqId);
        sb.append(" lastInitDate=").append(lastInitDate);
        sb.append(" applications=").append(applications);
        sb.append(" currencies=").append(currencies);
        sb.append(")");
        return sb.toString();
    }
}
