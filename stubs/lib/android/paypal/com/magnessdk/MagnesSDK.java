// Stand-in for the Magnes device-data SDK (a fraud-scoring service that can't be had here): set
// up once with its settings, then each collection yields a fresh client metadata id. It collects
// and submits no device data.
package lib.android.paypal.com.magnessdk;

import android.content.Context;

import java.util.UUID;

public final class MagnesSDK {
    private static final MagnesSDK INSTANCE = new MagnesSDK();

    private MagnesSettings settings;

    private MagnesSDK() {
    }

    public static MagnesSDK getInstance() {
        return INSTANCE;
    }

    public synchronized void setUp(MagnesSettings settings) {
        this.settings = settings;
    }

    public synchronized MagnesResult collectAndSubmit(Context context) {
        if (settings == null) {
            setUp(new MagnesSettings.Builder(context).build());
        }
        return new MagnesResult(UUID.randomUUID().toString().replace("-", ""));
    }
}
