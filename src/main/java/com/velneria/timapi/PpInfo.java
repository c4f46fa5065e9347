package com.velneria.timapi;

import com.velneria.timapi.constants.PaymentProtocol;

/**
 * The PpInfo class represents a transaction state
 */
public class PpInfo
{
    private final PaymentProtocol paymentProtocol;
    private final Long ppEp2TransSeqCntOrig;
    private final Long ppEp2AuthReslt;
    private final String ppEp2AuthRespC;

    /**
     * Boxed Long and String fields let a value be absent as null. Nothing is validated here.
     */
    public PpInfo(PaymentProtocol paymentProtocol, Long ppEp2TransSeqCntOrig, Long ppEp2AuthReslt, String ppEp2AuthRespC)
    {
        this.paymentProtocol = paymentProtocol;
        this.ppEp2TransSeqCntOrig = ppEp2TransSeqCntOrig;
        this.ppEp2AuthReslt = ppEp2AuthReslt;
        this.ppEp2AuthRespC = ppEp2AuthRespC;
    }

    /**
     * Gets the payment protocol.
     *
     * @return PaymentProtocol representing the payment protocol
     */
    public PaymentProtocol getPaymentProtocol()
    {
        return paymentProtocol;
    }

    /**
     * Gets the original transaction sequence counter.
     *
     * @return Long representing the original transaction sequence counter
     */
    public Long getPpEp2TransSeqCntOrig()
    {
        return ppEp2TransSeqCntOrig;
    }

    /**
     * Gets the original authorization result.
     *
     * @return Long representing the original authorization result
     */
    public Long getPpEp2AuthReslt()
    {
        return ppEp2AuthReslt;
    }

    /**
     * Gets the authorization response code.
     *
     * @return String representing the authorization response code
     */
    public String getPpEp2AuthRespC()
    {
        return ppEp2AuthRespC;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(this.getClass().getCanonicalName());
        sb.append("(");
        // Each part is appended only when present. With every field null the result is just the
        // class name followed by ().
        if (paymentProtocol != null)
        {
            sb.append("paymentProtocol=").append(paymentProtocol);
        }
        // Only this value is wrapped in quotes; the others print bare.
        if (ppEp2TransSeqCntOrig != null)
        {
            sb.append(" ppEp2TransSeqCntOrig='").append(ppEp2TransSeqCntOrig).append('\'');
        }
        if (ppEp2AuthReslt != null)
        {
            sb.append(" ppEp2AuthReslt=").append(ppEp2AuthReslt);
        }
        if (ppEp2AuthRespC!= null)
        {
            sb.append(" ppEp2AuthRespC=").append(ppEp2AuthRespC);
        }
        sb.append(")");
        return sb.toString();
    }
}
