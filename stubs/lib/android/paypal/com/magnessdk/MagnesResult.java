// Stand-in for the Magnes device-data SDK: the outcome of one collection, carrying the client
// metadata id that the card-payment SDK puts into a transaction reference.
package lib.android.paypal.com.magnessdk;

public final class MagnesResult {
    private final String paypalClientMetaDataId;

    MagnesResult(String paypalClientMetaDataId) {
        this.paypalClientMetaDataId = paypalClientMetaDataId;
    }

    public String getPaypalClientMetaDataId() {
        return paypalClientMetaDataId;
    }
}
