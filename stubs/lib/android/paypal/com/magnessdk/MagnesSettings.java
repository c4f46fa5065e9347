// Stand-in for the Magnes device-data SDK (not served by any registry): only the members the
// card-payment SDK calls. The collector collects no device data, so the settings carry nothing:
// MagnesSDK.setUp only marks the SDK as set up.
package lib.android.paypal.com.magnessdk;

import android.content.Context;

public final class MagnesSettings {

    private MagnesSettings() {
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        public MagnesSettings build() {
            return new MagnesSettings();
        }
    }
}
